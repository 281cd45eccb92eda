/*
 * Builds one page per data item from a layout, lets the subclass fill and handle each page, and
 * keeps a row of dot views in step with the pager. All page views and dots are made up front in
 * the constructor; the adapter only adds and removes those same views, and the page listener moves
 * the selected dot and calls onPageViewSelected.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.component.CustomCanScrollPager;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片分页：每项一页，下方圆点指示当前页
 */
public abstract class ViewPagerUtil<T> {
    private final List<T> data;
    private final LinearLayout pointGroup;
    /**
     * Index of the dot currently shown as selected, starting at the first page.
     */
    private int lastPosition;

    public ViewPagerUtil(Context ctx, CustomCanScrollPager pager, LinearLayout pointGroup, final int itemLayoutRes, List<T> list, boolean loop, boolean autoPlay) {
        // A null list becomes an empty one, giving no pages and no dots.
        this.data = list == null ? new ArrayList<T>() : list;
        this.pointGroup = pointGroup;
        final List<View> views = new ArrayList<>();
        pointGroup.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            // Inflated without attaching, because instantiateItem adds the view to the pager
            // later.
            View view = LayoutInflater.from(ctx).inflate(itemLayoutRes, pager, false);
            convert(view, position, data.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageViewClicked(v, position, data.get(position));
                }
            });
            views.add(view);
            ImageView point = new ImageView(ctx);
            float dp = ctx.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (12 * dp), (int) (3 * dp));
            params.rightMargin = (int) (5 * dp);
            point.setLayoutParams(params);
            // Only the first dot starts selected, matching the pager's first page.
            point.setBackgroundResource(i == 0 ? R.drawable.guide_point_selected : R.drawable.guide_point_unselected);
            pointGroup.addView(point);
        }
        lastPosition = 0;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are not recreated: the stored view for a position is added back each time
                // the pager asks for it.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removes every listener on the pager, including any from an earlier setup, so one page
        // change moves the dots once.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old dot is reset before the new one is set, so selecting the same position
                // again still leaves it selected.
                ViewPagerUtil.this.pointGroup.getChildAt(lastPosition).setBackgroundResource(R.drawable.guide_point_unselected);
                ViewPagerUtil.this.pointGroup.getChildAt(position).setBackgroundResource(R.drawable.guide_point_selected);
                lastPosition = position;
                onPageViewSelected(position, data.get(position));
            }
        });
    }

    protected abstract void convert(View view, int position, T item);

    protected abstract void onPageViewSelected(int position, T item);

    protected abstract void onPageViewClicked(View view, int position, T item);
}
