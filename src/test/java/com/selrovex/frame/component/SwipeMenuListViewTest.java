/*
 * Tests SwipeMenuListView on its own and through the paging containers that fill it from the mock
 * Backend. setUp builds a list with a three-row adapter and logs refresh and load-more callbacks
 * into calls; show attaches them to the activity. The container tests point serviceUrl at a fake
 * host and queue or dispatch answers on the rule's server. They then use waitFor and settle so
 * network threads and the main looper can progress before adapter rows and request counts are
 * checked. The JSON test also decodes each recorded request to read which page it asked for.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrovex.frame.Backend;
import com.selrovex.frame.Touch;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.application.WhawkApplication;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
    @Rule public Backend backend = new Backend();

    private Activity activity;
    private SwipeMenuListView list;
    private WhawkScrollAdapter adapter;
    /**
     * Each test compares the whole log through its toString.
     */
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
                // Each row shows its name in the platform's text1 view; names() below reads the
                // same key back.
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
                // 180 px wide; the 250 px drag below is wider than that.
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
                // position is the adapter position, so row b is 1; index 0 is the only menu item.
                calls.add(adapter.getItem(position).get("name") + " " + index);
                // Removing the item here is checked by the count falling from 3 to 2.
                adapter.remove(adapter.getItem(position));
                return false;
            }
        });
        show();
        View row = list.getChildAt(2); // header, a, b
        // Vertical middle of row b, used for both the swipe and the tap.
        float y = row.getTop() + row.getHeight() / 2f;
        Touch.drag(list, 400, y, 150, y);
        // The tap at x 400 falls in the 180 px strip at the row's right end, from 300 to 480.
        Touch.tap(list, 400, y);
        assertEquals("[b 0]", calls.toString());
        assertEquals(2, adapter.getCount());
    }

    /** Pulled down past the header's height, the list asks for a refresh; stopRefresh folds the header. */
    @Test
    public void pullDownRefreshes() {
        show();
        // 380 px of pull. The header's height is not set here, so the test relies on 380 px
        // passing it.
        Touch.drag(list, 240, 20, 240, 400);
        assertEquals("[refresh]", calls.toString());
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    /**
     * An empty BaseActivity, used as the host screen for the JSON container.
     */
    public static class ListScreen extends BaseActivity {
        @Override
        protected void init() {
        }
    }

    private static final Gson gson = new Gson();

    /** A WhawkScrollRequest answer with these row names, page size 2 of total rows. */
    private static MockResponse page(int total, String... names) {
        // The body holds status 1, the rows as result, and paging with size 2; a total of 6 gives
        // three pages, and a total of 4 gives two.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String name : names) {
            rows.add(Collections.<String, Object>singletonMap("name", name));
        }
        Map<String, Object> paging = new HashMap<>();
        paging.put("pageSize", 2);
        paging.put("totalRecords", total);
        Map<String, Object> body = new HashMap<>();
        body.put("status", 1);
        body.put("result", rows);
        body.put("page", paging);
        return new MockResponse().setBody(gson.toJson(body));
    }

    /** Runs the main looper for a while, past the containers' half-second pause before the list is released. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // waitFor gives up after about 10 s, so longer waits are cut short.
        Backend.waitFor(() -> System.currentTimeMillis() > end);
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i).get("name"));
        }
        return names.toString();
    }

    private SwipeMenuScrollContainer container() {
        // The proxy set by Backend routes this host to the mock server.
        WhawkApplication.userInfoSave.serviceUrl = "http://api.realestate.example/list";
        SwipeMenuScrollContainer scroll = new SwipeMenuScrollContainer(activity, adapter, list);
        scroll.addScrollListener(new SwipeMenuScrollContainer.ScrollListener() {
            @Override
            public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
                // No extra parameters, so each request carries only what the container adds
                // itself.
                return new HashMap<>();
            }
        });
        return scroll;
    }

    /** After a page request that failed, a pull still refreshes the list. */
    @Test
    public void failedPageReleasesGestures() throws Exception {
        SwipeMenuScrollContainer scroll = container();
        // The first answer has status 2, so the initial load fails; the queued page of a and b
        // then answers the refresh.
        backend.enqueue("{\"status\":2,\"error\":\"busy\"}");
        backend.server.enqueue(page(6, "a", "b"));

        scroll.reloadData();
        // 800 ms covers the failed request and the pause after it.
        settle(800);
        // Called directly, as a pull would call it.
        scroll.onDTListRefresh();
        Backend.waitFor(() -> names().equals("[a, b]"));

        assertEquals("[a, b]", names());
        // Only the failed load and the refresh reached the server, so nothing was retried in
        // between.
        assertEquals(2, backend.server.getRequestCount());
    }

    /** reloadData while page 2 is still on its way: the late page 2 is dropped, the list keeps the new page 1. */
    @Test
    public void reloadDropsPendingLoadMore() throws Exception {
        SwipeMenuScrollContainer scroll = container();
        backend.server.setDispatcher(new Dispatcher() {
            private int pageOnes;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The dispatcher matches requests by body, not by order: a 2 standing alone
                // between those line breaks marks the page-2 request.
                if (request.getBody().readUtf8().contains("\r\n\r\n2\r\n")) {
                    // The 1 s delay keeps page 2 in flight while the reload runs.
                    return page(4, "c", "d").setBodyDelay(1, TimeUnit.SECONDS);
                }
                // pageOnes counts page-1 requests so that the reload is answered with new names.
                return ++pageOnes == 1 ? page(4, "a", "b") : page(4, "a2", "b2");
            }
        });

        scroll.reloadData();
        Backend.waitFor(() -> names().equals("[a, b]"));
        settle(800);
        scroll.onDTListLoadMore();
        // 100 ms later, page 2 is still delayed when reloadData starts over.
        settle(100);
        scroll.reloadData();
        Backend.waitFor(() -> names().equals("[a2, b2]"));
        // 2 s outlasts page 2's delay, so a late page would have reached the list by now.
        settle(2000);

        assertEquals("[a2, b2]", names());
        assertEquals(3, backend.server.getRequestCount());
    }

    /** A JSON list whose load-more of page 2 failed asks for page 2 again, not page 3. */
    @Test
    public void jsonListRetriesFailedPage() throws Exception {
        WhawkApplication.userInfoSave.serviceUrl = "http://api.realestate.example";
        ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
        WhawkScrollJsonAdapter<Map> rows = new WhawkScrollJsonAdapter<Map>(screen, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map item) {
                helper.setText(android.R.id.text1, (String) item.get("name"));
            }
        };
        SwipeMenuListView jsonList = new SwipeMenuListView(screen, null);
        SwipeMenuScrollJsonContainer<Map> scroll = new SwipeMenuScrollJsonContainer<>(screen, rows, jsonList, Map.class);
        scroll.addScrollListener(new SwipeMenuScrollJsonContainer.ScrollListener() {
            @Override
            public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
                Map<String, Object> param = new HashMap<>();
                param.put("method", "OnLineServiceMS_BLL.APPAPIBLL.GetArticleList");
                return param;
            }
        });
        // Page 1 carries two rows and then paging for 6 rows at 2 per page; the row list and the
        // paging go as separate PV texts.
        backend.enqueue(Backend.answer("[{\"name\":\"a\"},{\"name\":\"b\"}]",
                "{\"curPage\":1,\"pageSize\":2,\"totalRecords\":6}"));
        // An answer with N and no R, so the load-more of page 2 fails.
        backend.enqueue("{\"N\":\"error\"}");
        // The retry gets page 2, with c and d.
        backend.enqueue(Backend.answer("[{\"name\":\"c\"},{\"name\":\"d\"}]",
                "{\"curPage\":2,\"pageSize\":2,\"totalRecords\":6}"));

        scroll.reloadDataNoLoading(false);
        Backend.waitFor(() -> rows.getCount() == 2);
        settle(800);
        scroll.onDTListLoadMore();
        // Waits until the failing request has reached the server, then lets the failure be handled
        // before retrying.
        Backend.waitFor(() -> backend.server.getRequestCount() == 2);
        settle(800);
        // This load-more must ask for page 2 again.
        scroll.onDTListLoadMore();
        Backend.waitFor(() -> rows.getCount() == 4);

        assertEquals(4, rows.getCount());
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // takeRequest returns requests in arrival order; the payload's AM[0].P holds the named
            // parameters.
            JsonArray params = Backend.bodyAndPayload(backend.server.takeRequest())[1]
                    .getAsJsonArray("AM").get(0).getAsJsonObject().getAsJsonArray("P");
            for (int j = 0; j < params.size(); j++) {
                JsonObject param = params.get(j).getAsJsonObject();
                if ("page".equals(param.get("PN").getAsString())) {
                    // The page parameter's PV is JSON text whose curPage is the page requested.
                    pages.add(gson.fromJson(param.get("PV").getAsString(), JsonObject.class).get("curPage").getAsInt());
                }
            }
        }
        // 1 for the first load, 2 for the failed load-more, and 2 again for the retry.
        assertEquals("[1, 2, 2]", pages.toString());
    }
}
