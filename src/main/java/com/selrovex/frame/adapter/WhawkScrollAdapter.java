package com.selrovex.frame.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the rows a SwipeMenuScrollContainer loads: each row is a map.
 */
public abstract class WhawkScrollAdapter extends QuickAdapter<Map<String, Object>> {

    /**
     * The given list becomes the adapter's own; null gives an empty one.
     */
    public WhawkScrollAdapter(Context context, int layoutResId, List<Map<String, Object>> data) {
        super(context, layoutResId, data);
    }
}
