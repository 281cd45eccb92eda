/*
 * Drives the fingerprint prompt dialog for FingerprintLoginActivity through a shared instance.
 * showPopWin builds the dialog only when none is showing, then sets its text, button colours and
 * visible buttons from the PopType and the login type. In the start state the cancel button stops
 * recognition and closes the dialog; in the failure and timeout states it restarts recognition and
 * puts the views back into the start state. The second button opens LoginedActivity and finishes
 * the caller. The isShowing flag, set only here and cleared in hideDialog, decides whether a call
 * reuses the current dialog, and hideDialog also drops every view and activity reference.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginedActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;

public class PopFingerUtil {
    @SuppressLint("StaticFieldLeak")
    private static PopFingerUtil popFingerUtil;
    private PopType mPopType;
    private Dialog mCustomProgressDialog;
    /**
     * Tracks visibility in place of the Dialog's own state. The dialog cannot be cancelled by the
     * back key or an outside touch, and every close path shown goes through hideDialog, which
     * clears this flag.
     */
    private boolean isShowing;

    private ImageView iv_fingerprint; // 图标
    private TextView tv_content; // 文字内容
    private Button btn_cancel;   // 取消按钮
    private View line;           // 按钮之间的行
    private Button go_logined;   // 验证码登录按钮

    /**
     * Set only when showPopWin receives a FingerprintLoginActivity. The failure, timeout and
     * cancel paths call into it, so they expect that kind of caller.
     */
    private FingerprintLoginActivity fingerprintLoginActivity;

    public static PopFingerUtil getInstance() {
        if (popFingerUtil == null) {
            popFingerUtil = new PopFingerUtil();
        }
        return popFingerUtil;
    }

    public void showPopWin(Activity ctx, PopType popType, TypeContainer.FingerprintLoginType currentFingerprintLoginType) {
        mPopType = popType;

        if (ctx instanceof FingerprintLoginActivity) {
            fingerprintLoginActivity = (FingerprintLoginActivity) ctx;
        }

        // While a dialog is showing, its views are reused and only the state set below changes, so
        // a failure turns the start prompt into a retry prompt in place.
        if (!isShowing()) {
            mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
            mCustomProgressDialog.setContentView(R.layout.pop_finger);
            mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mCustomProgressDialog.getWindow().setDimAmount(0.7f);
            mCustomProgressDialog.setCancelable(false);
            mCustomProgressDialog.setCanceledOnTouchOutside(false);
            mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A click that reaches the root view closes the prompt without stopping
                    // recognition.
                    hideDialog();
                }
            });
            mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
            iv_fingerprint = mCustomProgressDialog.findViewById(R.id.fingerprint);
            tv_content = mCustomProgressDialog.findViewById(R.id.content);
            btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);
            line = mCustomProgressDialog.findViewById(R.id.line);
            go_logined = mCustomProgressDialog.findViewById(R.id.go_logined);
        }

        if (mPopType == PopType.onStart) {
            // 开始指纹验证
            tv_content.setText("请验证指纹");
            btn_cancel.setTextColor(Color.parseColor("#4ba0f3"));
            line.setVisibility(View.GONE);
            go_logined.setVisibility(View.GONE);
        } else if (mPopType == PopType.onFailure) {
            // 指纹不匹配
            fingerprintLoginActivity.cancelFingerprintRecognition();
            tv_content.setText("指纹不匹配，请重试");
            btn_cancel.setText("再试一次");
            // For any other login type, the divider and second button keep their earlier
            // visibility. For example, onStart followed by onFailure for a non-LOGIN type leaves
            // both GONE, so only the retry button shows.
            if (currentFingerprintLoginType == TypeContainer.FingerprintLoginType.LOGIN) {
                // 登录
                btn_cancel.setTextColor(Color.parseColor("#333333"));
                line.setVisibility(View.VISIBLE);
                go_logined.setVisibility(View.VISIBLE);
            }
        } else if (mPopType == PopType.onTimeout) {
            // 指纹操作超时
            fingerprintLoginActivity.cancelFingerprintRecognition();
            tv_content.setText("验证超时，请重试");
            btn_cancel.setText("再试一次");
            if (currentFingerprintLoginType == TypeContainer.FingerprintLoginType.LOGIN) {
                // 登录
                btn_cancel.setTextColor(Color.parseColor("#333333"));
                line.setVisibility(View.VISIBLE);
                go_logined.setVisibility(View.VISIBLE);
            }
        }

        // Set on every call, even while the button stays hidden.
        go_logined.setText(currentFingerprintLoginType == TypeContainer.FingerprintLoginType.LOGIN ? "验证码登录" : "验证短信");

        // 验证码登录点击事件
        go_logined.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ctx.startActivity(new Intent(ctx, LoginedActivity.class));
                hideDialog();
                ctx.finish();
            }
        });
        // 取消按钮点击事件
        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The branch is chosen from mPopType at click time, not from the type passed when
                // the listener was set. After a retry, the same button therefore acts as cancel.
                if (mPopType == PopType.onStart) {
                    // 退出指纹验证
                    fingerprintLoginActivity.cancelFingerprintRecognition();
                    hideDialog();
                } else {
                    // 再试一次验证
                    fingerprintLoginActivity.startFingerprintRecognition();
                    iv_fingerprint.setVisibility(View.VISIBLE);
                    tv_content.setText("请验证指纹");
                    btn_cancel.setTextColor(Color.parseColor("#4ba0f3"));
                    btn_cancel.setText("取消");
                    btn_cancel.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    go_logined.setVisibility(View.GONE);
                    // Without this reset, the next click would retry again instead of cancelling.
                    mPopType = PopType.onStart;
                }
            }
        });

        // Nothing is shown while the activity is finishing, and isShowing stays false, so a later
        // call builds a new dialog.
        if (!isShowing() && !ctx.isFinishing()) {
            mCustomProgressDialog.show();
            isShowing = true;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public PopType getCurrentPopType() {
        return mPopType;
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();

            mCustomProgressDialog = null;
            // Cleared only when a dialog existed; after that, getCurrentPopType returns null.
            mPopType = null;
        }
        isShowing = false;
        // Dropping the activity and the views keeps the static instance from holding on to the
        // caller.
        fingerprintLoginActivity = null;
        iv_fingerprint = null;
        tv_content = null;
        btn_cancel = null;
        line = null;
        go_logined = null;
    }

    public enum PopType {
        // 指纹开始识别，指纹验证失败，指纹识别超时
        onStart, onFailure, onTimeout
    }
}
