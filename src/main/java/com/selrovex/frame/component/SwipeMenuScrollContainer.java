/*
 * Drives paged loading for a SwipeMenuListView by registering itself for refresh and load-more
 * gestures. Each load asks the ScrollListener for request parameters, adds currentPage, and sends
 * a WhawkScrollRequest. Rows from the reply go into both datas and the adapter; on page 1 they
 * replace the old rows and may swap in a no-data image or notify a LoadListener. After a reply,
 * loadComplete waits half a second on a worker thread and then posts to myHandler. myHandler
 * clears isRefreshing, stops both spinners, and may turn off load-more. isRefreshing limits
 * gestures to one request at a time, while reloadData starts a request regardless.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.bean.WhawkScrollBean;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.WhawkScrollRequest;
import com.selrovex.frame.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 备注：滚动容器
 */
public class SwipeMenuScrollContainer implements OnWheelViewListener {
	public SwipeMenuListView listView;
	public WhawkScrollAdapter adapter;
	public List<Map<String, Object>> datas;
	private ScrollListener listener;
	/**
	 * The 1-based page being requested; refresh and reload set it back to 1.
	 */
	private int pg;
	private LoadListener loadListener;
	private ImageView imageView;
	/**
	 * When true, an empty first page shows no image and does not call the LoadListener.
	 */
	public boolean dontShowNoDataPic;
	private Activity ctx;
	/**
	 * Set when a gesture or reload starts a request and cleared only in myHandler; a gesture that
	 * arrives while it is set only redraws the list.
	 */
	private boolean isRefreshing;

	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			isRefreshing = false;// 允许刷新了
			// msg.obj is the Boolean passed to loadComplete; true means the last page is loaded,
			// so load-more is turned off.
			if ((Boolean) msg.obj) {
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			// 刷新列表，和停止刷新和加载
			listView.stopLoadMore();
			listView.stopRefresh();
		};
	};

	public SwipeMenuScrollContainer(Activity context,
			WhawkScrollAdapter scrollAdapter,
			SwipeMenuListView swipeMenuListView) {
		this.ctx = context;
		this.adapter = scrollAdapter;
		this.listView = swipeMenuListView;
		swipeMenuListView.setPullLoadEnable(true);
		swipeMenuListView.setPullRefreshEnable(true);
		swipeMenuListView.setXListViewListener(this);
		swipeMenuListView.setAdapter(adapter);

		datas = new ArrayList<Map<String, Object>>();
		pg = 1;
	}

	/**
	 * 刷新
	 */
	@Override
	public void onDTListRefresh() {
		// Refresh turns load-more back on even while a request is still in flight.
		listView.setPullLoadEnable(true);
		if (!isRefreshing) {
			isRefreshing = true;
			pg = 1;
			loadData();
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onDTListLoadMore() {
		if (!isRefreshing) {
			isRefreshing = true;
			// The page number advances before the request and is used again in its callback; a
			// failed request steps it back.
			pg++;
			loadData();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean hasData() {
		int count = adapter.getCount();
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	private void loadData() {
		// The page this request asks for; once reloadData has reset pg, its reply is stale.
		final int requestPg = pg;
		WhawkScrollRequest request = new WhawkScrollRequest(ctx,
				new BaseRequest.CallBack<WhawkScrollBean>() {

					@Override
					public void onSuccess(final WhawkScrollBean obj) {
						if (requestPg != pg) {
							return;
						}
						if (pg == 1) {
							listView.setPullLoadEnable(true);
							datas.clear();
							adapter.clear();
							adapter.notifyDataSetChanged();
							// The empty state needs both an empty result and at least one header
							// view; without a header, an empty first page falls through to the
							// paging logic below.
							if (obj.getResult().size() == 0
							        && listView.getHeaderViewsCount() >= 1) {
								if (!dontShowNoDataPic) {
									if (loadListener != null) {
										loadListener.onLoadComplete(true);
									} else {
										showNodata();
									}
								}
								loadComplete(false);
								return;
							} else {
								if (loadListener != null) {
									loadListener.onLoadComplete(false);
								} else {
									listView.setVisibility(View.VISIBLE);
									if (imageView != null) {
										LinearLayout parent = (LinearLayout) listView
										        .getParent();
										parent.removeView(imageView);
										imageView = null;
									}
								}
							}
						}

						datas.addAll(obj.getResult());
						adapter.addAll(obj.getResult());
						// This runs on every non-empty reply, so on page 1 the LoadListener hears
						// false twice.
						if (loadListener != null) {
							loadListener.onLoadComplete(false);
						}
						PageBean page = obj.getPage();

						// With no page info, the list is treated as final: both pull gestures are
						// turned off, and this branch does not go through loadComplete.
						if (page == null) {
							adapter.notifyDataSetChanged();
							listView.setPullRefreshEnable(false);
							listView.setPullLoadEnable(false);
						} else {
							boolean removeFooter = false;

							// The page count is rounded up: 45 records at 10 per page leave
							// remainder 5, so page 5 is the last; 40 records give exactly 4 pages.
							// A page size of zero throws ArithmeticException here.
							int remainder = page.getTotalRecords() % page.getPageSize();

							// 已到最后一页时去掉加载更多
							if (remainder == 0) {
								if (pg >= page.getTotalRecords()
								        / page.getPageSize()) {
									removeFooter = true;
								} else {
									removeFooter = false;
								}
							} else {
								if (pg >= page.getTotalRecords() / page.getPageSize()
								        + 1) {
									removeFooter = true;
								} else {
									removeFooter = false;
								}
							}

							// Both branches make the same call.
							if (pg == 1) {
								loadComplete(removeFooter);
							} else {
								loadComplete(removeFooter);

							}

						}
					}

					// A failed page is asked for again by the next load-more, and the spinners stop
					// so later gestures are taken.
					@Override
					public void onError(int resultCode, Object msg) {
						if (requestPg != pg) {
							return;
						}
						if (pg > 1) {
							pg--;
						}
						loadComplete(false);
					}

					@Override
					public void onTimeout() {
						// A timeout is handled like an error with code 0.
						onError(0, null);
					}
				});
		// Nothing is sent without a ScrollListener, so addScrollListener must be called before the
		// first load.
		if (listener != null) {
			Map<String, Object> param = listener.scrollGetRequestParam(listView);
			// This overwrites any currentPage the listener set, so the returned map must be
			// mutable.
			param.put("currentPage", pg);
			request.requestNoLoad(param);
		}

	}

	private void loadComplete(final boolean removeFooter) {
		// Each completion starts its own thread, so the handler posts about 500 ms after the
		// reply; an interrupt just makes it post sooner.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				Message msg = new Message();
				msg.obj = removeFooter;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	private void showNodata() {
		listView.setVisibility(View.GONE);
		// The list is hidden before this check, so a missing image throws after the list has
		// already disappeared.
		if (Constants.no_data == 0) {
			throw new RuntimeException("你必须指定Constants.no_data所指向的图片");
		}
		imageView = new ImageView(ctx);
		imageView.setImageResource(Constants.no_data);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		ViewParent root = listView.getParent();
		if (root instanceof LinearLayout) {
			LinearLayout lin = (LinearLayout) root;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.MATCH_PARENT);
			params.bottomMargin = NumberUtil.dip2px(ctx,
			        ctx.getResources().getDimension(R.dimen.nav_height));
			imageView.setLayoutParams(params);
			lin.addView(imageView);
		} else if (root instanceof RelativeLayout) {

		}

	}

	/**
	 * Unlike the gesture handlers, this ignores isRefreshing; a load-more reply still in flight is
	 * then dropped by the requestPg check because pg is now 1.
	 */
	public void reloadData() {
		isRefreshing = true;
		pg = 1;
		loadData();
	}

	/**
	 * Runs the same steps as reloadData.
	 */
	public void reloadDataNoLoading() {
		isRefreshing = true;
		pg = 1;
		loadData();
	}

	public void addScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Called once per request to supply its parameters, with the list passed in.
	 */
	public interface ScrollListener {
		public Map<String, Object> scrollGetRequestParam(
		        SwipeMenuListView listView);
	}

	public void addLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * isEmpty is true only for an empty first page with a header view present and
	 * dontShowNoDataPic false.
	 */
	public interface LoadListener {
		public void onLoadComplete(boolean isEmpty);

	}

}
