/*
 * Reads the display width in pixels from the given context's resources; getInstance builds a new
 * wrapper on every call.
 */
package com.selrovex.frame.util.pickertime;

import android.content.Context;

/**
 * 功能: 屏幕尺寸
 */
public class ScreenUtil {

    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
