/*
 * Draws a toggle with one boolean state: onMeasure asks for 50 dp by 30 dp, and onDraw paints a
 * fully rounded track in the on or off colour with a white thumb at the right end for on and the
 * left end for off. The click listener set in the constructor flips the state, redraws, then
 * reports the new value to the OnChangeListener.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it and tells the
 * listener; setCurrentState only shows a state and tells nobody.
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * False until set, so a new switch draws off.
     */
    private boolean state;
    private OnChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so onChange receives the new value.
                setCurrentState(!state);
                if (listener != null) {
                    listener.onChange(SwitchButton.this, state);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50 dp wide, with height three fifths of that (30 dp); resolveSize lets an exact or
        // smaller parent spec win, so at density 2 the request is 100 by 60 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(w * 3 / 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(state ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The thumb radius is half the height less a fifteenth, leaving a rim: at 60 px tall, 30 -
        // 4 = 26 px. Its centre sits h/2 from one end, matching the track's rounded end.
        float r = h / 2 - h / 15;
        canvas.drawCircle(state ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    /**
     * Redraws only; the listener is not called.
     */
    public void setCurrentState(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }
}
