/*
 * Receives either a decoded result or a failure message, each tagged with its source, "camera" or
 * "picture".
 */
package com.selrovex.frame.util.qrcode.scanning;

import com.google.zxing.Result;

/**
 * 功能: 扫码结果回调
 */
public interface OnRxScannerListener {

    void onSuccess(String type, Result result);

    void onFail(String type, String message);
}
