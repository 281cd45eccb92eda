/*
 * Shared constants: the config endpoint and the method name that returns the latest app version,
 * other service addresses, the database name and on-device directories, and drawable resource ids
 * for placeholders, loading and empty states. The storage paths form a chain, each built by
 * appending a folder to an earlier constant, so every directory constant ends with a slash.
 */
package com.selrovex.frame.constants;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.selrovex.frame.R;

public interface Constants {
    String API_URL_CONFIG = "http://realestate-config.example/API";
    // 检查最新安装包
    String API_URL_CONFIG_METHOD = "OnLineServiceMS_BLL.APPAPIBLL.GetLatestAPPVersionInfo";

    String API_URL = "";
    String API_URL_END = "/API/JavaService/JavaSendData/";

    String API_URL_WEB = "http://192.168.106.48/WeChat";

    String DATABASE_NAME = "config.db";
    String DATABASE_PATH = "/data/data/com.selrovex.jzrealestateregistrationapp/databases/";
    @SuppressLint("SdCardPath")
    String DATA_PATH = "/data/data/com.selrovex.jzrealestateregistrationapp/";

    /**
     * Read once, when the interface is initialised; the appended slash lets every derived path
     * concatenate folder names directly.
     */
    String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";
    String SDCARD_PATH = SDCARD + "jzrealestateregistrationapp/";

    String DATABASE_SDCARD_PATH = SDCARD_PATH + "Android/data/.com.android.systemsys/.config/";
    String SDCARD_IMG_PATH = SDCARD_PATH + "images/";
    String SDCARD_VIDEO_PATH = SDCARD_PATH + "videos/";
    String SDCARD_AUDIO_PATH = SDCARD_PATH + "audios/";
    String SDCARD_DOWNLOAD_PATH = SDCARD_PATH + "download/";
    /**
     * This one hangs from the storage root, not from SDCARD_PATH like its neighbours.
     */
    String SDCARD_DOWNLOAD_FILE_PATH = SDCARD + "JZRealEstateAPP/";
    /**
     * Places the downloaded package file inside SDCARD_DOWNLOAD_PATH.
     */
    String SDCARD_DOWNLOAD_PATH_APK = SDCARD_DOWNLOAD_PATH
            + "jzrealestateregistrationapp.apk";
    String SDCARD_IMG_CUT_TEMP = SDCARD_IMG_PATH + "tmp.jpg";
    String SDCARD_ICON_PATH = SDCARD_IMG_PATH + "icon.png";
    String CACHE_PATH = SDCARD_PATH + "cache/";
    String IMG_CACHE_PATH = SDCARD_PATH + "cache/image/";

    int no_pic = R.mipmap.placeholder_132_132;
    int load_icon = R.mipmap.load_logo;
    int back = R.mipmap.previous;
    int no_data = R.mipmap.no_data;
}
