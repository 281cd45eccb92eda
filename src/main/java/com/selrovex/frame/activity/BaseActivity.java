/*
 * Abstract base screen that subclasses extend for shared setup. onCreate fills the context fields,
 * registers a network-change receiver, then calls beforeViewAppear, annotation-driven view
 * injection, initAMap and finally the subclass's init. Content views are wrapped in a FrameLayout
 * whose first child is a RippleView. A screen opened through the ripple jump2Activity (request
 * code 153) therefore reveals from a point in a colour, and sends that point and colour back on
 * close for a reverse ripple. While visible, two Handler chains run: a one-second idle check that
 * can call needLoginPwdValidate, and a five-second message request that reports through
 * onLogoutResult. lastUpdateTime, isBackgroundTime and mMsgTimeRound are shared between the
 * lifecycle callbacks, input dispatch and these tasks.
 */
package com.selrovex.frame.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.network.NetWorkChangeReceiver;
import com.selrovex.frame.util.toast.Toasty;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * (Core)BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity
    implements RippleView.RippleViewListaner {

  public LoadProgress loading;
  public Context mContext;
  public BaseActivity mAct;
  public WhawkApplication app;
  public UserInfoSave userInfoSave;
  public static final float SCALE = 15 / 16f;
  private static final String TAG = "BaseActivity";
  /**
   * These are defaults until getWindowWH overwrites both in each onCreate; being static, the most
   * recently created screen's values are shared by all instances.
   */
  public static int screenWidth = 480;
  public static int screenHeight = 800;
  /**
   * Set from the class-level Inject close flag; when true, dispatchKeyEvent consumes back-key
   * presses.
   */
  protected boolean ifClose = false;// 是否屏蔽返回键，默认不屏蔽
  private NetWorkChangeReceiver netWorkChangeReceiver;// 监听网络的广播
  public boolean isShowValidateLogin;// 未登录或过期代码弹出框true为弹出，false未弹出
  public boolean isShowLogout;// 账户登出弹出框true为弹出，false未弹出
  /**
   * The loading dialog, or null when none exists: initVar creates it, hideProgress dismisses and
   * nulls it, and showProgress lazily rebuilds it.
   */
  public LoadProgress progress;
  private Handler mTimeHandler = new Handler();// Session维持操作的Handler
  private Handler mMsgTimeHandler = new Handler();// 消息维持操作的Handler
  private int mMsgTimeRound = 0;// 消息维持轮次，onPause时加一，之前发出的请求不再续排
  /**
   * Zero means the idle check is suspended: touch-down, pause, stop and destroy clear it, and
   * mTimeTask ignores a zero value.
   */
  public long lastUpdateTime = 0;// 最后操作时间戳
  /**
   * Set in onStop only when isBackground reports true; onResume compares it with
   * backstageResidenceTime seconds, and zero means no background period is pending.
   */
  public long isBackgroundTime = 0;

  /**
   * Non-zero, together with mLocation, only after this screen was opened with a two-element
   * location extra; back navigation then returns both to the caller for the reverse ripple.
   */
  protected int mColor;
  protected int[] mLocation;

  /**
   * Root view handed to the framework: the RippleView sits at index 0 and the page content at
   * index 1.
   */
  private FrameLayout mLayout;
  private Animation mAnimation;
  /**
   * Placeholder currently shown for an empty list, or null; at most one exists per screen, whether
   * it was added as a list header or as a sibling.
   */
  private View noDataView;
  private RippleView child;
  /**
   * Checked together in onRestoreInstanceState; if any of them is missing while the stored
   * isGranted flag is set, the app exits instead of restoring.
   */
  private String[] permissions = {
      Manifest.permission.READ_EXTERNAL_STORAGE,//读取
      Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入
      Manifest.permission.CAMERA,//相机
      Manifest.permission.RECORD_AUDIO,//录音
      Manifest.permission.READ_PHONE_STATE,//电话
  };

  /**
   * 显示掩藏列表为空的View
   */
  public void showData(SwipeMenuListView listView, boolean hasHeader) {
    // Undoes showNoData by making the list transparent and removing the placeholder from wherever
    // it was added, so hasHeader must match the value given to showNoData.
    if (listView != null) {
      listView.setVisibility(View.VISIBLE);
      listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
      if (hasHeader) {
        if (noDataView != null) {
          listView.removeHeaderView(noDataView);
          noDataView = null;
        }
      } else {
        if (noDataView != null) {
          // If the placeholder's parent is neither a LinearLayout nor a FrameLayout, it is left in
          // place and the field keeps it.
          ViewParent parent = listView.getParent();
          if (parent instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) parent;
            lin.removeView(noDataView);
            noDataView = null;
          } else if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            frameLayout.removeView(noDataView);
            noDataView = null;
          }
        }
      }
    }
  }

  /**
   * 显示列表为空的View
   */
  public void showNoData(SwipeMenuListView listView, boolean hasHeader) {
    // Guarded by noDataView being null, so repeated calls add at most one placeholder; an existing
    // one is kept even when hasHeader differs from the earlier call.
    if (listView != null) {
      listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
      if (hasHeader) {
        if (noDataView == null) {
          // As a header, the placeholder lives inside the list and scrolls with it.
          noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data_header, null,
              false);
          listView.addHeaderView(noDataView);
        }
      } else {
        if (noDataView == null) {
          noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data, null, false);
          // With any other parent type, the inflated view is stored in the field but not attached,
          // so later calls add nothing.
          ViewParent parent = listView.getParent();
          // In a LinearLayout the placeholder is appended after the list at full size; in a
          // FrameLayout it is wrapped and centred horizontally over the list.
          if (parent instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) parent;
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            noDataView.setLayoutParams(params);
            lin.addView(noDataView);
          } else if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            noDataView.setLayoutParams(params);
            frameLayout.addView(noDataView);
          }
        }
      }
    }
  }

  /**
   * 弹出Toast
   */
  protected void toast(String msg) {
    // An empty or null message skips the toast, but the progress dialog is still dismissed, so
    // each toast helper also ends a loading step.
    if (StringUtil.isNotEmpty(msg)) {
      Toasty.normal(msg);
    }
    hideProgress();
  }

  /**
   * 提示成功的Toast
   */
  protected void toastSuccess(String msg) {
    if (StringUtil.isNotEmpty(msg)) {
      Toasty.success(msg);
    }
    hideProgress();
  }

  /**
   * 提示警告的Toast
   */
  protected void toastWarning(String msg) {
    if (StringUtil.isNotEmpty(msg)) {
      Toasty.warning(msg);
    }
    hideProgress();
  }

  /**
   * 提示错误的Toast
   */
  protected void toastError(String msg) {
    if (StringUtil.isNotEmpty(msg)) {
      Toasty.error(msg);
    }
    hideProgress();
  }

  /**
   * Does nothing when no dialog exists; nulling the field makes showProgress build a fresh dialog
   * next time.
   */
  public void hideProgress() {
    if (progress != null) {
      if (progress.isShowing()) {
        progress.dismiss();
      }
      progress = null;
    }
  }

  /**
   * Creates the dialog on first use or after hideProgress, then shows it unless it is already
   * visible; its click listener dismisses it through hideProgress.
   */
  public void showProgress() {
    if (progress == null) {
      progress = LoadProgress.createDialog(mContext, true, "", new View.OnClickListener() {
        @Override public void onClick(View v) {
          hideProgress();
        }
      });
    }
    if (!progress.isShowing()) {
      progress.show();
    }
  }

  /**
   * 跳转Activity
   */
  public void jump2Activity(Class<?> cls) {
    // Plain start without the ripple extras: the target's setContentViews shows its content at
    // once, and no result comes back here.
    startActivity(new Intent(app, cls));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // initVar runs first, so mContext, app, userInfoSave and the progress dialog exist before the
    // framework and the later steps use them.
    initVar(this);
    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
            .SOFT_INPUT_ADJUST_PAN);
    getWindow().setBackgroundDrawable(null);
    WhawkApplication.application.addActivity(this);

    // The ripple and wrapper are built before inject, because inject may call setContentView,
    // which adds the content into mLayout.
    child = new RippleView(this);
    mLayout = new FrameLayout(this);
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    mLayout.setLayoutParams(params);
    mLayout.addView(child, params);
    // Stays hidden until setContentViews finds location extras.
    child.setVisibility(View.INVISIBLE);
    child.setListaner(this);
    mAnimation = new AlphaAnimation(0.2f, 1.0f);
    mAnimation.setDuration(200);

    // Unregistered in onDestroy; subclasses receive network events through onNetWorkChangeResult.
    netWorkChangeReceiver = new NetWorkChangeReceiver();
    netWorkChangeReceiver.setOnNetWorkChangeListener(new NetWorkChangeReceiver.OnNetWorkChangeListener() {
      @Override public void onNetWorkChange(int type, boolean isConnected) {
        onNetWorkChangeResult(type, isConnected);
      }
    });
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(netWorkChangeReceiver, filter);
    // beforeViewAppear runs before any layout is set. inject then sets the layout and binds
    // fields, and initAMap receives the saved state. init comes last, so it can use the injected
    // views.
    beforeViewAppear();
    inject();
    initAMap(savedInstanceState);
    // Discards the dialog that initVar created, leaving progress null until showProgress is
    // called.
    hideProgress();
    init();
    // Starts the idle clock; mTimeTask itself is only scheduled from onResume.
    lastUpdateTime = System.currentTimeMillis();

    Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
  }

  /**
   * 验证登录
   */
  protected void needLoginPwdValidate() {
  }

  /**
   * 网络改编回调
   */
  protected void onNetWorkChangeResult(int type, boolean isConnected) {
  }

  /**
   * 验证码回调
   */
  protected void onSMSResult(String message) {
  }

  /**
   * 账户登出回调
   *
   * @param isLogout 是否需要登出
   */
  protected void onLogoutResult(boolean isLogout) {
  }

  /**
   * Called last in onCreate, after inject, so views bound through Inject fields are available.
   */
  protected abstract void init();

  protected void beforeViewAppear() {
  }

  /**
   * Receives onCreate's saved state after the layout has been set.
   */
  protected void initAMap(Bundle savedInstanceState) {
  }

  private void initVar(Context context) {
    getWindowWH();
    mContext = context;
    mAct = this;
    app = (WhawkApplication) getApplication();
    userInfoSave = app.userInfoSave;
    progress =
        LoadProgress.createDialog(mContext, true, "", new View.OnClickListener() {
          @Override public void onClick(View v) {
            hideProgress();
          }
        });
  }

  /**
   * Overwrites the shared static screen size, in pixels, from the default display.
   */
  public void getWindowWH() {
    Display mDisplay = getWindowManager().getDefaultDisplay();
    DisplayMetrics metric = new DisplayMetrics();
    mDisplay.getMetrics(metric);
    this.screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    this.screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
  }

  /**
   * Only touches that no child consumed arrive here: a press clears lastUpdateTime, pausing the
   * idle check, and a release restarts it from now.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // 如果用户从界面点击了
        lastUpdateTime = 0;
        break;
      case MotionEvent.ACTION_UP:
        lastUpdateTime = System.currentTimeMillis();
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Any key event counts as activity for the idle timeout.
   */
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    lastUpdateTime = System.currentTimeMillis();
    // An action below ACTION_UP is ACTION_DOWN, so the back key is swallowed once per press when
    // ifClose is set.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() < KeyEvent.ACTION_UP) {
      if (ifClose) {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Every touch, consumed or not, refreshes the idle timestamp before normal dispatch.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    lastUpdateTime = System.currentTimeMillis();

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        getCurrentFocus();
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * The result is set only with a non-null Intent; with null, the caller receives whatever was set
   * earlier, which defaults to RESULT_CANCELED.
   */
  public void finish(int resultCode, Intent data) {
    if (data != null) setResult(resultCode, data);
    super.finish();
  }

  /**
   * Reads Inject twice. On the class it drives the layout, back-key blocking and the nav_left back
   * button; on each declared field it drives view binding and close-on-click. getDeclaredFields
   * covers only the concrete subclass, not fields inherited from intermediate classes.
   */
  protected void inject() {
    try {
      // 获取类对象
      Class<? extends BaseActivity> clazz = getClass();
      // 获取对象变量
      Field[] fields = clazz.getDeclaredFields();
      // 获取类的注解对象
      if (clazz.isAnnotationPresent(Inject.class)) {
        // 获取注解的内容
        Inject inject = clazz.getAnnotation(Inject.class);
        // A zero value skips setContentView, so the subclass must set its layout itself.
        if (inject.value() != 0) setContentView(inject.value());
        ifClose = inject.close();
        boolean ifBack = inject.back();
        // With back set, the layout must contain an R.id.nav_left view; otherwise
        // setOnClickListener throws a NullPointerException, which neither catch clause here
        // handles.
        if (ifBack) {
          findViewById(R.id.nav_left).setOnClickListener(new SingleClickListener() {
            @Override public void onSingleClick(View v) {
              // Same return as onBackPressed: with ripple data, the caller gets RESULT_OK plus the
              // location and colour for its reverse animation; otherwise it gets RESULT_CANCELED.
              if (mColor != 0 && mLocation != null) {
                //返回时下个界面为渐变界面
                Intent intent = getIntent();
                intent.putExtra("location", mLocation);
                intent.putExtra("color", mColor);
                setResult(Activity.RESULT_OK, intent);
                finish();
              } else {
                finish(RESULT_CANCELED, getIntent());
              }
            }
          });
        }
      }
      // 获取注解的内容
      for (Field field : fields) {
        if (field.isAnnotationPresent(Inject.class)) {//判断是否有注解
          Inject inject = field.getAnnotation(Inject.class);
          int id = inject.value();//获取注解值
          // A zero or negative id leaves the field untouched; a missing view is logged and the
          // field is set to null.
          if (id > 0) {
            field.setAccessible(true);
            // 给变量赋值
            if (findViewById(id) == null) {
              System.out.println(clazz.getName() + "'s " + field.getName() + " is null(error)");
            }
            // field.set throws IllegalArgumentException when the found view's type does not fit
            // the field; the catch below then ends injection for all remaining fields.
            field.set(this, findViewById(id));
          }
          boolean close = inject.close();
          // When id is 0 or missing, findViewById returns null and no listener is set.
          if (close && findViewById(id) != null) findViewById(id).setOnClickListener(new SingleClickListener() {
            @Override public void onSingleClick(View v) {
              finish(RESULT_CANCELED, getIntent());
            }
          });
        }
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds the page content as mLayout's second child. It starts transparent while the ripple plays,
   * and end restores it; it is shown at once when no two-element location extra exists.
   */
  public void setContentViews(View view) {
    mLayout.addView(view);
    try {
      // Index 1 assumes this is the first content added after the RippleView. A content view that
      // is not a ViewGroup makes the cast throw, and the catch then leaves it fully visible with
      // no ripple.
      ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
      if (content != null) {
        content.setAlpha(0);
      }
      Intent intent = getIntent();
      if (intent != null) {
        int[] locations = intent.getIntArrayExtra("location");
        // The colour falls back to colorPrimary when the caller sent none.
        int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
        Log.e(TAG, "locations:" + locations);
        Log.e(TAG, "color:" + color);
        if (locations != null && locations.length == 2) {
          // The point is in the caller's screen coordinates, as computed by jump2Activity(Class,
          // View, int).
          child.setPoint(new PointF(locations[0], locations[1]));
          child.setVisibility(View.VISIBLE);
          // Kept so that back navigation can return them for the closing ripple.
          mColor = color;
          mLocation = locations;
          child.startAnimator(color);
        } else {
          // content is null only if no view was added; then this throws and the catch skips to
          // setContentView.
          content.setAlpha(1);
          child.setVisibility(View.INVISIBLE);
        }
      } else {
        child.setVisibility(View.INVISIBLE);
        content.setAlpha(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The framework only ever receives the wrapper; findViewById still finds views inside the
    // inflated content.
    super.setContentView(mLayout);
  }

  @Override public void setContentView(View view) {
    setContentViews(view);
  }

  /**
   * Both overloads route through the wrapper, including the call that inject makes.
   */
  @Override public void setContentView(@LayoutRes int layoutResID) {
    setContentViews(View.inflate(this, layoutResID, null));
  }

  /**
   * Stops both polls and clears the idle clock, so time spent paused is not counted as front-desk
   * idle time.
   */
  @Override protected void onPause() {
    lastUpdateTime = 0;
    mTimeHandler.removeCallbacks(mTimeTask);
    mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
    mMsgTimeRound++;
    // Suppresses the system transition when the user setting asks for no default animation.
    if (userInfoSave.noDefaultAnimation) {
      overridePendingTransition(0, 0);
    }
    super.onPause();
    Log.d(TAG, "onPause() called");
  }

  @Override public void onBackPressed() {
    // A fragment transaction on the back stack is popped by the base handling; the screen closes
    // only when none is left.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      super.onBackPressed();
      return;
    }
    // A screen opened with ripple extras returns them with RESULT_OK, so the caller's
    // onActivityResult for request 153 plays the closing ripple.
    if (mColor != 0 && mLocation != null) {
      Intent intent = getIntent();
      intent.putExtra("location", mLocation);
      intent.putExtra("color", mColor);
      setResult(Activity.RESULT_OK, intent);
      finish();
    } else {
      finish();
    }
    super.onBackPressed();
  }

  /**
   * RippleView listener callback: once the animation finishes, the content at index 1 is made
   * opaque; with no content added, the child count is 1 and nothing happens.
   */
  @Override public void end() {
    if (mLayout.getChildCount() == 2) {
      try {
        ViewGroup mViewGroup = (ViewGroup) mLayout.getChildAt(1);
        mViewGroup.setAlpha(1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs when the system rebuilds this screen from saved state. If permissions were recorded as
   * granted but at least one is now missing, the flag is cleared and app.exit is called instead of
   * restoring.
   */
  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    boolean isGranted = EasyPermissions.hasPermissions(mAct, permissions);
    if (userInfoSave.getBoolean("isGranted") && !isGranted && savedInstanceState != null) {
      userInfoSave.putBoolean("isGranted", false);
      app.exit();
      return;
    } else {
      super.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override protected void onResume() {
    // Example: with backstageResidenceTime 300, resuming 300000 ms or more after onStop recorded
    // isBackgroundTime asks a logged-in user to revalidate, and the idle poll is not restarted in
    // this resume. Resuming sooner restarts the idle clock and task.
    if (userInfoSave.isTimeValidate) {
      if (isBackgroundTime != 0
          && System.currentTimeMillis() - isBackgroundTime >= userInfoSave.backstageResidenceTime
          * 1000L) {
        isBackgroundTime = 0;
        if (userInfoSave.isLogin) {
          userInfoSave.isBackgroundResumeValidate = true;
          needLoginPwdValidate();
        } else {
          userInfoSave.isBackgroundResumeValidate = false;
        }
      } else {
        reStartTimeTask();
      }
      if (userInfoSave.noDefaultAnimation) {
        overridePendingTransition(0, 0);
      }
    }
    if (userInfoSave.isTimeMsg) {
      // Starts the message poll; later requests are chained from the reply callbacks.
      mMsgTimeHandler.postAtTime(mMsgTimeTask, 5000);
    }
    super.onResume();
    Log.d(TAG, "onResume() called");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 153 is the request code used by the ripple jump2Activity. When the returning screen sent
    // ripple data, this screen hides its content again and replays the ripple from that point in
    // that colour.
    if (requestCode == 153 && resultCode == Activity.RESULT_OK && data != null) {
      int[] locations = data.getIntArrayExtra("location");
      int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
      if (color != 0 && locations != null && child != null) {
        child.setVisibility(View.VISIBLE);
        try {
          ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
          content.setAlpha(0);
          child.setVisibility(View.VISIBLE);
          child.setPoint(new PointF(locations[0], locations[1]));
          child.stopAnimator(color);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      // Any other result, such as a plain cancel or another request code, only makes sure the
      // content is opaque.
      end();
    }
  }

  @Override protected void onDestroy() {
    hideProgress();
    WhawkApplication.application.destroyJsonRequest(this);
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(netWorkChangeReceiver);
    isBackgroundTime = 0;
    lastUpdateTime = 0;
    mTimeHandler.removeCallbacks(mTimeTask);
    mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
    super.onDestroy();
    Log.d(TAG, "onDestroy() called");
  }

  @Override protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart() called");
  }

  @Override protected void onStop() {
    super.onStop();
    lastUpdateTime = 0;
    mTimeHandler.removeCallbacks(mTimeTask);
    mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
    Log.d(TAG, "onStop() called");
    // Only a real trip to the background, meaning the app process is not in the foreground or the
    // screen is off, records the time checked in onResume. Switching to another screen of this app
    // leaves isBackgroundTime unchanged.
    if (isBackground()) {
      // 记录进入后台的时间
      isBackgroundTime = System.currentTimeMillis();
    }
  }

  /**
   * Example: with frontDeskStayTime 60 and lastUpdateTime at 10000, the first run at or after
   * 70000 ms clears the clock and, for a logged-in user, calls needLoginPwdValidate once. Later
   * runs skip until input sets the clock again.
   */
  private Runnable mTimeTask = new Runnable() {
    @Override public void run() {
      if (userInfoSave.isTimeValidate) {
        System.out.println("lastUpdateTime:" + lastUpdateTime);
        System.out.println("currentTimeMillis - lastUpdateTime:" + (System.currentTimeMillis() - lastUpdateTime));
        if (lastUpdateTime != 0 && System.currentTimeMillis() - lastUpdateTime >= userInfoSave.frontDeskStayTime * 1000L) {
          lastUpdateTime = 0;
          if (userInfoSave.isLogin) {
            userInfoSave.isBackgroundResumeValidate = true;
            needLoginPwdValidate();
          } else {
            userInfoSave.isBackgroundResumeValidate = false;
          }
        }
        // Reposts itself only while isTimeValidate is set; once it is false, the chain stops until
        // reStartTimeTask.
        mTimeHandler.postDelayed(mTimeTask, 1000);
      }
    }
  };

  /**
   * Removing the task first keeps at most one mTimeTask chain alive, and resetting the clock makes
   * the new chain measure idle time from now.
   */
  public void reStartTimeTask() {
    mTimeHandler.removeCallbacks(mTimeTask);
    lastUpdateTime = System.currentTimeMillis();
    mTimeHandler.postAtTime(mTimeTask, 1000);
  }

  public void jump2Activity(Class<?> clazz, View view) {
    // Uses colorAnim as the ripple colour.
    jump2Activity(clazz, view, this.getResources().getColor(R.color.colorAnim));
  }

  /**
   * The reveal point is the view's top edge at its horizontal centre; for example, a 200 px wide
   * view whose top-left is at (40, 600) gives (140, 600).
   */
  public void jump2Activity(Class<?> clazz, View view, int color) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    location[0] = location[0] + view.getWidth() / 2;
    jump2Activity(clazz, location, color);
  }

  /**
   * Also aims this screen's own ripple at the same spot, and starts for result with 153 so
   * onActivityResult can play the reverse ripple. The location array must hold at least two
   * elements.
   */
  public void jump2Activity(Class<?> clazz, int[] location, int color) {
    child.setPoint(new PointF(location[0], location[1]));
    Intent intent = new Intent(this.getApplicationContext(), clazz);
    intent.putExtra("location", location);
    intent.putExtra("color", color);
    if (userInfoSave.noDefaultAnimation) {
      overridePendingTransition(0, 0);
    }
    startActivityForResult(intent, 153);
    Log.e(TAG, "locations:" + location);
    Log.e(TAG, "color:" + color);
  }

  /**
   * Reports background when this app's process is listed with an importance other than foreground,
   * or when the screen is off; if the process is not in the list, it reports false.
   */
  public boolean isBackground() {
    boolean isBackground = false;
    PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    boolean ifOpen = powerManager.isScreenOn();
    ActivityManager activityManager =
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
      if (processInfo.processName.equals(mContext.getPackageName())) {
        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            || !ifOpen) {
          isBackground = true;
        }
        break;
      }
    }
    return isBackground;
  }

  /**
   * Each run sends one JsonRequest. The reply is a list whose entries hold JSON under PV: index 0
   * is the success flag, 1 a data map, 2 the last device number and 3 a prompt text.
   */
  private Runnable mMsgTimeTask = new Runnable() {
    @Override public void run() {
      // A reply reposts the task only in the round it was sent in (no pause since) and while
      // isTimeMsg is still set.
      final int round = mMsgTimeRound;
      new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
        @Override public void onSuccess(List<Map<String, Object>> obj) {
          Boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")),//请求成功
              new TypeToken<Boolean>() {
              }
          );
          String respStage = GsonUtil.jsonToObject(StringUtil.toString(obj.get(3).get("PV")),//提示语
              new TypeToken<String>() {
              }
          );
          // When state is false, nothing is reposted and the poll stops until the next onResume; a
          // timeout, by contrast, reposts.
          if (state) {
            Map<String, Object> data =
                GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<Map<String, Object>>() {
                }
                );
            String lastDeviceNo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(2).get("PV")),
                new TypeToken<String>() {
                }
            );
            // Reports logout when a logged-in user's last device number is non-empty and differs
            // from this device's CommonUtil.getUUID. Otherwise the callback receives false, on
            // every successful poll.
            onLogoutResult(userInfoSave.isLogin
                && StringUtil.isNotEmpty(lastDeviceNo)
                && !CommonUtil.getUUID(mContext).equals(lastDeviceNo)
            );
            if (round == mMsgTimeRound && userInfoSave.isTimeMsg) {
              mMsgTimeHandler.postDelayed(mMsgTimeTask, 5000);
            }
          }
        }

        @Override public void onTimeout() {
          if (round == mMsgTimeRound && userInfoSave.isTimeMsg) {
            mMsgTimeHandler.postDelayed(mMsgTimeTask, 5000);
          }
        }
      });
      if (userInfoSave.isTimeMsg) {
      }
    }
  };
}
