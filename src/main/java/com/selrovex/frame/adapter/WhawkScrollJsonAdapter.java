package com.selrovex.frame.adapter;

import com.selrovex.frame.activity.BaseActivity;

/**
 * Adapter of the rows a list loads from a JSON answer (beans of type T).
 */
public abstract class WhawkScrollJsonAdapter<T> extends QuickAdapter<T> {

    /**
     * Starts with an empty list; rows arrive through addAll.
     */
    public WhawkScrollJsonAdapter(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }
}
