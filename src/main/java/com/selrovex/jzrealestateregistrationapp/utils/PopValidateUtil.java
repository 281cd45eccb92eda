/*
 * Shows a bottom dialog that asks for an SMS code sent to the logged-in user's phone and checks
 * that code on the server. There are two flows: phone verification, which sends with key 5 and
 * checks through CheckSmsPwd, and account deletion, which sends with key 6 and submits through
 * DeleteAccount. Each flow calls initPop to build a new dialog and bind its views. It then sends a
 * code at once and again on each tap of the timer button, and checks the typed code locally before
 * submitting it. A true server state closes the dialog and calls the flow's onFinish, while the
 * close icon calls onCancel. Server replies are lists whose entries carry a PV value holding JSON.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.List;
import java.util.Map;

public class PopValidateUtil {
    @SuppressLint("StaticFieldLeak")
    private static PopValidateUtil popValidateUtil;
    /**
     * Replaced on each initPop call and set to null by hideDialog.
     */
    private Dialog mCustomProgressDialog;
    /**
     * Set after show and cleared by hideDialog; isShowing reports this flag, not the Dialog's own
     * state.
     */
    private boolean isShowing;

    private LinearLayout rootView;
    private ImageView iv_close;
    private TextView tv_title;
    private TextView tv_content;
    private LinearLayout ll_validateCode_container;
    private EditText et_validateCode;
    private WHawkTimerBtn sendValidate;
    private Button btn_submit;

    private View view;

    // 短信验证码
    private String code;

    public static PopValidateUtil getInstance() {
        if (popValidateUtil == null) {
            popValidateUtil = new PopValidateUtil();
        }
        return popValidateUtil;
    }

    /**
     * Must run before a flow touches the view fields, because it rebinds them to the new dialog.
     * Both callers pass true for disableClose, so outside touches never close the dialog and the
     * close icon is the way out.
     */
    private void initPop(Context ctx, boolean disableClose) {
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressBottomDialog);
        view = LayoutInflater.from(ctx).inflate(R.layout.pop_validate, null);
        mCustomProgressDialog.setContentView(view);
        mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(!disableClose);
        rootView = mCustomProgressDialog.findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 为了避免点击穿透bug，外层root中，必须将点击事件拦住
            }
        });
        // Anchors the dialog to the bottom of the screen, at the full width set above.
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        iv_close = mCustomProgressDialog.findViewById(R.id.close);
        tv_title = mCustomProgressDialog.findViewById(R.id.title);
        tv_content = mCustomProgressDialog.findViewById(R.id.content);
        ll_validateCode_container = mCustomProgressDialog.findViewById(R.id.validateCode_container);
        et_validateCode = mCustomProgressDialog.findViewById(R.id.validateCode);
        sendValidate = mCustomProgressDialog.findViewById(R.id.sendValidate);
        btn_submit = mCustomProgressDialog.findViewById(R.id.submit);
    }

    public void showPopWinByValidateLogin(final Context ctx, final OnValidateLoginByMineListener onValidateLoginByMineListener) {
        initPop(ctx, true);

        tv_title.setText("验证手机");
        tv_content.setVisibility(View.GONE);
        // Focus is set up before the dialog is shown, so the showKeyboard call after show targets
        // the code field.
        et_validateCode.setFocusable(true);
        et_validateCode.setFocusableInTouchMode(true);
        et_validateCode.requestFocus();

        // 发送验证码服务
        sendValidate(ctx, 5);

        // Each tap sends a new code with the same key as the first send.
        sendValidate.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 发送验证码服务
                sendValidate(ctx, 5);
            }
        });
        btn_submit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The request object is built on every tap but sent only if the typed code passes
                // the checks below.
                JsonRequest jsonRequest = new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(List<Map<String, Object>> obj) {
                        // Check reply layout: entry 0 holds the boolean result and entry 1 holds
                        // the message shown on failure.
                        boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                        });
                        String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                        });
                        if (state) {
                            // 返回验证结果
                            if (onValidateLoginByMineListener != null) {
                                // Here onFinish runs while the dialog is still shown; the deletion
                                // flow hides the dialog first.
                                onValidateLoginByMineListener.onFinish();
                            }
                            hideDialog();
                        } else {
                            // On a false state the dialog stays open, so the user can retype the
                            // code or resend it.
                            Toasty.error(note);
                        }
                    }

                    // A timeout does nothing here: the dialog stays open and the timer button is
                    // not reset.
                    @Override
                    public void onTimeout() {
                    }
                });

                String validateCode = et_validateCode.getText().toString();
                // Both checks run on the trimmed text, and the trimmed value is what gets sent, so
                // input made only of spaces counts as empty.
                if (StringUtil.isEmpty(validateCode.trim())) {
                    Toasty.warning("请先输入短信验证码！");
                } else if (!StringUtil.isValideValidateCode(validateCode.trim())) {
                    Toasty.warning("请输入正确的短信验证码！");
                } else {
                    // 校验短信
                    jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.CheckSmsPwd",
                            "phone", WhawkApplication.userInfoSave.user.getPhone(),
                            "pwd", validateCode.trim(),
                            "key", 5,
                            "note", "");
                }
            }
        });

        // In this flow, onCancel runs before the dialog is dismissed.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onValidateLoginByMineListener != null) {
                    onValidateLoginByMineListener.onCancel();
                }
                hideDialog();
            }
        });

        // 显示验证框
        mCustomProgressDialog.show();
        isShowing = true;

        // 打开输入键盘
        CommonUtil.showKeyboard(et_validateCode);
    }

    /**
     * Follows the same sequence as the phone flow, with key 6, a different title, and
     * DeleteAccount as the submit call, which takes the code as smsPwd and sends no key.
     */
    public void showPopWinByDeleteAccount(final Context ctx, final OnDeleteAccountListener onDeleteAccountListener) {
        initPop(ctx, true);

        tv_title.setText("验证短信验证码");
        tv_content.setVisibility(View.GONE);
        et_validateCode.setFocusable(true);
        et_validateCode.setFocusableInTouchMode(true);
        et_validateCode.requestFocus();

        // 发送验证码服务
        sendValidate(ctx, 6);

        sendValidate.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 发送验证码服务
                sendValidate(ctx, 6);
            }
        });
        btn_submit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                JsonRequest jsonRequest = new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(List<Map<String, Object>> obj) {
                        // Same two-entry reply layout as the check in the phone flow.
                        boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                        });
                        String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                        });
                        if (state) {
                            // 返回验证结果
                            hideDialog();
                            if (onDeleteAccountListener != null)
                                onDeleteAccountListener.onFinish();
                        } else {
                            Toasty.error(note);
                        }
                    }

                    @Override
                    public void onTimeout() {
                    }
                });

                String validateCode = et_validateCode.getText().toString();
                if (StringUtil.isEmpty(validateCode.trim())) {
                    Toasty.warning("请先输入短信验证码！");
                } else if (!StringUtil.isValideValidateCode(validateCode.trim())) {
                    Toasty.warning("请输入正确的短信验证码！");
                } else {
                    // 校验短信
                    jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.DeleteAccount",
                            "phone", WhawkApplication.userInfoSave.user.getPhone(),
                            "smsPwd", validateCode.trim(),
                            "note", "");
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog closes before onCancel runs.
                hideDialog();
                if (onDeleteAccountListener != null) {
                    onDeleteAccountListener.onCancel();
                }
            }
        });

        // 显示验证框
        mCustomProgressDialog.show();
        isShowing = true;

        // 打开输入键盘
        CommonUtil.showKeyboard(et_validateCode);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The view fields stay bound to the dismissed dialog until the next flow rebinds them through
     * initPop.
     */
    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();

            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

    /**
     * 动态验证短信发送
     */
    private void sendValidate(Context ctx, int key) {
        // Both flows and both send triggers go through this method, which differs only in the key
        // passed in.
        JsonRequest validateCodeRequest =
                new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(List<Map<String, Object>> obj) {
                        // Send reply layout differs from the check: entry 0 is the state, entry 1
                        // the code, entry 2 the message.
                        boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                        });
                        String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(2).get("PV")), new TypeToken<String>() {
                        });
                        if (state) {
                            // server code
                            code = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                            });

                            // auto validate code
                            if (WhawkApplication.userInfoSave.isAutoValidateCode) {
                                // Fills the input only when isAutoValidateCode is set on the saved
                                // user info.
                                et_validateCode.setText(code);
                            }
                        } else {
                            // A failed send shows the message but leaves the countdown running.
                            Toasty.error(note);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Only a timeout resets the timer button; a reply with a false state does
                        // not.
                        sendValidate.reset();
                    }
                });

        // The countdown starts before the request is sent, not after a reply arrives.
        sendValidate.startDown();
        // The key comes from the caller, 5 from the phone flow and 6 from the deletion flow.
        // refPwd and note are sent empty and waitSeconds is sent as 0.
        validateCodeRequest.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", "phone", WhawkApplication.userInfoSave.user.getPhone(),
                "refPwd", "",
                "key", key,
                "note", "",
                "waitSeconds", 0);
    }

    /**
     * Callbacks for the phone flow: onFinish after a true check, and onCancel from the close icon.
     */
    public interface OnValidateLoginByMineListener {
        void onFinish();

        void onCancel();
    }

    /**
     * Callbacks for the deletion flow; both run after the dialog has been hidden.
     */
    public interface OnDeleteAccountListener {
        void onFinish();

        void onCancel();
    }
}
