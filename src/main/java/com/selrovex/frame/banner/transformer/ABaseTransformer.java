package com.selrovex.frame.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the banner page effects: each page is first reset (and, unless paging is enabled, held
 * in place so the effect alone moves it; pages more than one page away are hidden), then handed
 * to onTransform.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // With paging disabled, this cancels the pager's slide. For a page 100 wide at position
        // 0.5 it gives -50, so the page stays in place.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        // Pages one or more page widths away are hidden.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }

    /** True when pages slide with the pager; false when the transformer places them itself. */
    protected boolean isPagingEnabled() {
        return false;
    }
}
