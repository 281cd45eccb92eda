/*
 * Gives a HorizontalListView ten fixed-size TextViews from an inline adapter in a 480 px wide
 * activity. It then checks the view's measured height, how many rows are attached, that a drag
 * moves rows out of view, and that a tap reports the adapter position under the finger. The looper
 * is drained after each gesture so posted layout and click work runs.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovex.frame.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /** As SelectImage's strip: 200px rows side by side, only those in view attached; a drag scrolls, a tap reports the row. */
    @Test
    public void rowsScrollAndTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity, null);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                tv.setText("photo " + position);
                // Fixed 200 by 120 px rows make the counts below exact.
                tv.setWidth(200);
                tv.setHeight(120);
                return tv;
            }
        });
        final List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add(position);
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, list.getHeight());
        // In a 480 px strip, rows start at 0, 200 and 400, with the third only partly shown, so
        // three are attached.
        assertEquals(3, list.getChildCount());

        // About 400 px of leftward drag, two rows' width, makes photo 2 the first attached row.
        Touch.drag(list, 450, 60, 50, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("photo 2", ((TextView) list.getChildAt(0)).getText().toString());
        // x 100 falls inside that first row, so the listener gets 2, the adapter position, not
        // child index 0.
        Touch.tap(list, 100, 60);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals("[2]", clicks.toString());
    }
}
