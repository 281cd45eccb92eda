/*
 * Downloads an image from a URL, decodes it into a Bitmap and saves it as a JPEG in the app's
 * image folder, then reports the result on the main thread. All state is static: downloadImg
 * stores the activity and URL, shows a progress dialog and starts saveFileRunnable. The worker
 * sets mSaveMessage and posts exactly one message to messageHandler. The handler dismisses the
 * dialog, then shows a failure toast or a confirm dialog with the saved path.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadSaveImgUtil {
    private static Activity context;
    private static String filePath;
    private static Bitmap mBitmap;

    /**
     * Doubles as the result flag: the handler treats an exact match with this failure text as an
     * error.
     */
    private static String mSaveMessage = "图片保存失败！";
    private static final String TAG = DownloadSaveImgUtil.class.getSimpleName();
    private static ProgressDialog mSaveDialog = null;

    /**
     * 使用Thread来下载图片
     */
    public static void downloadImg(Activity activity, String path) {
        context = activity;
        filePath = path;
        // Indeterminate dialog; only messageHandler dismisses it.
        mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveFileRunnable).start();
    }

    private static Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty path nothing is downloaded, and saveFile gets whatever mBitmap
                // holds from an earlier call; if that is null, the save fails.
                if (!TextUtils.isEmpty(filePath)) {
                    URL url = new URL(filePath);
                    InputStream inputStream = url.openStream();
                    // decodeStream returns null for data that is not an image, which saveFile
                    // turns into "not an image".
                    mBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                String imgName = saveFile(mBitmap);
                mSaveMessage = "设备根目录" + imgName + "保存成功！";
            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            // Posted on every outcome, so the progress dialog is dismissed unless the activity was
            // destroyed.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };

    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen was left meanwhile: its windows are gone, so nothing is dismissed or shown on it.
            if (context.isDestroyed()) {
                return;
            }
            mSaveDialog.dismiss();
            Log.d(TAG, mSaveMessage);
            if ("图片保存失败！".equals(mSaveMessage)) {
                Toasty.error(mSaveMessage);
            } else {
                PopDialogUtil.getInstance().initDialog(context)
                        .setTitleText("温馨提示")
                        .setContentText(mSaveMessage)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(false)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .showDialog();
            }
        }
    };

    /**
     * 保存图片,返回图片路径
     */
    public static String saveFile(Bitmap bitmap) throws IOException {
        // Creates the folder if needed and names the file from the current millisecond time, e.g.
        // "1234567890123.jpg".
        File dirFile = new File(Constants.SDCARD_IMG_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        // Checked after the folder is created, so a failed decode can still leave an empty folder
        // behind.
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        File myCaptureFile = new File(Constants.SDCARD_IMG_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Always re-encodes as JPEG at quality 80, whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        // Asks the media scanner to index the new file; this uses the static context, so
        // downloadImg must have set it first.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = FileUtil.getUri(context, myCaptureFile, false);
        intent.setData(uri);
        context.sendBroadcast(intent);

        // Returns a display path starting at the app folder, not the full absolute path.
        String path = Constants.SDCARD_IMG_PATH;
        int pathIndex = path.indexOf("/jzrealestateregistrationapp");
        path = path.substring(pathIndex);
        return path + fileName;
    }
}
