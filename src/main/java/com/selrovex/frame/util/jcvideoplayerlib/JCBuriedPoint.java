/*
 * Defines the player's event codes and the callback that receives each event, together with the
 * URL, screen mode and setUp objects.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

/**
 * 功能: 播放器事件埋点
 */
public interface JCBuriedPoint {

    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_AUTO_COMPLETE = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;

    void onEvent(int type, String url, int screen, Object... objects);
}
