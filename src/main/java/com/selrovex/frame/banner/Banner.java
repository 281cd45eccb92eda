/*
 * Stacks three children in this FrameLayout: a ViewPager, a default ImageView above it, and a dot
 * row last so the dots draw over the pages. The setters only store settings and return this.
 * setRadius and setBannerDefaultImage take effect at once, and everything else waits for start().
 * start() rebuilds the pages, adapter, transformer and dots from the stored settings and count,
 * then posts task, which moves the pager one page ahead each delayTime ms.
 * onPageScrollStateChanged and onPageSelected map pager positions back to items, and touches pause
 * the timer. start() calls the loader for each page, so an image loader must be set before start()
 * whenever there are items.
 */
package com.selrovex.frame.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping image pager. Each item goes unchanged to the image loader, which makes and fills its
 * page; the pages turn every delayTime ms, a tap reports the item's position, style 0 shows no
 * indicator and any other style a row of dots. With no items it shows the default image.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final ImageView defaultImage;
    private final LinearLayout indicator;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface imageLoader;
    private final List<Object> images = new ArrayList<>();
    private int delayTime = 2000;
    private int bannerStyle = 1;
    private int radius;
    /**
     * Number of items taken at the last start(). When it is above 1, the pager holds count + 2
     * pages, and position mapping, autoplay and the end jumps all depend on that.
     */
    private int count;
    private OnBannerListener listener;
    /**
     * Created through its no-argument constructor in start(), so a transformer class without one
     * is skipped.
     */
    private Class<? extends ViewPager.PageTransformer> transformer;

    /**
     * Reposts itself after each step, so one post from startAutoPlay keeps the loop running until
     * stopAutoPlay removes it.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            // With 3 items, stepping from page 3 lands on page 4, the copy of the first item, and
            // the idle handler then jumps to page 1.
            if (count > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(task, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        defaultImage = new ImageView(context);
        defaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(defaultImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicator, params);
    }

    /**
     * Truncates to whole pixels. At density 2.0, dp(6) gives 12.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public Banner setImageLoader(ImageLoaderInterface<?> imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setBannerDefaultImage(int resId) {
        defaultImage.setImageResource(resId);
        return this;
    }

    public Banner setRadius(int radius) {
        this.radius = radius;
        // Redraws so that dispatchDraw clips with the new radius without waiting for start().
        invalidate();
        return this;
    }

    /**
     * Copies the items into the banner's own list, so later edits to the caller's list are not
     * seen; null leaves the list empty.
     */
    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        this.transformer = transformer;
        return this;
    }

    /** Builds the pages from the items set so far and starts turning them. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        // Clears any pending step first so that the old timer cannot turn the new pages early.
        stopAutoPlay();
        count = images.size();
        indicator.removeAllViews();
        defaultImage.setVisibility(count == 0 ? VISIBLE : GONE);
        viewPager.setVisibility(count == 0 ? GONE : VISIBLE);
        // More than one item: a copy of the last page before the first and of the first after the
        // last, so that the pager can turn past either end.
        final List<View> pages = new ArrayList<>();
        // With 3 items, pages 0..4 show items 2,0,1,2,0. With 1 item there is a single page and no
        // copies, and with 0 items the loop does not run.
        for (int i = 0; count > 0 && i < (count > 1 ? count + 2 : 1); i++) {
            // Captured per page, so a tap on a copy reports the position of the item it copies.
            final int real = toRealPosition(i);
            View page = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(real), page);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(real);
                    }
                }
            });
            pages.add(page);
        }
        // Every page is built up front and kept in the pages list; the adapter only attaches and
        // detaches these views, and each view is its own key.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (transformer != null) {
            try {
                // A transformer that cannot be created is printed and skipped, and the pages then
                // turn without an effect.
                viewPager.setPageTransformer(true, transformer.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each dot gets its colour from selectDot, which is called just below.
        if (bannerStyle != 0 && count > 1) {
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = params.rightMargin = dp(3);
                indicator.addView(dot, params);
            }
        }
        // Starts on page 1, the first real item, when end copies exist, and moves there without
        // animation.
        viewPager.setCurrentItem(count > 1 ? 1 : 0, false);
        selectDot(0);
        startAutoPlay();
        return this;
    }

    private int toRealPosition(int position) {
        // Adding count keeps the value non-negative before the modulo. With count 3: 0→2, 1→0,
        // 3→2, 4→0.
        return count > 1 ? (position - 1 + count) % count : 0;
    }

    /**
     * Gives every dot a fresh oval: white for the selected one, translucent white for the rest.
     * With no dots it does nothing.
     */
    private void selectDot(int real) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == real ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public void startAutoPlay() {
        // Removing first means repeated calls leave at most one step queued.
        removeCallbacks(task);
        if (count > 1) {
            postDelayed(task, delayTime);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(task);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the pages still.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on each draw from the current size, so it follows resizes.
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            // Clipping before the children draw rounds the corners of the pages, the default image
            // and the dots alike.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(toRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Back from a copy at either end to the page it copies.
        if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(count, false);
            } else if (current == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }
}
