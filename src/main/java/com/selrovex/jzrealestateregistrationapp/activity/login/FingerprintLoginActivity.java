/*
 * Runs a fingerprint sign-in screen in one of two modes chosen by the static
 * currentFingerprintLoginType. In LOGIN mode a matched fingerprint sends a login request and
 * reports the outcome to the caller through end(). In VALIDATE mode a match marks the stored user
 * as fingerprint-enabled and closes the screen. init checks whether the enrolled fingerprints
 * changed, then calls doStart; onResume creates the FingerprintCore2 and attaches mResultListener,
 * whose callbacks drive the prompt popups, failure counting, lockout dialogs and login. State is
 * shared through app and userInfoSave, and is persisted with Hawk under "lastLoginUser" and
 * "historyLoginUsers".
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer.FingerprintLoginType;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;
import com.orhanobut.logger.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Inject(R.layout.a_fingerprint_login)
public class FingerprintLoginActivity extends ClickActivity {

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(click = true, value = R.id.fingerprint_container)
    private LinearLayout ll_fingerprint_container;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(click = true, value = R.id.jumpSetGesture)
    private TextView tv_jumpSetGesture;
    @Inject(click = true, value = R.id.more)
    private TextView tv_more;
    /**
     * Starts false and is set true on the first onResume, so later resumes do not build a second
     * FingerprintCore2.
     */
    private boolean isFirst;
    /**
     * The timer and its task are always replaced or cleared together by noActionCountDown and
     * cancelNoActionTimer.
     */
    private Timer noActionTimer;
    private TimerTask noActionTimerTask;
    /**
     * Also read by the result callbacks: a value of 60 or more means the timeout popup has already
     * been shown, and the callbacks then skip their timer and cancel calls.
     */
    private int noActionTime;//无操作时间计时器，单位为s。当达到60s时，弹出超时提示
    /**
     * Lockout length in seconds. Dialogs show the remaining time as disabledTime -
     * app.disabledFingerprintTime; for example, 30 - 12 shows 18 seconds. The same value is passed
     * to app.disabledFingerprintCountDown.
     */
    private static final int disabledTime = 30;
    /**
     * Static, so the mode outlives any single instance. init, doStart and every callback branch on
     * it, and only the LOGIN and VALIDATE values are handled.
     */
    public static FingerprintLoginType currentFingerprintLoginType = FingerprintLoginType.LOGIN;
    /**
     * Created in onResume, or lazily by the start and cancel methods when null, and released and
     * nulled in onDestroy.
     */
    private FingerprintCore2 mFingerprintCore;
    /**
     * Read from the "isFirstLogin" intent extra, default false. It controls the gesture-setup
     * link, the user reset on back, the dialog buttons, and how VALIDATE stores the user.
     */
    private boolean isFirstLogin;
    /**
     * Set by doLogin just before the request is sent, and read by its success callback to stamp
     * the cloned user.
     */
    private String loginId;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        /**
         * 将状态栏图标和字体置黑
         */
        GDBarTool.StatusBarLightMode(this);
    }

    /**
     * A tap on the fingerprint area calls doStart(false), which, unlike the first open, also
     * starts recognition.
     */
    @Override
    public void onSingleClick(View v) {
        switch(v.getId()) {
        case R.id.fingerprint_container:
            doStart(false);
            break;
        case R.id.jumpSetGesture:
            Intent intent = new Intent(mContext, SetGestureActivity.class);
            // The gesture setup screen is always opened with isFirstLogin true, whatever this
            // screen's own flag is.
            intent.putExtra("isFirstLogin", true);
            startActivity(intent);
            break;
        case R.id.more:
            OptionUtil.getInstance().initData();
            OptionUtil.getInstance().putData("验证码登录");
            // The second argument is true only when the temp user's canGestureLogin converts to 1.
            OptionUtil.getInstance().putData("手势登录", StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin())==1);
            OptionUtil.getInstance().putData("账号切换");
            OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {
                @Override
                public void onClickOptionItem(Map<String, Object> map, String name, String code) {
                    // Gesture login and code login replace this screen by finishing it. Account
                    // switching keeps it on the back stack.
                    if("手势登录".equals(name)) {
                        jump2Activity(GestureLoginActivity.class);
                        finish();
                    } else if("验证码登录".equals(name)) {
                        jump2Activity(LoginedActivity.class);
                        finish();
                    } else if("账号切换".equals(name)) {
                        jump2Activity(AccountChangeActivity.class);
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Only the first resume builds the core. The listener is attached afterwards through
     * setFingerprintManagerCompat, because the constructor here is given null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirst) {
            isFirst = true;
            mFingerprintCore = new FingerprintCore2(FingerprintLoginActivity.this, true, null);
            mFingerprintCore.setFingerprintManagerCompat(mResultListener);
        }
    }

    /**
     * Order matters: the activity is registered in willClearAct, and the fingerprint-change check
     * may return early, before doStart ever runs.
     */
    @Override
    protected void init() {
        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
        // The title back button first ends with a false result and then, for a first login,
        // restores the signed-in user or clears both user objects. The hardware back key does the
        // same steps in the reverse order.
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                end(false);
                if(isFirstLogin) {
                    if(userInfoSave.isLogin) {
                        userInfoSave.user = app.lastLoginUser;
                    } else {
                        userInfoSave.user = new UserInfo();
                        userInfoSave.userTemp = new UserInfo();
                        userInfoSave.isLogin = false;
                    }
                }
            }
        });
        // The static list is created on first use and then records this screen, so other code can
        // finish it later.
        if(isFirstLogin) {
            if(ApplyActivityContainer.willClearAct == null) {
                ApplyActivityContainer.willClearAct = new LinkedList<Activity>();
            }
            ApplyActivityContainer.willClearAct.add(this);
        }
        tv_jumpSetGesture.setVisibility(isFirstLogin?View.VISIBLE:View.GONE);
        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(), 3, 2));
        // In LOGIN mode every other activity in willClearAct is finished and this one is added.
        // When isFirstLogin is also true, the earlier block has already added it once.
        if(currentFingerprintLoginType == FingerprintLoginType.LOGIN) {//冷启动后，只能有一个登录界面。其余的登录界面全部finish
            if(ApplyActivityContainer.willClearAct == null) {
                ApplyActivityContainer.willClearAct = new LinkedList<Activity>();
            } else {
                for(Activity activity : ApplyActivityContainer.willClearAct) {
                    if(activity != this) activity.finish();
                }
            }
            ApplyActivityContainer.willClearAct.add(this);
            tv_more.setVisibility(View.VISIBLE);
            //判断指纹库中的指纹是否已经改变
            boolean isChange = FingerprintUtil.fingerprintChange(this);
            // When the enrolled fingerprints changed, the dialog is shown and init returns. No
            // prompt or timer starts in that case.
            if(isChange) {
                JumpActivityPrepareUtil.getInstance().updateFingerprints(mAct);
                // Both buttons set the fingerprint flag to 0 on lastLoginUser and on every history
                // user, move lastLoginUser to the front, and persist both. Cancel then just
                // finishes. Confirm first routes to gesture login when canGestureLogin is 1, and
                // to code login otherwise.
                PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示").setContentText("手机指纹已变化，请用其他方式登录后重新开启指纹登录！")
                        .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                        .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                app.lastLoginUser.setIsFingerprintLogin(0);
                                // Calling remove before add(0) puts the user first. If remove
                                // finds an equal entry, the list does not keep both.
                                app.historyLoginUsers.remove(app.lastLoginUser);
                                app.historyLoginUsers.add(0, app.lastLoginUser);
                                // The loop covers the whole history, so no stored account keeps
                                // fingerprint login after the change.
                                for(UserInfo userInfo:app.historyLoginUsers) {
                                    userInfo.setIsFingerprintLogin(0);
                                }
                                Hawk.put("lastLoginUser", app.lastLoginUser);
                                Hawk.put("historyLoginUsers", app.historyLoginUsers);
                                finish();
                            }
                        }).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                app.lastLoginUser.setIsFingerprintLogin(0);
                                app.historyLoginUsers.remove(app.lastLoginUser);
                                app.historyLoginUsers.add(0, app.lastLoginUser);
                                for(UserInfo userInfo:app.historyLoginUsers) {
                                    userInfo.setIsFingerprintLogin(0);
                                }
                                Hawk.put("lastLoginUser", app.lastLoginUser);
                                Hawk.put("historyLoginUsers", app.historyLoginUsers);
                                if(StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 1) {
                                    jump2Activity(GestureLoginActivity.class);
                                } else {
                                    jump2Activity(LoginedActivity.class);
                                }
                                finish();
                            }
                        }).showDialog();
                return;
            }
        }
        // Passing true marks the first open, so this call shows the prompt without calling
        // startFingerprintRecognition.
        doStart(true);
    }

    /**
     * 开始指纹验证流程
     * @param isStart:true界面第一次打开，否则不是第一次打开
     */
    private void doStart(boolean isStart) {
        if(app.isFirstFingerprintFailure) {
            PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示").setContentText("指纹错误次数过多，设备指纹被禁用，请"+(disabledTime-app.disabledFingerprintTime)+"秒后再试！")
                    .setCancelText("取消").setConfirmText(isFirstLogin?"确定":"验证码登录").showCancelButton(!isFirstLogin)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            if(!isFirstLogin) {
                                jump2Activity(LoginedActivity.class);
                                finish();
                            }
                        }
                    }).showDialog();
        } else if(currentFingerprintLoginType == FingerprintLoginType.LOGIN) {
            if(!isStart) {
                startFingerprintRecognition();
            }
            PopFingerUtil.getInstance().showPopWin(this, PopFingerUtil.PopType.onStart, currentFingerprintLoginType);
            noActionCountDown();
        } else if(currentFingerprintLoginType == FingerprintLoginType.VALIDATE) {
            if(!isStart) {
                startFingerprintRecognition();
            }
            PopFingerUtil.getInstance().showPopWin(this, PopFingerUtil.PopType.onStart, currentFingerprintLoginType);
        }
    }

    /**
     * 开启指纹识别
     */
    public void startFingerprintRecognition() {
        if(mFingerprintCore != null) {
            if(mFingerprintCore.isSupport()) {
                if(!mFingerprintCore.isHasEnrolledFingerprints()) {
                    PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示").setContentText("请先设置本机指纹")
                            .setCancelText("取消").setConfirmText("去设置").showCancelButton(true)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    FingerprintUtil.openFingerPrintSettingPage(FingerprintLoginActivity.this);
                                }
                            }).showDialog();
                } else {
                    // Only this permission is checked before the core is asked to authenticate.
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                        if(!mFingerprintCore.isAuthenticating()) {
                            mFingerprintCore.startAuthenticate();
                        }
                    }
                }
            } else {
                toastWarning("此设备不支持指纹解锁");
            }
        } else {
            mFingerprintCore = new FingerprintCore2(this, true, mResultListener);
        }
    }

    /**
     * 主动调用，停止识别指纹
     */
    public void cancelFingerprintRecognition() {
        cancelNoActionTimer();
        if(mFingerprintCore != null) {
            if(mFingerprintCore.isSupport()) {
                if(!mFingerprintCore.isHasEnrolledFingerprints()) {
                    PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示").setContentText("请先设置本机指纹")
                            .setCancelText("取消").setConfirmText("去设置").showCancelButton(true)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    FingerprintUtil.openFingerPrintSettingPage(FingerprintLoginActivity.this);
                                }
                            }).showDialog();
                } else {
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                        mFingerprintCore.cancelAuthenticate();
                    }
                }
            } else {
                toastWarning("此设备不支持指纹解锁");
            }
        } else {
            // A null core is created here with the result listener instead of being cancelled.
            Logger.d("mFingerprintCore == null");
            mFingerprintCore = new FingerprintCore2(this, true, mResultListener);
        }
    }

    /**
     * 无任何操作60秒后，弹出超时窗口
     */
    private void noActionCountDown() {
        cancelNoActionTimer();
        noActionTimer = new Timer(true);
        noActionTimerTask = new TimerTask() {
            @Override
            public void run() {
                noActionTime++;
                if(noActionTime == 60) {
                    // The task runs on the timer thread, so the popup is posted to the main looper
                    // to touch the UI.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, PopFingerUtil.PopType.onTimeout, currentFingerprintLoginType);
                        }
                    });
                }
            }
        };
        noActionTimer.schedule(noActionTimerTask, 0, 1000);
    }


    /**
     * Resets the count and cancels both the timer and its task. The null checks let it run when no
     * countdown exists, as it does from onDestroy and repeated cancels.
     */
    private void cancelNoActionTimer() {
        noActionTime = 0;
        if(noActionTimer != null) {
            noActionTimer.cancel();
            noActionTimer = null;
        }
        if(noActionTimerTask != null) {
            noActionTimerTask.cancel();
            noActionTimerTask = null;
        }
    }

    /**
     * 执行登录操作
     */
    private void doLogin() {
        JsonRequest loginRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                UserInfo resultLogin = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>(){});
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>(){});
                if(resultLogin!=null&&StringUtil.isNotEmpty(resultLogin.getUserID())){
                    userInfoSave.user = resultLogin;
                    // A clone is stored in the app and history, so those entries and
                    // userInfoSave.user are separate objects.
                    UserInfo userInfo = userInfoSave.user.clone();
                    userInfo.setLoginId(loginId);
                    userInfo.setIsFingerprintLogin(1);
                    app.lastLoginUser = userInfo;
                    app.historyLoginUsers.remove(userInfo);
                    app.historyLoginUsers.add(0, userInfo);
                    Hawk.put("lastLoginUser", app.lastLoginUser);
                    Hawk.put("historyLoginUsers", app.historyLoginUsers);

                    userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    end(true);
                }else{
                    toastError(StringUtil.toString(note));
                }
            }
            // Left empty, so a timed-out request leaves the screen as it is.
            @Override
            public void onTimeout() {
            }
        });
        // Assigned after the callback is built but before the request is sent. The callback reads
        // the field only when it runs.
        loginId = userInfoSave.userTemp.getLoginId();
        loginRequest.request("OnLineServiceMS_BLL.APPAPIBLL.Login","APPLoginWay", 2,"phone", loginId,"smsPwd", "","gesturePwd","", "note", "");
    }

    /**
     * ACTION_DOWN is the only action below ACTION_UP, so each back press is handled once.
     * Returning true stops the default back handling, so the screen closes only through end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            if(isFirstLogin) {
                if(userInfoSave.isLogin) {
                    userInfoSave.user = app.lastLoginUser;
                } else {
                    userInfoSave.user = new UserInfo();
                    userInfoSave.userTemp = new UserInfo();
                    userInfoSave.isLogin = false;
                }
            }
            end(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 先通过onActivityResult返回结果
     * 再finish页面
     */
    private void end(boolean loginSuccess) {
        if(userInfoSave.isAccountChangePrepare && loginSuccess)
            userInfoSave.isAccountChangeSuccess = true;
        userInfoSave.isAccountChangePrepare = false;//结束后，将值赋为false
        Intent intent = getIntent();
        intent.putExtra("login_success", loginSuccess);
        finish(1000,intent);
    }

    /**
     * 指纹识别结果回调
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {
        @Override
        public void onAuthenticateSuccess() {
            Logger.d("指纹识别成功");
            if(PopFingerUtil.getInstance().getCurrentPopType() == PopFingerUtil.PopType.onStart) {//用户在识别过程中，可能会手动触发事件，例如切换登录方式，手动取消识别等，这个时候就应该停止本类的一切操作
                PopFingerUtil.getInstance().hideDialog();
                // In LOGIN mode the scan is cancelled only while the idle count is under 60, and
                // then the login request is sent.
                if(currentFingerprintLoginType == FingerprintLoginType.LOGIN) {
                    if(noActionTime < 60) {
                        cancelFingerprintRecognition();
                    }
                    doLogin();
                } else if(currentFingerprintLoginType == FingerprintLoginType.VALIDATE) {
                    // A first login stores a clone of the current user, stamped with the temp
                    // login id and flag 1, as lastLoginUser and puts it at the front of the
                    // history. Otherwise only the existing lastLoginUser gets flag 1.
                    if(isFirstLogin) {
                        UserInfo userInfo = userInfoSave.user.clone();
                        userInfo.setLoginId(userInfoSave.userTemp.getLoginId());
                        userInfo.setIsFingerprintLogin(1);
                        app.lastLoginUser = userInfo;
                        app.historyLoginUsers.remove(userInfo);
                        app.historyLoginUsers.add(0, userInfo);
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                        Hawk.put("historyLoginUsers", app.historyLoginUsers);

                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    } else {
                        app.lastLoginUser.setIsFingerprintLogin(1);
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                    }
                    // Both VALIDATE paths then refresh the stored fingerprints, confirm with a
                    // toast and finish without returning a result.
                    JumpActivityPrepareUtil.getInstance().updateFingerprints(mAct);
                    toastSuccess("指纹登录开启成功！");
                    finish();
                }
            }
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            Logger.d("指纹识别失败");
            if(PopFingerUtil.getInstance().getCurrentPopType() == PopFingerUtil.PopType.onStart) {//用户在识别过程中，可能会手动触发事件，例如切换登录方式，手动取消识别等，这个时候就应该停止本类的一切操作
                if(currentFingerprintLoginType == FingerprintLoginType.LOGIN) {
                    if(noActionTime < 60) {
                        cancelNoActionTimer();//无操作时间计时器，不再计时，防止本弹窗和无操作时间弹窗同时弹出
                    }
                    app.failureFingerprintCount++;
                    if(app.failureFingerprintCount >= 4) {
                        PopFingerUtil.getInstance().hideDialog();
                        cancelFingerprintRecognition();
                        if(!app.isFirstFingerprintFailure){
                            // Once this is set, doStart shows the disabled dialog instead of a
                            // prompt. The retry button below calls startFingerprintRecognition
                            // directly, bypassing that check.
                            app.isFirstFingerprintFailure = true;
                            PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("多次验证失败，请使用验证码登录！")
                                    .setCancelText("再试一次").setConfirmText("验证码登录").showCancelButton(true)
                                    .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // PopDialogUtil is used through getInstance, so the
                                            // text is read back from that shared instance. Retry
                                            // runs only while it still reads "再试一次".
                                            if(PopDialogUtil.getInstance().getCancelText().equals("再试一次")) {
                                                startFingerprintRecognition();
                                                // Retry shows the prompt again but does not restart
                                                // the idle timer.
                                                PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, PopFingerUtil.PopType.onStart, currentFingerprintLoginType);
                                            }
                                        }
                                    }).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            jump2Activity(LoginedActivity.class);
                                            finish();
                                        }
                                    }).showDialog();
                        }else {
                            PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("指纹错误次数过多，设备指纹被禁用，请" + (disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                                    .setCancelText("取消").setConfirmText("验证码登录").showCancelButton(true)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            jump2Activity(LoginedActivity.class);
                                            finish();
                                        }
                                    }).showDialog();
                            // The guard is a flag on the app, so the countdown is started at most
                            // once, whichever screen or callback reaches it first.
                            if(!app.isFirstDisabledFingerprintTimer) {//防止程序重复开启定时器线程
                                app.isFirstDisabledFingerprintTimer = true;
                                app.disabledFingerprintCountDown(FingerprintLoginActivity.this, disabledTime);
                            }
                        }
                    } else {
                        PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, PopFingerUtil.PopType.onFailure, currentFingerprintLoginType);
                    }
                } else if(currentFingerprintLoginType == FingerprintLoginType.VALIDATE) {
                    PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, PopFingerUtil.PopType.onFailure, currentFingerprintLoginType);
                }
            }
        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED && PopFingerUtil.getInstance().getCurrentPopType() == PopFingerUtil.PopType.onStart) {//错误被取消后，如果还在识别指纹状态，则调用取消指纹识别方法
                PopFingerUtil.getInstance().hideDialog();
                cancelFingerprintRecognition();
            }
            Logger.d("指纹识别错误，等待几秒之后再重试");
            if(currentFingerprintLoginType == FingerprintLoginType.LOGIN) {
                if(noActionTime < 60) {
                    cancelNoActionTimer();//无操作时间计时器，不再计时，防止本弹窗和无操作时间弹窗同时弹出
                }
                // Lockout errors are the only ones acted on here. Other error codes just log, and
                // in LOGIN mode they also stop the idle timer.
                if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    cancelFingerprintRecognition();
                    PopFingerUtil.getInstance().hideDialog();
                    PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("指纹错误次数过多，设备指纹被禁用，请" + (disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                            .setCancelText("取消").setConfirmText(isFirstLogin ? "确定" : "验证码登录").showCancelButton(!isFirstLogin)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    if(!isFirstLogin) {
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }
                            }).showDialog();
                    if(!app.isFirstDisabledFingerprintTimer) {//防止程序重复开启定时器线程
                        app.isFirstDisabledFingerprintTimer = true;
                        app.disabledFingerprintCountDown(FingerprintLoginActivity.this, disabledTime);
                    }
                }
            } else if(currentFingerprintLoginType == FingerprintLoginType.VALIDATE) {
                if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    cancelFingerprintRecognition();
                    PopFingerUtil.getInstance().hideDialog();
                    PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("指纹错误次数过多，设备指纹被禁用，请" + (disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                            .setCancelText("取消").setConfirmText(isFirstLogin ? "确定" : "验证码登录").showCancelButton(!isFirstLogin)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    if(!isFirstLogin) {
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }
                            }).showDialog();
                    if(!app.isFirstDisabledFingerprintTimer) {//防止程序重复开启定时器线程
                        app.isFirstDisabledFingerprintTimer = true;
                        app.disabledFingerprintCountDown(FingerprintLoginActivity.this, disabledTime);
                    }
                }
            }
        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
            System.out.println("onStartAuthenticateResult" + isSuccess);
        }
    };

    @Override
    protected void onDestroy() {
        cancelNoActionTimer();
        if(mFingerprintCore != null) {
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }
        PopDialogUtil.getInstance().hideDialog();
        PopFingerUtil.getInstance().hideDialog();
        super.onDestroy();
    }
}
