/*
 * Builds a square QR code bitmap from a string using a fluent builder. Colours and side length can
 * be changed before into encodes the content with ZXing and paints each matrix cell as a single
 * pixel. Defaults are a black code on white, 800 px per side.
 */
package com.selrovex.frame.util.qrcode.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能: 生成二维码图片
 */
public class GDQRCodeUtils {

    public static Builder builder(String content) {
        return new Builder(content);
    }

    public static class Builder {
        private String content;
        private int backColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        /**
         * Used as both width and height; the bitmap holds side*side ints, so 800 means 640,000
         * ints.
         */
        private int codeSide = 800;

        private Builder(String content) {
            this.content = content;
        }

        public Builder backColor(int color) {
            backColor = color;
            return this;
        }

        public Builder codeColor(int color) {
            codeColor = color;
            return this;
        }

        public Builder codeSide(int px) {
            codeSide = px;
            return this;
        }

        /**
         * 生成二维码并显示在 imageView 上；内容为空或无法编码时返回 null
         */
        public Bitmap into(ImageView imageView) {
            // A failed encode returns null and hands null to the view, which clears its image; a
            // null imageView just skips display.
            Bitmap bitmap = create();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return bitmap;
        }

        private Bitmap create() {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of one module of quiet zone, rather than ZXing's default of 4.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                // QRCodeWriter scales the modules to the requested size. Empty content throws
                // IllegalArgumentException, which is caught below and gives null.
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, codeSide, codeSide, hints);
            } catch (WriterException | IllegalArgumentException e) {
                return null;
            }
            // Row-major order with stride codeSide, as createBitmap expects, e.g. with side 800
            // the pixel at x 5, y 2 is index 1605.
            int[] pixels = new int[codeSide * codeSide];
            for (int y = 0; y < codeSide; y++) {
                for (int x = 0; x < codeSide; x++) {
                    pixels[y * codeSide + x] = matrix.get(x, y) ? codeColor : backColor;
                }
            }
            return Bitmap.createBitmap(pixels, codeSide, codeSide, Bitmap.Config.ARGB_8888);
        }
    }
}
