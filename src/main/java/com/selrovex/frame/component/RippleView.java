/*
 * Paints one filled circle whose radius is animated, giving a ripple that grows from zero to
 * maxRadius or shrinks back to zero. init sizes maxRadius from the display and centres the circle
 * in the middle of the display, and setPoint can move it. startAnimator and stopAnimator each set
 * the paint colour, cancel any running grow or shrink animation, and run a new linear animation
 * lasting times milliseconds. When that animation ends, the view is hidden and the listener is
 * called. No method here makes the view visible again, so the caller must do that before the next
 * ripple can show.
 */
package com.selrovex.frame.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

/**
 * 备注：点击波纹水效果
 */
public class RippleView extends View {
	private PointF mPoint;
	private Paint mPaint;
	/**
	 * This duration applies to both grow and shrink; setTimes affects only animations started
	 * afterwards.
	 */
	private int times = 450;// duration
	private float radius = 0;
	private float maxRadius = 0.0f;
	private int myAlpha = 128;

	public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * This is the public setter that the "myAlpha" ObjectAnimator calls for each animated value.
	 */
	public void setMyAlpha(int myAlpha) {
		this.myAlpha = myAlpha;
		mPaint.setAlpha(myAlpha);
		invalidate();
	}

	private void init(Context c) {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(myAlpha);// 透明度
		mPaint.setColor(Color.parseColor("#EEEEEE"));
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Gives sqrt(2) times the display diagonal, so a circle centred anywhere on screen covers
		// it; a 1080x1920 display gives sqrt(2 * 4852800), about 3115.
		maxRadius = (float) Math.sqrt((width * width + height * height) * 2);
		// The centre is computed with integer division before being stored as floats.
		mPoint = new PointF(width / 2, height / 2);
		// Fades from 128 down to 0 over 150 ms; when it ends it reports to the listener and hides
		// the view.
		mAlphaAnimation = ObjectAnimator.ofInt(this, "myAlpha", 128, 0);
		mAlphaAnimation.setDuration(150);
		mAlphaAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (mListaner != null) {
					mListaner.end();
				}
				setVisibility(View.INVISIBLE);
			}
		});
	}

	private RippleViewListaner mListaner;
	private ObjectAnimator mAlphaAnimation, mStopAnimator, mStartAnimator;

	public interface RippleViewListaner {
		/**
		 * 动画结束,渐变消失
		 */
		void end();
	}

	public void setListaner(RippleViewListaner listaner) {
		this.mListaner = listaner;
	}

	/**
	 * The update listeners pass every animated value through here; storing it and invalidating
	 * makes onDraw draw the new radius.
	 */
	private void setRadius(float radius) {
		System.out.println("setRadius----------" + radius);
		this.radius = radius;
		invalidate();
	}

	/**
	 * Any running grow or shrink animation is cancelled first so only one ever drives the radius;
	 * its listeners are dropped before, so the cancel neither hides the view nor reports end.
	 */
	public void startAnimator(int color) {
		mPaint.setColor(color);
		if (mStopAnimator != null && mStopAnimator.isRunning()) {
			mStopAnimator.removeAllListeners();
			mStopAnimator.cancel();
			mStopAnimator = null;
		}
		if (mStartAnimator != null && mStartAnimator.isRunning()) {
			mStartAnimator.removeAllListeners();
			mStartAnimator.cancel();
			mStartAnimator = null;
		}
		// Grows from zero to the full radius.
		mStartAnimator = ObjectAnimator.ofFloat(this, "radius", 0.0f,
				maxRadius);

		mStartAnimator.setDuration(times);
		mStartAnimator.setInterpolator(new LinearInterpolator());
		mStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setRadius((Float) animation.getAnimatedValue());
			}
		});
		mStartAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// This end handler runs only when the animation finishes on its own, because a
				// cancel removes the listeners first.
				RippleView.this.setVisibility(View.INVISIBLE);
				if (mListaner != null) {
					mListaner.end();
				}
			}
		});
		mStartAnimator.start();
	}

	/**
	 * Mirrors startAnimator but shrinks from maxRadius to zero, always starting at full size
	 * rather than from the current radius.
	 */
	public void stopAnimator(int color) {
		mPaint.setColor(color);
		if (mStartAnimator != null && mStartAnimator.isRunning()) {
			mStartAnimator.removeAllListeners();
			mStartAnimator.cancel();
			mStartAnimator = null;
		}
		if (mStopAnimator != null && mStopAnimator.isRunning()) {
			mStopAnimator.removeAllListeners();
			mStopAnimator.cancel();
			mStopAnimator = null;
		}
		mStopAnimator = ObjectAnimator.ofFloat(this, "radius", maxRadius, 0.0f);

		mStopAnimator.setDuration(times);
		mStopAnimator.setInterpolator(new LinearInterpolator());
		mStopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setRadius((Float) animation.getAnimatedValue());
			}
		});
		mStopAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				RippleView.this.setVisibility(View.INVISIBLE);
				if (mListaner != null) {
					mListaner.end();
				}
			}
		});
		mStopAnimator.start();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle uses the latest radius stored by setRadius; at radius 0 nothing visible is
		// drawn.
		canvas.drawCircle(mPoint.x, mPoint.y, radius, mPaint);
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getTimes() {
		return times;
	}

	/**
	 * There is no invalidate here, so a new centre appears only on the next redraw.
	 */
	public void setPoint(PointF point) {
		this.mPoint = point;
	}

	public PointF getPoint() {
		return mPoint;
	}
}
