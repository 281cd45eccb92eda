/*
 * Runs paged loading for a SwipeMenuListView: pull-to-refresh and load-more gestures arrive
 * through the view's listener, set the page number pg, and call loadData. loadData asks the
 * ScrollListener for request parameters and sends a paged JSON request. Its callback parses the
 * first reply element's "PV" into a list of T and the second's into a PageBean. The fields pg,
 * page and isRefreshing are shared across calls and keep loads from overlapping. loadComplete
 * clears isRefreshing after a delay through myHandler, and addScrollListener must be called before
 * any load because loadData reads its parameters first.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.WhawkScrollJsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwipeMenuScrollJsonContainer<T> implements OnWheelViewListener {

    private Class<T> resultCls;
    private Activity ctx;
    private PageBean page;

    /**
     * Passed as the last argument of every request; reloadData sets it true and
     * reloadDataNoLoading sets it false, and the value stays until the next reload call.
     */
    private boolean openLoad = true;

    private ListViewLoadMoreOrRefreshListener listViewLoadMoreOrRefreshListener;

    // 用于回调
    private ScrollListener listener;
    private LoadListener loadListener;

    private SwipeMenuListView listView;
    private WhawkScrollJsonAdapter adapter;
    /**
     * Set true when a load starts and cleared only in myHandler, so it stays true for the 500 ms
     * delay after a reply as well.
     */
    private boolean isRefreshing;// 是否正在加载
    /**
     * The page the current or next request asks for; 1 means the reply replaces the list instead
     * of appending to it.
     */
    private int pg;

    /**
     * Items from every page loaded since the last page-1 reply, added in step with the adapter.
     */
    private List<T> datas;

    /**
     * Placeholder inflated by showNoData, either as a list header or as a sibling in the list's
     * parent; showData removes it from the same place.
     */
    private View noDataView;
    private boolean isShowNoDataView;

    /**
     * Enables both pull gestures and registers this object as the list's listener; pg starts at 1.
     */
    public SwipeMenuScrollJsonContainer(Activity ctx,
                                    WhawkScrollJsonAdapter mAdapter, SwipeMenuListView listView, Class<T> resultCls) {
        this.ctx = ctx;
        this.resultCls = resultCls;

        this.adapter = mAdapter;
        this.listView = listView;

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        this.listView.setXListViewListener(this);
        this.listView.setAdapter(adapter);

        datas = new ArrayList<T>();

        pg = 1;
    }

    @Override
    public void onDTListRefresh() {
        if (listViewLoadMoreOrRefreshListener != null) {
            listViewLoadMoreOrRefreshListener.onLoadMoreOrRefreshComplete(true, false);
        }
        listView.setPullLoadEnable(true);
        if (isRefreshing == false) {
            isRefreshing = true;
            pg = 1;
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDTListLoadMore() {
        if (listViewLoadMoreOrRefreshListener != null) {
            listViewLoadMoreOrRefreshListener.onLoadMoreOrRefreshComplete(false, true);
        }
        if (isRefreshing == false) {
            isRefreshing = true;
            if (page != null) {
                pg = page.getCurPage() + 1;
            } else {
                pg++;
            }
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasData() {
        // Counts adapter items only, so header views and the placeholder do not count as data.
        return adapter.getCount() != 0;
    }

    private void loadData() {

        // The map must hold a "method" entry naming the request method; it is removed below, so
        // the listener's map is changed.
        Map<String, Object> param = listener.scrollGetRequestParam(listView);
        // The page this request asks for; once reloadData has reset pg, its reply is stale.
        final int requestPg = pg;
        WhawkScrollJsonRequest request = new WhawkScrollJsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                if (requestPg != pg) {
                    return;
                }

                List<T> listDatas = new ArrayList<T>();
                // An empty or missing first "PV" gives an empty list instead of a parse.
                if (!StringUtil.isEmpty(StringUtil.toString(obj.get(0).get("PV")))) {
                    listDatas = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), resultCls);
                }

                // A page-1 reply clears the old data before adding the new data.
                if (pg == 1) {
                    datas.clear();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    if (listDatas.size() == 0) {
                        // This early path needs at least one header view. With more than one, the
                        // placeholder goes in as a header; otherwise it goes into the parent
                        // layout. Page info is not parsed on this path.
                        if (listView.getHeaderViewsCount() >= 1) {
                            // 本页未找到数据
                            if (loadListener != null) {
                                loadListener.onLoadComplete(pg, true);
                            }
                            if (isShowNoDataView) {
                                boolean isHasHeader = false;
                                if (listView.getHeaderViewsCount() > 1) {
                                    isHasHeader = true;
                                }
                                showNoData(isHasHeader);
                            }
                            loadComplete();
                            return;
                        }
                    }
                }
                datas.addAll(listDatas);
                adapter.addAll(listDatas);

                if (loadListener != null) {
                    // Emptiness is judged on all accumulated items, not on this page alone.
                    loadListener.onLoadComplete(pg, datas.size() == 0);
                }
                if (isShowNoDataView) {
                    // The placeholder is removed only once some data exists.
                    if (datas.size() > 0) {
                        boolean isHasHeader = false;
                        if (listView.getHeaderViewsCount() > 1) {
                            isHasHeader = true;
                        }
                        showData(isHasHeader);
                    }
                }

                if (pg == 1) {
                    listView.setHeaderComplete();
                } else {
                    listView.setFooterComplete();
                }

                // The server's PageBean replaces the one built in loadData, so its curPage drives
                // the next load-more.
                page = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")),
                        new TypeToken<PageBean>() {
                        });
                if (page == null) {
                    adapter.notifyDataSetChanged();
                    // 第一页失败
                    // 第二页开始 失败
                    if (pg > 1) {
                        // With no page info, a later page is treated as the last one.
                        listView.setNoMore();
                    }
                    loadComplete();
                } else {
                    boolean needRemoveFooter = false;
                    // Finds whether pg is the last page. With 25 records and page size 10, the
                    // remainder is 5 and the last page is 25/10+1 = 3. With 20 records it is 20/10
                    // = 2. Fewer records than one page means a single page.
                    int remainder = page.getTotalRecords() % page.getPageSize();
                    if (page.getTotalRecords() < page.getPageSize()) {
                        needRemoveFooter = true;
                    } else if (remainder == 0) {
                        if (pg >= page.getTotalRecords() / page.getPageSize()) {
                            needRemoveFooter = true;
                        }
                    } else {
                        if (pg >= page.getTotalRecords() / page.getPageSize() + 1) {
                            needRemoveFooter = true;
                        }
                    }
                    // Page 1 never marks no-more, even when it is also the last page.
                    if (pg > 1 && needRemoveFooter) { // 加载到最后一页的时候
                        // 没有更多
                        listView.setNoMore();
                    }
                    if (pg == 1) {// 加载第一次,刷新数据
                        loadComplete();
                    } else {
                        loadComplete();
                    }
                }
            }

            // A timeout marks the header or footer as failed depending on whether it was a
            // refresh, then reports the page as empty. A failed load-more hands the shared page
            // back its previous number, so the next load-more asks for the same page again.
            public void onTimeout() {
                // Same staleness check as onSuccess, so a dropped request neither changes page nor
                // stops indicators.
                if (requestPg != pg) {
                    return;
                }
                if (pg > 1) {
                    page.setCurPage(pg - 1);
                }
                if (pg == 1) {// 加载第一次，重新刷新数据
                    listView.setHeaderFailed();
                } else {
                    listView.setFooterFailed();
                }
                loadComplete();
                if (loadListener != null) {
                    loadListener.onLoadComplete(pg, true);
                }
            }

        });
        if (listener != null) {
            if (page == null) {
                page = new PageBean();
            }
            page.setCurPage(pg);
            String method = StringUtil.toString(param.get("method"));
            param.remove("method");
            request.request(method,page,param,openLoad);
        }

    }

    /**
     * A background thread sleeps 500 ms, then posts to myHandler, which runs on the thread that
     * created this container. isRefreshing stays true until then, so gestures in that window only
     * redraw.
     */
    private void loadComplete() {
        // 数据加载完，更新界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // 覆写这个方法，处理消息
        public void handleMessage(Message msg) {
            isRefreshing = false;
            adapter.notifyDataSetChanged();
            listView.stopLoadMore();
            listView.stopRefresh();
        }

    };

    /**
     * Makes the list background transparent and detaches the placeholder. If the parent is neither
     * a LinearLayout nor a FrameLayout, the reference is kept and nothing is removed.
     */
    private void showData(boolean isHeader) {
        listView.setVisibility(View.VISIBLE);
        listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        if (isHeader) {
            if (noDataView != null) {
                listView.removeHeaderView(noDataView);
                noDataView = null;
            }
        } else {
            if (noDataView != null) {
                ViewParent parent = listView.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout lin = (LinearLayout) parent;
                    lin.removeView(noDataView);
                    noDataView = null;
                } else if (parent instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) parent;
                    frameLayout.removeView(noDataView);
                    noDataView = null;
                }
            }

        }
    }

    /**
     * Inflates only while no placeholder exists, so repeated empty replies do not stack
     * placeholders. A LinearLayout parent gets a full-size placeholder; a FrameLayout parent gets
     * a wrap-content one centred horizontally.
     */
    private void showNoData(boolean isHeader) {
        listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        if (isHeader) {
            if (noDataView == null) {
                noDataView = LayoutInflater.from(ctx).inflate(R.layout.layout_no_data_header, null, false);
                listView.addHeaderView(noDataView);
            }
        } else {
            if (noDataView == null) {
                noDataView = LayoutInflater.from(ctx).inflate(R.layout.layout_no_data, null, false);
                ViewParent parent = listView.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout lin = (LinearLayout) parent;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    noDataView.setLayoutParams(params);
                    lin.addView(noDataView);
                } else if (parent instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) parent;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    noDataView.setLayoutParams(params);
                    frameLayout.addView(noDataView);
                }
            }

        }
    }

    /**
     * Starts a page-1 load even if one is running. Resetting pg makes an in-flight reply stale
     * only when its page differs: a pending page-3 load-more is dropped, but a pending page-1 load
     * is still applied.
     */
    public void reloadData(boolean isShowNoData) {
        isShowNoDataView = isShowNoData;
        openLoad = true;
        isRefreshing = true;
        pg = 1;
        loadData();
    }

    /**
     * Same as reloadData but sends false as the request's last argument.
     */
    public void reloadDataNoLoading(boolean isShowNoData) {
        isShowNoDataView = isShowNoData;
        openLoad = false;
        isRefreshing = true;
        pg = 1;
        loadData();
    }


    public void addScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void addLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void addListViewLoadMoreOrRefreshListener(ListViewLoadMoreOrRefreshListener listViewLoadMoreOrRefreshListener) {
        this.listViewLoadMoreOrRefreshListener = listViewLoadMoreOrRefreshListener;
    }

    /**
     * 用于回调的接口
     **/
    public interface ScrollListener {
        /**
         * Called at the start of every load; the returned map must be mutable because its "method"
         * entry is removed.
         */
        Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView);
    }

    public interface LoadListener {
        /**
         * isempty is true on a timeout and on an empty first page with headers; otherwise it tells
         * whether no items have accumulated.
         */
        void onLoadComplete(int pg, boolean isempty);
    }

    public interface ListViewLoadMoreOrRefreshListener {
        /**
         * Called when a refresh or load-more gesture starts, before any request, with exactly one
         * flag true.
         */
        void onLoadMoreOrRefreshComplete(boolean isRefresh, boolean isLoadMore);
    }

}
