/*
 * Bridges JavaScript in a WebView page to native features of its host BaseActivity and optional
 * BaseFragment: user data, liveness detection, QR scanning, photos, videos, downloads, sharing and
 * navigation. Methods that take a CompletionHandler answer the page either right away or by
 * handing the handler to a static field (GDApplication.handler or
 * FaceLivenessDetectImplActivity.handler), where another screen can pick it up. Bridge calls
 * arrive on a WebView background thread, so several methods post their UI work to the main looper.
 * When permissions are missing, a method records its request kind in
 * userInfoSave.h5PermissionsType (1 scan, 2 photo, 3 download, 4 third-party video). It then asks
 * for them through EasyPermissions with request code 123.
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FaceLivenessDetectImplActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecordVideoActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;

import java.io.File;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class JsApi {

    /**
     * Host screen, used as the context and launcher by nearly every call without a null check.
     */
    private BaseActivity activity;
    /**
     * May be null; getCertificationImage then launches from the activity instead.
     */
    private BaseFragment fragment;

    public JsApi(BaseActivity act, BaseFragment fragment) {
        this.activity = act;
        this.fragment = fragment;
    }

    /**
     * 退出页面
     */
    @JavascriptInterface
    public void dismissWebView(final Object object) {
        // Closes the host activity, and with it the page; the argument is ignored.
        activity.finish();
    }

    /**
     * H5请求原生获取用户信息
     */
    @JavascriptInterface
    public void getUserInfo(final Object object, final CompletionHandler<String> handler) {
        // The login check and any screen launch run on the main looper because bridge calls arrive
        // off the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stored before the branch, so the handler stays in the shared static in both
                // cases, including when the login screen opens.
                GDApplication.handler = handler;
                // A non-empty user ID counts as logged in, and the page gets the user serialized
                // as JSON. Otherwise the login screen opens and the handler is not completed here.
                if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.user.getUserID())) {
                    handler.complete(GsonUtil.objectToJson(WhawkApplication.userInfoSave.user));
                } else {
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult(activity, fragment);
                }
            }
        });
    }

    @JavascriptInterface
    public void getDate(final Object object, final CompletionHandler<String> handler) {
        // Answers synchronously by appending a fixed month-day suffix to the argument's string
        // form. No thread hop is needed because nothing touches the UI.
        handler.complete(object + "-09-26");
    }

    /**
     * H5请求原生进行人脸活体检测
     */
    @JavascriptInterface
    public void getCertificationImage(final Object object, final CompletionHandler<String> handler) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Liveness randomness is re-initialised for each detection. The handler is placed
                // in the detection screen's static field before launch, so it is in place when
                // that screen starts.
                GDApplication.initLivenessRandom();
                FaceLivenessDetectImplActivity.handler = handler;
                // Starts through the fragment when one is present; the activity is the intent
                // context either way.
                if (fragment != null) {
                    fragment.startActivity(new Intent(activity, FaceLivenessDetectImplActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, FaceLivenessDetectImplActivity.class));
                }
            }
        });
    }

    /**
     * 改变企业信息，h5返回给app
     */
    @JavascriptInterface
    public void changeCompanyInfo(Object object) {
        // Parses the page's JSON into a CompanyInfo and rebroadcasts it locally to the home tab
        // that matches the current layout.
        CompanyInfo companyInfo = GsonUtil.jsonToObject(StringUtil.toString(object), new TypeToken<CompanyInfo>() {
        });
        // Any template code other than the old UI's selects the Tab11 action; only the old UI code
        // selects Tab1.
        String action = !TypeContainer.LayoutUI.OldUI.getCode().equals(activity.userInfoSave.loutTemplateCode) ? GDApplication.LocalBroadcastActionTab11CompanyInfo : GDApplication.LocalBroadcastActionTab1CompanyInfo;
        Intent intent = new Intent(action);
        intent.putExtra("companyInfo", companyInfo);
        // If the local broadcast manager has not been set, the update is dropped without error.
        if (GDApplication.localBroadcastManager != null) {
            GDApplication.localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * 更新用户信息
     */
    @JavascriptInterface
    public void completUserInfo(Object object) {
        UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(object), new TypeToken<UserInfo>() {
        });
        // A parsed user replaces the stored one only if it has both an ID and a real name; null or
        // partial data is silently ignored.
        if (userInfo != null && StringUtil.isNotEmpty(userInfo.getUserID()) && StringUtil.isNotEmpty(userInfo.getRealName())) {
            this.activity.userInfoSave.user = userInfo;
        }
    }

    /**
     * 返回首页
     */
    @JavascriptInterface
    public void goHome(Object object) {
        // Selects the first tab before launching the main screen, then closes this page.
        MainTabActivity.tabId = 0;
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        activity.finish();
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    public void downLoadFile(final Object obj) {
        // Logs the requested address; the permission check and dialog run on the main looper
        // below.
        System.out.println("将要下载的文件地址为：" + StringUtil.toString(obj));
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both storage permissions must be held before the user is asked to confirm the
                // save.
                boolean isGranted = EasyPermissions.hasPermissions(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isGranted) {
                    PopDownloadDialogUtil.getInstance().initDialog(activity).setTitleText("温馨提示")
                            .setContentText("是否将该文件保存到本地？")
                            .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    // The dialog is dismissed first, then the same address string
                                    // starts the download.
                                    dialog.dismiss();
                                    DownloadSaveFileUtil.getInstance().downloadFile(activity, StringUtil.toString(obj));
                                }
                            }).showDialog();
                } else {
                    // Without permission, the pending address and request kind 3 are kept in
                    // shared state while the permission prompt runs.
                    activity.userInfoSave.h5PermissionsType = 3;
                    GDApplication.obj = obj;
                    EasyPermissions.requestPermissions(activity,
                            activity.getString(R.string.app_name) + "需要您的授权才能正常使用扫码功能，是否继续？",
                            123,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void share(Object object) {
        // Only WebActivity and MainTabActivity hosts can share; any other host ignores the call.
        // The URL is stored on the host even when empty, but sharing starts only for a non-empty
        // one, reusing the host's title, content, picture and listener.
        if (activity instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) activity;
            webActivity.shareUrl = StringUtil.toString(object);
            if (StringUtil.isNotEmpty(webActivity.shareUrl)) {
                ShareUtil.share(true, false, activity, webActivity.qqShareListener, webActivity.shareUrl,
                        webActivity.shareTitle, webActivity.shareContent, webActivity.sharePicUrl);
            }
        } else if (activity instanceof MainTabActivity) {
            MainTabActivity mainTabActivity = (MainTabActivity) activity;
            mainTabActivity.shareUrl = StringUtil.toString(object);
            if (StringUtil.isNotEmpty(mainTabActivity.shareUrl)) {
                ShareUtil.share(true, false, activity, mainTabActivity.qqShareListener, mainTabActivity.shareUrl,
                        mainTabActivity.shareTitle, mainTabActivity.shareContent, mainTabActivity.sharePicUrl);
            }
        }
    }

    /**
     * 扫码功能
     */
    @JavascriptInterface
    public void scanQrCode(final Object object, final CompletionHandler<String> handler) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Scanning requires both storage permissions plus the camera permission.
                boolean isGranted = EasyPermissions.hasPermissions(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
                if (isGranted) {
                    // The listener is static on the scanner screen, so it is set before the jump.
                    // Success returns the decoded text; failure returns an empty string and shows
                    // the message.
                    ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                        @Override
                        public void onSuccess(String type, Result result) {
                            handler.complete(StringUtil.toString(result.getText()));
                        }

                        @Override
                        public void onFail(String type, String message) {
                            handler.complete("");
                            Toasty.error(message);
                        }
                    });
                    activity.jump2Activity(ScannerCodeActivity.class);
                } else {
                    // Missing permissions: records kind 1 and keeps the handler, so the page gets
                    // no answer from this call.
                    activity.userInfoSave.h5PermissionsType = 1;
                    GDApplication.handler = handler;
                    EasyPermissions.requestPermissions(activity,
                            activity.getString(R.string.app_name) + "需要您的授权才能正常使用扫码功能，是否继续？",
                            123,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA});
                }
            }
        });
    }

    /**
     * 拍摄视频
     */
    @JavascriptInterface
    public void takeVideo(final Object obj, final CompletionHandler<String> handler) {
        // The handler is stored before posting, and no permission check happens here; the recorder
        // screen is launched directly.
        GDApplication.handler = handler;
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Expects a JSON object of strings: minimum and maximum recording times as
                // numbers, a description and an order ID. Each is passed to the recorder as an
                // extra.
                Map<String, String> map = GsonUtil.jsonToObject(StringUtil.toString(obj), new TypeToken<Map<String, String>>() {
                });
                Intent intent = new Intent(activity, RecordVideoActivity.class);
                intent.putExtra("videoMinTime", StringUtil.toInt(map.get("videoMinTime")));
                intent.putExtra("videoTime", StringUtil.toInt(map.get("videoTime")));
                intent.putExtra("videoDes", StringUtil.toString(map.get("videoDes")));
                intent.putExtra("onlyOrderId", StringUtil.toString(map.get("onlyOrderId")));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 第三方录像前检查权限，已授权时返回"1"
     */
    @JavascriptInterface
    public void thirdTakeVideo(final Object obj, final CompletionHandler<String> handler) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isGranted = EasyPermissions.hasPermissions(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                // Replies "1" only when all four permissions, including audio, are held. Otherwise
                // kind 4 is recorded, the handler is kept and the prompt is shown, with no
                // immediate reply.
                if (!isGranted) {
                    activity.userInfoSave.h5PermissionsType = 4;
                    GDApplication.handler = handler;
                    EasyPermissions.requestPermissions(activity,
                            activity.getString(R.string.app_name) + "需要您的授权才能正常使用扫码功能，是否继续？",
                            123,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO});
                } else {
                    handler.complete("1");
                }
            }
        });
    }

    /**
     * 拍照
     */
    @JavascriptInterface
    public void takePhoto(final Object obj, final CompletionHandler<String> handler) {
        // Runs on the calling bridge thread without posting; the handler is kept in the shared
        // static whether or not permissions are held.
        GDApplication.handler = handler;
        boolean isGranted = EasyPermissions.hasPermissions(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        if (isGranted) {
            File file = new File(Constants.SDCARD_PATH);
            // A photo is taken only when a card is present and the base directory already exists;
            // the image subdirectory is created on demand.
            if (CommonUtil.hasSdcard() && file.exists()) {
                File path = new File(Constants.SDCARD_IMG_PATH);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The file name is the current time in milliseconds plus .jpg. It is kept in the
                // static PhotoUtil.mTempName and used to build the camera's output URI.
                PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                File mFileSdCard = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(activity, mFileSdCard, false));
                // The result comes back to the activity's onActivityResult under RESULT_CAMERA; no
                // reply is sent to the page here.
                activity.startActivityForResult(intent, RequestCode.RESULT_CAMERA);
            } else {
                Toasty.error("提示：手机存储卡存在异常，请检查。");
            }
        } else {
            // Kind 2 marks a pending photo request.
            activity.userInfoSave.h5PermissionsType = 2;
            GDApplication.handler = handler;
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.app_name) + "需要您的授权才能正常使用扫码功能，是否继续？",
                    123,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA});
        }
    }

    /**
     * 唤醒系统浏览器
     */
    @JavascriptInterface
    public void jump2Browser(Object obj) {
        // The flag is set before parsing, even when no URL follows.
        activity.userInfoSave.isJump2Browser = true;
        Map<String, String> map = GsonUtil.jsonToObject(StringUtil.toString(obj), new TypeToken<Map<String, String>>() {
        });
        String url = map.get("url");
        String msg = map.get("msg");
        // Opens the system browser only for a non-empty url, passing msg along.
        if (StringUtil.isNotEmpty(url)) {
            CommonUtil.openBrowser(activity, url, msg);
        }
    }
}
