/*
 * Rotates each page about its vertical axis by 90 degrees times position, pivoting at mid-height
 * on its right edge when position is negative and on its left edge otherwise.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * 3D立方体，出去效果
 */
public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
