package com.selrovex.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {
    private static final int MAX_SIDE = 1280;
    /** Name of the camera's picture file under Constants.SDCARD_IMG_PATH. */
    public static String mTempName;

    /**
     * Writes srcPath to destPath as a JPEG no larger than 1280 px on its long side.
     */
    public static void ImageZipStr(String srcPath, String destPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opt);
        opt.inSampleSize = 1;
        // The sample size doubles until the long side fits. A 4000 px side needs 4 (4000/4 =
        // 1000), since 2 still leaves 2000. Powers of two can land well below 1280.
        while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > MAX_SIDE) {
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opt);
        // An unreadable source writes no file.
        if (bitmap == null) {
            return;
        }
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // JPEG at quality 80. The bitmap is recycled in finally, even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * PhotoUtil opens no photo dialog of its own in this app, so there is none to close.
     */
    public static void hidePhotoDialog() {
    }
}
