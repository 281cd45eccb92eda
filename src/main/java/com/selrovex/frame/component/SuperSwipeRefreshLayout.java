/*
 * Lays out one scrolling child with a header bar just above it and a footer bar just below, all
 * three shifted by mOffset so a drag moves them together. Touches pass through track(), which uses
 * the touch slop, the drag direction and the child's canScrollVertically to decide whether a pull
 * or a push has started. onInterceptTouchEvent then takes the gesture, and onTouchEvent turns the
 * drag into mOffset and reports it to the listeners. A release becomes refreshing or loading only
 * when a bar is fully out; setRefreshing and setLoadMore animate mOffset to the bar height or back
 * to zero.
 */
package com.selrovex.frame.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. Pulled down while the child is at its top, it shows the header view
 * above it and, released far enough, calls OnPullRefreshListener.onRefresh; pushed up while the
 * child is at its bottom (when push load is on), it shows the footer view and calls
 * OnPushLoadMoreListener.onLoadMore. setRefreshing(false) / setLoadMore(false) put it back.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * The offset moves half as far as the finger: a 300 px drag gives a 150 px offset.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int mTouchSlop;
    /**
     * 64 dp in pixels, used both as the height of each bar and as the offset a pull or push needs
     * to trigger; at density 2 that is 128 px, so about 256 px of finger travel.
     */
    private final int mTriggerDistance;
    /**
     * Found by target() on first use and kept from then on.
     */
    private View mTarget;
    private View mHeaderView;
    private View mFooterView;
    /**
     * Y of the last ACTION_DOWN; every drag distance is measured from it.
     */
    private float mDownY;
    /**
     * Set by track() once a gesture is recognised; pull and push never both become true in one
     * gesture, because each check requires the other flag to be false.
     */
    private boolean mPulling;
    private boolean mPushing;
    /**
     * While this or mLoadMore is true, track() returns false, so no new gesture starts until
     * setRefreshing(false) or setLoadMore(false).
     */
    private boolean mRefreshing;
    private boolean mLoadMore;
    /**
     * Gates only the push direction; pulls are always possible.
     */
    private boolean mPushLoadEnable = true;
    /** Positive: header shown by that many pixels; negative: footer shown. */
    private int mOffset;
    /**
     * Kept so a new offset animation can cancel the one still running.
     */
    private ValueAnimator mAnimator;
    private OnPullRefreshListener mPullRefreshListener;
    private OnPushLoadMoreListener mPushLoadMoreListener;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        // Placeholder bars, so mHeaderView and mFooterView are non-null before onMeasure and
        // onLayout run; they are added before any children inflated from XML.
        setHeaderView(new FrameLayout(context));
        setFooterView(new FrameLayout(context));
    }

    /**
     * The new view always gets this layout's own params, and onMeasure measures it at exactly
     * mTriggerDistance whatever size it asks for.
     */
    public void setHeaderView(View view) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance));
    }

    /**
     * Same as setHeaderView, for the bar under the child.
     */
    public void setFooterView(View view) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerDistance));
    }

    /**
     * Returns the last child that is neither bar; the loop keeps going after a match, so with
     * several content children the last one wins. The search runs only while mTarget is null.
     */
    private View target() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mTarget = child;
                }
            }
        }
        return mTarget;
    }

    /**
     * super.onMeasure sets this layout's own size from the specs; the child then gets exactly the
     * padded inner area, and each bar the inner width by mTriggerDistance.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target() != null) {
            mTarget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        int barSpec = MeasureSpec.makeMeasureSpec(mTriggerDistance, MeasureSpec.EXACTLY);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), barSpec);
        mFooterView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), barSpec);
    }

    /**
     * At offset 0 the header ends at the padded top and the footer starts at the padded bottom, so
     * both sit outside the child's area; an offset of +mTriggerDistance brings the whole header
     * into view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        if (target() != null) {
            mTarget.layout(left, top, left + width, top + height);
        }
        mHeaderView.layout(left, top - mTriggerDistance, left + width, top);
        mFooterView.layout(left, top + height, left + width, top + height + mTriggerDistance);
    }

    /**
     * Returning true once a pull or push is recognised takes the rest of the gesture away from the
     * child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    /** Starts a pull when the child cannot scroll further up, a push when it cannot scroll down. */
    private boolean track(MotionEvent ev) {
        // With no child there is nothing to test scrolling on.
        if (target() == null || mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                mPushing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Example: slop 16 px, finger 20 px down while the child is at its top, so a pull
                // starts.
                if (!mPushing && dy > mTouchSlop && !mTarget.canScrollVertically(-1)) {
                    mPulling = true;
                } else if (!mPulling && dy < -mTouchSlop && mPushLoadEnable && !mTarget.canScrollVertically(1)) {
                    mPushing = true;
                }
                break;
        }
        return mPulling || mPushing;
    }

    /**
     * Reached when no child consumed the event, or after interception.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN keeps the MOVE and UP events of this gesture coming here
                // even though no child took them.
                track(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that arrived without interception may still become a pull or push
                // here.
                if (!mPulling && !mPushing) {
                    track(ev);
                }
                float dy = (ev.getY() - mDownY) * DRAG_RATE;
                if (mPulling) {
                    // Clamped at zero, so dragging back above the start point hides the header
                    // instead of showing the footer.
                    setOffset((int) Math.max(dy, 0));
                    if (mPullRefreshListener != null) {
                        mPullRefreshListener.onPullDistance(mOffset);
                        // Called on every move with whether a release now would refresh.
                        mPullRefreshListener.onPullEnable(mOffset >= mTriggerDistance);
                    }
                } else if (mPushing) {
                    setOffset((int) Math.min(dy, 0));
                    if (mPushLoadMoreListener != null) {
                        // Negated so the listener gets a positive distance.
                        mPushLoadMoreListener.onPushDistance(-mOffset);
                        mPushLoadMoreListener.onPushEnable(-mOffset >= mTriggerDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // Example: trigger 128 px and offset 100 px, so the header animates back to 0
                    // and onRefresh is not called.
                    setRefreshing(mOffset >= mTriggerDistance);
                    if (mRefreshing && mPullRefreshListener != null) {
                        mPullRefreshListener.onRefresh();
                    }
                } else if (mPushing) {
                    mPushing = false;
                    setLoadMore(-mOffset >= mTriggerDistance);
                    if (mLoadMore && mPushLoadMoreListener != null) {
                        mPushLoadMoreListener.onLoadMore();
                    }
                }
                return true;
        }
        // Any other action is left unconsumed.
        return false;
    }

    /**
     * Each change asks for a new layout, since onLayout is what reads mOffset.
     */
    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
    }

    /**
     * Cancelling first stops an older animation from overwriting the offset; the new one runs from
     * the current offset over 200 ms.
     */
    private void animateOffset(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Shows (true) or hides (false) the header as refreshing; it calls no listener. */
    public void setRefreshing(boolean refreshing) {
        // The flag changes at once, before the animation ends, so track() is blocked or freed
        // straight away.
        mRefreshing = refreshing;
        animateOffset(refreshing ? mTriggerDistance : 0);
    }

    /** Shows (true) or hides (false) the footer as loading; it calls no listener. */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        animateOffset(loadMore ? -mTriggerDistance : 0);
    }

    /**
     * Checked only when a push is about to start, so a push already under way continues.
     */
    public void setPushLoadEnable(boolean enable) {
        mPushLoadEnable = enable;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushLoadMoreListener = listener;
    }

    /**
     * onPullDistance gets the header offset in pixels on every move; onRefresh comes once, on a
     * release far enough.
     */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }
}
