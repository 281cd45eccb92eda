/*
 * Drives CropImageActivity the way a caller starts it. crop builds the launching Intent and runs
 * the activity through setup. save taps the title's right button, then pumps the main looper until
 * the activity finishes. The first test writes a two-colour PNG into the cache directory, drags it
 * under the crop frame, saves, and checks the result code, the returned path and the pixels of the
 * written JPEG. The second test covers a source file that does not exist and the left (cancel)
 * button.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.selrovex.frame.Touch;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.CropImageView;
import com.selrovex.jzrealestateregistrationapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /**
     * Both the picked pictures and the crop outputs are written to the application's cache
     * directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** as Tab4Activity starts it for a picked picture */
    private Activity crop(String source, String save) {
        // These three extras are the activity's whole input here: the rectangle flag, the picture
        // to load and the path the crop is written to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("isSaveRectangle", true).putExtra("sourceImagePath", source).putExtra("saveImagePath", save);
        // setup runs the activity through create, start, resume and visible, so its views have
        // sizes before a test reads getWidth or drags on them.
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    private static void save(Activity activity) throws InterruptedException {
        ((BaseTitleView) activity.findViewById(R.id.base_title)).getLinearLayoutRight().performClick();
        // Waits at most 100 rounds of 20 ms (about two seconds), idling the main looper each round
        // so posted work runs. It stops as soon as finish has been called. If the activity never
        // finishes, the assertions that follow fail rather than hang.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theRectangleMovedUnderTheFrameIsSaved() throws Exception {
        // 400 x 400: red top-left quarter, blue elsewhere
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Erasing to blue and then painting the 200 x 200 red square leaves red for x and y in [0,
        // 200) and blue everywhere else.
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, 200, 200, red);
        File source = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // PNG is lossless, so the source holds exact red and blue; the quality argument of 100
            // has no effect for PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File saved = new File(dir, "cropped.jpg");
        Activity activity = crop(source.getPath(), saved.getPath());
        CropImageView view = (CropImageView) activity.findViewById(R.id.cv_crop_image);
        // drag the picture right and down as far as it goes: the frame then covers its top-left corner
        Touch.drag(view, 100, 100, view.getWidth() - 10, view.getHeight() - 10);
        save(activity);

        // The result must be RESULT_OK, and the saveImagePath extra must hold the absolute form of
        // the path given in the launching intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("saveImagePath"));
        Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
        // The decoded JPEG must have exactly the view's focus-frame size, not the size of the 400
        // x 400 source.
        assertEquals(view.getFocusWidth(), cropped.getWidth());
        assertEquals(view.getFocusHeight(), cropped.getHeight());
        // Both probe points reuse w for x and y; for a 300 px frame they are (75, 75) and (295,
        // 295). The loose thresholds (above 200, below 60) leave room for JPEG compression
        // shifting the colours.
        int w = cropped.getWidth();
        // the red quarter fills the top-left of the crop, and the crop ends inside the blue part
        assertTrue(Color.red(cropped.getPixel(w / 4, w / 4)) > 200 && Color.blue(cropped.getPixel(w / 4, w / 4)) < 60);
        assertTrue(Color.blue(cropped.getPixel(w - 5, w - 5)) > 200 && Color.red(cropped.getPixel(w - 5, w - 5)) < 60);
    }

    @Test
    public void aMissingPictureReportsTheErrorAndCancelGivesNoPath() throws Exception {
        // gone.jpg is never written, so the activity has no picture to crop.
        Activity activity = crop(new File(dir, "gone.jpg").getPath(), new File(dir, "out.jpg").getPath());
        save(activity);
        // Saving with no picture gives result code 2001 and puts a Throwable in the error extra;
        // its message is compared verbatim.
        assertEquals(2001, shadowOf(activity).getResultCode());
        assertEquals("没有可裁剪的图片", ((Throwable) shadowOf(activity).getResultIntent().getSerializableExtra("error")).getMessage());

        // A second activity is built because the first one has already finished.
        activity = crop(new File(dir, "gone.jpg").getPath(), new File(dir, "out.jpg").getPath());
        ((BaseTitleView) activity.findViewById(R.id.base_title)).getLinearLayoutLeft().performClick();
        // Cancelling still reports RESULT_OK, but with an empty saveImagePath, so a caller tells a
        // cancel from a saved crop by the empty path.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("saveImagePath"));
    }
}
