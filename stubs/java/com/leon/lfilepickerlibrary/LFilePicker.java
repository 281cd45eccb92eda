// Stand-in for LFilePicker's com.leon.lfilepickerlibrary.LFilePicker: the builder that starts the picker
// (ui.LFilePickerActivity) for a result, from an activity or a support fragment. Icons are not drawn by
// the stand-in, and it picks files only (every caller asks for files).
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity mActivity;
    private Fragment mFragment;
    private int mRequestCode;
    private String mTitle;
    private boolean mMutilyMode = true;
    private int mMaxNum = Integer.MAX_VALUE;
    private String mStartPath;
    private String mNotFoundFiles;
    private String[] mFileFilter;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withFragment(Fragment fragment) {
        mFragment = fragment;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        mTitle = title;
        return this;
    }

    public LFilePicker withIconStyle(int iconStyle) {
        return this;
    }

    public LFilePicker withBackIcon(int backIcon) {
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        mMaxNum = maxNum;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        mStartPath = startPath;
        return this;
    }

    public LFilePicker withNotFoundBooks(String notFoundFiles) {
        mNotFoundFiles = notFoundFiles;
        return this;
    }

    public LFilePicker withChooseMode(boolean chooseMode) {
        return this;
    }

    public LFilePicker withFileFilter(String[] fileFilter) {
        mFileFilter = fileFilter;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mFragment != null ? mFragment.getActivity() : mActivity, LFilePickerActivity.class)
                .putExtra("title", mTitle)
                .putExtra("mutilyMode", mMutilyMode)
                .putExtra("maxNum", mMaxNum)
                .putExtra("startPath", mStartPath)
                .putExtra("notFoundFiles", mNotFoundFiles)
                .putExtra("fileFilter", mFileFilter);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mRequestCode);
        } else {
            mActivity.startActivityForResult(intent, mRequestCode);
        }
    }
}
