package com.selrovex.gesturelibrary.util;

import android.content.Context;

/**
 * dp to pixel conversion for the gesture screens.
 */
public class DimensionUtil {

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 is 15 px, and 1 dp at density 2.75 is 3
     * px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
