/*
 * Does its gesture work in dispatchTouchEvent before the ListView sees it. On the first move past
 * the touch slop it settles on a mode, either a horizontal row swipe, a downward pull at the top,
 * or an ordinary scroll, and for swipe or pull it sends the ListView a cancel and handles the rest
 * of the gesture itself. The pull grows the header text, and a release past mRefreshHeight starts
 * a refresh through OnWheelViewListener. An upward scroll that ends with the last row visible, or
 * a tap on the footer text, starts load-more. setAdapter wraps the caller's adapter in
 * MenuAdapter, which puts each row inside a SwipeRow with its menu.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header, always the first header view), pull-up load-more (a
 * footer) and a swipe menu per row: a row dragged to the left shows the menu its
 * SwipeMenuCreator fills; a tap on a menu item reaches the OnMenuItemClickListener with the
 * row's adapter position and the item index.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Chosen once per gesture on the first move past the slop; MODE_SCROLL leaves the touches to
     * the ListView.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_PULL = 2;
    private static final int MODE_SCROLL = 3;

    private final int mTouchSlop;
    /**
     * 60 dp, the header height a pull must reach to refresh and the height it holds while
     * refreshing.
     */
    private final int mRefreshHeight;
    private final TextView mHeaderText;
    private final LinearLayout mFooterView;
    private final TextView mFooterText;
    /**
     * Keeps the footer from being added twice when setAdapter is called again.
     */
    private boolean mFooterAdded;

    private boolean mPullRefreshEnable = true;
    /**
     * Off by default, so load-more does nothing until setPullLoadEnable(true).
     */
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Blocks startLoadMore until setPullLoadEnable clears it.
     */
    private boolean mNoMore;
    private OnWheelViewListener mListener;

    private SwipeMenuCreator mMenuCreator;
    private boolean mSwipeMenuEnable;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private float mDownX;
    private float mDownY;
    private int mMode;
    /**
     * Offset the touched row had at DOWN, so dragging an open row continues from where its menu
     * stood.
     */
    private int mStartOffset;
    private SwipeRow mTouchRow;
    /**
     * Row left open by the last swipe; a DOWN on any other row closes it.
     */
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = dp(60);

        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText("下拉刷新");
        // The text starts at height 0, so the header takes no space until a pull; setHeaderHeight
        // changes this height.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added in the constructor and not selectable, which makes it the first header row.
        addHeaderView(header, null, false);

        mFooterView = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, dp(12), 0, dp(12));
        mFooterText.setText("查看更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until setPullLoadEnable(true).
        mFooterText.setVisibility(GONE);
    }

    /**
     * Converts dp to pixels, dropping the fraction.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Adds the footer on the first call only, then hands ListView a MenuAdapter around the
     * caller's adapter, or null to clear it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMode = MODE_NONE;
                // pointToPosition counts the header row; subtracting the first visible position
                // gives the child index. The header and footer are not SwipeRows, so touches on
                // them give no row and cannot swipe.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = view instanceof SwipeRow ? (SwipeRow) view : null;
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
                // Closing the old row here keeps at most one row tracked as open.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.setOffset(0);
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mMode == MODE_NONE) {
                    // Swipe is checked before pull and needs horizontal movement to dominate: dx
                    // -30, dy 5 with slop 16 becomes a swipe if canSwipe allows it.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(mTouchRow)) {
                        mMode = MODE_SWIPE;
                        // The cancel makes the ListView drop its pressed state and its own
                        // scrolling for this gesture.
                        cancelSuper(ev);
                    } else if (dy > mTouchSlop && dy > Math.abs(dx) && mPullRefreshEnable && !mRefreshing && atTop()) {
                        mMode = MODE_PULL;
                        cancelSuper(ev);
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mMode = MODE_SCROLL;
                    }
                }
                if (mMode == MODE_SWIPE) {
                    // A leftward drag has negative dx, so the offset grows: start 0, dx -80 gives
                    // 80; setOffset clamps it to 0..menuWidth.
                    mTouchRow.setOffset((int) (mStartOffset - dx));
                    // Returning without calling super keeps these moves from the ListView.
                    return true;
                }
                if (mMode == MODE_PULL) {
                    // The header grows at 1/1.8 of the finger distance: 216 px of drag gives 120
                    // px, which at density 2 equals mRefreshHeight.
                    int height = (int) Math.max(dy / 1.8f, 0);
                    setHeaderHeight(height);
                    mHeaderText.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == MODE_SWIPE) {
                    // Snaps open when more than half the menu shows: with a 200 px menu, 101 opens
                    // and 100 closes.
                    boolean open = mTouchRow.offset > mTouchRow.menuWidth / 2;
                    mTouchRow.setOffset(open ? mTouchRow.menuWidth : 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                if (mMode == MODE_PULL) {
                    // The height is read back from the layout params, where setHeaderHeight stored
                    // it.
                    if (mHeaderText.getLayoutParams().height >= mRefreshHeight) {
                        mRefreshing = true;
                        // Held at refresh height until stopRefresh.
                        setHeaderHeight(mRefreshHeight);
                        mHeaderText.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onDTListRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // getCount includes header and footer, so this fires when an upward scroll ends
                // with the footer in view.
                if (mMode == MODE_SCROLL && ev.getY() < mDownY && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A copy of the current event with action CANCEL, passed straight to ListView's own dispatch
     * so it ends the gesture; it is recycled because obtain took it from the pool.
     */
    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Also needs a built menu with some width and the creator's consent for that row's position.
     */
    private boolean canSwipe(SwipeRow row) {
        return row != null && mSwipeMenuEnable && mMenuCreator != null && row.menuWidth > 0
                && mMenuCreator.isSwipeEnable(row.position);
    }

    /**
     * An empty list counts as being at the top.
     */
    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /**
     * Resizing the text, not the header, is what resizes the header row.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderText.getLayoutParams();
        params.height = height;
        mHeaderText.setLayoutParams(params);
    }

    /**
     * Ignored while disabled, already loading or after setNoMore; loading lasts until
     * stopLoadMore.
     */
    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading || mNoMore) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onDTListLoadMore();
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /**
     * Also clears the no-more state and resets the footer text, so this is the way back after
     * setNoMore.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mNoMore = false;
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /**
     * Collapses the header and lets new pulls start.
     */
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
        mHeaderText.setText("下拉刷新");
    }

    /**
     * Leaves the no-more text in place if setNoMore was called while loading.
     */
    public void stopLoadMore() {
        mLoading = false;
        if (!mNoMore) {
            mFooterText.setText("查看更多");
        }
    }

    /**
     * Changes only the text; stopRefresh later sets it back to the pull text.
     */
    public void setHeaderComplete() {
        mHeaderText.setText("刷新完成");
    }

    /**
     * stopLoadMore later replaces this text unless no-more is set.
     */
    public void setFooterComplete() {
        mFooterText.setText("加载完成");
    }

    public void setHeaderFailed() {
        mHeaderText.setText("刷新失败");
    }

    public void setFooterFailed() {
        mFooterText.setText("加载失败");
    }

    /** The footer says there is nothing more, and pulling up loads nothing until load is enabled again. */
    public void setNoMore() {
        mNoMore = true;
        mFooterText.setText("没有更多了");
    }

    /**
     * A row builds its menu the first time getView runs with a creator set, and keeps that menu
     * afterwards.
     */
    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    /**
     * Off by default; canSwipe refuses every row until this is set.
     */
    public void setSwipeMenuEnable(boolean enable) {
        mSwipeMenuEnable = enable;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * position is the caller's adapter position, since ListView subtracts the header before
     * calling the adapter.
     */
    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view over the menu, which slides in from the right. */
    private class SwipeRow extends FrameLayout {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        /**
         * Sum of the item widths, and the largest offset the row can take.
         */
        int menuWidth;
        int position;
        /**
         * How far the row is slid left, from 0 to menuWidth.
         */
        int offset;

        SwipeRow(Context context) {
            super(context);
        }

        /**
         * Index 0 keeps the content under the menu; width is forced to match the row while the
         * content's own height is kept. Re-adding only when the view changes keeps recycled
         * content in place.
         */
        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            }
        }

        /**
         * Runs once per SwipeRow: the creator fills a fresh SwipeMenu, each item becomes a
         * TextView of its width, the widths add up into menuWidth, and the menu is attached at the
         * end edge and hidden by setOffset(0).
         */
        void buildMenu() {
            menu = new SwipeMenu();
            mMenuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundDrawable(item.background);
                tv.setText(item.title);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                tv.setTextColor(item.titleColor);
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener returning true keeps the menu open; no listener, or false,
                        // closes it.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            setOffset(0);
                            mOpenRow = null;
                        }
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
            setOffset(0);
        }

        /**
         * The content moves left by offset while the menu, laid at the end edge, starts pushed out
         * by its own width and moves in by the same amount: menuWidth 200 and offset 80 give the
         * content -80 and the menu 120.
         */
        void setOffset(int value) {
            offset = Math.max(0, Math.min(value, menuWidth));
            if (content != null) {
                content.setTranslationX(-offset);
            }
            if (menuView != null) {
                menuView.setTranslationX(menuWidth - offset);
            }
        }
    }

    /** Wraps each adapter row in a SwipeRow; everything else goes to the caller's adapter. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        /**
         * Hands the row's current content to the inner adapter as convertView, so its recycling
         * still works. Each row handed out starts closed, and the open-row record is cleared
         * because the row may now show another position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any convertView is a SwipeRow here, since this adapter returns nothing else.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            row.setContent(inner.getView(position, row.content, parent));
            row.position = position;
            if (row.menu == null && mMenuCreator != null) {
                row.buildMenu();
            }
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.setOffset(0);
            return row;
        }

        /**
         * This and the remaining methods forward to the caller's adapter, so counts, ids, enabled
         * states and view types match it.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
