/*
 * Tracks the listener that is playing now and the one before it, each in a static weak reference,
 * so tracking does not keep the listeners alive. A getter returns null when nothing was set or the
 * listener has been collected.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import java.lang.ref.WeakReference;

public class JCVideoPlayerManager {

    private static WeakReference<JCMediaPlayerListener> LISTENER; //单例模式，播放的是谁？
    private static WeakReference<JCMediaPlayerListener> LAST_LISTENER; //单例模式，上一个播放的是谁？


    public static JCMediaPlayerListener listener() {

        return LISTENER == null ? null : LISTENER.get();
    }

    public static JCMediaPlayerListener lastListener() {
        return LAST_LISTENER == null ? null : LAST_LISTENER.get();
    }

    /**
     * Passing null clears the slot, so listener() returns null afterwards.
     */
    public static void setListener(JCMediaPlayerListener jcVideoPlayer) {
        if (jcVideoPlayer == null) {
            LISTENER = null;
        } else {
            LISTENER = new WeakReference<>(jcVideoPlayer);
        }
    }

    public static void setLastListener(JCMediaPlayerListener lastListener) {
        if (lastListener == null) {
            LAST_LISTENER = null;
        } else {
            LAST_LISTENER = new WeakReference<>(lastListener);
        }
    }
}
