package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture clipped to a circle when it is square (the head pictures),
 * and as a plain rectangle otherwise (the banner pages).
 */
public class MLImageView extends AppCompatImageView {

    private final Path path = new Path();

    public MLImageView(Context context) {
        super(context);
    }

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a square view with a nonzero size is clipped to a circle. Any other shape draws the
        // full rectangle.
        if (getWidth() > 0 && getWidth() == getHeight()) {
            path.reset();
            path.addCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // The clip has to be set before this call so the picture is drawn inside the circle.
        super.onDraw(canvas);
    }
}
