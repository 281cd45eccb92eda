/*
 * Builds a four-item bottom bar in code inside a Robolectric activity and checks, through clicks,
 * which item shows its selected colour and what the selection listener is told. The listener logs
 * each call as the item's text with the previous and current index, so the test can check both the
 * order of calls and their arguments.
 */
package com.selrovex.bottombarlayout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.selrovex.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BottomBarLayoutTest {

    /** Built as the inflater builds a_main_tab's bar; a tap selects the item, the listener may move the selection back. */
    @Test
    public void tapSelectsItemAndListenerCanMoveItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BottomBarLayout bar = new BottomBarLayout(activity, null);
        final List<BottomBarItem> items = new ArrayList<>();
        for (String text : new String[]{"首页", "资讯", "互动", "我的"}) {
            BottomBarItem item = new BottomBarItem(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.itemText, text).addAttribute(R.attr.itemTextColorNormal, "#999999").build());
            // The normal colour comes from attributes and the selected one from a setter, so
            // comparing current text colours tells selected items from unselected ones.
            item.setTextColorSelected(0xFF3684FF);
            items.add(item);
            bar.addView(item, new android.widget.LinearLayout.LayoutParams(0, 100, 1));
        }
        // Called by hand because no inflater runs here, and only after all four items are added.
        bar.onFinishInflate();
        activity.setContentView(bar, new ViewGroup.LayoutParams(400, 100));
        // Drains the main looper so posted layout work is done before any click.
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> calls = new ArrayList<>();
        bar.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem item, int previous, int current) {
                calls.add(item.getTextView().getText() + " " + previous + "->" + current);
                if (current == 3) {
                    // Moves the selection back from inside the callback. After the tap on item 3,
                    // the bar ends on item 2 and the log has no third entry, so this call does not
                    // notify the listener.
                    bar.setCurrentItem(previous);
                }
            }
        });
        items.get(2).performClick();
        assertEquals(0xFF3684FF, items.get(2).getTextView().getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), items.get(0).getTextView().getCurrentTextColor());

        items.get(3).performClick();
        assertEquals("[互动 0->2, 我的 2->3]", calls.toString());
        assertEquals(0xFF3684FF, items.get(2).getTextView().getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), items.get(3).getTextView().getCurrentTextColor());
    }
}
