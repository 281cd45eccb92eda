/*
 * Downloads a file named by a "filename=" value in its URL into the app's download folder on a
 * worker thread and reports the outcome on the main thread. downloadFile resolves the path, stores
 * the activity, URL and name in instance fields, shows a progress popup and starts
 * saveFileRunnable. The runnable streams the response to disk and posts codes to downHandler,
 * which moves the popup's bar and then offers preview (PDF only) and share in a success dialog, or
 * shows a failure toast. The runnable and handler read the shared singleton's fields, so those
 * fields always describe the most recent call.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.PopDownloadProgressUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.main.PreviewPDFActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadSaveFileUtil {
    /**
     * Marks where the file name starts; everything after its last occurrence becomes fileName.
     */
    private static final String keyWord = "filename=";
    public static DownloadSaveFileUtil util;
    /**
     * Message codes sent from saveFileRunnable to downHandler.
     */
    private static final int RESULT_DOWN_PROGRESS = 3;
    private static final int RESULT_DOWN_SUCCESS = 4;
    private static final int RESULT_DOWN_FAIL = 5;

    private PopDownloadProgressUtil popDownloadProgressUtil;
    /**
     * Percentage written by the worker thread and read by downHandler when it receives
     * RESULT_DOWN_PROGRESS.
     */
    private int progressNum = 0;
    /**
     * Cleared by the popup's cancel listener; the copy loop checks it after each chunk and stops
     * writing.
     */
    private boolean upgradeFlag = true;
    private Activity context;
    private String filePath;
    private String fileName;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static DownloadSaveFileUtil getInstance() {
        if (util == null) {
            util = new DownloadSaveFileUtil();
        }

        return util;
    }

    /**
     * 下载文件
     */
    public void downloadFile(Activity activity, String path) {
        context = activity;
        // A path without an http or https scheme is taken as relative to docViewUrl, so
        // "/file/get?filename=a.pdf" is appended to that base URL.
        if (!(path.startsWith("http://") || path.startsWith("https://"))) {
            path = WhawkApplication.userInfoSave.docViewUrl + path;
        }
        filePath = path;
        // A path without the marker does nothing at all: no popup, no thread, no message.
        if (path.contains(keyWord)) {
            // Reset here so a cancel from an earlier download does not stop this one at its first
            // chunk.
            upgradeFlag = true;

            final int fileNameStartIndex = path.lastIndexOf(keyWord);
            // Takes the rest of the string to its end, e.g. ".../get?id=7&filename=a.pdf" gives
            // "a.pdf"; any later query text stays part of the name.
            fileName = path.substring(fileNameStartIndex + keyWord.length(), path.length());
            popDownloadProgressUtil = PopDownloadProgressUtil.getNewInstance();
            popDownloadProgressUtil.showPopWin(context, new PopDownloadProgressUtil.OnCancelListener() {
                @Override
                public void cancel() {
                    upgradeFlag = false;
                }
            });

            // Network and disk work run off the main thread; results come back only through
            // downHandler.
            new Thread(saveFileRunnable).start();
        }
    }

    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // An empty filePath skips the download without sending any handler message.
                if (!StringUtil.isEmpty(filePath)) {
                    URL url = new URL(filePath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    Map<String, List<String>> map = conn.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        System.out.println("Key : " + entry.getKey());        //打印响应头字段名
                    }
                    // The Content-Length header value, or -1 when the server sends none; used only
                    // to compute progressNum.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    // The download folder is created before the storage check below.
                    File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Without storage no file is written and no handler message is sent, so the
                    // popup gets no further updates.
                    if (CommonUtil.hasSdcard()) {
                        File saveFile = new File(Constants.SDCARD_DOWNLOAD_PATH + fileName);
                        // Rejects a name that resolves outside the download folder, such as
                        // "../x"; the thrown IOException ends in RESULT_DOWN_FAIL.
                        if (!isInsideFolder(file, saveFile)) {
                            is.close();
                            throw new IOException("Invalid file name: " + fileName);
                        }
                        // A file of the same name is replaced.
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(saveFile);
                        int count = 0;
                        byte[] buf = new byte[1024];
                        // Reads up to 1024 bytes per pass and posts progress after every read,
                        // e.g. 512000 of 1024000 bytes gives 50. A read of -1 marks the end of the
                        // stream and sends RESULT_DOWN_SUCCESS before anything is written.
                        do {
                            int numRead = is.read(buf);
                            count += numRead;
                            progressNum = (int) ((float) count / length * 100);
                            //更新进度
                            downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
                            if (numRead < 0) {
                                //下载完成
                                downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        } while (upgradeFlag);
                        fos.close();
                        is.close();
                    } else {
                        Toasty.error("提示：手机存储卡存在异常，请检查。");
                    }
                }
            } catch (Exception e) {
                // Any failure, including a rejected name, reaches the handler as RESULT_DOWN_FAIL.
                e.printStackTrace();
                downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
            }
        }
    };

    /**
     * Canonical paths resolve ".." and links. Appending the separator keeps a sibling such as
     * ".../download2/x" from matching ".../download", and it also excludes the folder itself.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    @SuppressLint("HandlerLeak")
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen was left meanwhile: its windows are gone, so nothing is dismissed or shown on it.
            if (context.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case RESULT_DOWN_PROGRESS:
                    // Applies the value the worker stored most recently, which may be newer than
                    // the one present when this message was sent.
                    popDownloadProgressUtil.setProgress(progressNum);
                    break;
                case RESULT_DOWN_SUCCESS:
                    File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                    // Storage is checked again, since it may have changed while the download ran.
                    if (CommonUtil.hasSdcard() && file.exists()) {
                        popDownloadProgressUtil.setProgress(100);

                        boolean showPreview = false;
                        // The preview button appears only for a ".pdf" or ".PDF" suffix; other
                        // spellings such as ".Pdf" get share only.
                        if (fileName.endsWith(".pdf") || fileName.endsWith(".PDF")) {
                            showPreview = true;
                        }
                        String path = Constants.SDCARD_DOWNLOAD_PATH;
                        // The path shown to the user starts at the app folder, so
                        // ".../jzrealestateregistrationapp/dl/" is shown from
                        // "/jzrealestateregistrationapp/dl/".
                        int pathIndex = path.indexOf("/jzrealestateregistrationapp");
                        path = path.substring(pathIndex);
                        PopDownloadSuccessDialogUtil.getInstance().initDialog(context)
                                .setContentText("设备根目录" + path + fileName + "下载成功，" + "是否需要：")
                                .showPreviewButton(showPreview)
                                .setPreviewClickListener(new PopDownloadSuccessDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        // PreviewPDFActivity reads these static fields, so they
                                        // must be set before it starts; the source URL is passed
                                        // along with the local copy.
                                        PreviewPDFActivity.fileName = fileName;
                                        PreviewPDFActivity.filePath = Constants.SDCARD_DOWNLOAD_PATH + fileName;
                                        PreviewPDFActivity.filePathUrl = filePath;
                                        context.startActivity(new Intent(context, PreviewPDFActivity.class));
                                    }
                                })
                                .setShareClickListener(new PopDownloadSuccessDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        // Shares the local copy, not the download URL.
                                        shareFile(context, Constants.SDCARD_DOWNLOAD_PATH + fileName);
                                    }
                                })
                                .showDialog();

                    } else {
                        Toasty.error("提示：手机存储卡存在异常，请检查。");
                    }
                    break;
                case RESULT_DOWN_FAIL:
                    Toasty.error("文件下载失败，请重新下载！");

                    break;
            }
        }
    };

    /**
     * Stores the path in the shareUrl of the calling activity and shares it with that activity's
     * title, content, picture and QQ listener. An empty path, or an activity of any other type,
     * does nothing.
     */
    public void shareFile(Activity context, String path) {
        if (!TextUtils.isEmpty(path)) {
            if (context instanceof WebActivity) {
                WebActivity webActivity = (WebActivity) context;
                webActivity.shareUrl = StringUtil.toString(path);
                if (StringUtil.isNotEmpty(webActivity.shareUrl)) {
                    ShareUtil.share(true, true, context, webActivity.qqShareListener, webActivity.shareUrl,
                            webActivity.shareTitle, webActivity.shareContent, webActivity.sharePicUrl);
                }
            } else if (context instanceof MainTabActivity) {
                MainTabActivity mainTabActivity = (MainTabActivity) context;
                mainTabActivity.shareUrl = StringUtil.toString(path);
                if (StringUtil.isNotEmpty(mainTabActivity.shareUrl)) {
                    ShareUtil.share(true, true, context, mainTabActivity.qqShareListener, mainTabActivity.shareUrl,
                            mainTabActivity.shareTitle, mainTabActivity.shareContent, mainTabActivity.sharePicUrl);
                }
            } else if (context instanceof PreviewPDFActivity) {
                PreviewPDFActivity previewPDFActivity = (PreviewPDFActivity) context;
                previewPDFActivity.shareUrl = StringUtil.toString(path);
                if (StringUtil.isNotEmpty(previewPDFActivity.shareUrl)) {
                    ShareUtil.share(true, true, context, previewPDFActivity.qqShareListener, previewPDFActivity.shareUrl,
                            previewPDFActivity.shareTitle, previewPDFActivity.shareContent, previewPDFActivity.sharePicUrl);
                }
            }
        }
    }

    /**
     * 设置空的VM策略，不再检测文件uri暴露
     */
    private void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }
}
