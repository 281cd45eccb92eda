package com.selrovex.frame.util.marqueeview.base;

import android.util.SparseArray;
import android.view.View;

/**
 * The view of one marquee item, with its child views found once by id.
 */
public class ViewHolder {

    /**
     * Caches findViewById results, keyed by view id.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View itemView) {
        mConvertView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id caches null, so that id is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
