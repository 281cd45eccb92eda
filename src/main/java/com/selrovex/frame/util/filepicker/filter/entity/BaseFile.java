/*
 * Holds one media file path and makes it Parcelable. Each subclass supplies a CREATOR that calls
 * the Parcel constructor here.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能: 媒体库中的一个文件(路径)
 */
public abstract class BaseFile implements Parcelable {

    private String path;

    protected BaseFile() {
    }

    /**
     * Reads exactly the one string that writeToParcel writes, so the two must always change
     * together.
     */
    protected BaseFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
