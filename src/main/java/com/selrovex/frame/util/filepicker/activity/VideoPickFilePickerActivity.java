/*
 * Adapts the shared FilePickerActivity to videos by answering each of its hooks with a video
 * constant. These are the MediaStore external video table, the video capture action and VideoFile
 * as the entry type, with thumbnails turned on.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;

/**
 * 功能: 视频选择，结果为 ArrayList<VideoFile>，key 为 "ResultPickVideo"
 */
public class VideoPickFilePickerActivity extends FilePickerActivity {

    @Override
    protected Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected String captureExtra() {
        return "IsNeedCamera";
    }

    @Override
    protected String resultKey() {
        // The caller must read the result with this same key.
        return "ResultPickVideo";
    }

    @Override
    protected String allName() {
        return "全部视频";
    }

    @Override
    protected BaseFile newFile() {
        // Returns a new VideoFile on every call, so no instance is shared between entries.
        return new VideoFile();
    }

    @Override
    protected boolean showThumbnail() {
        return true;
    }
}
