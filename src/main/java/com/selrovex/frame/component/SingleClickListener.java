package com.selrovex.frame.component;

import android.view.View;

/**
 * Passes a click on only when more than 1000 ms have gone by since the last one it passed.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        // The gap must be more than 1000 ms, so a click at exactly 1000 ms is dropped. Dropped
        // clicks do not restart the wait.
        if (curClickTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
