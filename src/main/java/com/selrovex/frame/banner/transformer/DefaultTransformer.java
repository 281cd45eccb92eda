/*
 * Leaves each page as the base class reset it, sliding with the pager with no extra effect.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * Plain sliding pages.
 */
public class DefaultTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
