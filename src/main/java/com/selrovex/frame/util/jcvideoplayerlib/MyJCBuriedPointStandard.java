/*
 * Writes each player event to the info log as one line, giving the type code, screen mode, URL and
 * the extra objects through Arrays.toString.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import android.util.Log;

import java.util.Arrays;

/**
 * 功能: 把播放器事件写到日志
 */
public class MyJCBuriedPointStandard implements JCBuriedPointStandard {

    private static final String TAG = "JCBuriedPoint";

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        Log.i(TAG, "event " + type + " screen " + screen + " " + url + " " + Arrays.toString(objects));
    }
}
