/*
 * Draws a light grey full ring, then a blue arc from twelve o'clock covering progress percent,
 * with the number centred. setProgress clamps the value and redraws, and setProgressInTime feeds
 * animated values into it.
 */
package com.selrovex.frame.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the progress (0..100) with the percentage in its middle.
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // The 6dp stroke width also sets the ring's inset in onDraw.
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setColor(0xFF3684FF);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int percent) {
        // Clamps the value, for example 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * Moves from startProgress to progress over durationMs (0 jumps at once).
     */
    public void setProgressInTime(int startProgress, int progress, long durationMs) {
        // Cancels the earlier animation so two animators never set the progress at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(startProgress, progress);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame passes through setProgress, so animated values are clamped as well.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // Subtracts the stroke so that half the stroke fits on each side. For a 200x100 view with
        // a 12px stroke, size is 88 and the oval spans 56..144 by 6..94.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF3684FF);
        // A -90 start puts the arc at the top. Progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        // Lowering the baseline by half of ascent plus descent centres the text vertically.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
