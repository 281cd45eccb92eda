package com.selrovex.frame.util.qrcode.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class GDBarTool {

    /**
     * Dark status bar icons on a light status bar (Android 6+); returns 1 when set, 0 otherwise.
     */
    public static int StatusBarLightMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; older versions are left unchanged
        // and get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the flags already set.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 1;
        }
        return 0;
    }
}
