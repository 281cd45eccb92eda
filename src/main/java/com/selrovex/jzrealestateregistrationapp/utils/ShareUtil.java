/*
 * Shows a bottom-sheet share picker and sends a link, a local file or a picture to WeChat, QQ,
 * QZone or Weibo through each platform's SDK. share builds the dialog and keeps it in a static
 * field; each target's click handler checks that the client app is installed, calls the matching
 * doShare method and then closes the dialog through hideProgressDialog. The WeChat and Weibo paths
 * run on new threads because they download a thumbnail from serviceUrl plus the picture path
 * before sending. The QQ paths build a Bundle on the caller's thread and post the SDK call to the
 * main looper through mHandler.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecommendActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Holds the one dialog that share opened; hideProgressDialog dismisses it and sets it back to
     * null, and every click handler relies on that.
     */
    private static Dialog mCustomProgressDialog;

    /**
     * Wires one click handler per target and shows the dialog; nothing is sent until the user taps
     * a target. When isWeb is true, only the WeChat session entry stays visible. isFile reaches
     * the WeChat and QQ calls, and pic is a path appended to serviceUrl, with empty meaning the
     * launcher icon.
     */
    public static void share(final boolean isWeb, boolean isFile, final Activity activity,
                                final IUiListener qqShareListener, final String url, final String title,
                                final String content, final String pic) {
        mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressBottomDialog);
        mCustomProgressDialog.setContentView(R.layout.share_dialog);
        // The window attributes are edited in place so the sheet spans the full screen width; with
        // BOTTOM gravity below, it sits at the bottom edge.
        mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7F);
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(true);
        // Tapping the dialog's root view closes it without sharing.
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgressDialog();
            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout ll_weixin = mCustomProgressDialog.findViewById(R.id.weixin);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden whether or not WeChat is installed, so a warning toast and
                // a share both end with the picker gone.
                if (WhawkApplication.api.isWXAppInstalled()) {
                    doShareWeixin(activity, isFile, url, title, content, pic);
                } else {
                    Toasty.warning("请安装微信客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout ll_weixin_circle = mCustomProgressDialog.findViewById(R.id.weixin_circle);
        ll_weixin_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WhawkApplication.api.isWXAppInstalled()) {
                    doShareWeixinCircle(activity, isFile, url, title, content, pic);
                } else {
                    Toasty.warning("请安装微信客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout ll_qqZone = mCustomProgressDialog.findViewById(R.id.qqZone);
        ll_qqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ friend and QZone use the same package scan, so any of the three accepted QQ
                // package names enables both.
                if (isQQClientAvailable(activity)) {
                    doShareQZone(activity, isFile, qqShareListener, url, title, content, pic);
                } else {
                    Toasty.warning("请安装QQ客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout ll_qqFriend = mCustomProgressDialog.findViewById(R.id.qqFriend);
        ll_qqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isQQClientAvailable(activity)) {
                    doShareQQ(activity, isFile, qqShareListener, url, title, content, pic);
                } else {
                    Toasty.warning("请安装QQ客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        LinearLayout ll_weibo = mCustomProgressDialog.findViewById(R.id.weibo);
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo sharing does not start here; the activity's weiboAuthorize is called and
                // that activity is expected to call doShareWeibo with its own WbShareHandler. A
                // host activity of any other type gets no action, only the dialog closing.
                if (isWeiboAvailable(activity)) {
                    if (activity instanceof RecommendActivity) {
                        RecommendActivity recommendActivity = (RecommendActivity) activity;
                        recommendActivity.weiboAuthorize();
                    } else if (activity instanceof WebActivity) {
                        WebActivity webActivity = (WebActivity) activity;
                        webActivity.weiboAuthorize();
                    } else if (activity instanceof MainTabActivity) {
                        MainTabActivity mainTabActivity = (MainTabActivity) activity;
                        mainTabActivity.weiboAuthorize();
                    }
                } else {
                    Toasty.warning("请安装新浪微博客户端后再试！");
                }
                hideProgressDialog();
            }
        });
        // The four non-WeChat-session targets are hidden for web shares; their handlers are still
        // attached but cannot be tapped.
        ll_qqFriend.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        ll_qqZone.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        ll_weibo.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        ll_weixin_circle.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        mCustomProgressDialog.show();
    }

    /**
     * Walks every installed package and returns true on the first name that matches one of three
     * QQ package names. A null list or no match returns false.
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq") || pn.equals("com.tencent.mobileqqi") || pn.equals("com.tencent.minihd.qq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isQQClientAvailable, but a single Weibo package name is compared ignoring case
     * and each package name is printed to standard output.
     */
    public static boolean isWeiboAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                System.out.println("pn = " + pn);
                if (pn.equalsIgnoreCase("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends to a WeChat chat. Runs on a new thread because the thumbnail may be read over the
     * network. In file mode url is a local path; otherwise it is the web page address.
     */
    public static void doShareWeixin(final Activity activity, final boolean isFile, final String url, final String title, final String content, final String pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXMediaMessage msg;
                    if (isFile) {
                        WXFileObject wxFileObject = new WXFileObject();
                        wxFileObject.filePath = url;
                        msg = new WXMediaMessage(wxFileObject);
                        File file = new File(url);
                        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that
                        // size is still sent, one byte more stops the share after a toast. A path
                        // that does not exist has length 0 and passes this check.
                        if (file.length() > 10 * 1024 * 1024) {
                            Toasty.error("文件大小不能超过10MB");
                            return;
                        }
                        // The file's name serves as both title and description in file mode, so
                        // the title and content arguments are not used.
                        msg.title = file.getName();
                        msg.description = file.getName();
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = content;
                    }
                    // A non-empty pic is fetched from serviceUrl + pic; an empty or null pic falls
                    // back to the app's launcher icon bitmap.
                    if (StringUtil.isNotEmpty(pic)) {
                        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeStream(new URL(WhawkApplication.userInfoSave.serviceUrl + pic).openStream()), true);
                    } else {
                        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher), true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is "webpage" plus the current milliseconds, even for file
                    // shares, so responses can be told apart per request.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // WXSceneSession targets a single chat; doShareWeixinCircle differs mainly by
                    // using WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    WhawkApplication.api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends to the WeChat timeline with the same message building as doShareWeixin. Unlike that
     * method, it always tries the network first and only uses the launcher icon when decoding
     * returns null.
     */
    public static void doShareWeixinCircle(final Activity activity, final boolean isFile, final String url, final String title, final String content, final String pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXMediaMessage msg;
                    if (isFile) {
                        WXFileObject wxFileObject = new WXFileObject();
                        wxFileObject.filePath = url;
                        msg = new WXMediaMessage(wxFileObject);
                        File file = new File(url);
                        if (file.length() > 10 * 1024 * 1024) {
                            Toasty.error("文件大小不能超过10MB");
                            return;
                        }
                        msg.title = file.getName();
                        msg.description = file.getName();
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = content;
                    }
                    // Concatenation is done even when pic is empty; an open failure throws
                    // IOException and skips the share, while undecodable data gives null and takes
                    // the fallback below.
                    Bitmap thumbBmp = BitmapFactory.decodeStream(new URL(WhawkApplication.userInfoSave.serviceUrl + pic).openStream());
                    if (thumbBmp == null) {
                        thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                    }
                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    WhawkApplication.api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Appends the current time in milliseconds to type, e.g. type "webpage" at 12345 ms gives
     * "webpage12345"; a null type yields just the digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
    }

    private static String imageTranslateUri(Activity activity, int resId) {
        Resources r = activity.getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resId) + "/" + r.getResourceTypeName(resId) + "/" + r.getResourceEntryName(resId));
        return uri.toString();
    }

    /**
     * Store download-page addresses for the QQ and WeChat clients, which differ only in the
     * packName query value.
     */
    private static final String downloadUrl_QQ = "https://cftweb.3g.qq.com/qqappstore/detail?h5=true&gdt=true&packName=com.tencent.mobileqq&channel=&via=ANDROIDQQ.FEED.ADVERTISE";
    private static final String downloadUrl_WEIXIN = "https://cftweb.3g.qq.com/qqappstore/detail?h5=true&gdt=true&packName=com.tencent.mm&channel=&via=ANDROIDQQ.FEED.ADVERTISE";
    /**
     * Bound to the main looper so the Tencent SDK share calls posted by doShareQQ and doShareQZone
     * run on the UI thread whatever thread built the Bundle.
     */
    private static Handler mHandler = new Handler( Looper.getMainLooper() );
    /**
     * The one file name written by saveImageToGallery and read back by the QQ methods through
     * SDCARD_IMG_PATH + fileName; both sides must name the same file.
     */
    private static final String fileName = "sharePic.jpg";

    /**
     * Packs the share fields into a Bundle with req_type 1 and hands it to the Tencent SDK. A
     * non-empty pic is passed as a remote imageUrl; otherwise the launcher icon is saved to disk
     * first and passed as imageLocalUrl.
     */
    public static void doShareQQ(final Activity activity, final boolean isFile, final IUiListener qqShareListener, final String url, final String title, final String content, final String pic) {
        final Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("summary", content);
        if (StringUtil.isNotEmpty(pic)) {
            params.putString("imageUrl", WhawkApplication.userInfoSave.serviceUrl + pic);
        } else {
            // The save runs synchronously on the calling thread before the post below, so the
            // local file is written before shareToQQ reads its path.
            saveImageToGallery(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
            params.putString("imageLocalUrl", Constants.SDCARD_IMG_PATH + fileName);
        }
        params.putString("appName", "不动产登记移动应用系统");
        params.putInt("req_type", 1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the Tencent instance is null the share is silently dropped and
                // qqShareListener is never called.
                if (WhawkApplication.mTencent != null)
                    WhawkApplication.mTencent.shareToQQ(activity, params, qqShareListener);
            }
        });
    }

    /**
     * Same flow as doShareQQ, but QZone takes its image as a one-element string list under either
     * key.
     */
    public static void doShareQZone(final Activity activity, final boolean isFile, final IUiListener qqShareListener, final String url, final String title, final String content, final String pic) {
        final Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("summary", content);
        if (StringUtil.isNotEmpty(pic)) {
            ArrayList<String> localImgUrl = new ArrayList<>();
            localImgUrl.add(WhawkApplication.userInfoSave.serviceUrl + pic);
            params.putStringArrayList("imageUrl", localImgUrl);
        } else {
            saveImageToGallery(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
            ArrayList<String> localImgUrl = new ArrayList<>();
            localImgUrl.add(Constants.SDCARD_IMG_PATH + fileName);
            params.putStringArrayList("imageLocalUrl", localImgUrl);
        }
        params.putString("appName", "不动产登记移动应用系统");
        params.putInt("req_type", 1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (WhawkApplication.mTencent != null)
                    WhawkApplication.mTencent.shareToQzone(activity, params, qqShareListener);
            }
        });
    }

    /**
     * Builds a multi-part Weibo message on a new thread, since getImageObj and getWebPageObj both
     * download bitmaps. The image part is added only for a non-empty pic, while text and web page
     * parts are always added before shareMessage is called.
     */
    public static void doShareWeibo(final Activity activity, final WbShareHandler shareHandler, final String url, final String title, final String content, final String pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                if (StringUtil.isNotEmpty(pic)) {
                    weiboMessage.imageObject = getImageObj(activity, pic);
                }
                weiboMessage.textObject = getTextObj(url, title, content);
                weiboMessage.mediaObject = getWebPageObj(activity, url, title, content, pic);
                shareHandler.shareMessage(weiboMessage, true);
            }
        }).start();
    }

    /**
     * For a non-empty pic the downloaded bitmap is set, which may be null if the download failed.
     * The other branch decodes the icon without storing it, so the object returns with no image.
     */
    private static ImageObject getImageObj(Activity activity, String pic) {
        ImageObject imageObject = new ImageObject();
        if (StringUtil.isNotEmpty(pic)) {
            imageObject.setImageObject(getHttpBitmap(WhawkApplication.userInfoSave.serviceUrl + pic));
        } else {
            BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        }
        return imageObject;
    }

    /**
     * Each call gets a fresh GUID as identify; content fills both description and text, and url
     * becomes the action link.
     */
    private static TextObject getTextObj(String url, String title, String content) {
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.title = title;
        textObject.description = content;
        textObject.text = content;
        textObject.actionUrl = url;
        return textObject;
    }

    /**
     * The thumbnail falls back twice: a failed or undecodable download becomes the launcher icon,
     * and an empty pic goes straight to the icon, so setThumbImage always gets a bitmap.
     */
    private static WebpageObject getWebPageObj(Activity activity, String url, String title, String content, String pic) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        Bitmap thumbBmp;
        if (StringUtil.isNotEmpty(pic)) {
            thumbBmp = getHttpBitmap(WhawkApplication.userInfoSave.serviceUrl + pic);
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            }
        } else {
            thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        }
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = url;
        // Fixed default text shown by the Weibo SDK when the page has none of its own.
        mediaObject.defaultText = "WebPage 默认文案";
        return mediaObject;
    }

    /**
     * Opens the URL, decodes the whole stream into a bitmap and returns it. It returns null for a
     * malformed URL, an I/O failure or data BitmapFactory cannot decode. The caller must not be on
     * the main thread, since this blocks on the network.
     */
    private static Bitmap getHttpBitmap(String url) {
        URL pictureUrl;
        Bitmap bitmap = null;
        try {
            pictureUrl = new URL(url);
            InputStream in;
            in = pictureUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes bmp as a quality-100 JPEG to SDCARD_IMG_PATH/fileName, then registers it with
     * MediaStore and asks the media scanner to index it. Each failure is printed and the later
     * steps still run.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Constants.SDCARD_IMG_PATH);
        // mkdirs creates any missing parent folders too; its result is not checked, so a failure
        // shows up as FileNotFoundException below.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName);
        if (!file.exists()) {
            file.delete();
        }
        try {
            // Opening the stream truncates any earlier sharePic.jpg, so each call replaces the
            // previous image.
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // insertImage adds a separate copy to the system gallery titled with fileName, so
            // repeated saves can leave several gallery entries.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The scan broadcast carries a plain file path parsed as a Uri so the gallery picks up the
        // file written above.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse(file.getAbsolutePath())));
    }

    /**
     * Safe to call repeatedly: after the first dismiss the field is null, so later calls do
     * nothing until share creates a new dialog.
     */
    public static void hideProgressDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

}
