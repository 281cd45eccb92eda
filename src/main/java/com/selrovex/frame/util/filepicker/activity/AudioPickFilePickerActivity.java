/*
 * The audio version of the folder-grouped file picker. It queries the audio media library, offers
 * a record tile when IsNeedRecorder is true, and lists entries by file name without thumbnails.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;
import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;

/**
 * 功能: 音频选择，结果为 ArrayList<AudioFile>，key 为 "ResultPickAudio"
 */
public class AudioPickFilePickerActivity extends FilePickerActivity {

    @Override
    protected Uri mediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String captureAction() {
        // With this action, the base class passes no output Uri and takes the recording's Uri from
        // the returned data.
        return MediaStore.Audio.Media.RECORD_SOUND_ACTION;
    }

    @Override
    protected String captureExtra() {
        return "IsNeedRecorder";
    }

    @Override
    protected String resultKey() {
        return "ResultPickAudio";
    }

    @Override
    protected String allName() {
        return "全部音频";
    }

    @Override
    protected BaseFile newFile() {
        return new AudioFile();
    }

    @Override
    protected boolean showThumbnail() {
        return false;
    }
}
