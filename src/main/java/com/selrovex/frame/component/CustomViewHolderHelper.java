/*
 * RecyclerView holder that looks up each item child view by id once, caches it, and offers
 * chainable setters that each fetch a cached view and change one property. Every setter returns
 * this, so calls can be strung together when binding an item.
 */
package com.selrovex.frame.component;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomViewHolderHelper extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to view; it lives as long as the holder, so a reused holder skips
     * repeated lookups.
     */
    private SparseArray<View> views = new SparseArray<>();

    /**
     * 构造器
     */
    public CustomViewHolderHelper(View convertView) {
        super(convertView);
    }

    /**
     * Returns the cached view or finds it under itemView. An id not in the layout yields null,
     * which is stored but looked up again on the next call. The result is cast unchecked to
     * whatever type the caller assigns, so a wrong type fails at the caller with
     * ClassCastException.
     */
    private <T extends View> T converToViewFromId(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
        }
        views.put(resId, view);
        return (T) view;
    }

    /**
     * 获取布局中的控件
     */
    public View getView(int resId) {
        return converToViewFromId(resId);
    }

    public CustomViewHolderHelper setText(int resId, String value) {
        TextView textView = converToViewFromId(resId);
        // Null and empty values both show as empty text.
        if(TextUtils.isEmpty(value)){
            textView.setText("");
        }else{
            textView.setText(value);
        }
        return this;
    }

    public CustomViewHolderHelper setTextColor(int resId, int color) {
        TextView textView = converToViewFromId(resId);
        textView.setTextColor(color);
        return this;
    }

    public CustomViewHolderHelper setTextColorRes(int resId, int colorResId) {
        TextView textView = converToViewFromId(resId);
        // Resolves the colour resource through the item's Resources before applying it.
        textView.setTextColor(itemView.getResources().getColor(colorResId));
        return this;
    }

    public CustomViewHolderHelper setBackgroundColor(int viewId, int color) {
        View view = converToViewFromId(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public CustomViewHolderHelper setBackgroundResource(int viewId, int colorResId) {
        View view = converToViewFromId(viewId);
        view.setBackgroundResource(colorResId);
        return this;
    }

    public CustomViewHolderHelper setImageResource(int viewId, int imageResId) {
        ImageView view = converToViewFromId(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public CustomViewHolderHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = converToViewFromId(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public CustomViewHolderHelper setImageDrawableRes(int viewId, int drawableResId) {
        // Loads the drawable from the item's Resources and delegates to setImageDrawable.
        Drawable drawable = itemView.getResources().getDrawable(drawableResId);
        return setImageDrawable(viewId, drawable);
    }

    public CustomViewHolderHelper setVisible(int viewId, boolean visible) {
        View view = converToViewFromId(viewId);
        // Hiding uses GONE, which removes the view from layout, whereas setINVisible keeps its
        // space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CustomViewHolderHelper setINVisible(int viewId){
        View view = converToViewFromId(viewId);
        view.setVisibility(View.INVISIBLE);
        return this;
    }

    public CustomViewHolderHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = converToViewFromId(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CustomViewHolderHelper setOnLongClickListener(int viewId, View.OnLongClickListener longClickListener) {
        View view = converToViewFromId(viewId);
        view.setOnLongClickListener(longClickListener);
        return this;
    }

    public CustomViewHolderHelper setChecked(int viewId, boolean checked) {
        View view = converToViewFromId(viewId);
        // Only CompoundButton and CheckedTextView are handled; other view types are left untouched
        // without error.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(checked);
        }
        return this;
    }
}
