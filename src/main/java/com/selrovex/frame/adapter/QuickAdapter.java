/*
 * Backs a BaseAdapter with a list of items and one row layout. getView reuses the
 * BaseAdapterHelper in a recycled view's tag or inflates a new one. It then sets the helper's
 * position and passes it with the item to the subclass's convert. The list mutators change data
 * and then call notifyDataSetChanged so the list asks again for its count and rows.
 */
package com.selrovex.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout: subclasses fill a row in convert. The list given to the
 * constructor is the adapter's own list (not a copy).
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // null gives a new empty list, so data is never null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are added or removed before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Expects every recycled view to come from this adapter with a helper tag; with a single
        // layout, any recycled row fits any position.
        BaseAdapterHelper helper = convertView == null
                ? new BaseAdapterHelper(context, parent, layoutResId) : (BaseAdapterHelper) convertView.getTag();
        helper.position = position;
        convert(helper, getItem(position));
        return helper.getView();
    }

    /**
     * Changes made directly to the list, not through these methods, show only after
     * notifyDataSetChanged is called.
     */
    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void remove(T element) {
        // Removes only the first element equal to element; if there is none, the list is
        // unchanged.
        data.remove(element);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
