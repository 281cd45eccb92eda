/*
 * Two static selection maps shared by the photo screens, plus a case-insensitive check of a file
 * name's extension.
 */
package com.selrovex.frame.util.photo;

import android.util.SparseBooleanArray;

import java.util.Locale;

/**
 * 功能: 照片选择的共享状态。mSelect 为已确认的选择，mSelectTemp 为正在编辑的选择，键为图片在列表中的位置
 */
public class Utility {

    public static SparseBooleanArray mSelect = new SparseBooleanArray();
    /**
     * Starts as null until some code assigns it, unlike mSelect.
     */
    public static SparseBooleanArray mSelectTemp;

    public static boolean isImage(String fileName) {
        // Locale.ROOT keeps lower-casing independent of the device language, e.g. "IMG_01.JPG"
        // becomes "img_01.jpg" and matches ".jpg"; only the suffix is checked.
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".bmp") || name.endsWith(".webp");
    }
}
