package com.selrovex.frame.util.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.ImagePickFilePickerActivityTest.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    @Test
    public void imagesTickedOnThePhotoWallAreReturnedOnComplete() {
        // oldest first, as the media store sorts by date modified
        MediaStoreProvider.paths = Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.png");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Utility.mSelect = new SparseBooleanArray();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder chosen = new StringBuilder();
        SelectImage selectImage = new SelectImage(host);
        selectImage.count = 2;
        selectImage.showSelectImage(new SelectLisenter() {
            @Override
            public void selectImages(List<String> imagePaths) {
                chosen.append(imagePaths);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(92, started.requestCode);
        Intent wall = started.intent;

        Activity photoWall = Robolectric.buildActivity(PhotoWallActivity.class, wall).setup().get();
        GridView grid = (GridView) photoWall.findViewById(R.id.photo_wall_grid);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
        for (int position : new int[]{0, 2, 1}) { // the third tick is over the limit of 2
            grid.getChildAt(position).findViewById(R.id.photo_wall_item_cb).performClick();
            ShadowLooper.idleMainLooper();
        }
        photoWall.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photoWall).getResultCode());

        TextView complete = (TextView) dialog.findViewById(R.id.camare);
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.photo_count)).getText().toString());
        assertEquals("完成", complete.getText().toString());
        complete.performClick();
        assertEquals("[/sdcard/DCIM/3.png, /sdcard/DCIM/1.jpg]", chosen.toString());
    }
}
