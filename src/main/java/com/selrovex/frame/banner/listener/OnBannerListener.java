/*
 * Callback that receives an int position when a banner item is clicked.
 */
package com.selrovex.frame.banner.listener;

/**
 * function：轮播点击接口
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
