/*
 * Builds a MarqueeView with a single-delegate adapter over two strings and makes the window
 * visible so flipping can start. It then checks that the first row shows at once, the second shows
 * after 3000 ms of looper time, and tapping the shown row reports its adapter position.
 */
package com.selrovex.frame.util.marqueeview;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.util.marqueeview.base.ItemViewDelegate;
import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;
import com.selrovex.frame.util.marqueeview.base.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarqueeViewTest {

    /** As Tab22 feeds it: one row per item through the delegate, rows roll by, a tap reports its position. */
    @Test
    public void rollsItemsAndReportsTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarqueeView marquee = new MarqueeView(activity, null);
        activity.setContentView(marquee);
        MultiItemTypeAdapter<String> adapter = new MultiItemTypeAdapter<>(activity, Arrays.asList("办件进度", "预约提醒"));
        adapter.addItemViewDelegate(new ItemViewDelegate<String>() {
            @Override
            public int getItemViewLayoutId() {
                // The root of simple_list_item_1 is itself the TextView with id text1, so the row
                // view and the label are the same object; the casts of getCurrentView rely on
                // that.
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                // Claiming every item keeps the adapter to one view type.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView tv = holder.getView(android.R.id.text1);
                tv.setText(s);
            }
        });
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                clicks.add(position);
            }
        });
        marquee.setAdapter(adapter);
        // Robolectric leaves the window's visibility at GONE; a device's window shows, and the flipper runs only then.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("办件进度", ((TextView) marquee.getCurrentView()).getText().toString());

        // With two items the second shows only if an odd number of flips fit in 3000 ms, so
        // changing the flip interval can break this check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TextView shown = (TextView) marquee.getCurrentView();
        assertEquals("预约提醒", shown.getText().toString());
        shown.performClick();
        // Position 1 is the second item, the one on screen when tapped.
        assertEquals("[1]", clicks.toString());
    }
}
