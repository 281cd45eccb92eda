/*
 * Holds a single static helper that turns a bitmap into JPEG bytes for a share message.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * JPEG bytes of a share thumbnail, lowered in quality until WeChat's thumbnail limit allows it.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality runs 100, 90, and so on down to 10 at most, so the bytes returned can still
        // exceed the limit if quality 10 is too large.
        while (output.size() > WXMediaMessage.THUMB_LENGTH_LIMIT && quality > 10) {
            output.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
