/*
 * Shifts pages with positive position left by width times position, which holds them in place; the
 * other pages slide normally.
 */
package com.selrovex.frame.banner.transformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
