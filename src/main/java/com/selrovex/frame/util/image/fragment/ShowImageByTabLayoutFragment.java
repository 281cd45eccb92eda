/*
 * Shows one titled group of images as a swipeable pager inside a tabbed host activity. It reads
 * the start page and the title from its arguments, takes that title's image maps from the
 * activity's static datas map, and builds one child fragment per map through a state pager
 * adapter. Each time the page changes or the fragment becomes visible, it writes "index / total"
 * into the activity's static page label, but only when the activity's title label matches this
 * fragment's title up to its first "(". The current page is kept in pagerPosition, saved and
 * restored across recreation.
 */
package com.selrovex.frame.util.image.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CustomImagePager;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.image.ShowImageByTabLayoutActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowImageByTabLayoutFragment extends Fragment {

    // 加载图片数据的Key
    public static final String CONTENT = "now";
    /**
     * Argument key for the title, which selects the image list and prefixes the indexDatas keys.
     */
    public static final String TITLE = "title";

    /**
     * Never null after initVar, because a missing entry becomes an empty list.
     */
    public List<Map<String, Object>> datas;
    public List<String> notes;

    private static final String STATE_POSITION = "STATE_POSITION";

    private CustomImagePager mCustomImagePager = null;
    private ImageLoaderConfiguration.Builder builder = null;
    /**
     * Zero-based page index once initVar has run; replaced by the saved value when the fragment is
     * recreated.
     */
    private int pagerPosition = 1;
    /**
     * Pixel offset from the previous scroll callback, used to tell the swipe direction.
     */
    private int lastValue = -1;
    private boolean isLeft = true;
    private String title;
    private Context mContext;
    private Activity mAct;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAct = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so that loadData, which runs later from onCreateView, can restore the saved page.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        notes = new ArrayList<>();
        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_showimage_tablayout, container, false);
        // initView must run first, because loadData uses the pager it looks up and the adapter it
        // sets.
        initView(v);
        loadData();
        mIsViewCreated = true;
        return v;
    }

    private boolean isVisible = false;
    private boolean mIsViewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are ignored, and isVisible stays false until a
        // later hint, onResume or onHiddenChanged.
        if (mIsViewCreated) {
            if (getUserVisibleHint()) {
                if (!isVisible) {
                    isVisible = true;
                    onVisible();
                }
            } else {
                if (isVisible) {
                    isVisible = false;
                    onInvisible();
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void onVisible() {
        // Only the tab whose title matches the header updates the counter. For example, the title
        // "Foo(3)" is cut to "Foo" and compared with the header text.
        if (StringUtil.isNotEmpty(title) && ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0])) {
            ShowImageByTabLayoutActivity.tv_image_page.setText(ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) + 1 + " / " + ShowImageByTabLayoutActivity.indexDatas.size());
        }
    }

    /**
     * Needs the view to exist, since mCustomImagePager is null until initView runs.
     */
    public void reset(int position) {
        this.pagerPosition = position;
        mCustomImagePager.setCurrentItem(pagerPosition);
    }

    private void onInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("--Base onResume");
        if (isAdded() && !isHidden()) {
            onVisible();
            isVisible = true;
        }
    }

    @Override
    public void onPause() {
        System.out.println("--Base onPause");
        // Checks both the framework visibility and the field, so onInvisible runs if either says
        // the fragment was shown.
        if (isVisible() || isVisible) {
            onInvisible();
            isVisible = false;
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("--Base onHiddenChanged:" + hidden);
        if (!hidden) {
            //重新显示到最前端中
            onVisible();
            isVisible = true;
        } else {
            //从最前端移到后台
            onInvisible();
            isVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsViewCreated = false;
    }

    private void initVar() {
        mCustomProgressDialog = LoadProgress.createDialog(mAct);
        mCustomProgressDialog.setCancelable(false);
        StatusBarUtil.setTransparentForImageView(mAct, null);
        // The argument is one-based, so CONTENT=3 gives page index 2, and a missing argument gives
        // 0.
        pagerPosition = -1 + getArguments().getInt(CONTENT, 1);
        title = getArguments().getString(TITLE);
        datas = ShowImageByTabLayoutActivity.datas.get(title);
        if (datas == null) {
            datas = new ArrayList<>();
        }
        Log.d("TAG", "pagerPosition = " + pagerPosition);
    }

    private void loadData() {
        mCustomImagePager.setOnPageChangeListener(onPageChange);
        // A saved position wins over the argument, so rotation keeps the page the user was on.
        if (mSavedInstanceState != null) {
            pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
        }
        mCustomImagePager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pagerPosition);
    }

    @SuppressLint("SetTextI18n")
    private void initView(View v) {
        mCustomImagePager = v.findViewById(R.id.activity_showimage_imagepager);
        // The counter shows the value under the key title+position plus one, over the size of
        // indexDatas. For example, "Foo(3)" at position 2 uses the key "Foo(3)2".
        if (ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0])) {
            ShowImageByTabLayoutActivity.tv_image_page.setText(ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) + 1 + " / " + ShowImageByTabLayoutActivity.indexDatas.size());
        }
        // Configures the global ImageLoader with lower thread priority, one cached size per image,
        // MD5 disk-cache names and newest-first loading.
        builder = new ImageLoaderConfiguration.Builder(mAct).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());
        mCustomImagePager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));
    }

    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {
            // When the offset is 0 the page has settled, so the direction is left unchanged, but
            // lastValue is still reset below.
            if (positionOffset != 0) {
                // A growing pixel offset (100, then 150) sets isLeft to true; an equal or
                // shrinking one sets it to false.
                if (lastValue >= positionOffsetPixels) {
                    isLeft = false;
                } else if (lastValue < positionOffsetPixels) {
                    isLeft = true;
                }
                mCustomImagePager.setDirection(isLeft);
            }
            lastValue = positionOffsetPixels;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(final int position) {
            pagerPosition = position;
            if (ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0])) {
                ShowImageByTabLayoutActivity.tv_image_page.setText(ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) + 1 + " / " + ShowImageByTabLayoutActivity.indexDatas.size());
            }
        }
    };

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages when there are no images, so the pager stays empty.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a detail fragment built from the map at that position.
            return ImageDetailByTabLayoutFragment.newInstance(datas.get(position));
        }
    }

    private Bundle mSavedInstanceState = null;//保存信息
    private LoadProgress mCustomProgressDialog = null;

}
