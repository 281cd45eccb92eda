/*
 * Shows the installed app version, checks two sources for a newer release, and shows the update
 * entry only when a newer version is found. It also routes taps to the function introduction
 * screen, the update check and two agreement web pages. init() must fill packageInfo before
 * loadData(), because both version callbacks compare against packageInfo.versionName. The update
 * path is gated by a persisted "isGranted" flag. If the flag is not set, EasyPermissions asks for
 * the permissions first. After a full grant, either here or from the system settings screen, the
 * same init-and-update sequence runs.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.UpdateUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Desc: 关于我们
 */
@Inject(value = R.layout.a_about_us, back = true)
public class AboutUsActivity extends ClickActivity implements UpdateUtil.UpdateListener, EasyPermissions.PermissionCallbacks {

    private final static String TAG = AboutUsActivity.class.getSimpleName();

    /**
     * Set in init() from the package manager and read by both callbacks in loadData(); it stays
     * null if the package lookup throws.
     */
    private PackageInfo packageInfo = null;
    /**
     * The listener is set to this activity just before each update(false) call, in all three
     * places that start an update.
     */
    private UpdateUtil util = new UpdateUtil(this);
    /**
     * The permissions needed before an update. onPermissionsGranted compares the number granted
     * with this array's length, so adding an entry here raises the count needed.
     */
    private String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    @Inject(R.id.currentVersion)
    private TextView tv_currentVersion;
    @Inject(R.id.targetVersion)
    private TextView tv_targetVersion;

    @Inject(value = R.id.go_functionIntroduction, click = true)
    private LinearLayout ll_go_functionIntroduction; // 功能介绍 跳转图标
    /**
     * Hidden or shown by the loadData() callbacks depending on whether a newer version was found.
     */
    @Inject(value = R.id.go_update, click = true)
    private LinearLayout ll_go_update;
    // 账户管理协议
    @Inject(value = R.id.accountAgreement, click = true)
    private LinearLayout ll_accountAgreement;
    // 隐私保护协议
    @Inject(value = R.id.secretAgreement, click = true)
    private LinearLayout ll_secretAgreement;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        // 将状态栏改为白底黑字
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.go_functionIntroduction: // 功能介绍
                jump2Activity(FunctionIntroductionActivity.class);
                break;
            case R.id.go_update:
                // The flag is only set to true by the two grant paths below, so the first tap on
                // an installation always goes through the permission request.
                if (userInfoSave.getBoolean("isGranted")) {
                    // Hawk is initialised and local data loaded before the update check. This
                    // order is repeated in onActivityResult and onPermissionsGranted, so keep all
                    // three in step.
                    app.initHawk();
                    app.loadLocalData();

                    util.setUpdateListener(this);
                    util.update(false);
                } else {
                    // The outcome comes back through onRequestPermissionsResult, which hands it to
                    // EasyPermissions; EasyPermissions then calls onPermissionsGranted or
                    // onPermissionsDenied.
                    EasyPermissions.requestPermissions(this,
                            getString(R.string.app_name) + "需要您的授权才能正常使用，是否继续？",
                            R.string.permissions_ok, R.string.permissions_cancel, RequestCode.PERMISSIONS, permissions);
                }
                break;
            case R.id.accountAgreement: // 账户管理协议
                // WebActivity.url is static and must be assigned before the activity starts so
                // that WebActivity reads this page; sc carries the current site code.
                WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103121";
                Intent accountIntent = new Intent(mContext, WebActivity.class);
                // Passed so that WebActivity uses its local title instead of one from the page;
                // the same extra is used for the privacy page below.
                accountIntent.putExtra("isLocalTitle",true);
                startActivity(accountIntent);
                break;
            case R.id.secretAgreement: // 隐私保护协议
                WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103120";
                Intent secretIntent = new Intent(mContext, WebActivity.class);
                secretIntent.putExtra("isLocalTitle",true);
                startActivity(secretIntent);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The label reads "当前版本V" plus versionName; for versionName "2.1.0" it shows
            // 当前版本V2.1.0.
            tv_currentVersion.setText("当前版本V" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after packageInfo is set so that the version comparison in the callbacks has the
        // installed version.
        loadData();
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

    private void loadData() {
        // Both this request and the config load below write the same two views, so the callback
        // that finishes last decides whether the update entry is visible.
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                // Element 0's "PV" value is parsed as a VersionInfo; element 1's "PV" value is
                // parsed as a string.
                VersionInfo info = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<VersionInfo>() {
                });
                String json = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });

                // The entry is shown only for a non-null info with a non-empty version that is
                // strictly newer, e.g. installed "1.2" and target "1.3"; an equal version hides
                // it.
                if (null != info && StringUtil.isNotEmpty(info.getVersion()) && isUpdateVersion(packageInfo.versionName, info.getVersion())) {
                    tv_targetVersion.setText("可更新至V" + StringUtil.toString(info.getVersion()));
                    ll_go_update.setVisibility(View.VISIBLE);
                } else {
                    ll_go_update.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTimeout() {

            }
        });

        // 根据配置中的版本信息决定是否显示更新入口
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish(VersionInfo info) {
                // Same test as the first callback, applied to the version from the loaded config.
                if (StringUtil.isNotEmpty(info.getVersion()) && isUpdateVersion(packageInfo.versionName, info.getVersion())) {
                    tv_targetVersion.setText("可更新至V" + StringUtil.toString(info.getVersion()));
                    ll_go_update.setVisibility(View.VISIBLE);
                } else {
                    ll_go_update.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a return from the app settings screen opened by EasyPermissions'
        // AppSettingsDialog. It only acts if every permission in the array is held now.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && EasyPermissions.hasPermissions(this, permissions)) {
            userInfoSave.putBoolean("isGranted", true);

            app.initHawk();
            app.loadLocalData();

            util.setUpdateListener(this);
            util.update(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only a full grant continues: if 2 of the 3 permissions are granted, the sizes differ and
        // no flag is stored and no update runs.
        if (permissions.length == perms.size()) {
            userInfoSave.putBoolean("isGranted", true);

            app.initHawk();
            app.loadLocalData();

            util.setUpdateListener(this);
            util.update(false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial is only logged, so the update entry just asks again on the next tap.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 比较版本
     *
     * @param version1 当前版本
     * @param version2 目标版本
     * @return 目标版本高于当前版本时返回true
     */
    private boolean isUpdateVersion(String version1, String version2) {
        // Marks that a lower target segment ended the loop, which stops the length rule below from
        // reporting an update.
        boolean isTargetOlder = false; //目标版本低于当前版本时置为true
        boolean isUpdate = false;
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        // Only the segments both versions have are compared pairwise.
        int size = versionArr1.length;
        if (size > versionArr2.length) {
            size = versionArr2.length;
        }

        for (int i = 0; i < size; i++) {
            // The first segment that differs decides the result; e.g. current "1.2.3" and target
            // "1.3": at i=1, 3 > 2 gives true.
            if (StringUtil.toInt(versionArr2[i]) > StringUtil.toInt(versionArr1[i])) {
                isUpdate = true;
                break;
            } else if (StringUtil.toInt(versionArr2[i]) < StringUtil.toInt(versionArr1[i])) {
                isTargetOlder = true;
                isUpdate = false;
                break;
            }
        }
        // When all shared segments are equal, the longer target wins: current "1.2" and target
        // "1.2.1" gives true, while "1.2.1" against "1.2" gives false.
        if (!isTargetOlder && !isUpdate && versionArr2.length > versionArr1.length) {
            isUpdate = true;
        }
        return isUpdate;
    }
}
