/*
 * Installs plain text views as the header and footer of a SuperSwipeRefreshLayout and updates
 * their hints as the user pulls. A finished pull-down calls the list listener's refresh method and
 * a finished push-up its load-more method; pull distances are passed on to an optional separate
 * listener.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SuperSwipeRefreshLayout;

/**
 * 下拉刷新/上拉加载：给SuperSwipeRefreshLayout装上头尾视图，并把刷新、加载转给列表监听
 */
public class SuperSwipeRefreshLayoutUtils {
    private OnPullRefreshingListener onPullRefreshingListener;

    public void setOnPullRefreshingListener(OnPullRefreshingListener l) {
        onPullRefreshingListener = l;
    }

    public void init(Context ctx, SuperSwipeRefreshLayout layout, final OnWheelViewListener listener) {
        // The views are final locals captured by the callbacks, so each init call has its own
        // header and footer.
        final TextView header = hint(ctx, "下拉刷新");
        final TextView footer = hint(ctx, "上拉加载更多");
        layout.setHeaderView(header);
        layout.setFooterView(footer);
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The busy text stays until the next onPullEnable call sets the header again.
                header.setText("正在刷新...");
                listener.onDTListRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
                // The distance listener is optional and read at each call, so it can be set before
                // or after init.
                if (onPullRefreshingListener != null) {
                    onPullRefreshingListener.onPullDistance(distance);
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Switches between the release prompt once the pull is far enough and the idle
                // prompt otherwise; onPushEnable below does the same for the footer.
                header.setText(enable ? "松开刷新" : "下拉刷新");
            }
        });
        layout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footer.setText("正在加载...");
                listener.onDTListLoadMore();
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
                footer.setText(enable ? "松开加载" : "上拉加载更多");
            }
        });
    }

    private TextView hint(Context ctx, String text) {
        TextView tv = new TextView(ctx);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setText(text);
        return tv;
    }

    public interface OnPullRefreshingListener {
        void onPullDistance(int distance);
    }
}
