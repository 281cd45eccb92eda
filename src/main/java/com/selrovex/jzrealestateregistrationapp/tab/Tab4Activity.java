/*
 * The fragment drives the account tab. It shows the signed-in user's name and masked phone, or a
 * login prompt, and handles switching account, deleting the account, logging out and turning the
 * fingerprint and gesture unlock methods on or off. lazyLoad reads the shared userInfoSave state,
 * creates the fingerprint helper once when the "isGranted" flag is set, then calls initSb to wire
 * both switches. initSb only touches mFingerprintCore on that same granted path, so it relies on
 * lazyLoad having created it first. The switch listeners refuse to turn off the last remaining
 * unlock method. Fingerprint changes are written to app.lastLoginUser and app.historyLoginUsers
 * and stored with Hawk. onActivityResult sends a picked or captured image to CropImageActivity,
 * then compresses the cropped result and passes it to uploadPic.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SwitchButton;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.AccountChangeActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.SetGestureActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.CropImageActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.AboutUsActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecommendActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_tab4)
public class Tab4Activity extends BaseFragment {
    @Inject(R.id.top_container)
    private LinearLayout ll_top_container;
    @Inject(R.id.bottom_container)
    private LinearLayout ll_bottom_container;
    @Inject(click = true, value = R.id.go_edit)
    private ImageView iv_go_edit;
    @Inject(click = true, value = R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.name)
    private TextView tv_name;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(click = true, value = R.id.go_login)
    private TextView tv_go_login;
    @Inject(R.id.account_manage_container)
    private LinearLayout ll_account_manage_container;
    @Inject(click = true, value = R.id.changeAccount_container)
    private LinearLayout ll_changeAccount_container;
    @Inject(R.id.fingerprint_container)
    private LinearLayout ll_fingerprint_container;
    @Inject(R.id.sb_finger)
    private SwitchButton sb_finger;
    @Inject(click = true, value = R.id.changeGesturePwd_container)
    private LinearLayout ll_changeGesturePwd_container;
    @Inject(R.id.sb_gesture)
    private SwitchButton sb_gesture;
    @Inject(click = true, value = R.id.deleteAccount_container)
    private LinearLayout ll_deleteAccount_container;
    @Inject(click = true, value = R.id.logout_container)
    private LinearLayout ll_logout_container;
    @Inject(click = true, value = R.id.go_aboutUs)
    private LinearLayout ll_go_aboutUs;
    @Inject(click = true, value = R.id.go_recommend)
    private LinearLayout ll_go_recommend;

    /**
     * This is created only in lazyLoad, and only when "isGranted" is set, so it stays null
     * otherwise. initSb and the fingerprint switch listener use it only inside the granted branch.
     */
    private FingerprintCore2 mFingerprintCore;
    /**
     * This is set to true right after the fingerprint helper is built. Later lazyLoad calls
     * therefore reuse the same helper and listener instead of creating a new one on every visit.
     */
    private boolean isFirst;
    /**
     * This is captured in the Activity overload of onAttach. It is used for dialogs, the
     * permission check, the BaseActivity casts and the finish() in doLogout.
     */
    private Activity mAct;
    /**
     * This is captured in the Context overload of onAttach. It is used as the context for the
     * gesture-off JsonRequest and for the crop Intent.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    protected void init() {

    }

    /**
     * This refreshes the whole tab from userInfoSave each time it runs, so visibility and text
     * always match the current login state. When the user is logged in, it ends by rebinding the
     * switches through initSb.
     */
    @Override
    public void lazyLoad() {
        // The status bar is made transparent over the tab's header image on every load, before any
        // other views are changed.
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);
        // The stored "isGranted" flag decides whether account switching is offered and whether the
        // fingerprint helper is needed at all.
        if (userInfoSave.getBoolean("isGranted")) {
            ll_changeAccount_container.setVisibility(View.VISIBLE);
            if (!isFirst) {
                isFirst = true;
                mFingerprintCore = new FingerprintCore2(mAct, false, null);
                // mResultListener only shows toasts, so authentication results from this helper
                // never change the saved login flags.
                mFingerprintCore.setFingerprintManagerCompat(mResultListener);
            }
        } else {
            ll_changeAccount_container.setVisibility(View.GONE);
        }
        // A non-empty user id is the sign that someone is logged in. An empty or missing id hides
        // every account section and shows only the login entry.
        if (StringUtil.isNotEmpty(userInfoSave.user.getUserID())) {
            tv_go_login.setVisibility(View.GONE);
            ll_account_manage_container.setVisibility(View.VISIBLE);
            iv_go_edit.setVisibility(View.VISIBLE);
            ll_top_container.setVisibility(View.VISIBLE);
            ll_bottom_container.setVisibility(View.VISIBLE);
            // With a real name, the name is the title and the masked phone is the subtitle.
            // Without one, the masked phone moves up to the title and the subtitle asks the user
            // to complete their profile.
            if (StringUtil.isNotEmpty(userInfoSave.user.getRealName())) {
                tv_name.setText(StringUtil.toString(userInfoSave.user.getRealName()));
                tv_loginId.setText(StringUtil.showStar(userInfoSave.user.getPhone(),3,2));
            } else {
                tv_name.setText(StringUtil.showStar(userInfoSave.user.getPhone(),3,2));
                tv_loginId.setText("尽快完善个人资料");
            }
            // The switches are bound only for a logged-in user, because their listeners read
            // userInfoSave.user and app.lastLoginUser.
            initSb();
        } else {
            tv_go_login.setVisibility(View.VISIBLE);
            ll_account_manage_container.setVisibility(View.GONE);
            iv_go_edit.setVisibility(View.GONE);
            ll_top_container.setVisibility(View.GONE);
            ll_bottom_container.setVisibility(View.GONE);
        }
    }


    /**
     * Each case either launches a screen or opens a confirmation dialog. Destructive actions run
     * only from the dialog's confirm button.
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.go_edit:
                // WebActivity.url is a static field. It is assigned the personal-info page under
                // docViewUrl before jump2Activity runs.
                WebActivity.url = userInfoSave.docViewUrl + "/Web/PersonalInfo";
                jump2Activity(WebActivity.class);
                break;
            case R.id.go_login:
                // mAct is cast to BaseActivity here, so the hosting activity must be a
                // BaseActivity or this cast throws.
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                break;
            case R.id.changeAccount_container:
                jump2Activity(AccountChangeActivity.class);
                break;
            case R.id.changeGesturePwd_container:
                jump2Activity(SetGestureActivity.class);
                break;
            case R.id.deleteAccount_container:
                // The confirm handler closes the dialog before starting deletion. No cancel
                // listener is set, so cancelling runs no code from this fragment.
                PopDialogUtil.getInstance()
                        .initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("注销后此用户的所有数据都将清除，确定要注销吗？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                doDeleteAccount();
                            }
                        })
                        .showDialog();
                break;
            case R.id.logout_container:
                // Logging out also waits for confirmation. The dialog is dismissed before doLogout
                // replaces the current activity.
                PopDialogUtil.getInstance()
                        .initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("确定要退出登录吗？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                doLogout();
                            }
                        })
                        .showDialog();
                break;
            case R.id.go_aboutUs:
                jump2Activity(AboutUsActivity.class);
                break;
            case R.id.go_recommend:
                jump2Activity(RecommendActivity.class);
                break;
        }
    }

    /**
     * This binds both switches to the stored login flags and sets the visibility of the
     * fingerprint and gesture rows. Each listener undoes an unapproved toggle by resetting the
     * switch from the stored value. As a result, a switch only stays changed once the stored flag
     * itself changes.
     */
    private void initSb() {
        // Without "isGranted", the fingerprint row, the gesture-change row and the top container
        // are all hidden, and no listeners are attached.
        if (!userInfoSave.getBoolean("isGranted")) {
            ll_fingerprint_container.setVisibility(View.GONE);
            ll_changeGesturePwd_container.setVisibility(View.GONE);
            ll_top_container.setVisibility(View.GONE);
        } else {
            // Devices the helper reports as unsupported never see the fingerprint row, although
            // the switch below is still bound.
            if (!mFingerprintCore.isSupport()) {
                ll_fingerprint_container.setVisibility(View.GONE);
            } else {
                ll_fingerprint_container.setVisibility(View.VISIBLE);
                // When the enrolled fingerprints have changed, fingerprint login is reset to 0 for
                // every saved user before the switch is read. The switch therefore shows off.
                if(FingerprintUtil.fingerprintChange(mAct)){
                    JumpActivityPrepareUtil.getInstance().updateFingerprints((BaseActivity) mAct);
                    // Enrolled fingerprints changed: turn fingerprint login off for all saved users
                    app.lastLoginUser.setIsFingerprintLogin(0);
                    // Removing and then inserting at index 0 moves the last user to the front of
                    // the history. remove matches by equals, and if no entry matches, the user is
                    // simply added at the front.
                    app.historyLoginUsers.remove(app.lastLoginUser);
                    app.historyLoginUsers.add(0,app.lastLoginUser);
                    for (UserInfo user:app.historyLoginUsers){
                        user.setIsFingerprintLogin(0);
                    }
                    // Both the last user and the whole history list are stored, so the reset
                    // outlasts a restart.
                    Hawk.put("lastLoginUser", app.lastLoginUser);
                    Hawk.put("historyLoginUsers", app.historyLoginUsers);
                }
            }
            // Only a stored value that converts to 1 shows the switch as on. Any other value, such
            // as 0 or an unparsable one, shows off.
            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
            // When turning on, the device must support fingerprints, have enrolled prints and hold
            // USE_FINGERPRINT before login validation starts. When turning off, gesture login must
            // still be enabled.
            sb_finger.setOnChangeListener(new SwitchButton.OnChangeListener() {
                @Override
                public void onChange(SwitchButton sb, boolean state) {
                    if (state) {
                        if (mFingerprintCore.isSupport()) {
                            if (!mFingerprintCore.isHasEnrolledFingerprints()) {
                                // With no enrolled prints, the dialog offers to open the system
                                // fingerprint settings. The line after it puts the switch straight
                                // back to the stored flag.
                                PopDialogUtil.getInstance()
                                        .initDialog(mAct)
                                        .setTitleText("温馨提示")
                                        .setContentText("请先设置本机指纹")
                                        .setCancelText("取消")
                                        .setConfirmText("去设置")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                                FingerprintUtil.openFingerPrintSettingPage(mAct);
                                            }
                                        })
                                        .showDialog();
                                sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
                            } else {
                                // The validation popup opens only when USE_FINGERPRINT is already
                                // granted. This path does not request the permission.
                                if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.USE_FINGERPRINT)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    PopValidateUtil.getInstance().showPopWinByValidateLogin(mAct, new PopValidateUtil.OnValidateLoginByMineListener() {
                                        @Override
                                        public void onFinish() {
                                            // The static login type is set to VALIDATE before
                                            // FingerprintLoginActivity starts, so that screen is
                                            // opened in validation mode.
                                            FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.VALIDATE;
                                            jump2Activity(FingerprintLoginActivity.class);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling validation restores the switch from the
                                            // unchanged stored flag, which undoes the user's
                                            // toggle.
                                            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
                                        }
                                    });
                                }
                            }
                        } else {
                            // On unsupported hardware, a warning is shown and the switch snaps
                            // back to the stored value.
                            toastWarning("此设备不支持指纹解锁");
                            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
                        }
                    } else {
                        // Turning fingerprint off while gesture login is 0 would leave no unlock
                        // method, so the switch is restored and a warning is shown instead.
                        if (StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 0) { // 不能手势登录 手动切换会出现这种情况
                            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
                            toastWarning("为保障您的个人隐私及信息安全，请至少开启一种解锁方式。！");
                        } else {
                            PopDialogUtil.getInstance()
                                    .initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("确定关闭指纹登录吗？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 1);
                                        }
                                    })
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // Only lastLoginUser's flag is set to 0 here, and that
                                            // user is moved to the front of the history. Other
                                            // history entries keep their own flags, unlike the
                                            // fingerprint-change reset in initSb.
                                            app.lastLoginUser.setIsFingerprintLogin(0);
                                            app.historyLoginUsers.remove(app.lastLoginUser);
                                            app.historyLoginUsers.add(0, app.lastLoginUser);
                                            Hawk.put("lastLoginUser", app.lastLoginUser);
                                            Hawk.put("historyLoginUsers", app.historyLoginUsers);
                                            toastSuccess("指纹登录关闭成功！");
                                        }
                                    })
                                    .showDialog();
                        }
                    }
                }
            });

            // The gesture-change row is visible only while canGestureLogin converts to 1. It is
            // recomputed after every gesture switch outcome.
            ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1
                    ? View.VISIBLE : View.GONE);
            sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1);
            // Turning gesture on requires login validation and then SetGestureActivity. Turning it
            // off requires fingerprint login to be on, a confirmation and a server call.
            sb_gesture.setOnChangeListener(new SwitchButton.OnChangeListener() {
                @Override
                public void onChange(SwitchButton sb, boolean state) {
                    if (state) {
                        // onFinish only opens SetGestureActivity and changes no flag here.
                        // onCancel restores both the switch and the row from canGestureLogin.
                        PopValidateUtil.getInstance().showPopWinByValidateLogin(mAct, new PopValidateUtil.OnValidateLoginByMineListener() {
                            @Override
                            public void onFinish() {
                                jump2Activity(SetGestureActivity.class);
                            }

                            @Override
                            public void onCancel() {
                                sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1);
                                ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1
                                        ? View.VISIBLE : View.GONE);
                            }
                        });
                    } else {
                        // If fingerprint login is 0, turning gesture off would leave no unlock
                        // method, so the switch is restored with a warning.
                        if (StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) == 0) { // 不能指纹登录 手动切换会出现这种情况
                            sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1);
                            toastWarning("为保障您的个人隐私及信息安全，请至少开启一种解锁方式。！");
                        } else {
                            PopDialogUtil.getInstance()
                                    .initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("确定关闭手势登录吗？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1);
                                            ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1
                                                    ? View.VISIBLE : View.GONE);
                                        }
                                    })
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // The request sends SaveGesturePwd with the phone and
                                            // an empty gesturePwd and note. The local flags change
                                            // only if the server reports success.
                                            JsonRequest jsonRequest = new JsonRequest(mContext,
                                                    new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                                                        @Override
                                                        public void onSuccess(List<Map<String, Object>> obj) {
                                                            // The response must hold at least two maps. The "PV"
                                                            // of the first is parsed as the Boolean result and
                                                            // the "PV" of the second as a message. For example,
                                                            // a first PV of "true" clears canGestureLogin to 0
                                                            // and empties the gesture password, while "false"
                                                            // shows the second PV as an error toast.
                                                            boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                                                            });
                                                            String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                                                            });
                                                            if (state) {
                                                                toastSuccess("手势登录关闭成功！");
                                                                userInfoSave.user.setCanGestureLogin(0);
                                                                userInfoSave.user.setGesturesPwd("");
                                                            } else {
                                                                toastError(note);
                                                            }
                                                            // Once canGestureLogin is 0, the row hides, so its
                                                            // visibility matches the server-confirmed state.
                                                            ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 1
                                                                    ? View.VISIBLE : View.GONE);
                                                        }

                                                        @Override
                                                        public void onTimeout() {
                                                        }
                                                    });
                                            jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.SaveGesturePwd", "phone", userInfoSave.user.getPhone(), "gesturePwd", "", "note", "");
                                        }
                                    })
                                    .showDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * The helper reports authentication outcomes here. Each callback only shows a toast, and
     * onStartAuthenticateResult ignores its value.
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener
            = new FingerprintCore2.IFingerprintResultListener() {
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
     * Deletion needs a second popup through PopValidateUtil. Only its onFinish shows success and
     * then reuses doLogout to clear local state. Cancelling changes nothing.
     */
    private void doDeleteAccount() {
        PopValidateUtil.getInstance().showPopWinByDeleteAccount(mAct, new PopValidateUtil.OnDeleteAccountListener() {
            @Override
            public void onFinish() {
                toastSuccess("注销成功");
                doLogout();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * This clears only the in-memory session: the user becomes a new empty UserInfo and isLogin
     * becomes false. The order matters. The static tabId is set to 3 before MainTabActivity is
     * launched, then killBefore is called and this fragment's activity is finished last.
     */
    private void doLogout() {
        userInfoSave.user = new UserInfo();
        userInfoSave.isLogin = false;
        MainTabActivity.tabId = 3;
        jump2Activity(MainTabActivity.class);
        WhawkApplication.application.killBefore();
        mAct.finish();
    }

    /**
     * This sends an image from either source into the crop step and handles the crop result. Every
     * path except a successful crop whose compressed file is missing still reaches
     * super.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imgPath = null;
        switch (requestCode) {
            // A camera result leaves imgPath null, so the crop step below uses the default temp
            // file made from SDCARD_IMG_PATH and PhotoUtil.mTempName.
            case RequestCode.RESULT_CAMERA:
                break;
            // For request code 256 with RESULT_OK, the first entry of "ResultPickImage" gives the
            // path. An empty list leaves imgPath null, so the crop falls back to the temp file.
            // Any other result code skips cropping.
            case 256:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ImageFile> list = data.getParcelableArrayListExtra("ResultPickImage");
                    if (list.size() > 0) {
                        imgPath = list.get(0).getPath();
                    }
                    break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case RequestCode.RESULT_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop screen returns the path it saved to. That file is compressed into a
                    // new file named with a millisecond timestamp and a .jpg extension, and only
                    // that compressed file is uploaded.
                    imgPath = data.getStringExtra("saveImagePath");
                    File file = new File(imgPath);
                    if (file.exists()) {
                        String tempResPic = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
                        PhotoUtil.ImageZipStr(imgPath, tempResPic);
                        // The photo dialog is hidden before the compressed file is checked, so it
                        // closes even when the upload is skipped.
                        PhotoUtil.hidePhotoDialog();
                        File tempFile = new File(tempResPic);
                        if (tempFile.exists()) {
                            uploadPic(tempResPic);
                            super.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                    }
                    // If the cropped file or its compressed copy is missing, this returns without
                    // calling super.onActivityResult.
                    return;
                }
                if (resultCode == RequestCode.RESULT_CROP_ERROR) {
                    // The crop error code carries a Throwable in the "error" extra, and its
                    // message is shown as a toast.
                    toast(((Throwable) data.getSerializableExtra("error")).getMessage());
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // A picked or captured image goes on to cropping
        if (resultCode == Activity.RESULT_OK) {
            // An empty path means no picked file was found, so the camera's temp file is used as
            // the crop source.
            if (StringUtil.isEmpty(imgPath)) {
                imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
            }
            // Every crop run writes to a new timestamped file, so results from earlier crops are
            // not overwritten.
            String tempImg = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(mContext, CropImageActivity.class);
            // The crop screen is asked to save a rectangular image, and its result comes back to
            // the RESULT_CROP case above.
            intent.putExtra("isSaveRectangle", true);
            intent.putExtra("sourceImagePath", imgPath);
            intent.putExtra("saveImagePath", tempImg);
            startActivityForResult(intent, RequestCode.RESULT_CROP);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadPic(String picPath) {
    }

}
