/*
 * Shows a drawable placed by mMatrix under a dark mask with a clear focus rectangle or circle.
 * initMatrix sets the first placement; drags and pinches then edit the matrix, and
 * keepFocusCovered after each edit makes the image cover the focus area again. saveBitmapToFile
 * maps the focus area back through the inverted matrix to bitmap pixels, crops and scales on the
 * calling thread, and writes the file on a new thread. postResult reports back on the main thread
 * and clears mSaving, so only one save runs at a time.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 功能: 图片裁剪控件。图片可拖动、缩放，中间的裁剪框(矩形或圆形)之内的部分被保存成文件
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style mStyle = Style.RECTANGLE;
    /**
     * Fixed at 250dp in the constructor, and used both for the focus area and as the output crop
     * region.
     */
    private int mFocusWidth;
    private int mFocusHeight;
    /**
     * Focus area in view coordinates. It stays empty until initMatrix runs with a drawable and a
     * laid-out width, and until then onDraw draws no mask.
     */
    private final RectF mFocusRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Last pointer position, used to turn move events into drag offsets.
     */
    private float mLastX, mLastY;
    /**
     * Set when a save starts and cleared only in the posted result.
     */
    private boolean mSaving;
    private OnBitmapSaveCompleteListener mListener;
    /**
     * Bound to the main looper so listener calls land on the main thread even when the write
     * finishes on the worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 3 the focus area is 750x750 pixels.
        mFocusWidth = mFocusHeight = (int) (250 * density);
        mMaskPaint.setColor(0xAF000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        // MATRIX scale type makes the view draw with mMatrix exactly as set.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint, and keepFocusCovered then undoes any shrink
                // that would expose the focus area.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFocusCovered();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    public int getFocusWidth() {
        return mFocusWidth;
    }

    public int getFocusHeight() {
        return mFocusHeight;
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only bitmaps set through this method get the initial placement right away.
        initMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change re-centres the image and drops the user's pan and zoom.
        initMatrix();
    }

    /** 初始时图片居中，并刚好盖住裁剪框 */
    private void initMatrix() {
        Drawable d = getDrawable();
        // Waits for a drawable and a laid-out width. A drawable with no intrinsic width has no
        // size to scale.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float left = (getWidth() - mFocusWidth) / 2f, top = (getHeight() - mFocusHeight) / 2f;
        mFocusRect.set(left, top, left + mFocusWidth, top + mFocusHeight);
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Takes the larger of the fit-in-view scale and the cover-the-focus scale. For a 1080x1920
        // view, a 750 focus and a 3000x2000 image: fit is 0.36 and cover is 0.375, so 0.375 gives
        // 1125x750.
        float scale = Math.max(Math.min(getWidth() / (float) dw, getHeight() / (float) dh),
                Math.max(mFocusWidth / (float) dw, mFocusHeight / (float) dh));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so isInProgress is current for the move check
        // below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only with one finger and no pinch keeps the image from jumping while two
                // fingers scale it.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepFocusCovered();
                }
                // Updated even when no pan happened, so a drag after a pinch starts without a
                // jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from a remaining finger: index 1 if
                // index 0 lifted, otherwise index 0.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                mLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Always claims the event while a drawable is set, so the whole gesture arrives here.
        return true;
    }

    /** 图片不能缩小到或移出裁剪框之外 */
    private void keepFocusCovered() {
        Drawable d = getDrawable();
        RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(img);
        // Scale is how far the image falls short of the focus area. For a 600x900 image over a 750
        // focus, max(1.25, 0.83) gives 1.25, which grows the image about the focus centre to
        // 750x1125.
        float scale = Math.max(mFocusRect.width() / img.width(), mFocusRect.height() / img.height());
        if (scale > 1) {
            mMatrix.postScale(scale, scale, mFocusRect.centerX(), mFocusRect.centerY());
            img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(img);
        }
        // After the scale step the image is at least as large as the focus area, so at most one
        // edge of each pair can be inside it. The shift moves that edge out to the focus border.
        float dx = 0, dy = 0;
        if (img.left > mFocusRect.left) dx = mFocusRect.left - img.left;
        if (img.right < mFocusRect.right) dx = mFocusRect.right - img.right;
        if (img.top > mFocusRect.top) dy = mFocusRect.top - img.top;
        if (img.bottom < mFocusRect.bottom) dy = mFocusRect.bottom - img.bottom;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusRect.isEmpty()) {
            return;
        }
        mMaskPath.reset();
        // Even-odd filling makes the inner shape a hole in the full-view rectangle, so only the
        // area outside the focus is darkened.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mStyle == Style.CIRCLE) {
            // The circle's radius is half the smaller focus side, both for the hole and for the
            // border.
            mMaskPath.addCircle(mFocusRect.centerX(), mFocusRect.centerY(), Math.min(mFocusWidth, mFocusHeight) / 2f, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawCircle(mFocusRect.centerX(), mFocusRect.centerY(), Math.min(mFocusWidth, mFocusHeight) / 2f, mBorderPaint);
        } else {
            mMaskPath.addRect(mFocusRect, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawRect(mFocusRect, mBorderPaint);
        }
    }

    /**
     * Returns the same bitmap for 0 degrees or null. Otherwise it builds a new rotated bitmap and
     * leaves the source unchanged, and a 90-degree turn swaps width and height.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * 在子线程中把裁剪框内的图片缩放到 expectWidth x expectHeight 保存到 savePath，结果在主线程通过监听返回。
     * isSaveRectangle 为 false 且是圆形裁剪框时保存成透明背景的圆形 PNG
     */
    public void saveBitmapToFile(final String savePath, final int expectWidth, final int expectHeight, final boolean isSaveRectangle) {
        // A call made while a save is running is dropped without any listener callback.
        if (mSaving) {
            return;
        }
        mSaving = true;
        final Bitmap cropped;
        try {
            // Cropping reads the current matrix and drawable on the calling thread. A
            // RuntimeException here reaches onBitmapSaveError and clears mSaving.
            cropped = getCroppedBitmap(expectWidth, expectHeight, isSaveRectangle);
        } catch (RuntimeException e) {
            postResult(null, e);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                OutputStream out = null;
                try {
                    File file = new File(savePath);
                    // Creates missing parent folders. The mkdirs result is not checked, so a
                    // failure surfaces when the stream opens.
                    if (file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(file);
                    // PNG keeps the transparent corners of a round crop. Every other case writes
                    // JPEG at quality 90.
                    boolean png = mStyle == Style.CIRCLE && !isSaveRectangle;
                    if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                        // Turning a false result into an IOException routes it to the same error
                        // callback.
                        throw new IOException("图片保存失败");
                    }
                    postResult(file, null);
                } catch (IOException e) {
                    postResult(null, e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The cropped bitmap is recycled once written, whatever the outcome, so the
                    // caller only ever gets the file.
                    cropped.recycle();
                }
            }
        }.start();
    }

    private Bitmap getCroppedBitmap(int expectWidth, int expectHeight, boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            throw new IllegalStateException("没有可裁剪的图片");
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse maps the focus area from view coordinates back to bitmap pixels. With the
        // example above (scale 0.375, offset -22.5,585 and focus at 165,585), this gives a crop of
        // 500,0 sized 2000x2000.
        mMatrix.invert(inverse);
        RectF r = new RectF(mFocusRect);
        inverse.mapRect(r);
        // Clamps the crop region to the bitmap's bounds.
        int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
        int width = Math.min(src.getWidth() - left, Math.round(r.width()));
        int height = Math.min(src.getHeight() - top, Math.round(r.height()));
        Bitmap part = Bitmap.createBitmap(src, left, top, width, height);
        // Stretches the crop to the requested size whatever its aspect.
        Bitmap scaled = Bitmap.createScaledBitmap(part, expectWidth, expectHeight, true);
        if (mStyle != Style.CIRCLE || isSaveRectangle) {
            return scaled;
        }
        Bitmap circle = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws an opaque circle first; SRC_IN then keeps bitmap pixels only inside it and leaves
        // the corners transparent.
        canvas.drawCircle(expectWidth / 2f, expectHeight / 2f, Math.min(expectWidth, expectHeight) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return circle;
    }

    private void postResult(final File file, final Throwable e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener can start another save right
                // away.
                mSaving = false;
                if (mListener == null) {
                    return;
                }
                if (file != null) {
                    mListener.onBitmapSaveSuccess(file);
                } else {
                    mListener.onBitmapSaveError(e);
                }
            }
        });
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(Throwable e);
    }
}
