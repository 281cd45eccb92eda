/*
 * Turns touches on a square 3×3 grid into a sequence of selected points and reports it to a
 * listener. onSizeChanged places each point at the centre of its cell; onTouchEvent clears on
 * finger down, calls pick on down and move to add points the finger passes near, and reports the
 * finished pattern on up or cancel. onDraw paints the points by status and the joining line from
 * the selected list, which is the state all of these read and write. The caller may mark the last
 * pattern as wrong with showErrorStatus, which later clears the view through a posted runnable.
 */
package com.selrovex.gesturelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrovex.gesturelibrary.listener.OnGestureLockListener;
import com.selrovex.gesturelibrary.model.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 gesture pad. The finger joins points; the password handed to the listener is the joined
 * point indices (0..8) in order, e.g. "01258".
 */
public class GestureLockView extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#C5C5C5");
    private static final int COLOR_PRESS = Color.parseColor("#3684FF");
    private static final int COLOR_ERROR = Color.parseColor("#F5443A");

    /**
     * Indexed by point number, row by row: index 4 is the centre cell.
     */
    private final Point[] points = new Point[9];
    /**
     * Points in the order the finger reached them; this order gives both the password and the line
     * path.
     */
    private final List<Point> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position, used both for hit tests and for the loose line end while the finger is
     * down.
     */
    private float touchX, touchY;
    /**
     * True from finger down until up or cancel; it keeps a completion from being reported without
     * a start and controls the trailing line segment.
     */
    private boolean touching;

    private boolean showLine = true;
    private boolean lineTop;
    private boolean useAnim;
    private long animationDuration = 200;
    private int animationScaleMode;
    private float animationScaleRate = 1.5f;
    private boolean useVibrate;
    private long vibrateDuration = 40;
    private float radiusRatio = 0.6f;
    private int lineThickness = 4;
    private OnGestureLockListener listener;

    /**
     * Posted by showErrorStatus; kept as one instance so removeCallbacks can cancel it before a
     * new clear is scheduled.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearView();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            points[i] = new Point();
            points[i].index = i;
            points[i].status = Point.POINT_NORMAL_STATUS;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A square pad as wide as the narrower side.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // If one side measured zero the other is used, e.g. width 0 and height 800 give an 800
        // square.
        if (side == 0) {
            side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each point sits in the middle of its cell: with w = 900 the cell is 300, and point 5
        // (row 1, column 2) lands at x 750, y 450.
        int cell = Math.min(w, h) / 3;
        for (Point p : points) {
            p.x = cell * (p.index % 3) + cell / 2;
            p.y = cell * (p.index / 3) + cell / 2;
            // The drawn radius is a quarter of the cell times radiusRatio, after integer halving:
            // cell 300 and ratio 0.6 give 150 × 0.6 / 2 = 45 px.
            p.radius = (int) (cell / 2 * radiusRatio / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes any earlier pattern and cancels a pending error clear.
                clearView();
                touching = true;
                if (listener != null) {
                    listener.onStarted();
                }
                pick();
                break;
            case MotionEvent.ACTION_MOVE:
                pick();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel without a matching down is ignored, so onComplete is sent once
                // per gesture.
                if (!touching) {
                    break;
                }
                touching = false;
                invalidate();
                if (listener != null) {
                    // The listener gets the digit string and the same indices as a list; selected
                    // is left in place so showErrorStatus can recolour it.
                    listener.onComplete(getPassword(), getIndexList());
                }
                break;
        }
        invalidate();
        return true;
    }

    /** Selects the point under the finger, if any and not yet taken. */
    private void pick() {
        for (Point p : points) {
            // A point is hit within twice its drawn radius, so 45 px dots accept touches up to 90
            // px from the centre; points already pressed are skipped, which keeps each index at
            // most once in a pattern.
            if (p.status == Point.POINT_NORMAL_STATUS && Math.hypot(touchX - p.x, touchY - p.y) <= p.radius * 2) {
                p.status = Point.POINT_PRESS_STATUS;
                selected.add(p);
                if (useAnim) {
                    animatePoint(p);
                }
                if (useVibrate) {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(vibrateDuration);
                    }
                }
                if (listener != null) {
                    // onProgress fires once per newly added point, with the pattern so far.
                    listener.onProgress(getPassword());
                }
            }
        }
    }

    /** Mode 0 swells the point and lets it shrink back; any other mode keeps it swollen. */
    private void animatePoint(final Point p) {
        final int base = p.radius;
        // The scale multiplies the radius captured before the animation, e.g. base 45 at rate 1.5
        // peaks at 67 px; pick's hit test reads this live radius too.
        ValueAnimator animator = animationScaleMode == 0
                ? ValueAnimator.ofFloat(1f, animationScaleRate, 1f) : ValueAnimator.ofFloat(1f, animationScaleRate);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                p.radius = (int) (base * (Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Point p : selected) {
            sb.append(p.index);
        }
        return sb.toString();
    }

    private List<Integer> getIndexList() {
        List<Integer> list = new ArrayList<>();
        for (Point p : selected) {
            list.add(p.index);
        }
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // lineTop decides whether the line is drawn before the dots, under them, or after, over
        // them.
        if (!lineTop) {
            drawLine(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Point p : points) {
            paint.setColor(colorOf(p.status));
            canvas.drawCircle(p.x, p.y, p.radius, paint);
        }
        if (lineTop) {
            drawLine(canvas);
        }
    }

    private void drawLine(Canvas canvas) {
        if (!showLine || selected.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineThickness);
        // The whole line takes the colour of the first selected point's status, so it switches to
        // the error colour along with the points in showErrorStatus.
        paint.setColor(colorOf(selected.get(0).status));
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(selected.get(i - 1).x, selected.get(i - 1).y, selected.get(i).x, selected.get(i).y, paint);
        }
        // While the finger is down a last segment runs from the newest point to the finger.
        if (touching) {
            Point last = selected.get(selected.size() - 1);
            canvas.drawLine(last.x, last.y, touchX, touchY, paint);
        }
    }

    private int colorOf(int status) {
        return status == Point.POINT_ERROR_STATUS ? COLOR_ERROR
                : status == Point.POINT_PRESS_STATUS ? COLOR_PRESS : COLOR_NORMAL;
    }

    /** Unselects every point. */
    public void clearView() {
        // Cancels a scheduled clear so it cannot wipe a pattern drawn after this call.
        removeCallbacks(clearRunnable);
        for (Point p : points) {
            p.status = Point.POINT_NORMAL_STATUS;
        }
        selected.clear();
        touching = false;
        invalidate();
    }

    /** Shows the drawn pattern in the error colour, then clears it after the given time. */
    public void showErrorStatus(long millis) {
        for (Point p : selected) {
            p.status = Point.POINT_ERROR_STATUS;
        }
        invalidate();
        removeCallbacks(clearRunnable);
        // A new call replaces any earlier pending clear, so only the latest delay counts.
        postDelayed(clearRunnable, millis);
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setLineTop(boolean lineTop) {
        this.lineTop = lineTop;
    }

    public void setUseAnim(boolean useAnim) {
        this.useAnim = useAnim;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationScaleMode(int animationScaleMode) {
        this.animationScaleMode = animationScaleMode;
    }

    public void setAnimationScaleRate(float animationScaleRate) {
        this.animationScaleRate = animationScaleRate;
    }

    public void setUseVibrate(boolean useVibrate) {
        this.useVibrate = useVibrate;
    }

    public void setVibrateDuration(long vibrateDuration) {
        this.vibrateDuration = vibrateDuration;
    }

    public void setRadiusRatio(float radiusRatio) {
        this.radiusRatio = radiusRatio;
        // Recomputes point positions and radii from the current size; before layout both are zero,
        // so every point sits at 0,0 with radius 0 until onSizeChanged runs with real sizes.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setLineThickness(int lineThickness) {
        this.lineThickness = lineThickness;
    }
}
