/*
 * Puts a two-row ListView inside a SuperSwipeRefreshLayout that fills a 480 by 800 px activity,
 * pulls it with Touch, and logs what the pull listener gets. The list's top offset shows whether
 * the header is open.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrovex.frame.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuperSwipeRefreshLayoutTest {

    /** A list at its top pulled down far enough refreshes; a short pull only reports its distance; setRefreshing(false) folds back. */
    @Test
    public void pullDownRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(activity, null);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        layout.addView(list);
        activity.setContentView(layout, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        final List<Integer> distances = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        // onPullEnable is left empty; only distances and refresh calls are checked.
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onPullDistance(int distance) {
                distances.add(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });

        Touch.drag(layout, 240, 100, 240, 140);
        assertTrue(distances.size() > 0);
        assertEquals(0, calls.size());

        // 400 px of travel. Together with the 40 px pull above, this places the refresh threshold
        // somewhere between the two.
        Touch.drag(layout, 240, 100, 240, 500);
        assertEquals("[refresh]", calls.toString());
        // While refreshing, the open header keeps the list pushed down.
        assertTrue(list.getTop() > 0);
        layout.setRefreshing(false);
        // 300 ms gives the fold-back time to finish before the top is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(0, list.getTop());
    }
}
