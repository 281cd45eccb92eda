/*
 * Exposes the PhotoView library's attacher under this package, passing the ImageView straight
 * through.
 */
package com.selrovex.frame.util.image;

import android.widget.ImageView;

/**
 * 功能: 图片缩放拖动，交给 PhotoView 库完成
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
