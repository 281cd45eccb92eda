/*
 * Base list screen that always loads R.layout.a_list, binds its swipe-menu list and title bar, and
 * leaves the data source to subclasses through setAdapter. It shares the ripple transition of the
 * fragment base: content is wrapped in a FrameLayout over a RippleView. The location and color
 * extras go out through jump2Activity with request code 153 and come back through onClick,
 * onBackPressed and onActivityResult. onCreate runs beforeViewAppear, the layout, initView and
 * init in that order, but only when the network is open.
 */
package com.selrovex.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.component.SwipeMenuScrollContainer;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.CommonUtil;

public abstract class BaseListActivity extends Activity implements
		SwipeMenuScrollContainer.ScrollListener, View.OnClickListener, RippleView.RippleViewListaner {

	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public final static float SCALE = 15 / 16f;

	public WhawkApplication app;
	public LoadProgress progress;
	public Context mContext;
	/**
	 * Bound by initView from R.id.list_view; setAdapter wraps it in a scroll container.
	 */
	protected SwipeMenuListView listview;

	protected BaseTitleView mTitleView;

	protected boolean ifClose = false;

	public UserInfoSave userInfoSave;
	private Animation mAnimation;
	/**
	 * Replaced by a new container on every setAdapter call.
	 */
	protected SwipeMenuScrollContainer scroll;

	private FrameLayout mLayout;
	private int[] mLocation;
	private int mColor;
	private RippleView child;

	protected void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		if (progress != null && progress.isShowing()) {
			progress.hide();
			progress.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the superclass onCreate runs before initVar, so mContext, app and progress are
		// still null while it runs.
		super.onCreate(savedInstanceState);
		initVar(this);
		getWindow().setBackgroundDrawable(null);
		WhawkApplication.application.addActivity(this);

		child = new RippleView(this);
		mLayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		mLayout.addView(child, params);
		child.setVisibility(View.INVISIBLE);
		child.setListaner(this);
		mAnimation = new AlphaAnimation(0.2f, 1.0f);
		mAnimation.setDuration(200);

		if (!CommonUtil.isOpenNetwork(mContext))
			CommonUtil.setNetworkMethod(mContext, app);
		else {
			beforeViewAppear();
			// The list layout is fixed; setContentView below wraps it for the ripple, so its root
			// must be a ViewGroup.
			setContentView(R.layout.a_list);
			// initView must run before init, so that listview and mTitleView are bound when
			// subclasses call setAdapter or setCoustmTitle from init.
			initView();
			init();
		}
	}

	protected void beforeViewAppear() {
	}

	/**
	 * 初始化变量
	 */
	private void initVar(Context context) {
		getWindowWH();
		this.mContext = context;
		app = (WhawkApplication) getApplication();
		userInfoSave = WhawkApplication.userInfoSave;
		progress = LoadProgress.createDialog(mContext);
	}

	/**
	 * 获得窗口宽高
	 */
	public void getWindowWH() {
		Display mDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		mDisplay.getMetrics(metric);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An action below ACTION_UP is ACTION_DOWN; ifClose swallows the back key down.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() < KeyEvent.ACTION_UP)) {
			if (ifClose)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected abstract void init();

	public void finish(int resultcode, Intent it) {
		if (it != null)
			setResult(resultcode, it);
		super.finish();
	}

	protected void jump2Activity(Class<?> cls) {
		startActivity(new Intent(app, cls));
	}

	/**
	 * Needs mTitleView, which initView binds.
	 */
	public void setCoustmTitle(String title) {
		mTitleView.getTextViewTitle().setText(title);
	}

	/**
	 * Each call builds a new container over listview, registers this activity for its scroll
	 * events and calls reloadDataNoLoading at once, so loading starts as soon as the adapter is
	 * set.
	 */
	public void setAdapter(WhawkScrollAdapter adapter) {
		scroll = new SwipeMenuScrollContainer(this, adapter, listview);
		scroll.addScrollListener(this);
		scroll.reloadDataNoLoading();
	}

	protected void initView() {
		listview = findViewById(R.id.list_view);
		mTitleView = findViewById(R.id.navView);
		findViewById(R.id.nav_left).setOnClickListener(this);
		// Constants.back must hold the back icon resource before any list screen is created; a
		// value of 0 throws here and aborts onCreate.
		if (Constants.back == 0) {
			throw new RuntimeException("你必须指定Constants.back所指向的图片");
		}
		ImageView back = findViewById(R.id.back);
		back.setImageResource(Constants.back);
	}

	@Override
	public void onClick(View v) {
		// Only nav_left is handled; any other view registered with this listener is ignored.
		if (v.getId() == R.id.nav_left) {
			// Returns the ripple origin and colour with RESULT_OK when this screen was opened with
			// them; otherwise it closes with no result set.
			if (mColor != 0 && mLocation != null) {
				Intent intent = getIntent();
				intent.putExtra("location", mLocation);
				intent.putExtra("color", mColor);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Fades the last child of the wrapped layout to 0 while a ripple from the intent's location
	 * plays, and end() restores it. Without a two-element location extra the content is shown at
	 * once.
	 */
	public void setContentViews(View view) {
		mLayout.addView(view);
		ViewGroup vp = (ViewGroup) mLayout.getChildAt(1);
		vp.getChildAt(vp.getChildCount() - 1).setAlpha(0.0f);

		Intent intent = getIntent();
		if (intent != null) {
			int[] location = intent.getIntArrayExtra("location");
			int color = intent.getIntExtra("color", getResources().getColor(
					R.color.colorPrimary));
			if (location != null && location.length == 2) {
				child.setPoint(new PointF(location[0], location[1]));
				child.setVisibility(View.VISIBLE);
				mLocation = location;
				mColor = color;
				child.startAnimator(color);
			} else
				vp.getChildAt(vp.getChildCount() - 1).setAlpha(1.0f);
		} else
			vp.getChildAt(vp.getChildCount() - 1).setAlpha(1.0f);

		super.setContentView(mLayout);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		setContentViews(View.inflate(this, layoutResID, null));
	}

	@Override
	protected void onPause() {
		// With noDefaultAnimation set, the platform transition is suppressed so only the ripple
		// shows.
		if (userInfoSave.noDefaultAnimation)
			overridePendingTransition(0, 0);
		super.onPause();
	}

	public void jump2Activity(Class<?> name, View view) {
		jump2Activity(name, view, getResources().getColor(R.color.colorPrimary));
	}

	public void jump2Activity(Class<?> name, View view, int color) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The ripple starts at the view's horizontal centre on its top edge: x 20 with width 200
		// gives x 120.
		location[0] = location[0] + view.getWidth() / 2;
		jump2Activity(name, location, color);

	}

	private void jump2Activity(Class<?> claz, int[] location, int color) {
		child.setPoint(new PointF(location[0], location[1]));
		Intent it = new Intent(getApplicationContext(), claz);
		it.putExtra("location", location);
		it.putExtra("color", color);
		// onActivityResult replays the ripple only for request code 153.
		startActivityForResult(it, 153);
		if (userInfoSave.noDefaultAnimation)
			overridePendingTransition(0, 0);
		child.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// A fragment transaction on the back stack is popped by the base handling; the screen
		// closes only when none is left.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}
		if (mColor != 0 && mLocation != null) {
			Intent intent = getIntent();
			intent.putExtra("location", mLocation);
			intent.putExtra("color", mColor);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires RESULT_OK, request 153 and reply extras; a colour of 0 or a missing location
		// skips the replay.
		if (requestCode == 153 && resultCode == RESULT_OK
				&& data != null) {
			int[] location = data.getIntArrayExtra("location");
			int color = data.getIntExtra("color", getResources().getColor(
					R.color.colorPrimary));
			if (color == 0 || location == null)
				return;
			if (child == null)
				return;
			ViewGroup vp = (ViewGroup) mLayout.getChildAt(1);
			// The content is hidden so the closing ripple plays over it; end() makes it visible
			// again.
			vp.getChildAt(vp.getChildCount() - 1).setAlpha(0.0f);
			child.setVisibility(View.VISIBLE);
			child.setPoint(new PointF(location[0], location[1]));
			child.stopAnimator(color);

		}
	}

	@Override
	protected void onDestroy() {
		if (progress != null && progress.isShowing()) {
			progress.hide();
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void end() {
		// Ripple callback: reveals the content only while the root holds the ripple and exactly
		// one content view.
		if (mLayout.getChildCount() == 2) {
			ViewGroup vp = (ViewGroup) mLayout.getChildAt(1);
			vp.getChildAt(vp.getChildCount() - 1).setAlpha(1.0f);
		}
	}
}
