/*
 * Hosts the user centre page ("/Biz/MyCenter" under docViewUrl) in a DWebView with a JavaScript
 * bridge and answers the page's needs natively. init sets the title, the user agent, the page and
 * chrome clients, the download and long-press handlers, the bridge and the face-verify settings,
 * then loads the page. lazyLoad loads it again with a fresh time stamp. Page errors are tracked in
 * isError, which onReceivedError, onReceivedTitle and onPageFinished share to show or hide the
 * reload container. A file request from the page stores its callback in updateFile and opens a
 * picker under request code 256, 512, 768 or 1024. onActivityResult turns the picked paths into
 * Uris and passes them back on that callback, or passes null.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.activity.AudioPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.VideoPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveImgUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.jzrealestateregistrationapp.utils.h5.MimeTypeUtils;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Inject(R.layout.a_tab2)
public class Tab2Activity extends BaseFragment {
    private Context mContext;
    private Activity mAct;
    @Inject(R.id.webView)
    private DWebView wv;
    /**
     * Callback from the latest onShowFileChooser; the matching branch of onActivityResult answers
     * it with the picked Uris or null.
     */
    private ValueCallback<Uri[]> updateFile;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    private String url;
    @Inject(R.id.pb)
    private ProgressBar pb;
    @Inject(click = true, value = R.id.reload)
    private Button btn_reload;

    @Inject(R.id.noData_container)
    private LinearLayout ll_noData_container;
    /**
     * Set when the main frame fails or a title looks like an error page; cleared by the next
     * non-error title, so the container hides only on the load after that.
     */
    private boolean isError = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAct = activity;
    }

    @Override
    public void lazyLoad() {
        // Besides the status bar mode, this repeats the load from init with a new time stamp.
        GDBarTool.StatusBarLightMode(mAct);
        url = userInfoSave.docViewUrl + "/Biz/MyCenter";
        // The separator depends on whether the base URL already has a query, giving e.g.
        // …/Biz/MyCenter?com=<id>&time=<ms>; the millisecond time stamp makes each load's URL
        // different from the last.
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }
    }


    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(getString(R.string.app_name));
        url = userInfoSave.docViewUrl + "/Biz/MyCenter";
        // The progress indicator is hidden again by onPageFinished, by a main-frame error, or by
        // an error-like title.
        showProgress();
        // This load starts before the clients, bridge and user agent below are set; the load at
        // the end of init runs again after all setup.
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }

        //配置WebView信息
        WebSettings settings = wv.getSettings();

        //设置UserAgent,可通过关键字判断是否来自本APP
        String ua = settings.getUserAgentString();
        // The marker is appended to the stock agent with no separator and carries the user's
        // APPKey between the k tags.
        settings.setUserAgentString(ua + "GDBDCBMAPP<k>" + userInfoSave.user.getAPPKey() + "</k>");
        // Remote WebView debugging is turned on only when the app is built debuggable.
        DWebView.setWebContentsDebuggingEnabled((mAct.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        wv.clearCache(true);//清空缓存

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本站以外的页面交给系统打开，不在带 JS 桥的 WebView 里加载
                if (!CommonBusinessUtil.getInstance().isOwnSite(url)) {
                    CommonUtil.openBrowser(mAct, url, null);
                    return true;
                }
                // Own-site links are loaded here by hand, returning true, so the current page can
                // be sent as the Referer; on the first navigation getUrl is null and no header is
                // added.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                if (view.getUrl() != null) {
                    // 带上当前页面作为referer
                    extraHeaders.put("Referer", view.getUrl());
                }
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The reload container is hidden only if no error has been flagged for the current
                // load.
                hideProgress();
                if (!isError) {
                    ll_noData_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只有页面本身加载失败才显示错误页，图片等子资源失败不影响
                if (!request.isForMainFrame())
                    return;
                // A main-frame failure hides the progress indicator, shows the reload container
                // and flags the error for the title and finish handlers.
                hideProgress();
                ll_noData_container.setVisibility(View.VISIBLE);
                isError = true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // The bar is removed once loading reports 100 and is not shown again by this
                // client.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // "rror" matches both "Error" and "error" in the title. E.g. a title "Server
                // Error" shows the container and sets isError; on the next load a title "Home"
                // only clears the flag, and onPageFinished then hides the container.
                if (title.contains("404") || title.contains("500") || title.contains("rror")) {
                    hideProgress();
                    ll_noData_container.setVisibility(View.VISIBLE);
                    isError = true;
                } else {
                    if (!isError) {
                        ll_noData_container.setVisibility(View.GONE);
                    } else {
                        isError = false;
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true below means the app owns this callback and must answer it; when
                // the face-verify SDK takes the request, the SDK handles the callback instead.
                updateFile = filePathCallback;
                // 人脸核身未处理时，按接受的类型打开对应的文件选择界面
                if (!WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mAct, fileChooserParams)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        String[] h5types = fileChooserParams.getAcceptTypes()[0].split(",");
                        if (h5types.length == 1) {
                            if ("image/*".equals(h5types[0])) {
                                Intent intent = new Intent(mAct, ImagePickFilePickerActivity.class);
                                intent.putExtra("IsNeedCamera", true);
                                // Each picker allows up to 9 items, and its request code selects
                                // the branch in onActivityResult (256 image, 512 video, 768 audio,
                                // 1024 generic).
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                startActivityForResult(intent, 256);
                            } else if ("video/*".equals(h5types[0])) {
                                Intent intent = new Intent(mAct, VideoPickFilePickerActivity.class);
                                intent.putExtra("IsNeedCamera", true);
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                intent.putExtra("IsTakenAutoSelected", true);//拍摄完成是否自动选中
                                startActivityForResult(intent, 512);
                            } else if ("audio/*".equals(h5types[0])) {
                                Intent intent = new Intent(mAct, AudioPickFilePickerActivity.class);
                                intent.putExtra("IsNeedRecorder", true);
                                intent.putExtra("MaxNumber", 9);
                                intent.putExtra("isNeedFolderList", true);
                                intent.putExtra("IsTakenAutoSelected", true);
                                startActivityForResult(intent, 768);
                            } else {
                                // Generic picker for a single type outside image, video and audio;
                                // its suffix filter comes from that type.
                                new LFilePicker()
                                        .withFragment(Tab2Activity.this)
                                        .withRequestCode(1024)
                                        .withTitle("文件选择")
                                        .withIconStyle(1)
                                        .withBackIcon(0)
                                        .withMutilyMode(true)
                                        .withMaxNum(9)
                                        .withStartPath(Constants.SDCARD)
                                        .withNotFoundBooks("至少选择一个文件")
                                        .withChooseMode(true)
                                        .withFileFilter(MimeTypeUtils.getSuffixs(h5types))
                                        .start();
                            }
                        } else {
                            new LFilePicker()
                                    .withFragment(Tab2Activity.this)
                                    .withRequestCode(1024)
                                    .withTitle("文件选择")
                                    .withIconStyle(1)
                                    .withBackIcon(0)
                                    .withMutilyMode(true)
                                    .withMaxNum(9)
                                    .withStartPath(Constants.SDCARD)
                                    .withNotFoundBooks("至少选择一个文件")
                                    .withChooseMode(true)
                                    .withFileFilter(MimeTypeUtils.getSuffixs(h5types))
                                    .start();
                        }

                    } else {
                        //默认是选择所有文件
                        new LFilePicker()
                                .withFragment(Tab2Activity.this)
                                .withRequestCode(1024)
                                .withTitle("文件选择")
                                .withIconStyle(1)
                                .withBackIcon(0)
                                .withMutilyMode(true)
                                .withMaxNum(9)
                                .withStartPath(Constants.SDCARD)
                                .withNotFoundBooks("至少选择一个文件")
                                .withChooseMode(true)
                                .withFileFilter(MimeTypeUtils.getAllSuffixs())
                                .start();
                    }

                }
                return true;
            }
        });
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                System.out.println("将要下载的文件地址为：" + url);
                // Downloads start only after the user confirms in this dialog, and then go to
                // DownloadSaveFileUtil with the download URL.
                PopDownloadDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("是否将该文件保存到本地？")
                        .setCancelText("取消").setConfirmText("确定").showCancelButton(true).setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        //开启下载
                        DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(url));
                    }
                }).showDialog();

            }
        });
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Inspects what was under the finger at the long press to decide whether it was an
                // image.
                WebView.HitTestResult result = wv.getHitTestResult();
                if (null == result)
                    return false;

                int type = result.getType();
                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE: // 图片网址
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片
                        final String url = result.getExtra();
                        // Only http and https image addresses offer saving; any other image source
                        // falls through to default and returns false, leaving the default
                        // long-press behaviour.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            PopDialogUtil.getInstance().initDialog(mAct)
                                    .setTitleText("温馨提示").setContentText("是否将该图片保存到本地？")
                                    .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            DownloadSaveImgUtil.downloadImg(mAct, url);//保存图片
                                        }
                                    }).showDialog();
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        // The bridge object gets the host activity and this fragment, so page calls can reach
        // both; mAct must be a BaseActivity here.
        wv.addJavascriptObject(new JsApi((BaseActivity) mAct, this), null);

        WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, mAct);

        // Final load after all setup, using the same separator rule as lazyLoad.
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                // Reloads the current page; isError stays set until a title arrives, so the
                // container hides on the load after a clean title.
                showProgress();
                wv.reload();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result is handed back to GDApplication.handler, with the user as JSON on success
        // or an empty string otherwise; processing then goes on to the checks below.
        if (requestCode == RequestCode.LOGIN) {

            if (data != null && data.getBooleanExtra("login_success", false)) {
                GDApplication.handler.complete(GsonUtil.objectToJson(WhawkApplication.userInfoSave.user));
            } else {
                GDApplication.handler.complete("");
            }

        }
        // 人脸核身的结果已处理，不再继续
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            // A result consumed by the face-verify SDK is not passed to any picker branch.
            return;
        }
        // Each picker branch answers updateFile exactly once: with a Uri array when the result is
        // OK and lists at least one file, else with null, which ends the page's pending file
        // request.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ImageFile> imgs = data.getParcelableArrayListExtra("ResultPickImage");
                if (imgs != null && imgs.size() > 0) {
                    Uri[] uris = new Uri[imgs.size()];
                    for (int i = 0; i < imgs.size(); i++) {
                        // Each picked path becomes a Uri through FileUtil, in picking order, so
                        // the array length matches the number picked.
                        uris[i] = FileUtil.getUri(mAct, new File(imgs.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<VideoFile> videos = data.getParcelableArrayListExtra("ResultPickVideo");
                if (videos != null && videos.size() > 0) {
                    Uri[] uris = new Uri[videos.size()];
                    for (int i = 0; i < videos.size(); i++) {
                        uris[i] = FileUtil.getUri(mAct, new File(videos.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 768) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<AudioFile> audios = data.getParcelableArrayListExtra("ResultPickAudio");
                if (audios != null && audios.size() > 0) {
                    Uri[] uris = new Uri[audios.size()];
                    for (int i = 0; i < audios.size(); i++) {
                        uris[i] = FileUtil.getUri(mAct, new File(audios.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The generic picker returns plain path strings rather than file entries, so they
                // are wrapped in File objects directly.
                ArrayList<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (list != null && list.size() > 0) {
                    Uri[] uris = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        uris[i] = FileUtil.getUri(mAct, new File(list.get(i)), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        }
    }
}
