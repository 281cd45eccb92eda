/*
 * Base screen for fragment-hosting activities that wraps every content view in a FrameLayout above
 * a RippleView. This lets a screen open with a colour reveal from the point tapped on the previous
 * screen, and play it again when the user comes back. onCreate prepares the shared values and the
 * ripple, then, only when the network is open, runs beforeViewAppear, inject and the subclass's
 * init in that order. inject reads @Inject to set the layout, bind annotated fields to views and
 * attach close and back listeners. The location and color extras carry the tap point and colour:
 * jump2Activity sends them with request code 153, the back paths return them, and onActivityResult
 * replays the ripple.
 */
package com.selrovex.frame.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.CommonUtil;

import java.lang.reflect.Field;

public abstract class BaseFragmentActivity extends FragmentActivity implements RippleView.RippleViewListaner{

	/**
	 * Written by getWindowWH on every create, so these statics hold the size seen by the most
	 * recently created screen; 480 and 800 apply only until a screen has been created.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public final static float SCALE = 15 / 16f;
	public WhawkApplication app;

	public UserInfoSave userInfoSave;
	public LoadProgress progress;
	protected boolean ifClose = false;
	public Context mContext;
	/**
	 * Root handed to the platform setContentView: child 0 is the ripple, child 1 the inflated
	 * content.
	 */
	private FrameLayout mLayout;
	/**
	 * Tap point and colour received in the launch intent; when both are set, back navigation hands
	 * them back with RESULT_OK so the caller can replay the ripple.
	 */
	private int[] mLocation;
	private int mColor;
	private Animation mAnimation;
	private RippleView child;

	/**
	 * Also closes the progress dialog if it is showing, so a failure path can report and stop the
	 * loading view in one call.
	 */
	protected void toast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		if (progress != null && progress.isShowing()) {
			progress.hide();
			progress.dismiss();
		}
	}

	protected void jump2Activity(Class<?> cls) {
		startActivity(new Intent(app, cls));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, so mContext, app, userInfoSave and progress are
		// already set while the base onCreate runs.
		initVar(this);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		WhawkApplication.application.addActivity(this);

		child = new RippleView(this);
		mLayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		// The ripple is added first so it stays at index 0 under the content, which
		// setContentViews, onActivityResult and end reach as index 1.
		mLayout.addView(child, params);
		child.setVisibility(View.INVISIBLE);
		child.setListaner(this);
		mAnimation = new AlphaAnimation(0.2f, 1.0f);
		mAnimation.setDuration(200);

		// When offline, only CommonUtil.setNetworkMethod runs: no layout is set and init is never
		// called for this instance.
		if (!CommonUtil.isOpenNetwork(mContext))
			CommonUtil.setNetworkMethod(mContext, app);
		else {
			// beforeViewAppear runs before inject sets the layout, so findViewById there finds
			// nothing yet.
			beforeViewAppear();
			inject();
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
		// Width and height come from the default display's getWidth and getHeight.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An action below ACTION_UP is ACTION_DOWN; with ifClose set, the back key down is swallowed here.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() < KeyEvent.ACTION_UP)) {
			if (ifClose)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected abstract void init();


	/**
	 * Sets the result only when an intent is given, so finish(code, null) closes without touching
	 * the result.
	 */
	public void finish(int resultcode, Intent it) {
		if (it != null)
			setResult(resultcode, it);
		super.finish();
	}

	protected void inject() {
		try {
			Class<?> cls = this.getClass();
			Field[] fields = cls.getDeclaredFields();
			if (cls.isAnnotationPresent(Inject.class)) {
				Inject inject = cls.getAnnotation(Inject.class);
				setContentView(inject.value());
				ifClose = inject.close();
				boolean ifBack = inject.back();
				if (ifBack) {
					findViewById(R.id.nav_left).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Reached with both values only when this screen was opened
									// with a ripple origin; it returns the same point and colour
									// so the caller's onActivityResult runs the closing ripple.
									if (mColor != 0 && mLocation != null) {
										Intent intent = getIntent();
										intent.putExtra("location", mLocation);
										intent.putExtra("color", mColor);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										finish(RESULT_CANCELED, getIntent());
									}
								}
							});
				}
			}
			for (Field f : fields) {
				if (f.isAnnotationPresent(Inject.class)) {
					Inject inject = f.getAnnotation(Inject.class);
					int resId = inject.value();
					// A view that is not found is logged, but the field is still assigned, to
					// null.
					if (resId > 0) {
						f.setAccessible(true);
						if (findViewById(resId) == null) {
							System.out.println(cls.getName() + "'s "
									+ f.getName() + " is null(error)");
						}
						f.set(this, findViewById(resId));
					}
					boolean close = inject.close();
					// With resId 0 or missing, findViewById returns null and no listener is set.
					if (close && findViewById(resId) != null) {
						findViewById(resId).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										finish(RESULT_CANCELED, getIntent());
									}
								});
					}

				}
			}
		} catch (IllegalAccessException e) {
			// The catches sit outside the field loop, so a field whose type cannot hold the found
			// view stops binding for every field after it.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
		/**
		 * The inflated view must be a ViewGroup with at least one child, because its last child is
		 * cast and faded. With a ripple origin in the intent it stays at alpha 0 until end() runs;
		 * otherwise it is shown at once. Meant to run once per screen, since end() restores alpha
		 * only while the root holds exactly two children.
		 */
		public void setContentViews(View view) {
			mLayout.addView(view);
			ViewGroup vp = (ViewGroup) mLayout.getChildAt(1);
			vp.getChildAt(vp.getChildCount() - 1).setAlpha(0.0f);

			Intent intent = getIntent();
			if (intent != null) {
				int[] location = intent.getIntArrayExtra("location");
				// Falls back to colorPrimary when the intent has no color extra.
				int color = intent.getIntExtra("color", getResources()
						.getColor(R.color.colorPrimary));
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
		// With noDefaultAnimation set, the platform transition is replaced by none, so only the
		// ripple is seen.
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
		// The origin is the view's horizontal centre at its top edge: a view at screen x 100 with
		// width 80 gives x 140, with y unchanged.
		location[0] = location[0] + view.getWidth() / 2;
		jump2Activity(name, location, color);

	}

	private void jump2Activity(Class<?> claz, int[] location, int color) {
		child.setPoint(new PointF(location[0], location[1]));
		Intent it = new Intent(getApplicationContext(), claz);
		it.putExtra("location", location);
		it.putExtra("color", color);
		// 153 is the only request code for which onActivityResult replays the ripple.
		startActivityForResult(it, 153);
		if (userInfoSave.noDefaultAnimation)
			overridePendingTransition(0, 0);
		child.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// A fragment transaction on the back stack is popped by the base handling; the screen
		// closes only when none is left.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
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
		// Only a RESULT_OK reply to request 153 that carries extras replays the ripple; a color
		// extra of 0 or a missing location leaves the screen as it is.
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
			// The content is hidden before stopAnimator so that end() reveals it again once the
			// ripple calls back.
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
		// Called back by the ripple through the listener set in onCreate; before any content is
		// added there is nothing to reveal.
		if (mLayout.getChildCount() == 2) {
			ViewGroup vp = (ViewGroup) mLayout.getChildAt(1);
			vp.getChildAt(vp.getChildCount() - 1).setAlpha(1.0f);
		}
	}
}
