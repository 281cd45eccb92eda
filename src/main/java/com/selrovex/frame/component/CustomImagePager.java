/*
 * ViewPager that keeps its parent from taking drags, except at the edge page named by
 * setDirection, where an outer scrolling view can take over. Intercept errors are logged and
 * swallowed. An IllegalArgumentException during dispatch is logged too, and the event is then
 * reported as unhandled.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomImagePager extends ViewPager {
    private static final String TAG = "CustomImagePager";
    private boolean isLeft = true;

    public CustomImagePager(Context context) {
        super(context);
    }

    public CustomImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldHandle = false;
        try {
            shouldHandle = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString());
        } catch (ArrayIndexOutOfBoundsException ez) {
            Log.e(TAG, ez.toString());
        }
        return shouldHandle;
    }

    public void setDirection(boolean isLeft) {
        this.isLeft = isLeft;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean shouldHandle = false;
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every gesture starts by claiming the touch stream for this pager.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With isLeft true the parent is released on the first page, and with isLeft
                    // false on the last: with 3 pages and isLeft false, current item 2 equals 3-1,
                    // so the parent may intercept.
                    if(isLeft && getCurrentItem() == 0 || !isLeft && getCurrentItem() == getAdapter().getCount() - 1){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else{
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            shouldHandle = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, ex.toString());
        }
        return shouldHandle;
    }
}
