/*
 * Scales each page about its centre by its distance from position 0 and makes it fully transparent
 * outside -1 to 1.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

/**
 * 由小变大，大的再由大变小
 */
public class ZoomInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // For example, position -0.4 gives scale 0.6, and position 0.3 gives 0.7.
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
