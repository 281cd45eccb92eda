/*
 * Puts images into ImageViews from a source chosen by ImageType: a Base64 string, a drawable
 * resource id, a local file path, or a URL passed to the shared ImageLoader. The loader options
 * cache in memory and on disk, and show Constants.no_pic for empty or failed URLs.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Image loading through the universal image loader that WhawkApplication sets up.
 */
public class ImageUtil {

    public enum ImageType {
        ImageTypeByte, ImageTypeNormal, ImageTypeSmall, ImageTypeCustomer, ImageTypeLocalRes, ImageTypeLocal
    }

    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(Constants.no_pic).showImageOnFail(Constants.no_pic)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Normal and small images are paths on the server (serviceUrl is put in front), customer images
     * full URLs.
     */
    public static void simpleLoadImage(Context ctx, String url, ImageView view, ImageType type) {
        if (type == ImageType.ImageTypeByte) {
            convertStringToIcon(url, view);
        } else if (type == ImageType.ImageTypeLocalRes) {
            // Here url carries the resource id as text; StringUtil.toInt gives 0 for anything that
            // is not a number.
            view.setImageResource(StringUtil.toInt(url));
        } else if (type == ImageType.ImageTypeLocal) {
            loadingLocalImagePath(ctx, url, view);
        } else {
            // Empty paths are left alone so the loader shows its empty-URI image. A path
            // "/img/a.jpg" becomes serviceUrl directly followed by "/img/a.jpg", with no separator
            // added.
            if (StringUtil.isNotEmpty(url) && (type == ImageType.ImageTypeNormal || type == ImageType.ImageTypeSmall)) {
                url = WhawkApplication.userInfoSave.serviceUrl + url;
            }
            ImageLoader.getInstance().displayImage(url, view, options);
        }
    }

    public static void convertStringToIcon(String base64, ImageView view) {
        try {
            // decode throws IllegalArgumentException on bad Base64, which is caught below. Bytes
            // that are not an image give a null bitmap, leaving the view unchanged.
            byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void loadingLocalImagePath(Context ctx, String path, ImageView view) {
        ImageLoader.getInstance().displayImage("file://" + path, view, options);
    }

    /**
     * The file's bytes; empty when it cannot be read.
     */
    public static byte[] readStream(String path) {
        File file = new File(path);
        // The array is sized from the file length up front. A missing file has length 0 and then
        // fails to open, which returns the empty array.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < bytes.length) {
                // read may return fewer bytes than asked for, so it loops until the array is full
                // or the stream ends early.
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return bytes;
    }
}
