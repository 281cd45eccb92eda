/*
 * Converts dp and sp to pixels using the display metrics, and reads the screen height in pixels.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class NumberUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds half up for positive values: 5 dp at density 1.5 is
        // 7.5, which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
