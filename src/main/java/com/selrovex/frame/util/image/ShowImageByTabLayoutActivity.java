/*
 * Shows grouped images as a tab strip over a ViewPager, with one fragment per group, opening on
 * the group and image named in the intent. Groups come from the static datas map, which must be
 * filled before launch. onCreate also builds indexDatas, a running index of every image across all
 * groups, and keeps the title and tab colours in step with the selected page.
 */
package com.selrovex.frame.util.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.util.image.fragment.ShowImageByTabLayoutFragment;
import com.selrovex.frame.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 分类看图。datas 的键为分类标题(如 "照片(12)")，值为该类图片(键同 ShowImageActivity.picUrl/picType)，
 * 启动前设置；intent 的 "title" 为起始分类，"now" 为其中第几张(从 1 开始)。每类一个 ShowImageByTabLayoutFragment，
 * tv_image_page 显示在全部图片中的序号
 */
public class ShowImageByTabLayoutActivity extends FragmentActivity {

    /**
     * These are public and static, so other classes reach the views without an activity reference;
     * each onCreate overwrites them with the newest instance's views.
     */
    public static TextView tv_image_title;
    public static TextView tv_image_page;
    public static Map<String, Integer> indexDatas;
    public static Map<String, List<Map<String, Object>>> datas;

    private final List<String> titles = new ArrayList<>();
    private final List<ShowImageByTabLayoutFragment> fragments = new ArrayList<>();
    private LinearLayout ll_tabs;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_showimage_tablayout);
        tv_image_title = findViewById(R.id.tv_image_title);
        tv_image_page = findViewById(R.id.tv_image_page);
        ll_tabs = findViewById(R.id.ll_image_tabs);
        mViewPager = findViewById(R.id.vp_image_tabs);
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rebuilt on each create, with keys made of the group title plus a 0-based position, in
        // tab order. With groups A(2) then B(3), A(2)0 maps to 0, A(2)1 to 1, B(3)0 to 2 and B(3)2
        // to 4.
        indexDatas = new HashMap<>();
        // Tab order follows the keySet iteration order of the supplied map, and a HashMap does not
        // keep insertion order.
        titles.addAll(datas.keySet());
        String startTitle = getIntent().getStringExtra(ShowImageByTabLayoutFragment.TITLE);
        // A missing or unknown title makes indexOf return -1, which is clamped to the first tab.
        int startTab = Math.max(0, titles.indexOf(startTitle));
        for (int i = 0; i < titles.size(); i++) {
            final String title = titles.get(i);
            for (int position = 0; position < datas.get(title).size(); position++) {
                indexDatas.put(title + position, indexDatas.size());
            }
            Bundle args = new Bundle();
            // Only the starting group gets the intent's image number (default 1); every other
            // group opens at its first image.
            args.putInt(ShowImageByTabLayoutFragment.CONTENT, i == startTab ? getIntent().getIntExtra(ShowImageByTabLayoutFragment.CONTENT, 1) : 1);
            args.putString(ShowImageByTabLayoutFragment.TITLE, title);
            ShowImageByTabLayoutFragment fragment = new ShowImageByTabLayoutFragment();
            fragment.setArguments(args);
            fragments.add(fragment);

            TextView tab = new TextView(this);
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among all tabs.
            ll_tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        // Called directly because the page listener is added after setCurrentItem, so the initial
        // page never reaches it.
        selectTab(startTab);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        mViewPager.setCurrentItem(startTab);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // A page whose fragment is not yet attached gets no onVisible call.
                if (fragments.get(position).isAdded()) {
                    fragments.get(position).onVisible();
                }
            }
        });
    }

    /** 标题显示分类名("(" 之前的部分)，选中的 tab 高亮 */
    private void selectTab(int position) {
        // For example, Cats(3) is shown as Cats, and a title with no bracket is shown whole.
        tv_image_title.setText(titles.isEmpty() ? "" : titles.get(position).split("[(]")[0]);
        for (int i = 0; i < ll_tabs.getChildCount(); i++) {
            ((TextView) ll_tabs.getChildAt(i)).setTextColor(i == position ? 0xFF3684FF : 0xFFFFFFFF);
        }
    }
}
