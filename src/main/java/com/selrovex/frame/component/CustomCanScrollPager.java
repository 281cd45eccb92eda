/*
 * ViewPager whose paging stays off until seCanScroll(true) is called. While paging is disabled,
 * the touch and intercept handlers return false without calling the ViewPager versions, so swipes
 * pass through to other views. While it is enabled, dispatchTouchEvent asks the parent not to
 * intercept mostly-horizontal drags. Both handlers log and swallow IllegalArgumentException and
 * ArrayIndexOutOfBoundsException and then return false.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomCanScrollPager extends ViewPager {
    private static final String TAG = "CustomCanScrollPager";
    private boolean canScroll = false;
    private float mDownX;
    private float mDownY;

    public CustomCanScrollPager(Context context) {
        super(context);
    }

    public CustomCanScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean shouldHandle = false;
        try {
            if (this.canScroll) {
                shouldHandle = super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString());
        } catch (ArrayIndexOutOfBoundsException ez) {
            Log.e(TAG, ez.toString());
        }
        return shouldHandle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldHandle = false;
        try {
            if (this.canScroll) {
                shouldHandle = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString());
        } catch (ArrayIndexOutOfBoundsException ez) {
            Log.e(TAG, ez.toString());
        }
        return shouldHandle;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.canScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float mx = ev.getX();
                    float my = ev.getY();
                    // A drag counts as horizontal when its offset from the down point exceeds the
                    // vertical offset: down at (100,100) and move to (130,110) gives 30 > 10, so
                    // the parent may not intercept; equal offsets let it intercept.
                    if (Math.abs(mx - mDownX) > Math.abs(my - mDownY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releases the request when the gesture ends, so the parent handles later
                    // gestures normally.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Children still receive events even when paging is disabled.
        return super.dispatchTouchEvent(ev);
    }

    public void seCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
