/*
 * Feeds touch drags to a 300 by 300 GestureLockView and checks the callbacks in order: start, then
 * one progress string per newly joined cell, then completion with the password and the cell
 * indices.
 */
package com.selrovex.gesturelibrary;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.selrovex.frame.Touch;
import com.selrovex.gesturelibrary.listener.OnGestureLockListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockViewTest {

    private GestureLockView view;
    private final List<String> events = new ArrayList<>();
    private List<Integer> indices;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GestureLockView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        // Lays the view out at its 300 px size before any touch, so the cells have positions.
        shadowOf(Looper.getMainLooper()).idle();
        view.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                events.add("start");
            }

            @Override
            public void onProgress(String password) {
                events.add(password);
            }

            @Override
            public void onComplete(String password, List<Integer> pointIndexList) {
                events.add("done " + password);
                indices = pointIndexList;
            }
        });
    }

    /** Cell centres are at 50, 150, 250 in a 300px pad. */
    @Test
    public void drawnPatternReachesListener() {
        // Cells are numbered row by row as row * 3 + column. (250, 150) is row 1, column 2, so 5,
        // and (250, 250) is 8.
        Touch.drag(view, 50, 50, 150, 50, 250, 50, 250, 150, 250, 250);
        assertEquals(Arrays.asList("start", "0", "01", "012", "0125", "01258", "done 01258"), events);
        assertEquals(Arrays.asList(0, 1, 2, 5, 8), indices);
    }

    /** A short pattern comes through as drawn, for the screens to reject; a point crossed twice counts once. */
    @Test
    public void shortPatternJoinsEachPointOnce() {
        // The return to (50, 50) crosses cell 0 again and adds nothing; (50, 150) is row 1, column
        // 0, index 3.
        Touch.drag(view, 50, 50, 150, 50, 50, 50, 50, 150);
        assertEquals("done 013", events.get(events.size() - 1));
        assertEquals(Arrays.asList(0, 1, 3), indices);
    }
}
