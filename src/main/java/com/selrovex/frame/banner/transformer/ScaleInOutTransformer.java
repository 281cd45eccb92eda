/*
 * Scales each page to 1 minus the absolute position, e.g. 0.75 at -0.25, pivoting at mid-height on
 * its left edge when position is negative and on its right edge otherwise.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * function：由小变大，大的再慢慢变小
 */
public class ScaleInOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        float scale = position < 0f ? position + 1f : 1f - position;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
