/*
 * Two callbacks a list fires for pull-to-refresh and load-more; SwipeMenuScrollContainer
 * implements both.
 */
package com.selrovex.frame.component;

/**
 * XListView的监听器
 */
public interface OnWheelViewListener {
	public void onDTListRefresh();

	public void onDTListLoadMore();
}
