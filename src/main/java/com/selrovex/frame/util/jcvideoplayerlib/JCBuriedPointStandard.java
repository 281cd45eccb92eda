/*
 * Adds two click event codes to the buried-point interface.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

public interface JCBuriedPointStandard extends JCBuriedPoint {

    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
