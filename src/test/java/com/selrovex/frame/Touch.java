package com.selrovex.frame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Drives a finger across a view in steps, in the view's own coordinates. */
public final class Touch {

    private Touch() {
    }

    /** Down at the first point, moves through the rest in 10 ms steps, rests there 100 ms (so no fling), up. */
    public static void drag(View view, float... xy) {
        // Every event shares this down time, so together they form one gesture.
        long t = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, t, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                // Each leg is cut into tenths. From x 450 to 50, the moves go 410, 370, and so on
                // up to 50.
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10f;
                float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10f;
                step();
                send(view, MotionEvent.ACTION_MOVE, t, x, y);
            }
        }
        // Ten still moves at the end point leave the velocity near zero. A single-point tap skips
        // them.
        for (int s = 0; xy.length > 2 && s < 10; s++) {
            step();
            send(view, MotionEvent.ACTION_MOVE, t, xy[xy.length - 2], xy[xy.length - 1]);
        }
        send(view, MotionEvent.ACTION_UP, t, xy[xy.length - 2], xy[xy.length - 1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A single point gives down then up, with no moves between.
     */
    public static void tap(View view, float x, float y) {
        drag(view, x, y);
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void send(View view, int action, long downTime, float x, float y) {
        // The event time follows the looper clock that step() advances.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
