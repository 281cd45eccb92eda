/*
 * Picks which login screen to open for a remembered or chosen account, using the server's login
 * config and the device's fingerprint state. Each jump method that has an account asks
 * GetAPPLoginConfig by phone number, parses the first row's "PV" into a UserInfo and places it in
 * WhawkApplication.userInfoSave.userTemp before launching a screen. If the server returns no user,
 * local Hawk storage is wiped and reloaded, keeping only the last company info. If fingerprints
 * are unsupported or have changed, fingerprint login is switched off for the last login user and
 * all history users and saved, and updateFingerprints refreshes the stored fingerprint list. A
 * timeout falls back to the password LoginActivity.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.GestureLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginedActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.finger.CipherHelper;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;

import java.util.List;
import java.util.Map;

public class JumpActivityPrepareUtil {
    /**
     * Shared instance, created lazily by getInstance on the first call with no locking; being
     * public, it can also be replaced from outside.
     */
    public static JumpActivityPrepareUtil util;

    public static JumpActivityPrepareUtil getInstance() {
        if (util == null) {
            util = new JumpActivityPrepareUtil();
        }
        return util;
    }

    /**
     * 跳转登录页面选择指定登陆页面准备（例如跳转至指纹登录页面和手势登录页面时需要检查指纹是否有效和获取登录PV等）
     */
    public void jumpLogin(final BaseActivity baseActivity) {
        // An empty user ID means no account is remembered, so no request is sent and the password
        // login opens with a fresh, empty userTemp.
        if (StringUtil.isEmpty(WhawkApplication.application.lastLoginUser.getUserID())) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            baseActivity.jump2Activity(LoginActivity.class);
        } else {
            final JsonRequest jsonRequest = new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                        // Only the "PV" value of the first returned row is parsed; a null result
                        // is treated as "account does not exist".
                        UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>() {});

                        if (userInfo == null) {//账号不存在
                            // The company info is copied before Hawk.clear so that it can be put
                            // back after the store is cleared and the application reloads its data
                            // from it.
                            CompanyInfo lastCompanyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                            Hawk.clear();
                            WhawkApplication.application.initHawk();
                            WhawkApplication.application.loadLocalData();
                            // The saved company is restored only when it has a non-empty company
                            // ID; otherwise the reset leaves whatever loadLocalData produced.
                            if (StringUtil.isNotEmpty(lastCompanyInfo.getCompanyID())) {
                                Hawk.put("lastCompanyInfo", lastCompanyInfo);
                                WhawkApplication.application.lastCompanyInfo = lastCompanyInfo;
                            }
                            Toasty.error("该账号不存在！");
                            WhawkApplication.userInfoSave.userTemp = new UserInfo();
                            baseActivity.jump2Activity(LoginActivity.class);
                        } else {
                            // userTemp takes the server's profile, but its login ID, fingerprint
                            // flag and login device are copied from the locally saved
                            // lastLoginUser.
                            WhawkApplication.userInfoSave.userTemp = userInfo;
                            WhawkApplication.userInfoSave.userTemp.setLoginId(WhawkApplication.application.lastLoginUser.getLoginId());
                            WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
                            WhawkApplication.userInfoSave.userTemp.setLoginDevice(WhawkApplication.application.lastLoginUser.getLoginDevice());

                            //检测指纹是否更改
                            FingerprintCore2 mFingerprintCore = new FingerprintCore2(baseActivity, false, null);
                            // Fingerprint login is disabled in two cases: the device has no
                            // fingerprint support, or the enrolled fingerprints differ from the
                            // saved ones. The stored list is refreshed only in the second case,
                            // since updateFingerprints needs support to read them.
                            if (!mFingerprintCore.isSupport() || FingerprintUtil.fingerprintChange(baseActivity)) {
                                if (mFingerprintCore.isSupport()) {
                                    updateFingerprints(baseActivity);
                                }
                                WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                                WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);

                                //关闭指纹登录，并重新保存lastLoginUser和历史登录用户
                                WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                                // Together with the remove above, this moves lastLoginUser to
                                // index 0 of historyLoginUsers; the remove matches by equals, and
                                // if no entry matches, the add simply inserts it at the front.
                                WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);

                                // Every history entry is reset, not only the current one, because
                                // a fingerprint change on the device affects all accounts stored
                                // on it.
                                for (UserInfo userInfoTemp : WhawkApplication.application.historyLoginUsers) {
                                    userInfoTemp.setIsFingerprintLogin(0);
                                }

                                // Both values are written back so a later load from Hawk sees
                                // fingerprint login turned off.
                                Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                                Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                            }

                            // Precedence is fingerprint, then gesture, then plain logged-in
                            // screen. The fingerprint test reads lastLoginUser, which the block
                            // above has already reset to 0 when fingerprints changed. A gesture
                            // flag that converts to neither 0 nor 1 opens no screen.
                            if (StringUtil.toInt(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin()) == 1) {
                                FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                                baseActivity.jump2Activity(FingerprintLoginActivity.class);
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                                baseActivity.jump2Activity(GestureLoginActivity.class);
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                                baseActivity.jump2Activity(LoginedActivity.class);
                            }
                        }
                }

                @Override
                public void onTimeout() {
                    // On timeout the password login opens with userTemp set to a clone of
                    // lastLoginUser, so the user can still sign in without the server config.
                    WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                    baseActivity.jump2Activity(LoginActivity.class);
                }
            });
            // Looks up the login config by the remembered user's phone with an empty note; the
            // callbacks above run when the response or timeout arrives.
            jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig", "phone", WhawkApplication.application.lastLoginUser.getPhone(), "note", "");
        }

    }

    /**
     * 跳转登录页面选择指定登陆页面准备（例如跳转至指纹登录页面和手势登录页面时需要检查指纹是否有效和获取登录PV等）
     * 保存历史登录用户数据
     */
    public void jumpLoginFromAccountChange(final BaseActivity baseActivity, final UserInfo lastUserInfo) {
        // Same flow as jumpLogin, but for an account picked from the account list: the phone,
        // login ID, fingerprint flag and device come from lastUserInfo rather than lastLoginUser.
        // Unlike jumpLogin, the request is always sent, with no empty-ID shortcut.
        final JsonRequest jsonRequest = new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                    // As in jumpLogin, only the first row's "PV" is read, and null means the
                    // account is unknown.
                    UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>() {});

                    if (userInfo == null) {//账号不存在
                        CompanyInfo lastCompanyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                        Hawk.clear();
                        WhawkApplication.application.initHawk();
                        WhawkApplication.application.loadLocalData();
                        if (StringUtil.isNotEmpty(lastCompanyInfo.getCompanyID())) {
                            Hawk.put("lastCompanyInfo", lastCompanyInfo);
                        WhawkApplication.application.lastCompanyInfo = lastCompanyInfo;
                        }
                        Toasty.error("该账号不存在！");
                        WhawkApplication.userInfoSave.userTemp = new UserInfo();
                        baseActivity.jump2Activity(LoginActivity.class);
                    } else {
                        WhawkApplication.userInfoSave.userTemp = userInfo;
                        // The chosen account's login ID is passed through StringUtil.toString
                        // before it is copied into userTemp.
                        WhawkApplication.userInfoSave.userTemp.setLoginId(StringUtil.toString(lastUserInfo.getLoginId()));
                        WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(lastUserInfo.getIsFingerprintLogin());
                        WhawkApplication.userInfoSave.userTemp.setLoginDevice(lastUserInfo.getLoginDevice());


                        //检测指纹是否更改
                        FingerprintCore2 mFingerprintCore = new FingerprintCore2(baseActivity, false, null);
                        if (!mFingerprintCore.isSupport() || FingerprintUtil.fingerprintChange(baseActivity)) {
                            if(mFingerprintCore.isSupport()) {
                                updateFingerprints(baseActivity);
                            }
                            WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                            // The reset here still targets the application's lastLoginUser and
                            // history list, not lastUserInfo, so the chosen account's own object
                            // is left unchanged.
                            WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);

                        //关闭指纹登录，并重新保存lastLoginUser和历史登录用户
                            WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                            WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);

                            for (UserInfo userInfoTemp : WhawkApplication.application.historyLoginUsers) {
                                userInfoTemp.setIsFingerprintLogin(0);
                            }

                            Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                            Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                        }

                            // This tests the chosen account's flag as copied to userTemp, which
                            // the block above resets, so a changed fingerprint falls through.
                            if (StringUtil.toInt(WhawkApplication.userInfoSave.userTemp.getIsFingerprintLogin()) == 1) {
                                FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                                baseActivity.jump2Activity(FingerprintLoginActivity.class);
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                                baseActivity.jump2Activity(GestureLoginActivity.class);
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                                baseActivity.jump2Activity(LoginedActivity.class);
                            }

                            // The account-change flag is set after a screen has been chosen, and
                            // also on timeout, but not on the "account does not exist" path, which
                            // returns before reaching it.
                            WhawkApplication.userInfoSave.isAccountChangePrepare = true;

                    }
            }

            @Override
            public void onTimeout() {
                WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                baseActivity.jump2Activity(LoginActivity.class);
                WhawkApplication.userInfoSave.isAccountChangePrepare = true;
        }
    });
        // The phone sent is the chosen account's, converted with StringUtil.toString, with an
        // empty note.
        jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig",

        "phone",StringUtil.toString(lastUserInfo.getPhone()),

        "note","");

}


    /**
     * 跳转登录页面选择指定登陆页面准备（例如跳转至指纹登录页面和手势登录页面时需要检查指纹是否有效和获取登录PV等）
     * 以startActivityForResult方式跳转
     */
    public void jumpLoginForResult(final BaseActivity baseActivity, Fragment fragment) {
        // When the activity's saved "isGranted" flag is false, no server request is made and the
        // password login opens directly for a result with an empty userTemp.
        if (! baseActivity.userInfoSave.getBoolean("isGranted")) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            // A fragment that is not added cannot start activities, so in that case nothing is
            // launched; with no fragment the activity starts it. All launches use request code
            // RequestCode.LOGIN (1000) for the caller's result handling.
            if(fragment != null) {
                if(fragment.isAdded()) {
                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                }
            }else{
                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
            }
        } else if (StringUtil.isEmpty(WhawkApplication.application.lastLoginUser.getUserID())) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            if(fragment != null) {
                if(fragment.isAdded()) {
                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                }
            }else{
                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
            }
        } else {
            // Same decision logic as jumpLogin, but every screen is started for a result, so the
            // caller receives the outcome in its activity or fragment result handler.
            final JsonRequest jsonRequest = new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                        // First-row "PV" parsing again; null leads to the storage reset and the
                        // password login below.
                        UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>() {});
                        if (userInfo == null) {//账号不存在
                            CompanyInfo lastCompanyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                            Hawk.clear();
                            WhawkApplication.application.initHawk();
                            WhawkApplication.application.loadLocalData();
                            if (StringUtil.isNotEmpty(lastCompanyInfo.getCompanyID())) {
                                Hawk.put("lastCompanyInfo", lastCompanyInfo);
                                WhawkApplication.application.lastCompanyInfo = lastCompanyInfo;
                            }
                            Toasty.error("该账号不存在！");
                            WhawkApplication.userInfoSave.userTemp = new UserInfo();
                            if(fragment != null) {
                                if(fragment.isAdded()) {
                                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                                }
                            }else{
                                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                            }
                        } else {
                            // The server profile is merged with the login ID, fingerprint flag and
                            // device of the locally saved lastLoginUser.
                            WhawkApplication.userInfoSave.userTemp = userInfo;
                            WhawkApplication.userInfoSave.userTemp.setLoginId(WhawkApplication.application.lastLoginUser.getLoginId());
                            WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
                            WhawkApplication.userInfoSave.userTemp.setLoginDevice(WhawkApplication.application.lastLoginUser.getLoginDevice());

                            //检测指纹是否更改
                            FingerprintCore2 mFingerprintCore = new FingerprintCore2(baseActivity, false, null);
                            // Same fingerprint check as jumpLogin: no support, or a changed
                            // enrollment, turns fingerprint login off for all saved users.
                            if (!mFingerprintCore.isSupport() || FingerprintUtil.fingerprintChange(baseActivity)) {
                                if(mFingerprintCore.isSupport()) {
                                    updateFingerprints(baseActivity);
                                }

                                WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                                WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);

                                //关闭指纹登录，并重新保存lastLoginUser和历史登录用户
                                WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                                WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);

                                for (UserInfo userInfoTemp : WhawkApplication.application.historyLoginUsers) {
                                    userInfoTemp.setIsFingerprintLogin(0);
                                }

                                Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                                Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                            }

                            // The chosen screen opens only if the fragment, when one is given, is
                            // still added when the response arrives; a detached fragment means no
                            // screen opens at all.
                            if (StringUtil.toInt(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin()) == 1) {
                                FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                                if(fragment != null) {
                                    if(fragment.isAdded()) {
                                        fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), FingerprintLoginActivity.class), RequestCode.LOGIN);
                                    }
                                }else{
                                    baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), FingerprintLoginActivity.class), RequestCode.LOGIN);
                                }
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                                if(fragment != null) {
                                    if(fragment.isAdded()) {
                                        fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), GestureLoginActivity.class), RequestCode.LOGIN);
                                    }
                                }else{
                                    baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), GestureLoginActivity.class), RequestCode.LOGIN);
                                }
                            } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                                if(fragment != null) {
                                    if(fragment.isAdded()) {
                                        fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginedActivity.class), RequestCode.LOGIN);
                                    }
                                }else{
                                    baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginedActivity.class), RequestCode.LOGIN);
                                }
                            }
                        }
                }

                @Override
                public void onTimeout() {
                    // The timeout path opens the password login for a result, prefilled from a
                    // clone of lastLoginUser.
                    WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                    if(fragment != null) {
                        if(fragment.isAdded()) {
                            fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                        }
                    }else{
                        baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class), RequestCode.LOGIN);
                    }
                }
            });
            jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig", "phone", WhawkApplication.application.lastLoginUser.getPhone(), "note", "");
        }
    }

    /**
     * 更新并保存当前设备已录入的指纹信息
     */
    public void updateFingerprints(BaseActivity baseActivity) {
        // The block below runs when the device either supports fingerprints or reports enrolled
        // ones.
        FingerprintCore2 mFingerprintCore = new FingerprintCore2(baseActivity, false, null);
        if (mFingerprintCore.isSupport() || mFingerprintCore.isHasEnrolledFingerprints()) {
            // API 23 is the first Android level with the platform fingerprint API, so the key
            // check is skipped on older devices.
            if (Build.VERSION.SDK_INT >= 23) {
                //读取不到已录入指纹时，重新创建加密类的密钥
                if (mFingerprintCore.printEnrolledFingerprints() == null) {
                    CipherHelper.getInstance().createKey(baseActivity, true);
                }
            }
        }
        // The enrolled list is read even when the block above was skipped.
        List<Map<String, Object>> fingerprints =
                FingerprintUtil.getAllEnrolledFingerprints(baseActivity);
        // A null result leaves the stored fingerprints untouched. Otherwise, the old list object
        // is emptied, replaced by the new list and persisted under "fingerprints", so later change
        // checks compare against this set.
        if (fingerprints != null) {
            WhawkApplication.application.fingerprints.clear();
            WhawkApplication.application.fingerprints = fingerprints;
            Hawk.put("fingerprints", WhawkApplication.application.fingerprints);
        }
    }

}
