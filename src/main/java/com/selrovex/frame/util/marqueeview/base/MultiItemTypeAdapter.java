/*
 * Builds one view per data item for a marquee. Each item is offered to the registered delegates in
 * the order they were added, and the first whose isForViewType accepts it supplies the layout and
 * fills it through a ViewHolder. Delegates must be added before getView is called, because an item
 * that no delegate claims makes getView throw. The click listener is read only when a tap happens,
 * so it can be set or replaced after views are built.
 */
package com.selrovex.frame.util.marqueeview.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of several kinds: each item is drawn by the first delegate that claims it.
 */
public class MultiItemTypeAdapter<T> {

    private final Context mContext;
    /**
     * Held as passed, not copied, so later changes to the caller's list show up in getItemCount
     * and getView; a null list counts as zero items.
     */
    private final List<T> mDatas;
    /**
     * Order matters: when several delegates accept the same item, the one added earliest wins.
     */
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /** Inflates and fills the view of one item; a tap on it reaches the item click listener. */
    public View getView(ViewGroup parent, final int position) {
        T item = mDatas.get(position);
        for (ItemViewDelegate<T> delegate : mDelegates) {
            if (delegate.isForViewType(item, position)) {
                // Every call inflates a fresh view, with nothing reused. Passing false means the
                // parent only supplies layout params, and the caller attaches the view.
                final ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext)
                        .inflate(delegate.getItemViewLayoutId(), parent, false));
                delegate.convert(holder, item, position);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position is captured when the view is built, so a tap reports
                            // the index the item had at that moment.
                            mOnItemClickListener.onItemClick(position, v);
                        }
                    }
                });
                return holder.getConvertView();
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
