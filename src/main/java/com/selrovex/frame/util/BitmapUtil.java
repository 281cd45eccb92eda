/*
 * Bitmap helpers. One chooses a power-of-two decode sample size from image bounds already read
 * into the options. The other reads a file's EXIF orientation and returns it as a rotation in
 * degrees.
 */
package com.selrovex.frame.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while the next halving still meets both sizes. A 4000x3000 image asked for
        // 1000x1000 tries 2 (2000x1500, passes), then 4 (1000x750, height fails), so 2 is
        // returned.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The rotation the file's EXIF orientation asks for, in degrees.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
