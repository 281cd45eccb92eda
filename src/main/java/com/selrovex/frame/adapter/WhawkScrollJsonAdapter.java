package com.selrovex.frame.adapter;

import com.selrovex.frame.activity.BaseActivity;

/**
 * Adapter of the rows a SwipeMenuScrollJsonContainer (or a screen) loads, starting empty.
 */
public abstract class WhawkScrollJsonAdapter<T> extends QuickAdapter<T> {

    public WhawkScrollJsonAdapter(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }
}
