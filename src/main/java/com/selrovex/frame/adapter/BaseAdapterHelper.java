/*
 * Inflates a row layout once and stores itself as the row view's tag, so a recycled view leads
 * back to it. Child views are found by id once and cached in a SparseArray. The setters fetch a
 * child through that cache, cast it to the type they need and return this for chaining.
 */
package com.selrovex.frame.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view of one adapter row, with its child views found once by id, handed to convert.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    /**
     * Package-private: QuickAdapter rewrites it each time the row is bound, because one helper
     * serves many positions as views are recycled.
     */
    int position;

    BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, parent only supplies the layout params, and the list adds the
        // view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null result from findViewById is stored, but get returns null for it too, so an id
        // that is missing is looked up again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
