/*
 * Adapts the shared FilePickerActivity to images by answering each of its hooks with an image
 * constant. These are the MediaStore external images table, the image capture action and ImageFile
 * as the entry type, with thumbnails turned on.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;

/**
 * 功能: 图片选择，结果为 ArrayList<ImageFile>，key 为 "ResultPickImage"
 */
public class ImagePickFilePickerActivity extends FilePickerActivity {

    @Override
    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    @Override
    protected String captureExtra() {
        return "IsNeedCamera";
    }

    @Override
    protected String resultKey() {
        // The caller must read the result with this same key.
        return "ResultPickImage";
    }

    @Override
    protected String allName() {
        return "全部图片";
    }

    @Override
    protected BaseFile newFile() {
        // Returns a new ImageFile on every call, so no instance is shared between entries.
        return new ImageFile();
    }

    @Override
    protected boolean showThumbnail() {
        return true;
    }
}
