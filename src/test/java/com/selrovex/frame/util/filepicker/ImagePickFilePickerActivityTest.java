/*
 * Drives the image picker activity end to end against a fake media store. MediaStoreProvider
 * serves a static list of paths, and start registers it and launches the picker with a capture
 * tile, a limit of two and a folder list. The tests then tap rows in the laid-out RecyclerViews
 * and read back the result the activity sets. Because paths is static, each start call replaces it
 * before the activity queries the provider during setup.
 */
package com.selrovex.frame.util.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImagePickFilePickerActivityTest {

    /** the device's media store, newest first */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows served by query, in list order. The field is shared by every test that registers
         * this provider, so each test assigns it before the activity queries.
         */
        public static List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Uri, selection and sort order are ignored, so the activity sees paths in exactly the
            // order given. Each row holds one value, so this works only for a one-column
            // projection; MatrixCursor.addRow throws for any other length once paths is non-empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity start(String... paths) {
        MediaStoreProvider.paths = Arrays.asList(paths);
        // "media" is the authority of MediaStore content URIs, so the activity's queries land on
        // this provider instead of the real store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // as WebActivity/Tab2/Tab3 start it for an <input accept="image/*">
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickFilePickerActivity.class)
                .putExtra("IsNeedCamera", true).putExtra("MaxNumber", 2).putExtra("isNeedFolderList", true);
        // setup runs create, start and resume, so the provider must hold its paths before this
        // call.
        return Robolectric.buildActivity(ImagePickFilePickerActivity.class, intent).setup().get();
    }

    private static void tap(RecyclerView list, int position) {
        // Without this idle the RecyclerView has no view holders yet,
        // findViewHolderForAdapterPosition returns null, and the click throws a
        // NullPointerException.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the list out
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theChosenImagesComeBackAsTheWebScreensReadThem() {
        Activity activity = start("/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Weixin/b.png", "/sdcard/DCIM/Camera/c.jpg");
        RecyclerView files = (RecyclerView) activity.findViewById(R.id.rv_file_pick);
        assertEquals(4, files.getAdapter().getItemCount()); // the capture tile and three images

        // the folder list: "all" with the total, then one row per folder; picking a folder shows its files
        activity.findViewById(R.id.tv_folder).performClick();
        RecyclerView folders = (RecyclerView) activity.findViewById(R.id.rv_folder_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("全部图片(3)", text(folders, 0));
        // Camera holds a.jpg and c.jpg, hence 2; the Weixin folder sits at row 2.
        assertEquals("Camera(2)", text(folders, 1));
        // Row 2 is the Weixin folder with only b.png, so the grid shrinks to the capture tile plus
        // one image, 2 items.
        tap(folders, 2);
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals(2, files.getAdapter().getItemCount());
        // Reopening the list and choosing row 0 restores all three images before selecting.
        activity.findViewById(R.id.tv_folder).performClick();
        tap(folders, 0);

        // Position 0 is the capture tile, so positions 1 and 3 are a.jpg and c.jpg.
        tap(files, 1);
        tap(files, 3);
        tap(files, 2); // a third one is over MaxNumber 2 and stays unselected
        assertEquals("完成(2/2)", ((TextView) activity.findViewById(R.id.tv_done)).getText().toString());
        activity.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Writing the result intent to a Parcel and reading it back sends each ImageFile through
        // its Parcelable code, as between processes, so getPath must survive the round trip.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the unparceled extras cannot find ImageFile, and reading the
        // list fails.
        data.setExtrasClassLoader(ImageFile.class.getClassLoader());
        ArrayList<ImageFile> images = data.getParcelableArrayListExtra("ResultPickImage");
        assertEquals(2, images.size());
        // Results come in tap order, which here also matches list order; b.png is absent because
        // its tap was refused.
        assertEquals("/sdcard/DCIM/Camera/a.jpg", images.get(0).getPath());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", images.get(1).getPath());
    }

    @Test
    public void backingOutGivesNoFiles() {
        Activity activity = start();
        // With no paths the grid holds only the capture tile.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_file_pick)).getAdapter().getItemCount());
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled pick sets no result intent at all, so callers must handle null data.
        assertNull(shadowOf(activity).getResultIntent());
    }

    private static String text(RecyclerView list, int position) {
        // Works only on rows already laid out; callers idle the main looper first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_folder_title)).getText().toString();
    }
}
