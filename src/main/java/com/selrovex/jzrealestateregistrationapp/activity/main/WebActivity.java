/*
 * Hosts the app's H5 pages in a JavaScript-bridged DWebView and turns requests from those pages
 * into native actions. On the first pass, onResume sets up the title bar, the web and chrome
 * clients, the download and long-press handlers and the JS interfaces, then loadUrl opens the
 * start address with the company id and a timestamp appended. A deep link carrying orderId, or
 * with host "sesame", sets isOpenApp, so the next loadUrl opens a result page instead. A page's
 * file chooser opens picker activities under request codes 256, 512, 768 and 1024, and
 * onActivityResult hands the chosen files back through updateFile. Scan, camera, login and
 * permission results go back through GDApplication.handler, and userInfoSave.h5PermissionsType
 * picks which pending action to resume. A 500 ms timer polls the page HTML until it finds a
 * dsbridge.js reference, after which the back key asks the page first.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.milaria.encrypt.BASE64Encoder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.activity.AudioPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.VideoPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveImgUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.OnReturnValue;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.jzrealestateregistrationapp.utils.h5.MimeTypeUtils;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@Inject(R.layout.a_web)
public class WebActivity
        extends ClickActivity
        implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Static and mutable: it is the base address loadUrl starts from, and loadUrl overwrites it
     * with the result-page address after a deep link or an external app launch. Because the field
     * is static, that replacement lasts beyond this activity instance.
     */
    public static String url = "http://192.168.106.49/WeChat/Public/RealVeriftyText";
    @Inject(R.id.webView)
    private DWebView wv;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.pb)
    private ProgressBar pb;
    @Inject(value = R.id.reload, click = true)
    private Button btn_reload;
    @Inject(R.id.noData_container)
    private LinearLayout ll_noData_container;
    /**
     * Set by a main-frame load error or by an error-like page title. While it is true,
     * onPageFinished leaves the error container visible. The next ordinary title only clears the
     * flag and does not hide the container; a later title or page finish does that.
     */
    private boolean isError;
    private boolean isLocalTitle;
    /**
     * Guards the one-time setup in onResume. It is false only until the first resume runs.
     */
    private boolean isFirst;
    /**
     * Raised by a deep link in onResume or by openApp after it starts another app. loadUrl
     * consumes it, and on later resumes it is the only thing that triggers a reload.
     */
    private boolean isOpenApp;
    /**
     * Query parameter taken from a deep link. loadUrl puts it into the result-page address and
     * then resets it to "".
     */
    private String orderId;

    // 分享
    public APPShare appShare;
    public String shareUrl = "";
    /**
     * Default share title and text. loadData overwrites each one only when the server's APPShare
     * supplies a non-empty value.
     */
    public String shareTitle = "\u7126\u4f5c\u4e0d\u52a8\u4ea7";
    public String shareContent = "\u7126\u4f5c\u5e02\u4e0d\u52a8\u4ea7\u767b\u8bb0\u4ea4\u6613\u5e73\u53f0APP";
    public String sharePicUrl = "";

    // Weibo
    private Oauth2AccessToken mAccessToken;
    /**
     * The three Weibo handlers are created only in weiboAuthorize. onActivityResult forwards
     * results to each of them only when it is non-null.
     */
    private SsoHandler mSsoHandler;
    private WbShareHandler shareHandler;
    private WbShareCallback mWbShareCallback;

    // QQ
    public IUiListener qqShareListener;

    // 是否是协议界面
    private boolean isAgreement;
    /**
     * Timer and task that drive the dsbridge.js polling started in countDown. Both are cleared by
     * cancelShowTimer, either once the script is detected or when the activity is destroyed.
     */
    private Timer showTimer;
    private TimerTask showTimerTask;
    // 是否加载过dsbridge.js文件
    private boolean hasDsBridge;
    private String jsStr;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        // Runs after super so that the base class's view preparation is done before the status bar
        // is switched to light mode.
        GDBarTool.StatusBarLightMode(mAct);
    }

    @Override
    protected void init() {

    }

    /**
     * The reload button on the error view shows progress and reloads the current page.
     * onPageFinished or the error callbacks hide the progress again.
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                showProgress();
                wv.reload();
                break;
        }
    }

    /**
     * h5选择文件的回调
     */
    private ValueCallback<Uri[]> updateFile;

    /**
     * Replacing the stored intent matters because Android calls onResume right after onNewIntent.
     * The deep-link parsing there then reads the new link rather than the one that first started
     * the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onResume() {
        super.onResume();
        Intent intentFrom = getIntent();
        // 判断跳转到浏览器打开
        if (userInfoSave.isJump2Browser) {
            userInfoSave.isJump2Browser = false;
        } else {
            Uri data = intentFrom.getData();
            if (data != null) {
                orderId = data.getQueryParameter("orderId");
                // Either a non-empty orderId or the host "sesame" marks the intent as a return
                // from another app. For example, a link with host sesame and no orderId still sets
                // isOpenApp, and orderId then stays empty.
                if (StringUtil.isNotEmpty(orderId) || "sesame".equals(data.getHost())) {
                    isOpenApp = true;
                    // 清除已处理的intent数据
                    setIntent(new Intent());
                }
                Logger.d("host=" + data.getHost() + ", path=" + data.getPath() + ", query=" + data.getQuery() + ", orderId=" + orderId);
            }
        }


        // Everything inside this branch runs once per activity instance. The else branch only
        // reloads when isOpenApp is set.
        if (!isFirst) {
            isFirst = true;
            baseTitleView.getTextViewTitle().setText(getString(R.string.app_name));
            baseTitleView.getLinearLayoutRight().setVisibility(View.INVISIBLE);
            baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (wv.canGoBack()) {
                        String beforeUrl = myBeforeLastUrl();
                        StringBuilder stringBuilder = new StringBuilder(beforeUrl);
                        if (!beforeUrl.contains("isBefore=")) {
                            if (beforeUrl.contains("com=")) {
                                stringBuilder.append("&isBefore=true");
                            } else {
                                if (beforeUrl.contains("?")) {
                                    stringBuilder.append("&com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis()).append("&isBefore=true");
                                } else {
                                    stringBuilder.append("?com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis()).append("&isBefore=true");
                                }
                            }
                        }
                        wv.loadUrl(stringBuilder.toString());


                        System.out.println("beforeUrl:" + stringBuilder.toString());
                        // The title bar stays visible only when the previous address contains the
                        // face-verification host prefix. For every other page the web content owns
                        // the whole screen.
                        if (beforeUrl.contains("https://ida.webank.com/")) {
                            baseTitleView.setVisibility(View.VISIBLE);
                        } else {
                            baseTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        finish();
                    }
                }
            });
            // Handed to shareHandler.doResultIntent in onActivityResult. Success, cancel and
            // failure of a Weibo share are all ignored.
            mWbShareCallback = new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                }

                @Override
                public void onWbShareCancel() {
                }

                @Override
                public void onWbShareFail() {
                }
            };
            // Public so that share code outside this class can use it. onActivityResult passes it
            // to Tencent.onActivityResultData, which reports the QQ share result here; responses
            // and errors are only printed.
            qqShareListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    System.out.println(response.toString());
                }

                @Override
                public void onError(UiError e) {
                    System.out.println(e.errorMessage);
                }

                @Override
                public void onCancel() {
                }
            };
            // Share info is fetched once per instance, in the background. Until it arrives, the
            // default share title and text stay in place.
            loadData();
            isLocalTitle = intentFrom.getBooleanExtra("isLocalTitle", false);
            WebSettings ws = wv.getSettings();
            String ua = ws.getUserAgentString();
            // Appends a fixed marker and the user's APPKey, wrapped in <k> and </k>, to the
            // existing user agent. Every request from this view then carries it.
            ws.setUserAgentString(ua + "GDBDCBMAPP<k>" + userInfoSave.user.getAPPKey() + "</k>");
            // Remote debugging is enabled only when the FLAG_DEBUGGABLE bit is set in the
            // application flags, that is, for debuggable builds.
            DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // Passing true also clears the disk cache, so the first page of each instance is
            // fetched fresh.
            wv.clearCache(true);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (view.getUrl() != null) {
                        extraHeaders.put("Referer", view.getUrl());
                    }
                    System.out.println("url1:" + url);
                    System.out.println("url2:" + view.getUrl());
                    // Because && binds tighter than ||, this reads as (current page is on the
                    // face-verification prefix) or isAgreement. An agreement page therefore keeps
                    // the title bar while its links are followed.
                    if (view.getUrl() != null && view.getUrl().contains("https://ida.webank.com/") || isAgreement) {
                        baseTitleView.setVisibility(View.VISIBLE);
                    } else {
                        baseTitleView.setVisibility(View.GONE);
                    }
                    // startsWith("http") already covers https. Non-web schemes such as tel: or
                    // custom app schemes drop through to openApp below.
                    if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                        // 本站以外的页面交给系统打开，不在带 JS 桥的 WebView 里加载
                        if (!CommonBusinessUtil.getInstance().isOwnSite(url)) {
                            CommonUtil.openBrowser(mAct, url, null);
                            return true;
                        }
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }

                    return openApp(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideProgress();
                    if (!isError) {
                        ll_noData_container.setVisibility(View.GONE);
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // 只有页面本身加载失败才显示错误页，图片等子资源失败不影响
                    if (!request.isForMainFrame())
                        return;
                    hideProgress();
                    ll_noData_container.setVisibility(View.VISIBLE);
                    isError = true;
                }
            });
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar is hidden at 100 percent but is not made visible again here. Showing
                    // it again is left to the showProgress calls.
                    pb.setProgress(newProgress);
                    if (newProgress == 100) {
                        pb.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // "rror" matches both "Error" and "error". Example: a page titled "Server
                    // Error" shows the toast and the error container and sets isError. The next
                    // normal title then only clears isError.
                    if (title.contains("404") || title.contains("500") || title.contains("rror")) {
                        hideProgress();
                        toastError("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        ll_noData_container.setVisibility(View.VISIBLE);
                        isError = true;
                    } else {
                        if (!isError) {
                            ll_noData_container.setVisibility(View.GONE);
                            if (!isLocalTitle) {
                            }
                        } else {
                            isError = false;
                        }
                    }
                }

                /**
                 * h5选择文件（图片、视频、音频、文件）或人脸识别录像时调用
                 */
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // Kept so that onActivityResult can deliver the picked files. The WebView
                    // expects exactly one onReceiveValue call per chooser request, including null
                    // when nothing was picked, before it can show another chooser.
                    updateFile = filePathCallback;
                    //1）调用人脸识别SDk
                    boolean flag = WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mAct,
                            fileChooserParams);
                    // The face-verification helper gets the first chance. When it takes the
                    // request, it owns the callback and the pickers below are not opened.
                    if (flag) {
                        return true;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        String[] h5types = fileChooserParams.getAcceptTypes()[0].split(",");
                        if (h5types.length == 1) {
                            // 图片
                            if ("image/*".equals(h5types[0])) {
                                Intent intent = new Intent(mAct, ImagePickFilePickerActivity.class);
                                intent.putExtra("IsNeedCamera", true);
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                // Each picker caps the selection at 9 items. Its request code must
                                // match the branch in onActivityResult that converts that picker's
                                // result into Uris.
                                startActivityForResult(intent, 256);
                            } else if ("video/*".equals(h5types[0])) {
                                // 视频
                                Intent intent = new Intent(mAct, VideoPickFilePickerActivity.class);
                                intent.putExtra("IsNeedCamera", true);
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                intent.putExtra("IsTakenAutoSelected", true);
                                startActivityForResult(intent, 512);
                            } else if ("audio/*".equals(h5types[0])) {
                                // 录音
                                Intent intent = new Intent(mAct, AudioPickFilePickerActivity.class);
                                intent.putExtra("IsNeedRecorder", true);
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                intent.putExtra("IsTakenAutoSelected", true);
                                startActivityForResult(intent, 768);
                            } else {
                                // 文件
                                new LFilePicker()
                                        .withActivity(mAct)
                                        .withRequestCode(1024)
                                        .withTitle("\u6587\u4ef6\u9009\u62e9")
                                        .withIconStyle(1)
                                        .withBackIcon(0)
                                        .withMutilyMode(true)
                                        .withMaxNum(9)
                                        .withStartPath(Constants.SDCARD)//指定初始显示路径
                                        .withNotFoundBooks("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6")
                                        .withChooseMode(true)
                                        .withFileFilter(MimeTypeUtils.getSuffixs(h5types))
                                        .start();
                            }
                        } else {
                            // 文件
                            new LFilePicker()
                                    .withActivity(mAct)
                                    .withRequestCode(1024)
                                    .withTitle("\u6587\u4ef6\u9009\u62e9")
                                    .withIconStyle(1)
                                    .withBackIcon(0)
                                    .withMutilyMode(true)
                                    .withMaxNum(9)
                                    .withStartPath(Constants.SDCARD)//指定初始显示路径
                                    .withNotFoundBooks("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6")
                                    .withChooseMode(true)
                                    .withFileFilter(MimeTypeUtils.getSuffixs(h5types))
                                    .start();
                        }
                    } else {
                        // 文件
                        new LFilePicker()
                                .withActivity(mAct)
                                .withRequestCode(1024)
                                .withTitle("\u6587\u4ef6\u9009\u62e9")
                                .withIconStyle(1)
                                .withBackIcon(0)
                                .withMutilyMode(true)
                                .withMaxNum(9)
                                .withStartPath(Constants.SDCARD)//指定初始显示路径
                                .withNotFoundBooks("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6")
                                .withChooseMode(true)
                                .withFileFilter(MimeTypeUtils.getAllSuffixs())
                                .start();
                    }
                    // Always returns true, even on the picker paths, so updateFile must receive a
                    // value from onActivityResult for every request.
                    return true;
                }
            });
            wv.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("\u5c06\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u5730\u5740\u4e3a\uff1a" + url);
                    // Any download the page starts is first confirmed in a dialog. Only the
                    // confirm button passes the URL on to DownloadSaveFileUtil, and cancelling
                    // downloads nothing.
                    PopDownloadDialogUtil.getInstance().initDialog(mAct)
                            .setTitleText("\u6e29\u99a8\u63d0\u793a")
                            .setContentText("\u662f\u5426\u5c06\u8be5\u6587\u4ef6\u4fdd\u5b58\u5230\u672c\u5730\uff1f")
                            .setCancelText("\u53d6\u6d88")
                            .setConfirmText("\u786e\u5b9a")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(url));
                                }
                            }).showDialog();
                }
            });
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only long presses on an image, or on an image inside a link, are handled.
                    // Returning false for everything else leaves the default long-press behaviour
                    // in place.
                    WebView.HitTestResult result = wv.getHitTestResult();
                    if (null == result)
                        return false;
                    int type = result.getType();
                    switch (type) {
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 处理长按事件需要的操作
                        {
                            //获取图片路径
                            String url = result.getExtra();
                            // Only http and https image addresses are offered for saving. Other
                            // sources, such as data: URIs, fall through to return false.
                            if (url.startsWith("http:") || url.startsWith("https:")) {
                                //下载图片
                                PopDialogUtil.getInstance().initDialog(mAct)
                                        .setTitleText("\u6e29\u99a8\u63d0\u793a")
                                        .setContentText("\u662f\u5426\u5c06\u8be5\u56fe\u7247\u4fdd\u5b58\u5230\u672c\u5730\uff1f")
                                        .setCancelText("\u53d6\u6d88")
                                        .setConfirmText("\u786e\u5b9a")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                                DownloadSaveImgUtil.downloadImg(mAct, url);
                                            }
                                        }).showDialog();
                                return true;
                            }
                        }
                        break;
                    }
                    return false;
                }
            });

            // Polling starts before the interfaces below are registered. Its injected script can
            // only reach window.java_obj once a page has loaded after that registration.
            countDown();
            // The name "java_obj" must match the window.java_obj.showSource call in countDown.
            // Renaming either one stops dsbridge.js detection.
            wv.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
            // JsApi is registered in dsbridge's default namespace, passed here as null, so pages
            // call its methods without a prefix.
            wv.addJavascriptObject(new JsApi(mAct, null), null);
            // 添加微众H5人脸识别
            WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, mAct);

            // The first load waits for serviceUrl. If it is still empty, the configuration fetch
            // at the end of onResume triggers the load instead.
            if (StringUtil.isNotEmpty(userInfoSave.serviceUrl)) {
                loadUrl();
            }
        } else {
            if (isOpenApp && StringUtil.isNotEmpty(userInfoSave.serviceUrl)) {
                loadUrl();
            }
        }

        // Runs on every resume while serviceUrl is empty and the stored isGranted flag is true. It
        // initialises storage, loads local data and fetches the configuration, then loadUrl runs
        // when the fetch finishes; a timeout leaves the page unloaded.
        if (StringUtil.isEmpty(userInfoSave.serviceUrl) && userInfoSave.getBoolean("isGranted")) {
            app.initHawk();
            app.loadLocalData();
            LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
                @Override
                public void onFinish(VersionInfo version) {
                    loadUrl();
                }

                @Override
                public void onTimeout() {
                }
            });
        }
    }

    private void loadUrl() {
        if (isOpenApp) {
            isOpenApp = false;
            // The deep-link result page replaces the static url. Later loads of this or another
            // instance therefore start from that result page.
            url = userInfoSave.docViewUrl + "/APP/ResultPage?orderId=" + StringUtil.toString(orderId);
            orderId = "";
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        if (url.contains("?")) {
            stringBuilder.append("&com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis());
        } else {
            stringBuilder.append("?com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis());
        }
        wv.loadUrl(stringBuilder.toString());
        Logger.d("url:" + stringBuilder.toString());

        // 判断是否是协议界面
        isAgreement = url.contains("&ct=103121") || url.contains("&ct=103120");
        if (isAgreement) {
            // ct=103121 selects the first literal title and 103120 the second.
            baseTitleView.getTextViewTitle().setText(url.contains("&ct=103121") ? "\u7528\u6237\u534f\u8bae" : "\u9690\u79c1\u653f\u7b56");
            baseTitleView.setVisibility(View.VISIBLE);
        }
    }

    private boolean openApp(String url) {
        boolean opened = true;
        try {
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isInstall(intent)) {
                startActivity(intent);
                isOpenApp = true;
            } else {
                opened = false;
            }
        } catch (Exception e) {
            opened = false;
        }
        return opened;
    }

    /**
     * True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, the same filter
     * startActivity applies to implicit intents.
     */
    private boolean isInstall(Intent intent) {
        PackageManager packageManager = app.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager
                .MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns the current history entry's address, or "" when the history is empty or the entry
     * has no URL.
     */
    private String myLastUrl() {
        String mUrl = "";
        WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
        if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0) {
            return mUrl;
        }
        int currentIdx = mWebBackForwardList.getCurrentIndex();//获得当前历史记录的索引
        WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(currentIdx);//得到当前的历史记录
        if (StringUtil.isNotEmpty(historyItem.getUrl())) {
            mUrl = historyItem.getUrl();
        }
        return mUrl;
    }

    /**
     * Returns the address one step behind the current history entry, or "" when there is no
     * history. getItemAtIndex returns null for an index out of range, which also gives "". The
     * back-arrow caller only runs this after canGoBack, so the index is at least 0.
     */
    private String myBeforeLastUrl() {
        String mUrl = "";
        WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
        if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0) {
            return mUrl;
        }
        int currentIdx = mWebBackForwardList.getCurrentIndex();//获得当前历史记录的索引
        WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(currentIdx - 1);//得到上一条历史记录
        if (historyItem != null) {
            mUrl = historyItem.getUrl();
        }
        return mUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the system settings screen, the pending action stored in
        // h5PermissionsType is retried only if its permissions are now held. Otherwise the
        // activity closes. Type 4 needs storage, camera and audio; type 3 needs storage; types 1
        // and 2 need storage and camera. Each branch that resumes an action resets the type to 0
        // so it cannot run twice.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //权限管理（设置）
            if (userInfoSave.h5PermissionsType == 4) {
                //检查权限
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                    //回调
                    GDApplication.handler.complete("1");
                    userInfoSave.h5PermissionsType = 0;
                } else {
                    finish();
                }
            } else if (userInfoSave.h5PermissionsType == 3) {
                //检查权限
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PopDownloadDialogUtil.getInstance().initDialog(mAct)
                            .setTitleText("\u6e29\u99a8\u63d0\u793a")
                            .setContentText("\u662f\u5426\u5c06\u8be5\u6587\u4ef6\u4fdd\u5b58\u5230\u672c\u5730\uff1f")
                            .setCancelText("\u53d6\u6d88")
                            .setConfirmText("\u786e\u5b9a")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    // GDApplication.obj holds the file address the page asked to
                                    // download before permissions were requested.
                                    DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(GDApplication.obj));
                                }
                            }).showDialog();
                    userInfoSave.h5PermissionsType = 0;
                } else {
                    finish();
                }
            } else if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                if (userInfoSave.h5PermissionsType == 1) {
                    ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                        @Override
                        public void onSuccess(String type, Result result) {
                            //回调
                            GDApplication.handler.complete(StringUtil.toString(result.getText()));
                        }

                        @Override
                        public void onFail(String type, String message) {
                            GDApplication.handler.complete("");
                            Toasty.error(message);
                        }
                    });
                    jump2Activity(ScannerCodeActivity.class);
                    userInfoSave.h5PermissionsType = 0;
                } else if (userInfoSave.h5PermissionsType == 2) {
                    //调用系统照相
                    PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                    File mFileSdCard = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, mFileSdCard, false));
                    startActivityForResult(intent, RequestCode.RESULT_CAMERA);
                    userInfoSave.h5PermissionsType = 0;
                } else {
                    finish();
                }
            }
        }

        // Checked on its own, outside the chain below. A failed or cancelled login completes the
        // page's pending call with "".
        if (requestCode == RequestCode.LOGIN) {
            if (data != null && data.getBooleanExtra("login_success", false)) {
                //回调
                GDApplication.handler.complete(GsonUtil.objectToJson(userInfoSave.user));
            } else {
                GDApplication.handler.complete("");
            }
        }

        //图片
        if (requestCode == 256) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<ImageFile> list = data.getParcelableArrayListExtra("ResultPickImage");
                if (list != null && list.size() > 0) {
                    Uri[] uris = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(list.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }

            } else {
                updateFile.onReceiveValue(null);
            }
            //视频
        } else if (requestCode == 512) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<VideoFile> list = data.getParcelableArrayListExtra("ResultPickVideo");
                if (list != null && list.size() > 0) {
                    Uri[] uris = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(list.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
            //音频
        } else if (requestCode == 768) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<AudioFile> list = data.getParcelableArrayListExtra("ResultPickAudio");
                if (list != null && list.size() > 0) {
                    Uri[] uris = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(list.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 1024) {
            // 文件
            if (resultCode == RESULT_OK && data != null) {
                // LFilePicker returns plain path strings under Constant.RESULT_INFO rather than
                // file entities, so each path is wrapped in a File directly.
                ArrayList<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (list != null && list.size() > 0) {
                    Uri[] uris = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(list.get(i)), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == RequestCode.RESULT_CAMERA) {
            if (resultCode != RESULT_OK) {
                //回调
                GDApplication.handler.complete("");
            } else {
                String imgPath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
                File f = new File(imgPath);
                if (f.exists()) {
                    //回调
                    GDApplication.handler.complete(new BASE64Encoder().encode(ImageUtil.readStream(imgPath)));
                } else {
                    GDApplication.handler.complete("");
                }
            }

        } else if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            // 人脸识别相关结果重定向
        } else {
            // Any remaining result is offered to the QQ share listener, the Weibo SSO handler and
            // the Weibo share handler. The two Weibo handlers exist only after weiboAuthorize has
            // run.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            if (data != null) {
                if (shareHandler != null) {
                    shareHandler.doResultIntent(data, mWbShareCallback);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once the page has loaded dsbridge.js, the page decides whether back leaves. If it
            // defines nativeBack, that handler is called and the activity finishes only when it
            // returns true; if it does not, the activity finishes. Pages without dsbridge.js close
            // the activity at once.
            if (hasDsBridge) {
                wv.hasJavascriptMethod("nativeBack", new OnReturnValue<Boolean>() {
                    @Override
                    public void onValue(Boolean retValue) {
                        if (retValue) {
                            wv.callHandler("nativeBack", new OnReturnValue<Boolean>() {
                                @Override
                                public void onValue(Boolean retValue) {
                                    if (retValue) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
            // The finish happens asynchronously in the callbacks above, so it does not depend on
            // this return value.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (userInfoSave.h5PermissionsType == 4) {
            if (4 == perms.size()) {
                //回调
                GDApplication.handler.complete("1");
                userInfoSave.h5PermissionsType = 0;
            }
        } else if (userInfoSave.h5PermissionsType == 3) {
            if (2 == perms.size()) {
                PopDownloadDialogUtil.getInstance().initDialog(mAct)
                        .setTitleText("\u6e29\u99a8\u63d0\u793a")
                        .setContentText("\u662f\u5426\u5c06\u8be5\u6587\u4ef6\u4fdd\u5b58\u5230\u672c\u5730\uff1f")
                        .setCancelText("\u53d6\u6d88")
                        .setConfirmText("\u786e\u5b9a")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(GDApplication.obj));
                            }
                        }).showDialog();
                userInfoSave.h5PermissionsType = 0;
            }
        } else {
            if (userInfoSave.h5PermissionsType == 1) {
                if (3 == perms.size()) {
                    ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                        @Override
                        public void onSuccess(String type, Result result) {
                            //回调
                            GDApplication.handler.complete(StringUtil.toString(result.getText()));
                        }

                        @Override
                        public void onFail(String type, String message) {
                            GDApplication.handler.complete("");
                            Toasty.error(message);
                        }
                    });
                    jump2Activity(ScannerCodeActivity.class);
                    userInfoSave.h5PermissionsType = 0;
                }
            } else if (userInfoSave.h5PermissionsType == 2) {
                if (3 == perms.size()) {
                    //调用系统照相
                    PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                    File mFileSdCard = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, mFileSdCard, false));
                    startActivityForResult(intent, RequestCode.RESULT_CAMERA);
                    userInfoSave.h5PermissionsType = 0;
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denied permission closes the activity, whatever action was pending.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which turns it into the onPermissionsGranted and
        // onPermissionsDenied calls above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 加载分享信息
     */
    private void loadData() {
        // The response must hold at least two entries. The "PV" of entry 0 is parsed as APPShare
        // JSON, and the "PV" of entry 1 as a string shown as an error when no APPShare could be
        // parsed.
        JsonRequest mJsonRequestList = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                appShare = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getTitle())) {
                        shareTitle = appShare.getTitle();
                    }
                    if (StringUtil.isNotEmpty(appShare.getDesc())) {
                        shareContent = appShare.getDesc();
                    }
                    if (StringUtil.isNotEmpty(appShare.getImageUrl())) {
                        sharePicUrl = appShare.getImageUrl();
                    }
                } else {
                    toastError(note);
                }
            }

            @Override
            public void onTimeout() {
            }
        });
        String method = "OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo";
        // Requests appType 99 with an empty note, without a loading indicator. A timeout leaves
        // the defaults in place.
        mJsonRequestList.requestNoLoad(method, "appType", 99, "note", "");
    }


    /**
     * Reads the stored Weibo token and starts SSO authorisation only when it is not valid. The
     * share handler is created right after, so it already exists when the authorisation result
     * arrives through onActivityResult and SelfWbAuthListener shares with it. With a valid token,
     * sharing happens at once, but only when appShare has a non-empty url.
     */
    public void weiboAuthorize() {
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        if (mAccessToken.isSessionValid()) {
            if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                ShareUtil.doShareWeibo(WebActivity.this, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
            }
        }
    }

    /**
     * Receives the Weibo SSO outcome. Success switches to the UI thread, saves the token and
     * shares if share info is present; cancel and failure only show a toast.
     */
    private class SelfWbAuthListener
            implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            WebActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(mAct, mAccessToken);
                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                            ShareUtil.doShareWeibo(mAct, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
                        }
                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("\u5206\u4eab\u53d6\u6d88");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy so that no further poll tries to reach the
        // web view after teardown.
        cancelShowTimer();
        super.onDestroy();
    }

    /**
     * A daemon timer (true) runs the task at once and then every 500 ms. Each run injects script
     * that passes the page's full html innerHTML to java_obj.showSource, until showSource cancels
     * the timer.
     */
    private void countDown() {
        showTimer = new Timer(true);
        showTimerTask = new TimerTask() {
            @Override
            public void run() {
                wv.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }
        };
        showTimer.schedule(showTimerTask, 0, 500);
    }

    /**
     * Can be called repeatedly: the fields are nulled, so a second call from onDestroy after
     * detection finds nothing to cancel.
     */
    private void cancelShowTimer() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        if (showTimerTask != null) {
            showTimerTask.cancel();
            showTimerTask = null;
        }
    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // The closing quote is part of the match, so a reference such as src="js/dsbridge.js"
            // counts but a query such as dsbridge.js?v=1 does not. After a match, hasDsBridge
            // stays true for this instance and polling stops.
            if (html.contains("dsbridge.js\"")) {
                hasDsBridge = true;
                cancelShowTimer();
            }
        }

        @JavascriptInterface
        public void showDescription(String str) {
        }
    }

}
