/*
 * Checks the QR scanner on both of its inputs, plus the back button. One input is a camera preview
 * frame built by hand from a code drawn with GDQRCodeUtils; the other is a picture returned from
 * the album pick. Results arrive through the static listener set before each test, which appends
 * "ok:" or "fail:" and the text to outcome, so each assertion compares that whole string.
 */
package com.selrovex.frame.util.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.selrovex.frame.R;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.qrcode.tools.GDQRCodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerCodeActivityTest {

    private final StringBuilder outcome = new StringBuilder();

    @Before
    public void listen() {
        // The listener is static, so it is replaced before every test; results never reach an
        // earlier test's outcome.
        ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
            @Override
            public void onSuccess(String type, Result result) {
                outcome.append("ok:").append(result.getText());
            }

            @Override
            public void onFail(String type, String message) {
                outcome.append("fail:").append(message);
            }
        });
    }

    private static Bitmap qr(String text, int side) {
        // Black modules on white, side pixels square; the ImageView only serves as the builder's
        // target.
        return GDQRCodeUtils.builder(text).backColor(Color.WHITE).codeColor(Color.BLACK).codeSide(side)
                .into(new ImageView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCodeMadeByGDQRCodeUtilsScansBackFromACameraFrame() throws Exception {
        ActivityController<ScannerCodeActivity> c = Robolectric.buildActivity(ScannerCodeActivity.class).setup();
        // the system creates the preview surface
        c.get().surfaceCreated(((SurfaceView) c.get().findViewById(R.id.capture_preview)).getHolder());
        // mCamera is private, so reflection is needed to reach the shadow camera and its preview
        // size.
        Field f = ScannerCodeActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(c.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a grey-scale (NV21) preview frame with the code in its middle
        int side = Math.min(size.width, size.height) - 20;
        Bitmap code = qr("http://realestate.example/share?id=7", side);
        // NV21 holds a width*height luma plane followed by half as many interleaved chroma bytes,
        // hence 3/2.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 is neutral, so only luma carries the image and the frame is pure grey scale.
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Luma row (top + y) starts at (top + y) * width; black modules become 0 and all
                // other pixels 255.
                frame[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 0xFF);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls for up to 100 rounds of 20 ms, about two seconds. Each round sleeps so work off
        // the main thread can progress and idles the main looper so anything posted there runs. It
        // stops as soon as a result is recorded.
        for (int i = 0; i < 100 && outcome.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok:http://realestate.example/share?id=7", outcome.toString());
        // A successful scan finishes the activity.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aPickedPictureIsDecodedAndOneWithoutACodeFails() throws Exception {
        ActivityController<ScannerCodeActivity> c = Robolectric.buildActivity(ScannerCodeActivity.class).setup();
        c.get().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // try-with-resources closes the stream, so the file is complete before the activity reads
        // it.
        try (FileOutputStream out = new FileOutputStream(blank)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        // A readable picture without a code is reported through onFail, not as an exception.
        assertEquals("fail:未识别到二维码", outcome.toString());

        // Clears the first outcome so the next assertion sees only the second activity's result.
        outcome.setLength(0);
        c = Robolectric.buildActivity(ScannerCodeActivity.class).setup();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qr("扫码登记", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The second activity must start its own pick, because receiveResult is matched against a
        // recorded launch; the earlier pick intent equals this one.
        c.get().findViewById(R.id.tv_album).performClick();
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("ok:扫码登记", outcome.toString());
    }

    @Test
    public void leavingTheScannerReportsACancel() {
        ActivityController<ScannerCodeActivity> c = Robolectric.buildActivity(ScannerCodeActivity.class).setup();
        c.get().findViewById(R.id.iv_back).performClick();
        // Leaving reports a cancel through onFail before the activity finishes.
        assertEquals("fail:已取消扫码", outcome.toString());
        assertTrue(c.get().isFinishing());
    }
}
