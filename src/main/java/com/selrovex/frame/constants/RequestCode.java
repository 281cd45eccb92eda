/*
 * Integer codes that tag requests and results for permissions, login, media capture, pickers,
 * cropping and area selection, so callers can match a returned code to the request that made it.
 * Every value in the interface is distinct.
 */
package com.selrovex.frame.constants;

public interface RequestCode {
    int PERMISSIONS = 8001;

    int LOGIN = 1000;
    int GET_AUDIO_PATH = 1002;
    int GET_PIC_PATH = 1003;
    int RECORDING_VIDEO_PATH = 1006;

    int CONTENT_PHONE_BOOK = 1004;
    int TASK_TRANSACTOR = 1005;
    int SELECTED_LOCATION = 1007;
    int SELECTED_ESTATE = 1008;
    int SELECTED_STORES = 1009;
    int SELECTED_PURCHASER = 1012;
    int SELECTED_AGENT = 1010;
    int CHANGE_EMAIL = 1011;
    int GET_SIGNATURE = 1013;
    int SELECTED_COMPETENT_DEPARTMENT = 1014;

    /**
     * Camera and album codes use the 90 to 93 range, apart from the 1000s used for pickers.
     */
    int RESULT_CAMERA = 91;
    int RESULT_ALBUM = 90;
    int RESULT_CUOP = 93;
    int RESULT_ALBUM__ABOVE = 92;
    int GET_VIDEO_PATH = 1001;

    int RESULT_CROP = 2000;
    int RESULT_CROP_ERROR = 2001;

    int AREA_SELECTED = 3000;
}
