/*
 * Keeps two offsets: mNextX, the target set by a drag or read from the Scroller, and mCurrentX,
 * the offset laid out last. onLayout turns their difference into dx and drops rows pushed past
 * either edge into a recycle queue. It then adds adapter rows on the right and left while space
 * remains, places the rows from mDisplayOffset, and posts another layout while a fling is still
 * running. A data change rebuilds the rows at the same offset, while invalidation returns to the
 * start.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontally scrolling list: only the rows in view are attached, rows that scroll out are
 * recycled, a drag or fling scrolls, a tap on a row reaches the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Adapter position just left of the first child; -1 means the first child is position 0.
     */
    private int mLeftIndex = -1;
    /**
     * Adapter position just right of the last child, which is the next one to add on the right.
     */
    private int mRightIndex = 0;
    private int mCurrentX;
    private int mNextX;
    /**
     * The scroll limit is unknown until the last row has been laid out, so it starts unbounded.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to the view; it is 0 or negative.
     */
    private int mDisplayOffset;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Views removed from the layout, handed back to the adapter as convertView.
     */
    private final LinkedList<View> mRemovedViewQueue = new LinkedList<>();
    private boolean mDataChanged;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The rebuild waits for the next onLayout, which keeps the current offset.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Resets at once, back to the first row.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling so the list holds still under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which pushes the content
                // further along.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling moves the offset up. It is
                // bounded to 0..mMaxX, and onLayout reads the fling's positions.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child 0 is position mLeftIndex + 1. With mLeftIndex 4, the third child
                        // (i = 2) is position 7.
                        int position = mLeftIndex + 1 + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Removes children without asking for a layout; each caller requests one itself.
     */
    private void reset() {
        mLeftIndex = -1;
        mRightIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        removeAllViewsInLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Selection is not kept: there is never a selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as tall as its first row.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Measures position 0 only for its height, then queues it for reuse by the next
            // getView.
            View child = obtainRow(0);
            measureRow(child, heightMeasureSpec);
            mRemovedViewQueue.offer(child);
            setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void measureRow(View child, int heightMeasureSpec) {
        // Leaves the width unbounded so each row picks its own, and caps the height at the
        // available size, or leaves it open when that size is 0.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuilds every row from scratch at the old offset.
            int oldX = mCurrentX;
            reset();
            mNextX = oldX;
            mDataChanged = false;
        }
        // While a fling runs, its position replaces any drag target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping also stops the fling at either end.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // Positive mNextX growth gives a negative dx. With mCurrentX 100 and mNextX 130, dx is -30
        // and the rows shift 30 to the left.
        int dx = mCurrentX - mNextX;

        // Drop rows that left the view.
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Adding the dropped width keeps mDisplayOffset at the left edge of the new first
            // child.
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightIndex--;
            child = getChildAt(getChildCount() - 1);
        }

        // Add rows that came into view on either side.
        int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // Reaching the last adapter row fixes mMaxX. If content from offset 0 ends at 1500 in a
        // 1080-wide view, mMaxX is 420.
        while (edge + dx < getWidth() && mRightIndex < mAdapter.getCount()) {
            View row = addRow(mRightIndex, -1);
            edge += row.getMeasuredWidth();
            if (mRightIndex == mAdapter.getCount() - 1) {
                mMaxX = Math.max(mCurrentX + edge - getWidth(), 0);
            }
            mRightIndex++;
        }
        edge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        // Fills leftwards while a gap shows, with mDisplayOffset moving left by each added width.
        while (edge + dx > 0 && mLeftIndex >= 0) {
            View row = addRow(mLeftIndex, 0);
            edge -= row.getMeasuredWidth();
            mLeftIndex--;
            mDisplayOffset -= row.getMeasuredWidth();
        }

        // Place the rows.
        if (getChildCount() > 0) {
            // Applies dx once, then lays the rows edge to edge from the top.
            mDisplayOffset += dx;
            int x = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                int w = row.getMeasuredWidth();
                row.layout(x, 0, x + w, row.getMeasuredHeight());
                x += w;
            }
        }
        mCurrentX = mNextX;

        // Each posted layout advances the fling by one step until the Scroller finishes.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private View obtainRow(int position) {
        // poll gives null when the queue is empty, and the adapter then builds a new row.
        View row = mAdapter.getView(position, mRemovedViewQueue.poll(), this);
        if (row.getLayoutParams() == null) {
            row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return row;
    }

    private View addRow(int position, int index) {
        View row = obtainRow(position);
        // Adds without requesting a layout; index -1 appends and 0 puts the row first.
        addViewInLayout(row, index, row.getLayoutParams(), true);
        measureRow(row, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        return row;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch so that drags over rows with clickable parts
        // still scroll; the rows get the event too.
        boolean handled = super.dispatchTouchEvent(ev);
        // Runs after the children even if one of them consumed the event, so drags still scroll.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
