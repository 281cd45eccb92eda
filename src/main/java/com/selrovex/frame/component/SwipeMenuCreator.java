/*
 * Callbacks that fill a SwipeMenu and say whether a given list position may swipe.
 */
package com.selrovex.frame.component;

/**
 * 备注：选项管理器
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

    boolean isSwipeEnable(int position);
}
