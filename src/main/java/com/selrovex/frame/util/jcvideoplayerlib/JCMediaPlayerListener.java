/*
 * Callbacks for a video player: media events such as prepare, buffering, errors and size changes,
 * plus hooks for passing playback between listeners and for automatic fullscreen.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

public interface JCMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();
    //退回到当前的上一个状态
    void goBackThisListener();

    //向其他Listener发出播放当前视频的信号
    boolean goToOtherListener();

    void autoFullscreenLeft();

    void autoFullscreenRight();

    void autoQuitFullscreen();
}
