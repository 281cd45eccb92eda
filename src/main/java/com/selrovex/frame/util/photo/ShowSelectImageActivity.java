/*
 * Shows a list of images in a swipeable pager and lets the user tick each page, with the ticks
 * kept in Utility.mSelectTemp and keyed by page position. The static datas list must be filled
 * before the activity starts, because the title and checkbox setup read its size. The intent
 * supplies a 1-based start page in "now" and a selection limit in "count". When count is 0 the
 * title shows the page number; otherwise it shows how many images are ticked out of the limit.
 * Each tick change is recounted, held to the limit and announced with a broadcast.
 */
package com.selrovex.frame.util.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CustomImagePager;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.util.image.ImageDetailFragment;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowSelectImageActivity extends FragmentActivity {

	public static List<String> notes;
	private CustomImagePager mCustomImagePager = null;

	private ImageLoaderConfiguration.Builder builder = null;
	public static String picType;
	public static String picUrl;

	private int pagerPosition = 1;
	/**
	 * count is the selection limit from the intent, with 0 meaning page-number titles; selected is
	 * the number of true entries in Utility.mSelectTemp, recounted on each page change and tick.
	 */
	public int count, selected;
	public static List<Map<String, Object>> datas;
	private TextView textView;
	private CheckBox right_cb;
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onPageSelected(int position) {
			// Only true values are counted, since an unticked page can stay in the map with false
			// and its size alone would overcount.
			int selectedTemp = 0;
			for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
				if (Utility.mSelectTemp.valueAt(i)) {
					selectedTemp++;
				}
			}
			selected = selectedTemp;
			// pagerPosition must change before setChecked below, because that call can fire the
			// checkbox listener, which writes the tick at pagerPosition; the old value would store
			// it on the previous page.
			pagerPosition = position;
			if (count == 0) {
				textView.setText(pagerPosition + 1 + " / " + datas.size());
			} else {
				textView.setText(selected + " / " + count);
			}
			Log.d("ShowSelectImageActivity", "Utility.mSelectTemp.size():"
					+ Utility.mSelectTemp.size());
			if (Utility.mSelectTemp != null
					&& Utility.mSelectTemp.size() <= datas.size()) {
				right_cb.setChecked(Utility.mSelectTemp
						.get(pagerPosition));
			}
		}
	};

	private Bundle mSavedInstanceState = null;

	private LoadProgress mCustomProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_show_image);
		notes = new ArrayList<String>();
		// initVar runs first because initView reads count and pagerPosition, and loadData needs
		// the pager and adapter set up by initView.
		initVar();
		initView();
		loadData();

	}

	/**
	 * 变量初始化
	 */
	private void initVar() {
		mCustomProgressDialog = LoadProgress.createDialog(this);
		mCustomProgressDialog.setCancelable(false);

		// Converts the 1-based "now" extra to a pager index, so now=3 gives page 2; with no extra
		// the index is 0.
		pagerPosition = getIntent().getIntExtra("now", 1) - 1;
		count = getIntent().getIntExtra("count", 0);
		Log.d("TAG", "pagerPosition = " + pagerPosition);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		mCustomImagePager.setOnPageChangeListener(onPageChange);
		// A saved state overrides the intent's start page, so a recreated activity returns to the
		// page last shown.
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

	@SuppressLint("SetTextI18n")
	private void initView() {
		mCustomImagePager = findViewById(R.id.activity_showimage_imagepager);
		// 顶部文字重新搞一下
		textView = findViewById(R.id.tv_title);
		if (count == 0) {
			textView.setText(pagerPosition + 1 + " / " + datas.size());
		} else {
			int selectedTemp = 0;
			for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
				if (Utility.mSelectTemp.valueAt(i)) {
					selectedTemp++;
				}
			}
			selected = selectedTemp;
			textView.setText(selected + " / " + count);
		}

		right_cb = findViewById(R.id.right_cb);
		right_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Utility.mSelectTemp.put(pagerPosition, isChecked);
						int selectedTemp = 0;
						for (int i = 0; i < Utility.mSelectTemp.size(); i++) {
							if (Utility.mSelectTemp.valueAt(i)) {
								selectedTemp++;
							}
						}
						selected = selectedTemp;
						// With count=3 and a fourth tick, setChecked(false) re-enters this
						// listener, which stores false and recounts to 3; this call then stores
						// false again and shows "3 / 3".
						if (count > 0 && selected > count) {
							right_cb.setChecked(false);
							Toast.makeText(ShowSelectImageActivity.this,
									"最多选择" + count + "张图片", Toast.LENGTH_LONG).show();
							Utility.mSelectTemp.put(pagerPosition, false);
							textView.setText(count + " / " + count);
						} else if (count > 0) {
							textView.setText(selected + " / " + count);
						}

						// Every pass through this listener sends the broadcast, including the
						// re-entered pass on a rejected tick.
						Intent intent = new Intent("cn.cqspw.photo.select");
						intent.putExtra("isSelf", 3);
						sendBroadcast(intent);
					}
				});
		if (Utility.mSelectTemp != null
				&& Utility.mSelectTemp.size() <= datas.size()) {
			right_cb.setChecked(Utility.mSelectTemp.get(pagerPosition));
		}

		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化 ImageLoader
		builder = new ImageLoaderConfiguration.Builder(ShowSelectImageActivity.this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The global loader is initialized on each creation; its LIFO queue processes the most
		// recently requested image first.
		ImageLoader.getInstance().init(
				builder.build());
		mCustomImagePager.setAdapter(new ImagePagerAdapter(
				getSupportFragmentManager()));
	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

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
			// Each page gets a fragment built from that image's map; the state adapter may destroy
			// and recreate fragments as pages move out of view.
			return ImageDetailFragment.newInstance(datas
					.get(position));
		}

	}

}
