/*
 * Rolls adapter items vertically on a ViewFlipper. Each new item slides up from one view-height
 * below as the old one slides up and out.
 */
package com.selrovex.frame.util.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;

/**
 * Vertical marquee: shows one adapter item at a time and rolls the next one up every 3 seconds.
 */
public class MarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int DURATION = 500;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height, so 1 is one full height below and -1 one
     * full height above.
     */
    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * Replaces all children with one view per item. Flipping starts only for two or more items, so
     * with zero or one item the view stays still.
     */
    public void setAdapter(MultiItemTypeAdapter<?> adapter) {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            addView(adapter.getView(this, i));
        }
        if (adapter.getItemCount() > 1) {
            startFlipping();
        }
    }
}
