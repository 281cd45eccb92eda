package com.selrovex.frame.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts without a Context argument: they use the context given to init (the application) and may be
 * called from any thread.
 */
public class Toasty {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * normal, success, warning and error all show the same plain short toast.
     */
    public static void normal(String msg) {
        show(msg);
    }

    public static void success(String msg) {
        show(msg);
    }

    public static void warning(String msg) {
        show(msg);
    }

    public static void error(String msg) {
        show(msg);
    }

    private static void show(final String msg) {
        // Before init, messages are dropped silently.
        if (context == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread show a toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
