package com.selrovex.frame.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovex.frame.Touch;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private Activity activity;
    private SwipeMenuListView list;
    private WhawkScrollAdapter adapter;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuListView(activity, null);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            rows.add(Collections.<String, Object>singletonMap("name", name));
        }
        adapter = new WhawkScrollAdapter(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(android.R.id.text1, (String) item.get("name"));
            }
        };
        list.setXListViewListener(new OnWheelViewListener() {
            @Override
            public void onDTListRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onDTListLoadMore() {
                calls.add("more");
            }
        });
    }

    private void show() {
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As AccountChangeActivity sets it up: swipe row "b" left, tap its "删除": the listener gets adapter position 1, item 0. */
    @Test
    public void menuTapReachesListener() {
        list.setPullRefreshEnable(false);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setBackground(new ColorDrawable(Color.parseColor("#F5443A")));
                item.setWidth(180);
                item.setTitle("删除");
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }

            @Override
            public boolean isSwipeEnable(int position) {
                return true;
            }
        });
        list.setSwipeMenuEnable(true);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                calls.add(adapter.getItem(position).get("name") + " " + index);
                adapter.remove(adapter.getItem(position));
                return false;
            }
        });
        show();
        View row = list.getChildAt(2); // header, a, b
        float y = row.getTop() + row.getHeight() / 2f;
        Touch.drag(list, 400, y, 150, y);
        Touch.tap(list, 400, y);
        assertEquals("[b 0]", calls.toString());
        assertEquals(2, adapter.getCount());
    }

    /** Pulled down past the header's height, the list asks for a refresh; stopRefresh folds the header. */
    @Test
    public void pullDownRefreshes() {
        show();
        Touch.drag(list, 240, 20, 240, 400);
        assertEquals("[refresh]", calls.toString());
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildAt(0).getHeight());
    }
}
