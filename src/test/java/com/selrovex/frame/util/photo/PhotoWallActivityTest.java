/*
 * Covers the image selection flow. SelectImage shows a pick dialog whose photo button starts
 * PhotoWallActivity for a result, and the wall reads images from the fake media store shared with
 * the file picker test. Ticks are kept in static SparseBooleanArrays on Utility, which the dialog
 * and ShowSelectImageActivity read. Because those arrays and the provider's paths are static, each
 * test resets them before use.
 */
package com.selrovex.frame.util.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.ImagePickFilePickerActivityTest.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    @Test
    public void imagesTickedOnThePhotoWallAreReturnedOnComplete() {
        // oldest first, as the media store sorts by date modified
        MediaStoreProvider.paths = Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.png");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A fresh array so ticks left by another test do not count toward the limit.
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
        // Robolectric records the launch instead of starting it, so the wall is built from the
        // recorded intent below.
        assertEquals(92, started.requestCode);
        Intent wall = started.intent;

        Activity photoWall = Robolectric.buildActivity(PhotoWallActivity.class, wall).setup().get();
        GridView grid = (GridView) photoWall.findViewById(R.id.photo_wall_grid);
        // Lets the wall's image list load before its count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
        for (int position : new int[]{0, 2, 1}) { // the third tick is over the limit of 2
            grid.getChildAt(position).findViewById(R.id.photo_wall_item_cb).performClick();
            // Each tick is idled so its effects settle before the next tap.
            ShadowLooper.idleMainLooper();
        }
        photoWall.findViewById(R.id.tv_done).performClick();
        // No result is handed back to the host here; the dialog is expected to show the new count
        // already.
        assertEquals(Activity.RESULT_OK, shadowOf(photoWall).getResultCode());

        TextView complete = (TextView) dialog.findViewById(R.id.camare);
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.photo_count)).getText().toString());
        assertEquals("完成", complete.getText().toString());
        complete.performClick();
        // Grid positions 0 and 2 come back as 3.png and 1.jpg, so the grid runs in the reverse of
        // the provider's row order. 2.jpg at position 1 was the refused third tick.
        assertEquals("[/sdcard/DCIM/3.png, /sdcard/DCIM/1.jpg]", chosen.toString());
    }

    /**
     * The pick dialog counts nothing, and offers the camera, when the media store holds no images though an earlier
     * pick exists, and when a selection broadcast comes while nothing is ticked.
     */
    @Test
    public void thePickDialogCountsNoneWithNoImagesOrNothingTicked() {
        // The provider reads paths at query time, so setting them after registration still takes
        // effect.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectImage selectImage = new SelectImage(host);
        selectImage.count = 2;

        MediaStoreProvider.paths = Arrays.asList();
        Utility.mSelect = new SparseBooleanArray();
        // An earlier tick at index 0 with no images must still count as none.
        Utility.mSelect.put(0, true);
        selectImage.showSelectImage(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0/2", ((TextView) dialog.findViewById(R.id.photo_count)).getText().toString());
        assertEquals("拍照", ((TextView) dialog.findViewById(R.id.camare)).getText().toString());
        // Closes this dialog before the next showSelectImage call opens another.
        dialog.findViewById(R.id.cancel).performClick();

        MediaStoreProvider.paths = Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg");
        Utility.mSelect = new SparseBooleanArray();
        selectImage.showSelectImage(null);
        dialog = ShadowDialog.getLatestDialog();
        // Broadcasts reach receivers only when the main looper runs, hence the idle that follows.
        host.sendBroadcast(new Intent("cn.cqspw.photo.select").putExtra("isSelf", 3));
        ShadowLooper.idleMainLooper();
        // With nothing ticked, the broadcast leaves the count at zero and the button offering the
        // camera.
        assertEquals("0/2", ((TextView) dialog.findViewById(R.id.photo_count)).getText().toString());
        assertEquals("拍照", ((TextView) dialog.findViewById(R.id.camare)).getText().toString());
    }

    /** Opened without a limit, the viewer keeps a ticked image ticked, lets it be ticked again, and titles the page. */
    @Test
    public void theViewerWithoutALimitKeepsTicksAndShowsThePage() {
        Utility.mSelectTemp = new SparseBooleanArray();
        Utility.mSelectTemp.put(1, true);
        // datas rows are maps keyed by picUrl, so the key and picUrl must agree for the viewer to
        // find each path.
        ShowSelectImageActivity.picUrl = "pic";
        ShowSelectImageActivity.datas = new ArrayList<>();
        for (String path : new String[]{"/sdcard/DCIM/3.png", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/1.jpg"}) {
            ShowSelectImageActivity.datas.add(Collections.<String, Object>singletonMap("pic", path));
        }
        // Only now is passed and no limit extra, which is the case this test covers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSelectImageActivity.class).putExtra("now", 2);
        Activity viewer = Robolectric.buildActivity(ShowSelectImageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) viewer.findViewById(R.id.tv_title);
        CheckBox tick = (CheckBox) viewer.findViewById(R.id.right_cb);
        // The tick mirrors entry 1 of mSelectTemp, set above, on the page reached with now at 2.
        assertTrue(tick.isChecked());
        assertTrue(Utility.mSelectTemp.get(1));
        assertEquals("2 / 3", title.getText().toString());
        // Untick, then tick again: the entry ends true and the title stays on the same page.
        tick.performClick();
        tick.performClick();
        assertTrue(Utility.mSelectTemp.get(1));
        assertEquals("2 / 3", title.getText().toString());
    }
}
