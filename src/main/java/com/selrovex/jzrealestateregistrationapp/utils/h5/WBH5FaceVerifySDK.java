package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WeBank H5 face verification: the verification page asks for a video through the page's file
 * chooser; this records it with the front camera and hands it back to the page.
 */
public class WBH5FaceVerifySDK {
    /**
     * Only results with this request code are taken by receiveH5FaceVerifyResult.
     */
    private static final int VIDEO_REQUEST = 0x11;
    private static WBH5FaceVerifySDK instance;
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * filePathCallback lives in this single instance, so only one recording can wait at a time.
     */
    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * Settings the verification page needs, and the user agent tag by which it knows it runs in an app.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        String appVersion = "";
        // appVersion stays "" if the package cannot be looked up.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no active network the tag reads "netType:NONE".
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The tags are appended to the current user agent, so each call adds them again.
        settings.setUserAgentString(settings.getUserAgentString() + ";webank/h5face;webank/1.0;netType:"
                + (network == null ? "NONE" : network.getTypeName()) + ";appVersion:" + appVersion
                + ";packageName:" + context.getPackageName());
    }

    /**
     * Takes over the file chooser when the verification page asks for its video; true when it did.
     */
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams params) {
        // Either the page URL prefix or the accept type "video/webank" marks the request as a
        // verification video.
        boolean webankVideo = webView.getUrl() != null && webView.getUrl().startsWith("https://ida.webank.com/");
        if (params != null && params.getAcceptTypes() != null) {
            for (String type : params.getAcceptTypes()) {
                webankVideo |= "video/webank".equals(type);
            }
        }
        if (!webankVideo) {
            // On false, filePathCallback is untouched and the caller handles the chooser itself.
            return false;
        }
        // Kept until the result arrives. A second request replaces the earlier callback.
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    /**
     * Gives the recorded video (or nothing, when cancelled) to the waiting page; true when the result was the video's.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        if (filePathCallback != null) {
            Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            // Null tells the page the chooser was cancelled. The callback has to be answered
            // either way, or the page keeps waiting.
            filePathCallback.onReceiveValue(video == null ? null : new Uri[]{video});
            // Cleared so a late or repeated result is not delivered twice.
            filePathCallback = null;
        }
        // True for this request code even when nothing was waiting, so the caller does not handle
        // the result again.
        return true;
    }
}
