/*
 * Rotates each page about its vertical axis by -90 degrees times position, hinged on its left edge
 * for positive positions and on its right edge otherwise.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * 3D立方体，进入效果
 */
public class CubeInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
