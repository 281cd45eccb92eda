/*
 * Draws a password field as a row of pwdLentgth boxes with one filled dot per typed character.
 * init reads the styled attributes once and builds the three paints. onDraw recomputes the box
 * geometry from the current width and height on every pass, painting the background after
 * super.onDraw so it covers what EditText drew. onTextChanged records the length, requests a
 * redraw, and notifies the finish listener when the length matches the box count.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selrovex.frame.R;

/**
 * 备注：自定义密码框EditText
 */
public class PwdEditText extends EditText {

	/**
	 * 黑色实心的画笔
	 */
	private Paint mPwdPaint;

	/**
	 * 圆点的颜色和半径
	 */
	private int dotColor = Color.BLACK;
	/**
	 * This is used both as the dot paint's stroke width and as the radius of each drawn dot.
	 */
	private float dotWidth = 10;
	/***
	 * 正方形填充颜色
	 */
	private int rectFullColor = Color.WHITE;
	/**
	 * 正方形边线颜色
	 */
	private int rectStrokeColor = Color.WHITE;

	/**
	 * 正方形间的间距
	 */
	private float rectSpacing = 10;

	/**
	 * 正方形的画笔
	 */
	private Paint mRectPaint;
	private Paint mRectFillPaint;

	/**
	 * 正方形边线宽度
	 */
	private float rectStrokeWidth = 1;

	/**
	 * 密码的位数
	 */
	private int pwdLentgth = 6;

	/**
	 * 输入的内容长度
	 */
	private int mInputLength;

	/***
	 * 实例化一个矩形
	 */
	private Rect mRect;

	/**
	 * 控件的宽和高
	 */
	private int mWidth, mHeight;

	private Context mContext;

	private OnInputFinishListener mOnInputFinishListener;

	// 画布背景色
	private int backgroundColor = Color.parseColor("#F2F2F2");

	public PwdEditText(Context context) {
		this(context, null);
	}

	public PwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The one-argument constructor passes null attrs; each lookup below then falls back to the
		// field's current default.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.PwdEditText);

		dotColor = array.getColor(R.styleable.PwdEditText_dotColor, dotColor);
		dotWidth = array.getDimension(R.styleable.PwdEditText_dotWidth,
				dotWidth);

		rectStrokeWidth = array.getDimension(
				R.styleable.PwdEditText_rectStrokeWidth, rectStrokeWidth);
		rectFullColor = array.getColor(R.styleable.PwdEditText_rectFullColor,
				rectFullColor);
		rectStrokeColor = array.getColor(
				R.styleable.PwdEditText_rectStrokeColor, rectStrokeColor);

		// This sets both how many boxes are drawn and the exact length at which the finish
		// listener fires.
		pwdLentgth = array.getInt(R.styleable.PwdEditText_pwdLentgth,
				pwdLentgth);

		backgroundColor = array.getColor(
				R.styleable.PwdEditText_backgroundColor, backgroundColor);
		array.recycle();

		mPwdPaint = new Paint();
		mPwdPaint.setColor(dotColor);
		mPwdPaint.setStrokeWidth(dotWidth);
		mPwdPaint.setStyle(Paint.Style.FILL);
		mPwdPaint.setAntiAlias(true);

		mRectPaint = new Paint();
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(rectStrokeWidth);
		mRectPaint.setColor(rectStrokeColor);
		mRectPaint.setAntiAlias(true);

		mRectFillPaint = new Paint();
		mRectFillPaint.setStyle(Paint.Style.FILL);
		mRectFillPaint.setColor(rectFullColor);
		mRectFillPaint.setAntiAlias(true);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mWidth = getWidth();

		mHeight = getHeight();

		// 设置画布的背景色
		Paint paint = new Paint();
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, mWidth, mHeight, paint);

		// 计算出每个边的宽度
		int rectWidth = (int) ((mWidth - rectSpacing * (pwdLentgth - 1)) / pwdLentgth);

		// 画出边框
		for (int i = 0; i < pwdLentgth; i++) {
			// Each box is inset by the stroke width on both sides so its border stays inside its
			// cell; with width 100, spacing 10 and stroke 1, box 1 spans from 111 to 209.
			int rectLeft = (int) ((rectWidth + rectSpacing) * i + rectStrokeWidth);
			int rectTop = (int) rectStrokeWidth;
			int rectRight = (int) (rectLeft + rectWidth - 2 * rectStrokeWidth);
			int rectBottom = mHeight - rectTop;
			mRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
			canvas.drawRect(mRect, mRectFillPaint);
			canvas.drawRect(mRect, mRectPaint);
		}

		// 画实心圆，密码的圆点
		for (int i = 0; i < mInputLength; i++) {
			// The dot is centred on box i; for box 1 this gives 50 + 110 = 160, matching the
			// centre of 111 and 209 above.
			int cx = (int) (rectWidth / 2 + (rectWidth + rectSpacing) * i);// 当前矩形的中心点width:cx,height:cy.
			int cy = mHeight / 2;
			canvas.drawCircle(cx, cy, dotWidth, mPwdPaint);
		}

	}

	/***
	 * 密码变化事件的监听器
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// 当前输入EditText的长度
		mInputLength = text.toString().length();

		invalidate();

		// The listener fires each time the length becomes exactly pwdLentgth, including after
		// deleting back down to it.
		if (mInputLength == pwdLentgth && mOnInputFinishListener != null) {
			mOnInputFinishListener.onInputFinish(text.toString());
		}
	}

	/**
	 * Receives the full entered text once it reaches the configured length.
	 */
	public interface OnInputFinishListener {
		public void onInputFinish(String pwdString);
	}

	public void setOnInputFinishListener(
			OnInputFinishListener onInputFinishListener) {
		mOnInputFinishListener = onInputFinishListener;
	}

}
