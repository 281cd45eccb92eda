package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能: 媒体库中的一个文件(路径及所在文件夹)
 */
public abstract class BaseFile implements Parcelable {

    private String path;
    private String bucketName;

    protected BaseFile() {
    }

    protected BaseFile(Parcel in) {
        path = in.readString();
        bucketName = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(bucketName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
