/*
 * Re-logs a known account with an SMS verification code. init finishes every activity already
 * listed in ApplyActivityContainer.willClearAct, registers itself there, shows the masked login id
 * and fills the "more" menu. sendValidate asks the server for a code, and doLogin submits it; both
 * read their replies by position from a list of maps whose "PV" values hold JSON. Every exit path
 * from the title button, the back key and doLogin goes through end, which restores or clears
 * userInfoSave on failure and puts "login_success" into the returned intent. onResume builds the
 * fingerprint helper once, and doLogin's first-login dialog depends on it.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_logined)
public class LoginedActivity extends ClickActivity {

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(value = R.id.more, click = true)
    private TextView tv_more;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(R.id.validateCode)
    private EditText et_validateCode;
    @Inject(value = R.id.sendValidate, click = true)
    private WHawkTimerBtn sendValidate;
    @Inject(value = R.id.login, click = true)
    private Button login;

    /**
     * Created in the first onResume and used by the quick-unlock dialog in doLogin.
     */
    private FingerprintCore2 mFingerprintCore;

    /**
     * Whether the code field is non-empty; MyTextWatcher copies it into the login button's enabled
     * state.
     */
    private boolean hasValue;
    /**
     * Starts false and becomes true on the first onResume, so the fingerprint helper is built only
     * once per instance.
     */
    private boolean isFirst;
    /**
     * loginId is reloaded from userTemp before each request; pwd holds the typed SMS code; code
     * holds the code returned by sendValidate.
     */
    private String loginId, pwd, code;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.more:
                // The texts compared below must match the keys registered in init. Fingerprint and
                // gesture login finish this screen, while account switching leaves it on the back
                // stack.
                OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {

                    @Override
                    public void onClickOptionItem(Map<String, Object> object, String text, String code) {
                        if ("指纹登录".equals(text)) {
                            // The static mode is set before the jump so FingerprintLoginActivity
                            // runs as a login rather than a validation.
                            FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                            jump2Activity(FingerprintLoginActivity.class);
                            finish();
                        } else if ("手势登录".equals(text)) {
                            jump2Activity(GestureLoginActivity.class);
                            finish();
                        } else if ("账号切换".equals(text)) {
                            jump2Activity(AccountChangeActivity.class);
                        }
                    }
                });
                break;
            case R.id.sendValidate:
                sendValidate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A later onResume skips this block, so mResultListener stays attached to the first
        // helper.
        if (!isFirst) {
            isFirst = true;
            mFingerprintCore = new FingerprintCore2(mAct, false, null);
            mFingerprintCore.setFingerprintManagerCompat(mResultListener);
        }
    }

    @Override
    protected void init() {

        // The title's back button goes through end(false), the same as the hardware back key, so
        // user state is reset the same way.
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                end(false);
            }
        });

        // 清除登录界面以上的界面
        if (null == ApplyActivityContainer.willClearAct) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        } else {
            // Each earlier registered activity is finished before this one adds itself.
            for (Activity a : ApplyActivityContainer.willClearAct) {
                a.finish();
            }
        }
        // Registering this instance lets the next screen that runs the loop above finish it.
        ApplyActivityContainer.willClearAct.add(this);

        // 设置登录的账号
        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(), 3, 2));
        // The watcher enables the login button only while the code field holds text.
        et_validateCode.addTextChangedListener(new MyTextWatcher(et_validateCode));

        OptionUtil.getInstance().initData();
        // The fingerprint and gesture flags are converted with StringUtil.toInt and enabled only
        // when they equal 1.
        OptionUtil.getInstance().putData("指纹登录", StringUtil.toInt(userInfoSave.userTemp.getIsFingerprintLogin()) == 1);
        OptionUtil.getInstance().putData("手势登录", StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 1);
        OptionUtil.getInstance().putData("账号切换", true);

        CommonUtil.showKeyboard(et_validateCode);
    }

    /**
     * 发送短信验证码
     */
    private void sendValidate() {
        // The reply must hold at least three entries: index 0 is the success boolean, index 2 a
        // note, and index 1 the code, which is read only on success.
        JsonRequest validateCodeRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(2).get("PV")), new TypeToken<String>() {
                });
                if (state) {
                    code = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                    });
                    // An auto-filled code also triggers MyTextWatcher and so enables the login
                    // button.
                    if (userInfoSave.isAutoValidateCode) {
                        et_validateCode.setText(code);
                    }
                } else {
                    toastError(note);
                }
            }

            @Override
            public void onTimeout() {
                // On timeout the countdown button is reset so another code can be requested.
                sendValidate.reset();
            }
        });
        // The countdown starts before the request is sent, so the button is busy whatever the
        // outcome.
        sendValidate.startDown();

        /**********************  参数说明  *******************************/
        // refPwd  -- 传 ""
        // note    -- 传 ""
        /***************************************************************/
        this.loginId = userInfoSave.userTemp.getLoginId();
        // Arguments alternate parameter name and value.
        validateCodeRequest.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", "phone", loginId, "refPwd",
                "", "key", 4, "note", "", "waitSeconds", 0);
    }

    /**
     * 发起登录请求
     */
    private void doLogin() {
        JsonRequest loginRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                // Index 0 is the user JSON and index 1 is an error note shown when login fails.
                UserInfo resultLogin = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                // Login counts as successful only when the returned user has a non-empty user id.
                if (null != resultLogin && StringUtil.isNotEmpty(resultLogin.getUserID())) {
                    // The server user replaces userInfoSave.user before either branch runs.
                    userInfoSave.user = resultLogin;
                    // When neither quick unlock is enabled, the dialog forces the user to set one
                    // up. Only the fingerprint path calls end(true). The gesture path starts
                    // SetGestureActivity and leaves this screen open.
                    if (StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 0 && userInfoSave.userTemp.getIsFingerprintLogin() == 0) {
                        PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示")
                                .setContentText("为保障您的个人隐私及信息安全，请至少开启一种快捷解锁方式。")
                                .setCancelText("取消")
                                .setConfirmText("确定")
                                .showCancelButton(false)
                                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {

                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();

                                        // Fingerprint setup is chosen only when the device
                                        // supports it and has enrolled fingerprints. Otherwise
                                        // gesture setup is used.
                                        if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints()) {
                                            // If the permission is not granted, the dialog just
                                            // closes with no navigation.
                                            if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.USE_FINGERPRINT)
                                                    == PackageManager.PERMISSION_GRANTED) {
                                                // VALIDATE mode plus the isFirstLogin extra makes
                                                // the next screen enrol the fingerprint instead of
                                                // logging in.
                                                FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.VALIDATE;
                                                Intent intent = new Intent(mContext, FingerprintLoginActivity.class);
                                                intent.putExtra("isFirstLogin", true);
                                                startActivity(intent);
                                                end(true);
                                            }
                                        } else {
                                            Intent intent = new Intent(mContext, SetGestureActivity.class);
                                            intent.putExtra("isFirstLogin", true);
                                            startActivity(intent);
                                        }
                                    }
                                }).showDialog();
                    } else {
                        // 将用户登录成功后的信息，即登录之前的账号转变成用户账号
                        UserInfo userInfo = userInfoSave.user.clone();
                        // The clone takes the pre-login account id and fingerprint flag from
                        // userTemp, because the server object may not carry them.
                        userInfo.setLoginId(loginId);
                        userInfo.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                        app.lastLoginUser = userInfo;
                        // remove matches by equals, so an earlier entry for the same user is
                        // dropped and the user is re-inserted at index 0. The history then holds
                        // the most recent user first with no duplicate.
                        app.historyLoginUsers.remove(userInfo);
                        app.historyLoginUsers.add(0, userInfo);
                        // Both values are stored through Hawk under fixed keys, so other screens
                        // can read them back.
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                        Hawk.put("historyLoginUsers", app.historyLoginUsers);
                        // The check at the top of onSuccess guarantees a non-empty user id here,
                        // so isLogin becomes true.
                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());

                        end(true);
                    }
                } else {
                    toastError(StringUtil.toString(note));
                }
            }

            @Override
            public void onTimeout() {

            }
        });

        /**********************  参数说明  *******************************/
        // APPLoginWay  -- 0
        // gesturePwd   -- 传 ""
        /***************************************************************/
        this.loginId = userInfoSave.userTemp.getLoginId();
        this.pwd = et_validateCode.getText().toString();
        // Malformed codes are rejected locally with a warning and never reach the server.
        if (!StringUtil.isValideValidateCode(pwd)) {
            toastWarning("请输入正确的短信验证码！");
        } else {
            // APPLoginWay is 0 with an empty gesturePwd, as the parameter notes above describe.
            loginRequest.request("OnLineServiceMS_BLL.APPAPIBLL.Login", "APPLoginWay", 0, "phone", loginId,
                    "smsPwd", pwd, "gesturePwd", "", "note", "");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean handled = true;
        // ACTION_DOWN is the only action below ACTION_UP, so back ends the screen once per press.
        // The matching up event goes to super.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() < KeyEvent.ACTION_UP) {
            end(false);
        } else {
            handled = super.dispatchKeyEvent(keyEvent);
        }
        return handled;
    }

    /**
     * 结束登录界面并返回登录结果
     */
    private void end(boolean loginSuccess) {
        // On failure an existing session is restored from app.lastLoginUser. With no session, both
        // user objects are reset to empty.
        if (!loginSuccess) {
            if (userInfoSave.isLogin) {
                userInfoSave.user = app.lastLoginUser;
            } else {
                userInfoSave.user = new UserInfo();
                userInfoSave.userTemp = new UserInfo();
                userInfoSave.isLogin = false;
            }
        }
        // An account change counts as successful only if it was prepared and this login succeeded.
        // The prepare flag is cleared on every exit so it cannot carry over.
        if (userInfoSave.isAccountChangePrepare && loginSuccess) {
            userInfoSave.isAccountChangeSuccess = true;
        }
        userInfoSave.isAccountChangePrepare = false;
        // The launching intent is reused to carry the result flag back through finish.
        Intent intent = getIntent();
        intent.putExtra("login_success", loginSuccess);
        finish(1000, intent);
    }

    /**
     * 指纹识别结果回调
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {
        // These callbacks only show toasts; login from the fingerprint helper is not handled on
        // this screen.
        @Override
        public void onAuthenticateSuccess() {
            toast("指纹识别成功");
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            toast("指纹识别失败，请重试！");
        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            toast("指纹识别错误，等待几秒之后再重试");
        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {

        }
    };

    /**
     * Watches the code field and keeps the login button's enabled state in step with whether it
     * has text.
     */
    class MyTextWatcher implements TextWatcher {

        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only et_validateCode gets this watcher, so hasValue always tracks that field.
            if (this.editText == et_validateCode) {
                hasValue = StringUtil.isNotEmpty(s.toString());
            }
            // For example, clearing the last digit makes hasValue false and disables login until a
            // digit is typed again.
            login.setEnabled(hasValue);
        }
    }

}
