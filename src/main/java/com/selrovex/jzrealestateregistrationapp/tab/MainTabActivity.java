/*
 * Hosts the app's bottom-tab screen: it builds four tab fragments into mFragmentList, choosing the
 * home and second-tab fragments and the bar item styling from userInfoSave.loutTemplateCode, and
 * swaps them inside the fl_content container with fragment transactions. Start-up runs through
 * beforeViewAppear (loadData and SDK set-up) and init (permission check, listeners, and initView
 * unless isFirstStartApp is set, in which case loadData's config callback builds the tabs). Tab
 * taps go through the bottom bar listener, which may hold the bar while serviceUrl is empty, send
 * an old-layout user to login, or refresh a home or info list after the user ID changes.
 * onActivityResult and the EasyPermissions callbacks resume work started elsewhere: login returns,
 * camera photos, face verification, QQ and Weibo share results, and permission requests made by
 * web pages. currentTabId, willGoTabId and the static tabId carry the tab state between these
 * paths.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.milaria.encrypt.BASE64Encoder;
import com.selrovex.bottombarlayout.BottomBarItem;
import com.selrovex.bottombarlayout.BottomBarLayout;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.UpdateUtil;
import com.selrovex.frame.util.pickeraddr.CityListLoader;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.LogoutUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements UpdateUtil.UpdateListener through empty updateUI, doBefore and doNext, and
 * EasyPermissions.PermissionCallbacks so that permission results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
@Inject(R.layout.a_main_tab)
public class MainTabActivity extends BaseActivity implements UpdateUtil.UpdateListener, EasyPermissions.PermissionCallbacks {
    /**
     * setSpannable locates keyWord1 and keyWord2 inside this text with indexOf to place its two
     * clickable spans, so each keyword has to appear in it exactly as written.
     */
    private static final String agreementContent = "为了提供更好的服务，软件需要连接网络权限，请仔细阅读《用户协议》和《隐私政策》，同意后可继续使用。";
    private static final String keyWord1 = "《用户协议》";
    private static final String keyWord2 = "《隐私政策》";
    private static final String TAG = MainTabActivity.class.getSimpleName();
    @Inject(R.id.bbl)
    private BottomBarLayout mBottomBarLayout;
    @Inject(R.id.bottomBarItem1)
    private BottomBarItem bottomBarItem1;
    @Inject(R.id.bottomBarItem2)
    private BottomBarItem bottomBarItem2;
    @Inject(R.id.bottomBarItem4)
    private BottomBarItem bottomBarItem4;
    /**
     * Tab fragments in bottom bar order: 0 home, 1 info or business, 2 interact, 3 mine. Bar
     * positions index straight into this list, and initView and resetView rebuild it from scratch.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits the app.
     */
    private long exitTime = 0;
    /**
     * Shared by both agreement link spans, so a tap on either link within 1000 ms of the last tap
     * on either one opens nothing.
     */
    private long lastClickTime = 0;
    /**
     * Version-update checker; this activity registers itself as its listener just before each
     * update(true) call.
     */
    private UpdateUtil util = new UpdateUtil(this);
    private SpannableStringBuilder spannable = new SpannableStringBuilder();
    /**
     * Character ranges [start, end) of the two keywords inside agreementContent, filled in by
     * setSpannable.
     */
    private int startIndex1, endIndex1, startIndex2, endIndex2;
    /**
     * Index of the tab currently shown; -1 until the first fragment transaction, which the bar
     * listener reads as nothing loaded yet.
     */
    private int currentTabId = -1;
    private boolean isRetryingLoad;
    /**
     * Tab to open when the login screen returns with success; set when an old-layout tap on tab 1
     * needs a login, and otherwise kept equal to the tab just shown.
     */
    private int willGoTabId;

    /**
     * Share settings from the last loadShareData response, null until one parses. Weibo sharing
     * only proceeds while it is non-null with a non-empty URL.
     */
    public APPShare appShare;
    /**
     * 分享内容
     */
    public String shareUrl = "";
    /**
     * Defaults kept until loadShareData replaces the title and content with non-empty values from
     * appShare.
     */
    public String shareTitle = "焦作不动产";
    public String shareContent = "焦作市不动产登记交易平台APP";
    public String sharePicUrl = "";

    //隐藏未读消息数量
    private boolean isShowMsgNum = true;

    //微博
    private WbShareHandler shareHandler;

    /**
     * Static tab index passed to changeFragment by initView and by both permission-granted paths;
     * as a static it is shared by every instance of this activity.
     */
    public static int tabId;
    /**
     * User ID seen at the last home or info tap; when it no longer matches the current user's ID,
     * the tapped tab's list is refreshed.
     */
    private String userIdTemp;
    /**
     * Used only with the non-old layouts: set when userIdTemp changes, so one more home or info
     * tap with the same user refreshes again before it is cleared.
     */
    private boolean isChange;
    /**
     * Storage and phone-state permissions checked at start; the app runs initHawk, loadLocalData
     * and the update check only when all three are held.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Both home variants are created on each initView and resetView, though only one enters
     * mFragmentList, so closeLoading and the tap listener can read either one.
     */
    private Tab1Activity homeFragment;
    private Tab11Activity homeFragmentNew;
    /**
     * Info tab for the non-old layouts; replaced by a fresh instance whenever tab 1 is rebuilt,
     * keeping this field and the list entry the same object.
     */
    private Tab22Activity infoFragment;
    private FragmentManager supportFragmentManager;

    /**
     * Catches the back key on key-down (any action below ACTION_UP), so the release is not counted
     * again. The first press shows a toast and records exitTime; a second press within 2000 ms
     * calls the application's exit. Example: presses at t=0 and t=1500 exit; presses at t=0 and
     * t=2500 only show the toast twice. Returning true consumes the event, so the default back
     * handling never runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //监控/拦截/屏蔽返回键
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() < KeyEvent.ACTION_UP)) {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                WhawkApplication.application.exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts loadData here, so on a first start the config URL request may already be running by
     * the time init looks at isFirstStartApp; the Tencent and Weibo SDKs are also initialized
     * through the application.
     */
    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        loadData();
        app.initTencentAndWx();
        app.initWbSdk();
    }

    /**
     * Stores whether all three permissions are already held under isGranted, which initView reads
     * to choose between the permission-gated start-up and a permission request. The share
     * callbacks built here are later handed to the QQ and Weibo result routing in
     * onActivityResult. initView is skipped while isFirstStartApp is set; loadData clears that
     * flag, and calls initView itself when it first has to fetch the config URL.
     */
    @Override
    protected void init() {
        //配置用户是否已授权存储、电话权限
        boolean isGranted = EasyPermissions.hasPermissions(this, permissions);
        userInfoSave.putBoolean("isGranted", isGranted);
        // Empty Weibo share callbacks: share outcomes delivered through onActivityResult are
        // received and then ignored.
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
            }

            @Override
            public void onWbShareCancel() {
            }

            @Override
            public void onWbShareFail() {
            }
        };
        // Passed to Tencent.onActivityResultData for every result that reaches the default branch;
        // it only prints completion and error details.
        qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                System.out.println(response.toString());
            }

            @Override
            public void onError(UiError e) {
                System.out.println(e.errorMessage);
            }
        };
        initListener();
        if (!userInfoSave.isFirstStartApp) {//已经不是第一次打开应用
            initView();
        }
    }


    /**
     * mAccessToken符合要求的时候，写入sp缓存起来。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        /**
         * Switches to the UI thread, stores the token, saves it with AccessTokenKeeper when it is
         * valid, and then sends the share that weiboAuthorize could not send without a valid
         * token. An invalid token leaves nothing saved and nothing shared.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(mAct, mAccessToken);
                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                            ShareUtil.doShareWeibo(mAct, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
                        }
                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }

    @Override
    protected void onLogoutResult(boolean isLogout) {
        LogoutUtil.getInstance().doResult(this, isLogout);
    }

    /**
     * 关闭首页可能的加载提示框
     */
    private void closeLoading() {
        // Closes any loading dialog held by the requests of both home variants, since either may
        // be the one on screen; request fields that are still null are skipped.
        if (homeFragment.getCompanyInfoListRequest != null) {
            homeFragment.getCompanyInfoListRequest.closeLoading();
        }
        if (homeFragment.getHomePageInfoRequest != null) {
            homeFragment.getHomePageInfoRequest.closeLoading();
        }
        if (homeFragmentNew.getCompanyInfoListRequest != null) {
            homeFragmentNew.getCompanyInfoListRequest.closeLoading();
        }
        if (homeFragmentNew.getHomePageInfoRequest != null) {
            homeFragmentNew.getHomePageInfoRequest.closeLoading();
        }
    }

    /**
     * Applies the same fragment list and bar styling that initView builds, but skips the
     * permission and update steps and reopens currentTabId (0 if nothing was shown) instead of
     * tabId. Open loading dialogs of the current home fragments are closed first, since those
     * fragments are dropped here.
     */
    public void resetView() {
        Logger.d("resetView");
        closeLoading();
        mFragmentList.clear();
        supportFragmentManager = getSupportFragmentManager();
        // 首页
        homeFragment = new Tab1Activity();
        homeFragmentNew = new Tab11Activity();
        // Every code except the old layout's uses the new home fragment; NewUI and the remaining
        // codes differ only in bar text, selected text color and icons.
        if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            mFragmentList.add(homeFragmentNew);
            //底部菜单，两种样式
            if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                bottomBarItem1.getTextView().setText("首页");
                // Selected text color in ARGB; this branch uses blue and the other branch red.
                bottomBarItem1.setTextColorSelected(0xFF3684FF);
                bottomBarItem1.setIconNormalResourceId(R.mipmap.nav_icon1);
                bottomBarItem1.setIconSelectedResourceId(R.mipmap.nav_icon01);
                bottomBarItem4.getTextView().setText("我的");
                bottomBarItem4.setTextColorSelected(0xFF3684FF);
                bottomBarItem4.setIconNormalResourceId(R.mipmap.nav_icon3);
                bottomBarItem4.setIconSelectedResourceId(R.mipmap.nav_icon03);
            } else {
                bottomBarItem1.getTextView().setText("服务");
                bottomBarItem1.setTextColorSelected(0xFFE8220E);
                bottomBarItem1.setIconNormalResourceId(R.mipmap.nav_icon111);
                bottomBarItem1.setIconSelectedResourceId(R.mipmap.nav_icon0111);
                bottomBarItem4.getTextView().setText("我的");
                bottomBarItem4.setTextColorSelected(0xFFE8220E);
                bottomBarItem4.setIconNormalResourceId(R.mipmap.nav_icon3);
                bottomBarItem4.setIconSelectedResourceId(R.mipmap.nav_icon0333);
            }
        } else {
            mFragmentList.add(homeFragment);
        }

        // 业务/资讯
        Tab2Activity businessFragment = new Tab2Activity();
        infoFragment = new Tab22Activity();
        if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            mFragmentList.add(infoFragment);
            bottomBarItem2.getTextView().setText("资讯");
            if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                bottomBarItem2.setTextColorSelected(0xFF3684FF);
                bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon22);
                bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon022);
            } else {
                bottomBarItem2.setTextColorSelected(0xFFE8220E);
                bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon22);
                bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon0222);
            }
        } else {
            mFragmentList.add(businessFragment);
            bottomBarItem2.getTextView().setText("业务");
            bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon2);
            bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon02);
        }

        // 互动
        Tab3Activity interactFragment = new Tab3Activity();
        mFragmentList.add(interactFragment);

        // 我的
        Tab4Activity mineFragment = new Tab4Activity();
        mFragmentList.add(mineFragment);
        // Share settings are requested again each time the tabs are rebuilt.
        loadShareData();

        // With nothing shown before, the rebuilt screen opens on home.
        if (currentTabId == -1) {
            currentTabId = 0;
        }

        // 开启事务
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Tab 1 always gets a fresh fragment and replaces the container's content, so its data is
        // reloaded. Another tab shows its fragment again if it is added, or its new fragment also
        // replaces the container's content, so the old tabs' fragments do not stay shown under it.
        if (1 == currentTabId) {//业务页
            //先重置
            if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                // Tab 1 gets yet another fresh instance, replacing the one just added to the list,
                // and infoFragment is pointed at it too.
                infoFragment = new Tab22Activity();
                mFragmentList.set(currentTabId, infoFragment);
            } else {
                mFragmentList.set(currentTabId, new Tab2Activity());
            }
            transaction.replace(R.id.fl_content, mFragmentList.get(currentTabId)).show(mFragmentList.get(currentTabId));
            // The fade transition is set only in this tab-1 case.
            transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        } else if (mFragmentList.get(currentTabId).isAdded() == false) {
            if (mFragmentList.get(currentTabId) != null) {
                transaction.hide(mFragmentList.get(currentTabId));
            }
            transaction.replace(R.id.fl_content, mFragmentList.get(currentTabId)).show(mFragmentList.get(currentTabId));
        } else {
            if (mFragmentList.get(currentTabId) != null) {
                transaction.hide(mFragmentList.get(currentTabId));
            }
            transaction.show(mFragmentList.get(currentTabId));
        }
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved; the change is then lost if the activity is restored from that state.
        transaction.commitAllowingStateLoss();
        mBottomBarLayout.setCurrentItem(currentTabId);
        willGoTabId = currentTabId;
    }

    /**
     * 底部栏Fragment信息初始化
     */
    private void initView() {
        // Builds the four tab fragments and bar styling exactly as resetView does, then runs the
        // permission-gated start-up or asks for permissions, and finally opens tabId through
        // changeFragment.
        mFragmentList.clear();
        supportFragmentManager = getSupportFragmentManager();
        // 首页
        homeFragment = new Tab1Activity();
        homeFragmentNew = new Tab11Activity();
        if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            mFragmentList.add(homeFragmentNew);
            //底部菜单，两种样式
            if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                bottomBarItem1.getTextView().setText("首页");
                bottomBarItem1.setTextColorSelected(0xFF3684FF);
                bottomBarItem1.setIconNormalResourceId(R.mipmap.nav_icon1);
                bottomBarItem1.setIconSelectedResourceId(R.mipmap.nav_icon01);
                bottomBarItem4.getTextView().setText("我的");
                bottomBarItem4.setTextColorSelected(0xFF3684FF);
                bottomBarItem4.setIconNormalResourceId(R.mipmap.nav_icon3);
                bottomBarItem4.setIconSelectedResourceId(R.mipmap.nav_icon03);
            } else {
                bottomBarItem1.getTextView().setText("服务");
                bottomBarItem1.setTextColorSelected(0xFFE8220E);
                bottomBarItem1.setIconNormalResourceId(R.mipmap.nav_icon111);
                bottomBarItem1.setIconSelectedResourceId(R.mipmap.nav_icon0111);
                bottomBarItem4.getTextView().setText("我的");
                bottomBarItem4.setTextColorSelected(0xFFE8220E);
                bottomBarItem4.setIconNormalResourceId(R.mipmap.nav_icon3);
                bottomBarItem4.setIconSelectedResourceId(R.mipmap.nav_icon0333);
            }
        } else {
            mFragmentList.add(homeFragment);
        }

        // 业务/资讯
        Tab2Activity businessFragment = new Tab2Activity();
        infoFragment = new Tab22Activity();
        if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            mFragmentList.add(infoFragment);
            bottomBarItem2.getTextView().setText("资讯");
            if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                bottomBarItem2.setTextColorSelected(0xFF3684FF);
                bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon22);
                bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon022);
            } else {
                bottomBarItem2.setTextColorSelected(0xFFE8220E);
                bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon22);
                bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon0222);
            }
        } else {
            mFragmentList.add(businessFragment);
            bottomBarItem2.getTextView().setText("业务");
            bottomBarItem2.setIconNormalResourceId(R.mipmap.nav_icon2);
            bottomBarItem2.setIconSelectedResourceId(R.mipmap.nav_icon02);
        }

        // 互动
        Tab3Activity interactFragment = new Tab3Activity();
        mFragmentList.add(interactFragment);

        // 我的
        Tab4Activity mineFragment = new Tab4Activity();
        mFragmentList.add(mineFragment);

        // With all permissions held, local data is loaded and, if app.doUpdate is set, the version
        // check runs; doUpdate is cleared first, so later passes through here do not repeat it.
        if (userInfoSave.getBoolean("isGranted")) {
            app.initHawk();
            app.loadLocalData();
            if (app.doUpdate) {
                app.doUpdate = false;
                //App版本更新监听
                util.setUpdateListener(this);
                util.update(true);
            }
        } else if (!userInfoSave.getBoolean("isFirstPermissions")) {//是否首次授权
            // The flag is set before the request, so a denial is not asked again here. A grant
            // returns through onRequestPermissionsResult to onPermissionsGranted, which finishes
            // the start-up steps skipped above.
            userInfoSave.putBoolean("isFirstPermissions", true);
            //申请动态权限
            EasyPermissions.requestPermissions(this, getString(R.string.app_name) + "需要您的授权才能正常使用，是否继续？", R.string.permissions_ok, R.string.permissions_cancel, RequestCode.PERMISSIONS, permissions);
        }
        loadShareData();

        // On the first call currentTabId is -1, so any tabId other than -1 goes through the
        // switch.
        changeFragment(tabId);
    }

    /**
     * Fills spannable with the agreement text and turns both keywords into underlined links
     * colored #4998e8. Each link opens WebActivity on a notice page under docViewUrl for the
     * current site code, handing the address over through the static WebActivity.url.
     */
    private void setSpannable() {
        spannable.clear();
        spannable.append(agreementContent);
        // Example: keyWord1 is 6 characters long, so its span covers [startIndex1, startIndex1 +
        // 6).
        startIndex1 = agreementContent.indexOf(keyWord1);
        endIndex1 = startIndex1 + keyWord1.length();
        startIndex2 = agreementContent.indexOf(keyWord2);
        endIndex2 = startIndex2 + keyWord2.length();
        //协议
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                // Debounce: a tap within 1000 ms of the previous one opens nothing but still moves
                // lastClickTime, so a run of rapid taps keeps being ignored.
                if (currentTime - lastClickTime >= 1000) {
                    // The ct value is the only difference between the two links' addresses.
                    WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103121";
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("isLocalTitle", true);
                    startActivity(intent);
                }
                lastClickTime = currentTime;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        }, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime >= 1000) {
                    WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103120";
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("isLocalTitle", true);
                    startActivity(intent);
                }
                lastClickTime = currentTime;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        }, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Switches the container to the tab at currentPosition and does nothing if it is already
     * current. Fragments are added once and then hidden or shown, so each keeps its state, except
     * tab 1 after an account change, which is rebuilt and replaces the container. Example: from
     * tab 0 to a tab 2 not yet added, tab 0 is hidden and tab 2 added and shown; going back to 0
     * hides 2 and shows 0 again.
     */
    private void changeFragment(int currentPosition) {
        if (currentTabId != currentPosition) {
            // -1 means nothing is shown yet; treating it as 0 points the hide step below at the
            // home fragment.
            if (currentTabId == -1) {
                currentTabId = 0;
            }
            // 开启事务
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            //更新用户后当前页面是资讯
            if (userInfoSave.isAccountChangeSuccess && 1 == currentPosition) {//业务页
                //先重置
                userInfoSave.isAccountChangeSuccess = false;
                // isAccountChangeSuccess is cleared just above, so only the first switch to tab 1
                // after an account change rebuilds that tab.
                if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                    infoFragment = new Tab22Activity();
                    mFragmentList.set(currentPosition, infoFragment);
                } else {
                    mFragmentList.set(currentPosition, new Tab2Activity());
                }
                // replace removes every fragment in fl_content, the other tabs included, so each
                // of them takes the add branch on its next switch.
                transaction.replace(R.id.fl_content, mFragmentList.get(currentPosition)).show(mFragmentList.get(currentPosition));
                transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            } else if (mFragmentList.get(currentPosition).isAdded() == false) {
                if (mFragmentList.get(currentTabId) != null) {
                    transaction.hide(mFragmentList.get(currentTabId));
                }
                // add leaves the other tabs' fragments in the container, only hidden.
                transaction.add(R.id.fl_content, mFragmentList.get(currentPosition)).show(mFragmentList.get(currentPosition));
            } else {
                if (mFragmentList.get(currentTabId) != null) {
                    transaction.hide(mFragmentList.get(currentTabId));
                }
                transaction.show(mFragmentList.get(currentPosition));
            }
            transaction.commitAllowingStateLoss();
            mBottomBarLayout.setCurrentItem(currentPosition);
            // currentTabId changes only after the hide steps above, so they still act on the tab
            // being left.
            currentTabId = currentPosition;
            willGoTabId = currentPosition;
        }
    }


    /**
     * Routes bottom bar taps: before any tab is shown it retries loadData once; while serviceUrl
     * is empty it resets the bar to the current tab and may ask the home fragment to prepare
     * again; otherwise it switches tabs through changeFragment, with the layout deciding login
     * gating and when a home or info list refreshes.
     */
    private void initListener() {
        mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
                Log.i(TAG, "position: " + currentPosition);
                Logger.d("initListener");
                // Before any tab has been shown, a tap retries loading once and forces the bar
                // back to home. isRetryingLoad blocks repeat retries until onTimeout clears it.
                if (MainTabActivity.this.currentTabId == -1) {//初次进入时
                    if (!isRetryingLoad) {
                        loadData();
                        mBottomBarLayout.setCurrentItem(0);
                        isRetryingLoad = true;
                    }
                } else if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    //服务地址未加载时停留在当前页
                    mBottomBarLayout.setCurrentItem(currentTabId);
                    // initPrepare runs on the layout's home fragment only if it is in the
                    // container and the tap was on neither home nor the current tab.
                    if (TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                        if (homeFragment.isAdded() && currentPosition != currentTabId && currentPosition != 0) {
                            homeFragment.initPrepare();
                        }
                    } else {
                        if (homeFragmentNew.isAdded() && currentPosition != currentTabId && currentPosition != 0) {
                            homeFragmentNew.initPrepare();
                        }
                    }
                } else {
                    // Loading dialogs left on a home fragment are closed before switching away.
                    closeLoading();
                    if (!TypeContainer.LayoutUI.OldUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                        // isShowMsgNum is cleared for the mine tab (3) in the non-old layouts and
                        // for tab 1 in the old layout, and set for every other tab.
                        if (3 == currentPosition) {
                            isShowMsgNum = false;
                            changeFragment(currentPosition);
                        } else {
                            isShowMsgNum = true;
                            changeFragment(currentPosition);
                        }
                        if (currentPosition == 0 || currentPosition == 1) {//首页、资讯
                            // When userIdTemp differs from the current user's ID it is updated and
                            // isChange set; the tapped tab's list then refreshes only if the user
                            // is logged in.
                            if (!(StringUtil.toString(userIdTemp)).equals(userInfoSave.user.getUserID())) {//仅在用户状态切换时刷新DT列表,取消登录后Tab无变化
                                userIdTemp = userInfoSave.user.getUserID();
                                isChange = true;
                                if (userInfoSave.isLogin) {//在已经登录的情况下才能刷新DT列表，可能界面未初始化
                                    if (currentPosition == 0) {
                                        // A fragment whose userInfoSave is still null is treated
                                        // as not set up yet, and its refresh is skipped.
                                        if (homeFragmentNew.userInfoSave != null) {
                                            homeFragmentNew.onDTListRefresh();
                                        }
                                    } else {
                                        if (infoFragment.userInfoSave != null) {
                                            infoFragment.onDTListRefresh();
                                        }
                                    }
                                }
                            } else if (StringUtil.isNotEmpty(userIdTemp) && isChange) {//登录、未登录状态切换时均刷新DT界面
                                isChange = false;
                                //刷新DT列表
                                if (currentPosition == 0) {
                                    if (homeFragmentNew.userInfoSave != null) {
                                        homeFragmentNew.onDTListRefresh();
                                    }
                                } else {
                                    if (infoFragment.userInfoSave != null) {
                                        infoFragment.onDTListRefresh();
                                    }
                                }
                            }
                        }
                    } else {
                        // Old layout: tab 1 needs a logged-in user. With an empty user ID the bar
                        // stays on the current tab, willGoTabId remembers tab 1, and the login
                        // screen opens for a result handled in the RequestCode.LOGIN case of
                        // onActivityResult.
                        if (1 == currentPosition) {
                            isShowMsgNum = false;
                            if (StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID())) {
                                //未登录
                                mBottomBarLayout.setCurrentItem(currentTabId);
                                willGoTabId = currentPosition;
                                JumpActivityPrepareUtil.getInstance().jumpLoginForResult(MainTabActivity.this, null);
                            } else {
                                changeFragment(currentPosition);
                            }
                        } else {
                            isShowMsgNum = true;
                            changeFragment(currentPosition);
                        }
                        //旧版不加isChange
                        if (currentPosition == 0) {
                            // The old layout refreshes only the home list, once per user change
                            // and only when logged in, with no isChange follow-up.
                            if (!(StringUtil.toString(userIdTemp)).equals(userInfoSave.user.getUserID())) {//仅在用户状态切换时刷新DT列表,取消登录后Tab无变化
                                userIdTemp = userInfoSave.user.getUserID();
                                //刷新DT列表
                                if (userInfoSave.isLogin) {//在已经登录的情况下才能刷新DT列表，可能界面未初始化
                                    if (homeFragment.userInfoSave != null) {
                                        homeFragment.onDTListRefresh();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the city list load on every call. On a first start it either clears isFirstStartApp
     * at once when serviceUrl is already known, or fetches the config URL behind a loading dialog
     * and builds the tabs in onFinish; both paths clear a pending loutTemplateChange.
     */
    private void loadData() {
        //加载 市、区县 数据源
        CityListLoader.getInstance().loadProData(this);

        if (userInfoSave.isFirstStartApp) {
            if (StringUtil.isNotEmpty(userInfoSave.serviceUrl)) {
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                }
                userInfoSave.isFirstStartApp = false;
            } else {
                LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
                    @Override
                    public void onFinish(VersionInfo version) {
                        if (userInfoSave.loutTemplateChange) {
                            userInfoSave.loutTemplateChange = false;
                        }
                        initView();
                        userInfoSave.isFirstStartApp = false;
                    }

                    @Override
                    public void onTimeout() {
                        // Clearing isRetryingLoad lets the next bottom bar tap retry this load.
                        isRetryingLoad = false;
                    }
                });
            }
        }
    }

    /**
     * Requests share info without a loading dialog. The PV of the first response row holds the
     * APPShare JSON and that of the second row a note, which is shown as an error toast when no
     * APPShare parses. Only non-empty title, description and image URL overwrite the current share
     * fields, so earlier values otherwise stay.
     */
    private void loadShareData() {
        JsonRequest jsonRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                appShare = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getTitle())) {
                        shareTitle = appShare.getTitle();
                    }
                    if (StringUtil.isNotEmpty(appShare.getDesc())) {
                        shareContent = appShare.getDesc();
                    }
                    if (StringUtil.isNotEmpty(appShare.getImageUrl())) {
                        sharePicUrl = appShare.getImageUrl();
                    }
                } else {
                    toastError(note);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        jsonRequest.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
    }

    /**
     * 微博授权
     */
    public void weiboAuthorize() {
        // Reads any saved token and starts SSO authorization when it is not valid;
        // SelfWbAuthListener then shares after a successful login. With a valid token the share
        // goes out here directly. The share handler is created and registered in both cases, since
        // the deferred share in the listener uses the same shareHandler field.
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
        //初始化分享的handler
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        if (mAccessToken.isSessionValid() && appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
            ShareUtil.doShareWeibo(this, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Both are set by weiboAuthorize; mSsoHandler stays null until then, which onActivityResult
     * checks before forwarding results to it.
     */
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    /**
     * Built in init and given to Tencent.onActivityResultData for every result that reaches the
     * default branch.
     */
    public IUiListener qqShareListener;
    private WbShareCallback mWbShareCallback;

    /**
     * Dispatches activity results: the settings-screen return, the login return and the camera
     * photo each have their own case, and every other code is handed to the face-verify, QQ and
     * Weibo handlers alike.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The EasyPermissions default request code marks the return from the app settings
        // screen. If all permissions are now held, it runs the same start-up steps as
        // onPermissionsGranted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {//授权处理
            if (EasyPermissions.hasPermissions(this, permissions)) {//授权成功
                userInfoSave.putBoolean("isGranted", true);
                app.initHawk();
                app.loadLocalData();
                if (app.doUpdate) {
                    app.doUpdate = false;
                    //App版本更新监听
                    util.setUpdateListener(this);
                    util.update(true);
                }
                loadShareData();
                changeFragment(tabId);
            }
        }
        // This switch still runs for that code; it falls into the default branch of the SDK
        // callbacks.
        switch (requestCode) {
            case RequestCode.LOGIN://from JumpActivityPrepareUtil.jumpLoginForResult()
                if (data != null && data.getBooleanExtra("login_success", false)) {//登陆成功，changeFragment
                    // Login succeeded: open the tab that asked for it through willGoTabId.
                    changeFragment(willGoTabId);
                } else {//点击返回按钮
                    // Login abandoned: stay on tab 3 if it is current, which changeFragment leaves
                    // untouched; any other current tab is replaced by home.
                    if (currentTabId == 3) {
                        changeFragment(currentTabId);
                    } else {
                        changeFragment(0);
                    }
                }
                break;
            case RequestCode.RESULT_CAMERA://JsApi.takePhoto() of the Tab2/Tab3 pages
                // Sends the Base64 content of the photo file to the waiting page handler, or an
                // empty string when the result is not OK or the file is missing, so the page's
                // call is answered either way.
                File photo = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                GDApplication.handler.complete(resultCode == RESULT_OK && photo.exists() ? new BASE64Encoder().encode(ImageUtil.readStream(photo.getPath())) : "");
                break;
            default:
                // the face-verify video a Tab2/Tab3 page asked for
                WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
                //针对QQ分享的回调
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                //新浪微博  添加最后一条回调
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                // Weibo share results need both a result Intent and the handler created in
                // weiboAuthorize.
                if (data != null && shareHandler != null) {
                    shareHandler.doResultIntent(data, mWbShareCallback);
                }
                break;
        }
        // super still receives every result afterwards, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void doBefore() {

    }

    @Override
    public void doNext() {

    }

    /**
     * EasyPermissions calls this with the granted subset. A non-zero h5PermissionsType marks a
     * request made by a web page and is consumed here; otherwise the grant belongs to the start-up
     * request from initView.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Permissions a Tab2/Tab3 page asked for (JsApi): its call goes on once all of them are granted
        if (userInfoSave.h5PermissionsType != 0) {
            int type = userInfoSave.h5PermissionsType;
            userInfoSave.h5PermissionsType = 0;
            // The table holds the expected number of granted permissions for each type, indexed by
            // type; the page's action resumes only on an exact match. Example: type 2 expects 3
            // and resumes takePhoto, type 3 expects 2 and resumes downLoadFile, type 4 expects 4
            // and resumes thirdTakeVideo.
            if (perms.size() == new int[]{0, 3, 3, 2, 4}[type]) {
                JsApi jsApi = new JsApi(this, null);
                if (type == 1) {
                    jsApi.scanQrCode(null, GDApplication.handler);
                } else if (type == 2) {
                    jsApi.takePhoto(null, GDApplication.handler);
                } else if (type == 3) {
                    jsApi.downLoadFile(GDApplication.obj);
                } else {
                    jsApi.thirdTakeVideo(null, GDApplication.handler);
                }
            }
            // Returning here keeps a page's grant from running the start-up steps below.
            return;
        }
        // Some permissions have been granted
        if (permissions.length == perms.size()) {//已经全授权
            userInfoSave.putBoolean("isGranted", true);
            app.initHawk();
            app.loadLocalData();
            if (app.doUpdate) {
                app.doUpdate = false;
                //App版本更新监听
                util.setUpdateListener(this);
                util.update(true);
            }
            loadShareData();
            changeFragment(tabId);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials are only logged; initView does not ask again, since isFirstPermissions was set
        // before the request.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
