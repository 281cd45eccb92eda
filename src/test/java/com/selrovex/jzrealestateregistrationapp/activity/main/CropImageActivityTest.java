package com.selrovex.jzrealestateregistrationapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.jzrealestateregistrationapp.R;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /** The avatar crop as Tab4 starts it: 完成 saves the square in the frame and returns its path; back returns "". */
    @Test
    public void savesCropAndReturnsPath() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(source.toPath(), jpeg.toByteArray());
        File saved = new File(dir, "crop/head.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("isSaveRectangle", true).putExtra("sourceImagePath", source.getPath())
                .putExtra("saveImagePath", saved.getPath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        ((BaseTitleView) crop.findViewById(R.id.base_title)).getLinearLayoutRight().performClick();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(crop).getResultIntent().getStringExtra("saveImagePath"));
        assertTrue(saved.length() > 0);

        ActivityController<CropImageActivity> again = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
        again.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("", shadowOf(again.get()).getResultIntent().getStringExtra("saveImagePath"));
    }
}
