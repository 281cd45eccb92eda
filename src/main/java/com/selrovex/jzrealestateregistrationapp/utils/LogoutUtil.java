/*
 * Warns the user that the account was signed in on another device and, after confirmation, clears
 * the session and returns to the main tab screen, with a flag on the activity so the warning is
 * not shown twice.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.content.Intent;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;

public class LogoutUtil {

    /**
     * Lazily created shared instance, built on the first getInstance call with no locking.
     */
    public static LogoutUtil util;

    public static LogoutUtil getInstance() {
        if (util == null) {
            util = new LogoutUtil();
        }
        return util;
    }

    /**
     * Acts only when isLogout is true and the activity is not already showing the warning.
     * isShowLogout stays true from showing until confirm, blocking repeats.
     */
    public void doResult(final BaseActivity mAct, boolean isLogout) {
        if (isLogout && (!mAct.isShowLogout)) {
            // PopDialogUtil holds a single dialog, so any dialog still showing is hidden before it
            // is rebuilt for this warning.
            if (PopDialogUtil.getInstance().getDialog() != null && PopDialogUtil.getInstance().getDialog().isShowing()) {
                PopDialogUtil.getInstance().hideDialog();
            }

            PopDialogUtil.getInstance().initDialog(mAct, true)
                    .setTitleText("温馨提示")
                    .setContentText("你的账号已在其他设备登录！")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();

                            // Confirm clears the user and the login flag, then reopens
                            // MainTabActivity on tab 0.
                            WhawkApplication.userInfoSave.user = new UserInfo();
                            WhawkApplication.userInfoSave.isLogin = false;
                            mAct.isShowLogout = false;

                            MainTabActivity.tabId = 0;

                            mAct.startActivity(new Intent(mAct, MainTabActivity.class));
                        }
                    })
                    .showDialog();

            mAct.isShowLogout = true;
        }
    }
}
