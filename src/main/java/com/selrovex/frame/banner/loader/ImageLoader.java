/*
 * Base image loader that fixes how banner image views are built and leaves displayImage to
 * subclasses.
 */
package com.selrovex.frame.banner.loader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.component.MLImageView;

/**
 * function：图片加载器
 */
public abstract  class ImageLoader implements ImageLoaderInterface<MLImageView>{

    @Override
    public MLImageView createImageView(Context context) {
        MLImageView imageView = new MLImageView(context);
        // Both dimensions match the parent so the image takes the whole page, and center-crop
        // fills it without distortion by trimming the overflow.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
