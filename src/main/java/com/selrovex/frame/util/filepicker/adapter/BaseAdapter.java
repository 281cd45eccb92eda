/*
 * Stores the context and item list for RecyclerView adapter subclasses. The list is kept by
 * reference, not copied.
 */
package com.selrovex.frame.util.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 功能: 文件选择列表适配器基类
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected ArrayList<T> mList;

    public BaseAdapter(Context ctx, ArrayList<T> list) {
        mContext = ctx;
        mList = list;
    }
}
