/*
 * Callback reporting that an item at a position became selected or unselected.
 */
package com.selrovex.frame.util.filepicker.adapter;

/**
 * 功能:选择图片监听
 */

public interface OnSelectStateListener<T> {

    void OnSelectStateChanged(boolean state, T file,int position);
}
