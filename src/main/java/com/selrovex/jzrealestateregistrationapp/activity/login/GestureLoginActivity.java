/*
 * Logs in the account held in userInfoSave.userTemp by its gesture pattern. On start it finishes
 * every activity registered in ApplyActivityContainer.willClearAct and registers itself. A
 * completed pattern of fewer than 4 characters is rejected locally; otherwise its MD5 hash is sent
 * with the stored login ID through JsonRequest. A valid user in the reply becomes the logged-in
 * user, moves to the front of the history lists saved with Hawk, and the screen ends with
 * login_success true. The "more" popup offers SMS-code login, fingerprint login and account
 * switching, and every exit path runs through end().
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.milaria.encrypt.Md5Utils;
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
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.gesturelibrary.listener.OnGestureLockListener;
import com.selrovex.gesturelibrary.util.DimensionUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_gesture_login)
public class GestureLoginActivity extends ClickActivity {
    private static final String TAG = GestureLoginActivity.class.getSimpleName();

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(R.id.tips)
    private TextView tv_tips;
    @Inject(R.id.glv)
    private GestureLockView mGestureLockView;
    @Inject(value = R.id.more, click = true)
    private TextView tv_more;

    /**
     * Captured in doLogin when the request is sent and reused on success to stamp the saved
     * history entry.
     */
    private String loginId;

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // initData empties the option list before the three entries are added; the
                // fingerprint entry gets a flag that is true when userTemp's fingerprint setting
                // equals 1.
                OptionUtil.getInstance().initData();
                OptionUtil.getInstance().putData("验证码登录");
                OptionUtil.getInstance().putData("指纹登录", StringUtil.toInt(userInfoSave.userTemp.getIsFingerprintLogin()) == 1);
                OptionUtil.getInstance().putData("账号切换");
                OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {
                    @Override
                    public void onClickOptionItem(Map<String, Object> data, String name, String code) {
                        // Options are matched by their display text, so these strings must stay
                        // identical to those passed to putData.
                        if ("验证码登录".equals(name)) {
                            jump2Activity(LoginedActivity.class);
                            finish();
                        } else if ("指纹登录".equals(name)) {
                            FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                            jump2Activity(FingerprintLoginActivity.class);
                            finish();
                        } else if ("账号切换".equals(name)) {
                            // Account switching leaves this screen open; AccountChangeActivity
                            // registers itself in willClearAct instead.
                            jump2Activity(AccountChangeActivity.class);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void init() {
        // The title's back area goes through end(false), like the hardware back key.
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                end(false);
            }
        });

        // Every previously registered activity is finished before this one registers.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        } else {
            for (Activity activity : ApplyActivityContainer.willClearAct) {
                activity.finish();
            }
        }
        ApplyActivityContainer.willClearAct.add(this);

        initGestureLockView();

        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(), 3, 2));
    }

    /**
     * 初始化手势密码
     */
    private void initGestureLockView() {
        // 是否显示连接线
        mGestureLockView.setShowLine(true);
        mGestureLockView.setLineTop(true);
        // 滑过的连接点是否使用动画
        mGestureLockView.setUseAnim(false);
        // 选中点动画时长
        mGestureLockView.setAnimationDuration(200);
        // 点选中时的动画模式
        mGestureLockView.setAnimationScaleMode(0);
        // 点选中时的动画放大率
        mGestureLockView.setAnimationScaleRate(1.5f);
        // 决定着手指按下时, 是否需要震动
        mGestureLockView.setUseVibrate(false);
        // 震动时长
        mGestureLockView.setVibrateDuration(40);
        // 点半径比率
        mGestureLockView.setRadiusRatio(0.6f);
        // 连接线粗细
        mGestureLockView.setLineThickness(DimensionUtil.dp2px(this, 2.0f));
        // 事件监听
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                tv_tips.setText("");
                // While the lockout flag is set, each new drawing attempt shows the wait dialog
                // offering SMS-code login, and onComplete ignores the result.
                if (app.isFirstDisabledGestureTimer) {
                    PopDialogUtil.getInstance()
                            .initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("多次验证失败，请30秒后再试！")
                            .setCancelText("取消")
                            .setConfirmText("验证码登录")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();

                                    jump2Activity(LoginedActivity.class);
                                    finish();
                                }
                            }).showDialog();
                }
            }

            @Override
            public void onProgress(String password) {
                Log.d(TAG, "onProgress");
            }

            @Override
            public void onComplete(String password, List<Integer> pointIndexList) {
                // An empty pattern or an active lockout sends nothing to the server.
                if (app.isFirstDisabledGestureTimer || TextUtils.isEmpty(password)) {
                    return;
                }

                // A password such as "123" (3 characters) shows the tip and clears the view;
                // "1234" or longer goes to doLogin.
                if (password.length() < 4) {
                    tv_tips.setText("至少连接4个点，请重新输入");
                    mGestureLockView.clearView();
                } else {
                    doLogin(password);
                }
            }
        });
    }

    private void doLogin(String password) {
        // The reply is read positionally: item 0's "PV" holds the user JSON and item 1's "PV"
        // holds the server message shown on failure.
        JsonRequest mLoginRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> result) {
                UserInfo user = GsonUtil.jsonToObject(StringUtil.toString(result.get(0).get("PV")), new TypeToken<UserInfo>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(result.get(1).get("PV")), new TypeToken<String>() {
                });
                // Login counts as successful only when a user came back with a non-empty user ID.
                if (user != null && StringUtil.isNotEmpty(user.getUserID())) {//登录成功

                    mGestureLockView.clearView();

                    userInfoSave.user = user;

                    // The history entry is built from a clone of the server user, then given the
                    // login ID sent in the request and userTemp's fingerprint setting.
                    UserInfo lastUser = userInfoSave.user.clone();
                    lastUser.setLoginId(loginId);
                    lastUser.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());

                    app.lastLoginUser = lastUser;
                    // Removing and then inserting at index 0 puts this account first in the
                    // history list.
                    app.historyLoginUsers.remove(lastUser);
                    app.historyLoginUsers.add(0, lastUser);
                    // Both values are persisted so AccountChangeActivity can read the same history
                    // and current user later.
                    Hawk.put("lastLoginUser", app.lastLoginUser);
                    Hawk.put("historyLoginUsers", app.historyLoginUsers);

                    userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());

                    // 登陆成功
                    end(true);

                } else {
                    // 登陆失败
                    toastError(StringUtil.toString(note));

                    mGestureLockView.showErrorStatus(500);

                }

            }

            @Override
            public void onTimeout() {
                // 登陆失败
                mGestureLockView.clearView();
            }
        });
        loginId = userInfoSave.userTemp.getLoginId();
        // Arguments alternate name and value: login way 1, phone set to the stored login ID, an
        // empty SMS code, the MD5 of the pattern string, and an empty note; the raw pattern is
        // never sent.
        mLoginRequest.request("OnLineServiceMS_BLL.APPAPIBLL.Login", "APPLoginWay", 1, "phone",
                loginId, "smsPwd", "", "gesturePwd", Md5Utils.getMd5(password), "note", "");
    }


    /**
     * 监听物理返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so only the key-down event matches and end(false)
        // runs once per back press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() < KeyEvent.ACTION_UP) {
            end(false);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void end(boolean isSuccess) {
        // An account change is marked successful only when one was being prepared and this login
        // worked; the prepare flag is cleared either way so later logins do not inherit it.
        if (userInfoSave.isAccountChangePrepare && isSuccess) {
            userInfoSave.isAccountChangeSuccess = true;
        }
        userInfoSave.isAccountChangePrepare = false;

        Intent intent = getIntent();
        // The launching intent is returned with login_success added, so the caller learns the
        // outcome from the result.
        intent.putExtra("login_success", isSuccess);
        finish(1000, intent);
    }
}
