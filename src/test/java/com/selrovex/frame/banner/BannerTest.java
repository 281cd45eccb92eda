/*
 * Shows a Banner in a Robolectric activity with a loader that paints colours instead of loading
 * pictures, then checks auto-play, wrap-around, the empty case and tap reporting. setUp gives
 * every test a 2 s delay, a default image, a listener that logs positions into clicks, and the
 * default transformer. Time passes through frames, and taps go through Touch.
 */
package com.selrovex.frame.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.Touch;
import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.ImageLoader;
import com.selrovex.frame.banner.transformer.DefaultTransformer;
import com.selrovex.frame.component.MLImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Banner banner;
    private final List<Integer> clicks = new ArrayList<>();

    /** Paints each page in the colour its item names. */
    static class ColorLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, MLImageView imageView) {
            // path is the list element itself, so any images given to the banner must be Integers.
            imageView.setBackgroundColor((Integer) path);
        }
    }

    /** Lets time pass frame by frame, drawing each frame as the device would (a page turn scrolls while drawn). */
    private void frames(long millis) {
        Bitmap bitmap = Bitmap.createBitmap(480, 280, Bitmap.Config.ARGB_8888);
        // t steps by 16, so frames(2500) runs 157 frames, 2512 ms in all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            banner.draw(new Canvas(bitmap));
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        banner = new Banner(activity, null);
        root.addView(banner, new LinearLayout.LayoutParams(480, 280));
        activity.setContentView(root);
        banner.setImageLoader(new ColorLoader());
        banner.setDelayTime(2000);
        banner.setBannerStyle(1);
        banner.setBannerDefaultImage(android.R.drawable.ic_menu_gallery);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                clicks.add(position);
            }
        });
        banner.setBannerAnimation(DefaultTransformer.class);
    }

    /** As Tab1/Tab22 start it: pages turn every delay, wrap round after the last, and a tap reports the page shown. */
    @Test
    public void pagesAndReportsTap() {
        banner.setImages(Arrays.asList(0xFFFF0000, 0xFF00FF00, 0xFF0000FF));
        banner.start();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The pager starts at 1 for image 0, because its index runs one ahead of the image
        // position. The taps below show this: pager 2 reports 1, and pager 1 reports 0.
        assertEquals(1, pager.getCurrentItem());

        // 2.5 s covers one 2 s delay, so the banner turns once.
        frames(2500);
        assertEquals(2, pager.getCurrentItem());
        Touch.tap(banner, 240, 140);
        assertEquals(Arrays.asList(1), clicks);

        // 4.5 s more covers two more delays: first to the third image, then round to the first,
        // which is pager item 1 again.
        frames(4500);
        assertEquals(1, pager.getCurrentItem());
        Touch.tap(banner, 240, 140);
        assertEquals(Arrays.asList(1, 0), clicks);
    }

    /** With no items (a failed load) it shows the default image, plays nothing and reports no tap. */
    @Test
    public void emptyListShowsDefaultImage() {
        banner.setImages(new ArrayList<>());
        banner.start();
        // Auto-play is requested explicitly and 5 s pass, more than two delays, yet nothing may
        // turn.
        banner.startAutoPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The second child is the default image, and the first child, the pager, must be hidden.
        ImageView defaultImage = (ImageView) banner.getChildAt(1);
        assertEquals(View.VISIBLE, defaultImage.getVisibility());
        assertTrue(defaultImage.getDrawable() != null);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        Touch.tap(banner, 240, 140);
        assertEquals(0, clicks.size());
    }
}
