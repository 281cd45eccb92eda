/*
 * Contract for one item type in a multi-type list: its layout, matching test and binding.
 */
package com.selrovex.frame.util.marqueeview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
