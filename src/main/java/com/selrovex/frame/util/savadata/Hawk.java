package com.selrovex.frame.util.savadata;

import android.content.Context;

import com.orhanobut.hawk.NoEncryption;

/**
 * The app's key/value store, kept by the orhanobut Hawk library without encryption.
 */
public class Hawk {

    public static void init(Context context) {
        com.orhanobut.hawk.Hawk.init(context).setEncryption(new NoEncryption()).build();
    }

    public static <T> boolean put(String key, T value) {
        return com.orhanobut.hawk.Hawk.put(key, value);
    }

    public static <T> T get(String key, T defaultValue) {
        return com.orhanobut.hawk.Hawk.get(key, defaultValue);
    }

    public static boolean delete(String key) {
        return com.orhanobut.hawk.Hawk.delete(key);
    }

    public static boolean clear() {
        return com.orhanobut.hawk.Hawk.deleteAll();
    }
}
