/*
 * Full-screen image viewer that pages through the static datas list with one ImageDetailFragment
 * per entry. A title bar below the status bar holds an n / total counter and a back button.
 * Callers must fill datas, and may pass the 1-based extra now, before starting it. onCreate runs
 * initVar, initView and loadData in that order: the first fixes the start position, the second
 * builds the views, initialises the global ImageLoader and sets the adapter, and the third jumps
 * to the saved or requested page. The current page is tracked in pagerPosition and saved across
 * recreation.
 */
package com.selrovex.frame.util.image;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CustomImagePager;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能: 查看图片
 */
public class ShowImageActivity extends FragmentActivity {

  public static String picUrl;
  public static String picType;
  /**
   * Shared with ImageDetailFragment through static fields; each map holds a source string under
   * picUrl and an ImageType under picType.
   */
  public static List<Map<String, Object>> datas;
  private static final String STATE_POSITION = "STATE_POSITION"; // 保存页面位置的键名
  /**
   * Replaced with an empty list on every onCreate.
   */
  public static List<String> notes; // 保存图片注释
  private CustomImagePager mCustomImagePager = null;
  private ImageLoaderConfiguration.Builder builder = null;
  private TextView textView;
  private int pagerPosition = 1;
  private LinearLayout ll_nav_left;
  public LinearLayout ll_title_container;

  /**
   * Previous pixel offset seen by onPageScrolled, starting at -1 so the first nonzero offset
   * counts as an increase.
   */
  private int lastValue = -1;
  private boolean isLeft = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Kept so that loadData can restore the page after the views exist.
    mSavedInstanceState = savedInstanceState;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_showimage);
    notes = new ArrayList<String>();
    initVar();
    initView();
    loadData();
  }

  /**
   * 功能: 初始化变量
   */
  private void initVar() {

    mCustomProgressDialog = LoadProgress.createDialog(this);
    mCustomProgressDialog.setCancelable(false);
    StatusBarUtil.setTransparentForImageView(this, null);
    setMaxAspect();
    // 设置初始化
    pagerPosition = this.getIntent().getIntExtra("now", 1) - 1; // 获取点击图片在图片集中的位置
    Log.d("TAG", "pagerPosition = " + pagerPosition);
  }

  public void setMaxAspect() {
    ApplicationInfo applicationInfo = null;
    try {
      // GET_META_DATA is needed for metaData to be filled; a failed lookup ends in
      // IllegalArgumentException.
      applicationInfo =
          this.getPackageManager().getApplicationInfo(this.getPackageName(),
              PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (applicationInfo == null) {
      throw new IllegalArgumentException(" get application info = null, has no meta data! ");
    }
    Bundle metaData = applicationInfo.metaData;
    metaData.putString("android.max_aspect", "2.4");

  }

  /**
   * 功能: 加载数据
   */
  private void loadData() {
    mCustomImagePager.setOnPageChangeListener(onPageChange);
    // A saved position overrides the one from the intent.
    if (mSavedInstanceState != null) {
      pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
    }
    mCustomImagePager.setCurrentItem(pagerPosition);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_POSITION, pagerPosition);
  }

  /**
   * 功能: 初始化组件
   */
  @SuppressLint("SetTextI18n")
  private void initView() {
    ll_title_container = findViewById(R.id.title_container);
    RelativeLayout.LayoutParams containerParams =
        (RelativeLayout.LayoutParams) ll_title_container.getLayoutParams();
    // The title bar is pushed down by the status bar height, because initVar makes the status bar
    // transparent over the image.
    containerParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
    ll_title_container.setLayoutParams(containerParams);
    ll_nav_left = findViewById(R.id.nav_left);
    ll_nav_left.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ShowImageActivity.this.finish();
      }
    });
    mCustomImagePager = findViewById(R.id.activity_showimage_imagepager); // 获取组件
    textView = findViewById(R.id.image_page); // 页面标题
    // datas must be non-null here, and pagerPosition already comes from initVar.
    textView.setText((pagerPosition + 1) + " / " + datas.size()); // 初始化标题信息
    // 初始化imageLoader
    builder =
        new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO);
    // ImageLoader is a singleton, initialised here before the adapter creates any fragment that
    // uses it.
    ImageLoader.getInstance().init(builder.build());
    mCustomImagePager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
  }

  // OnPageChangeListener
  private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

    @Override
    @SuppressLint("SetTextI18n")
    public void onPageSelected(int position) {
      pagerPosition = position;
      textView.setText((pagerPosition + 1) + " / " + datas.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Direction changes only while the page is offset: a growing pixel offset sets isLeft to
      // true, an equal or smaller one sets it to false, and the result goes to the pager.
      if (positionOffset != 0) {
        if (lastValue >= positionOffsetPixels) { // 向左滑动
          isLeft = false;
        } else if (lastValue < positionOffsetPixels) { // 向右滑动
          isLeft = true;
        }
        mCustomImagePager.setDirection(isLeft);
      }
      // Stored on every call, including offset 0, so the next drag is compared against the last
      // value seen.
      lastValue = positionOffsetPixels;
    }
  };

  /**
   * FragmentStatePagerAdapter keeps only nearby fragments alive and saves the rest as state.
   */
  private class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public ImagePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return datas == null ? 0 : datas.size();
    }

    @Override
    public Fragment getItem(int position) {
      return ImageDetailFragment.newInstance(datas.get(position));
    }
  }

  /**
   * 关闭加载对话框
   */
  @Override
  protected void onDestroy() {
    mCustomProgressDialog.dismiss();
    super.onDestroy();
  }

  private LoadProgress mCustomProgressDialog = null;
  private Bundle mSavedInstanceState = null;

}
