/*
 * Decodes a QR code or barcode with ZXing, either from live camera preview frames or from an image
 * picked from the gallery. The camera is opened in onResume and released in onPause, and the
 * preview starts once both the camera and the surface exist, whichever arrives second. Frames are
 * requested one at a time: each is decoded on a new thread, and if decoding fails, the next
 * one-shot callback is armed back on the UI thread. The first success or failure, including a back
 * press, goes to the static listener at most once, guarded by mDone, and then the activity
 * finishes.
 */
package com.selrovex.frame.util.qrcode.scanning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selrovex.frame.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 功能: 扫码。用相机预览帧或相册里选的图片识别二维码/条码，结果交给 setScannerListener 设置的监听，然后关闭
 */
public class ScannerCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_PICK_IMAGE = 1001;
    /**
     * Static, so it outlives any single activity instance and must be set before the activity
     * starts.
     */
    private static OnRxScannerListener mScannerListener;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * True while a frame is being decoded, so frames arriving in the meantime are dropped; it is
     * only read and written on the UI thread.
     */
    private boolean mDecoding;
    /**
     * Set once a result or failure has been reported; after that, onResume no longer opens the
     * camera and later reports are ignored.
     */
    private boolean mDone;

    public static void setScannerListener(OnRxScannerListener listener) {
        mScannerListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_scanner_code);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a gallery pick that already reported and
        // finished doesn't reopen the camera.
        if (mDone) {
            return;
        }
        try {
            // Camera.open() gives the first back-facing camera, or null if there is none. It
            // throws a RuntimeException when the camera is in use or access is denied.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            fail("camera", "无法打开相机");
            return;
        }
        // Rotates only the on-screen preview for portrait display; the frame bytes passed to
        // onPreviewFrame keep the sensor's orientation.
        mCamera.setDisplayOrientation(90);
        // On the first resume the surface may not exist yet, in which case surfaceCreated starts
        // the preview instead.
        if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is forgotten; the camera is stopped and released in onPause.
        mHolder = null;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            fail("camera", "无法打开相机");
            return;
        }
        mCamera.startPreview();
        // A one-shot callback delivers just the next frame, so frames are requested one by one
        // rather than streamed.
        mCamera.setOneShotPreviewCallback(this);
    }

    /** 每次取一帧在子线程识别，识别不出再取下一帧 */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Each frame is decoded on a new thread; if nothing is found, the next frame is requested.
        if (mDecoding || mDone || data == null) {
            return;
        }
        mDecoding = true;
        // The preview size is read here on the UI thread, so the background thread never touches
        // the camera, which onPause may release at any moment.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        new Thread() {
            @Override
            public void run() {
                // The whole frame is used as the crop area; PlanarYUVLuminanceSource reads only
                // the Y plane, the first width*height bytes, as grayscale.
                final Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (result != null) {
                            success("camera", result);
                        } else if (mCamera != null && !mDone) {
                            mCamera.setOneShotPreviewCallback(ScannerCodeActivity.this);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick just returns; onResume follows and camera scanning carries on.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = decodeImage(data.getData());
        if (bitmap == null) {
            fail("picture", "图片读取失败");
            return;
        }
        // The whole bitmap is copied as ARGB ints, which RGBLuminanceSource converts to grayscale;
        // unlike camera frames, this decode runs on the UI thread.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        if (result != null) {
            success("picture", result);
        } else {
            fail("picture", "未识别到二维码");
        }
    }

    private Bitmap decodeImage(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight; the stream is
            // consumed by it, so it is reopened for the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opt);
            in.close();
            // The sample size comes from the longer side. For example, 4000x3000 gives 4000/1024 =
            // 3, which BitmapFactory rounds down to the power of two 2, giving 2000x1500. Anything
            // up to 2047 px on the longer side gives 1, which means no downscaling.
            opt.inSampleSize = Math.max(1, Math.max(opt.outWidth, opt.outHeight) / 1024);
            opt.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Result decode(LuminanceSource source) {
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells the reader which encoding
        // to assume for byte-mode text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            // MultiFormatReader tries every format it supports; not-found, checksum and format
            // errors are all ReaderException subclasses and become null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancellation through the listener instead of just closing; fail also
        // finishes the activity.
        fail("camera", "已取消扫码");
    }

    private void success(String type, Result result) {
        // Stops a second report, e.g. a frame decode that completes after back was already
        // pressed.
        if (mDone) {
            return;
        }
        mDone = true;
        if (mScannerListener != null) {
            mScannerListener.onSuccess(type, result);
        }
        finish();
    }

    private void fail(String type, String message) {
        if (mDone) {
            return;
        }
        mDone = true;
        if (mScannerListener != null) {
            mScannerListener.onFail(type, message);
        }
        finish();
    }
}
