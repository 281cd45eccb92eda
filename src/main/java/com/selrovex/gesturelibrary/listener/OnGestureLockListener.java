package com.selrovex.gesturelibrary.listener;

import java.util.List;

/**
 * Gesture lock event listener
 */
public interface OnGestureLockListener {

    /**
     * gesture start
     */
    void onStarted();

    /**
     * gesturing
     *
     * @param password The step completion password
     */
    void onProgress(String password);

    /**
     * complete
     *
     * @param password       The entered password
     * @param pointIndexList Index of selected points
     */
    void onComplete(String password, List<Integer> pointIndexList);
}
