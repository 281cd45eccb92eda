/*
 * Tilts each page in its own plane about its bottom-centre point.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * 3D下方旋转出现，上方消失效果
 */
public class RotateDownTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // ROT_MOD times -1.25 gives 18.75 degrees per unit of position: position 1 rotates 18.75
        // degrees, and position -0.5 rotates -9.375.
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
