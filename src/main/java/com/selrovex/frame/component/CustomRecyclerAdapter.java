/*
 * Inflates mLayoutId for each new holder without attaching it, hands the holder to getNewView
 * once, then binds the item at each position through displayContents. The list reference is kept
 * as given and not copied, so changes to it show after the usual notify calls. With a null list
 * the count is 0, so binding is never reached.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over one item layout: getNewView runs once per new holder,
 * displayContents for each bound item. A null list shows nothing.
 */
public abstract class CustomRecyclerAdapter<T> extends RecyclerView.Adapter<CustomViewHolderHelper> {

    private final Context mContext;
    private final int mLayoutId;
    private final List<T> mDatas;

    public CustomRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public abstract void getNewView(CustomViewHolderHelper holder);

    protected abstract void displayContents(CustomViewHolderHelper holder, int position, T item);

    @Override
    public CustomViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomViewHolderHelper holder = new CustomViewHolderHelper(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        getNewView(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolderHelper holder, int position) {
        // Only called for positions below getItemCount, which is 0 for a null list.
        displayContents(holder, position, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
