/*
 * Tilts each page in its own plane about its top-centre point, by -15 degrees per unit of
 * position.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * 3D上方旋转出现，下方消失效果
 */
public class RotateUpTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0f);
        // Clears any horizontal translation the view carries, so the rotation is the only movement
        // applied.
        view.setTranslationX(0f);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
