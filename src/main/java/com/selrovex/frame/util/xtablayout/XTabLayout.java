/*
 * Builds one text tab per page of a ViewPager's adapter and keeps the selected tab and the pager's
 * current page in step. setupWithViewPager rebuilds the tabs and attaches a page listener. A page
 * change calls select; a tap either turns the pager or, on the page already shown, calls select
 * directly. select recolours the old and new labels, redraws the strip so the indicator moves, and
 * tells each listener in turn. The selected Tab is the shared state read by the colour setters and
 * by the strip's drawing.
 */
package com.selrovex.frame.util.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable tab row for a ViewPager: one tab per page titled by the adapter's page title, an
 * indicator line under the selected tab, taps turn the pager and page turns select the tab.
 * Child 0 is the tab strip (a LinearLayout) and each tab view holds its label in mTextView.
 */
public class XTabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view; tabs are added to it in page order, so a child's index
     * matches its Tab position.
     */
    private final TabStrip mTabStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private int mNormalColor = Color.parseColor("#333333");
    private int mSelectedColor = Color.parseColor("#3684FF");
    /**
     * Null before the first setup and between clearing and reselecting in setup; the strip skips
     * the indicator while it is null.
     */
    private Tab mSelected;
    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Pages beyond the tab list, possible if the adapter's count changed after setup, are
            // ignored.
            if (position < mTabs.size()) {
                select(mTabs.get(position));
            }
        }
    };

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // Wrap-content width lets the strip grow past the screen so the row scrolls; with fill
        // viewport a short strip is still stretched to the full width.
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectedTabIndicatorColor(int color) {
        mTabStrip.mPaint.setColor(color);
        // The paint is read only in onDraw, so the strip must be redrawn for the new colour to
        // show.
        mTabStrip.invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        for (Tab tab : mTabs) {
            // Only the selected tab gets the selected colour; tabs built later read the stored
            // colours.
            tab.mView.mTextView.setTextColor(tab == mSelected ? selectedColor : normalColor);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    /** Makes one tab per page of the pager's adapter and keeps tabs and pages in step. */
    public void setupWithViewPager(ViewPager viewPager) {
        // Detaches from a previous pager first so the old pager no longer drives selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        mTabs.clear();
        mTabStrip.removeAllViews();
        // Cleared so that select below treats the first tab as a new selection and fires
        // onTabSelected rather than onTabReselected.
        mSelected = null;
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter yields an empty row and no selection.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final Tab tab = new Tab(i, new TabView(getContext()));
            tab.mView.mTextView.setText(adapter.getPageTitle(i));
            tab.mView.mTextView.setTextColor(mNormalColor);
            tab.mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A turned page selects the tab through the page listener.
                    if (mViewPager.getCurrentItem() == tab.getPosition()) {
                        select(tab);
                    } else {
                        mViewPager.setCurrentItem(tab.getPosition());
                    }
                }
            });
            mTabs.add(tab);
            mTabStrip.addView(tab.mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (!mTabs.isEmpty()) {
            // The current item is clamped to the last tab, e.g. current item 5 with 3 tabs selects
            // tab 2.
            select(mTabs.get(Math.min(viewPager.getCurrentItem(), mTabs.size() - 1)));
        }
    }

    private void select(Tab tab) {
        Tab old = mSelected;
        mSelected = tab;
        // Reselecting the same tab changes no colours and only notifies onTabReselected.
        if (old == tab) {
            // Listeners are iterated over a copy so one may add or remove listeners during its
            // callback without breaking the loop.
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        if (old != null) {
            old.mView.mTextView.setTextColor(mNormalColor);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabUnselected(old);
            }
        }
        tab.mView.mTextView.setTextColor(mSelectedColor);
        // The redraw moves the indicator to the new tab's bounds.
        mTabStrip.invalidate();
        for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
            l.onTabSelected(tab);
        }
    }

    public static final class Tab {
        private final int mPosition;
        private final TabView mView;

        Tab(int position, TabView view) {
            mPosition = position;
            mView = view;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its label is the field mTextView. */
    static class TabView extends LinearLayout {
        private final TextView mTextView;

        TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(pad, 0, pad, 0);
            mTextView = new TextView(context);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTextView.setSingleLine();
            addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The row of tabs, drawing the indicator line under the selected one. */
    private class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mHeight;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mPaint.setColor(Color.parseColor("#3684FF"));
            mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws only when the selected tab's view is a child of this strip, since its left and
            // right are read in this strip's coordinates.
            if (mSelected != null && mSelected.mView.getParent() == this) {
                View tab = mSelected.mView;
                // A bar as wide as the tab and mHeight pixels tall on the strip's bottom edge,
                // e.g. 2 dp at density 3 is 6 px, so on a 120 px strip it spans y 114 to 120.
                canvas.drawRect(tab.getLeft(), getHeight() - mHeight, tab.getRight(), getHeight(), mPaint);
            }
        }
    }
}
