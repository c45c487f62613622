/*
 * Draws a horizontal shade slider and turns drags on its thumb into a pixel offset, mToX. The
 * slider is a rounded bar at the left, then a white track, a green fill up to the thumb, and the
 * thumb bitmap. onMeasure derives the track geometry from the view size and the bitmap width, and
 * onDraw paints from that geometry. onTouchEvent and setProgress move mToX and ask for a redraw,
 * and the inherited listener gets start, change and stop callbacks around each gesture.
 */
package com.solmeno.curtain.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmeno.curtain.control.R;

@SuppressLint("DrawAllocation")
public class SunShadeView extends CurtainSeekBar {
	private Paint mPaint_Back, mPaint_Front, mPaint_Bar;
	private RectF rect_Bar;
	private Bitmap thumbBitmap;
	private int buHeight;
	private int winPadTop = dip2px(this.getContext(), 19);
	/**
	 * mToX is the thumb centre's offset in pixels from the track's left edge, kept within
	 * 0..maxBuWidth.
	 */
	private int barWidth = dip2px(this.getContext(), 34),
			barRadius = dip2px(this.getContext(), 4), mToX = 0;
	private int thumbRadius = dip2px(this.getContext(), 20);
	private int maxBuWidth;// 最大背栏
	private int width, height;
	private int rPadding;// 右侧的padding
	private int lPadding;// 左侧padding
	// 状态
	private boolean thumbPressed = false;
	private int color_Font = 0xff85b322,
	color_Back = 0xffffffff, color_Bar = 0xff557216;
	private int frameBround = dip2px(getContext(), 20);

	/**
	 * Rounds dp to the nearest pixel; for example 34 dp at density 3.0 gives (int)(102 + 0.5) =
	 * 102.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public SunShadeView(Context context) {
		this(context, null);
	}

	public SunShadeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SunShadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context.obtainStyledAttributes(attrs,
				R.styleable.PushWindowView).recycle();
		initView();
	}

	private void initView() {
		mPaint_Front = new Paint();
		mPaint_Front.setAntiAlias(true);
		mPaint_Front.setColor(color_Font);
		mPaint_Front.setStrokeCap(Paint.Cap.ROUND);
		mPaint_Front.setStyle(Paint.Style.FILL);

		mPaint_Back = new Paint();
		mPaint_Back.setAntiAlias(true);
		mPaint_Back.setColor(color_Back);
		mPaint_Back.setStrokeCap(Paint.Cap.ROUND);
		mPaint_Back.setStyle(Paint.Style.FILL);

		mPaint_Bar = new Paint();
		mPaint_Bar.setAntiAlias(true);
		mPaint_Bar.setColor(color_Bar);
		mPaint_Bar.setStrokeCap(Paint.Cap.ROUND);
		mPaint_Bar.setStyle(Paint.Style.FILL);

		// 加载拖动块Bitmap
		thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.seek_bar_horizontal);
		// Replaces the 20 dp default, so hit testing and layout follow the bitmap's own width.
		thumbRadius = (thumbBitmap.getWidth()) / 2; // 获取半边宽度做为半径

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		// A size of 0 falls back to 900 px wide and 80% of the width high, so 900 x 720.
		if (width == 0) {
			width = 900;
		}
		if (height == 0) {
			height = (int) (width * 0.8f);
		}
		setMeasuredDimension(width, height);

		rPadding = thumbRadius;
		lPadding = rPadding - 39;
		// The track is what remains after the bar and both paddings, so mToX = maxBuWidth puts the
		// thumb at the right end.
		maxBuWidth = width - barWidth - rPadding - lPadding;
		// The track is inset by winPadTop above and below, which puts its vertical centre at
		// height / 2.
		buHeight = height - winPadTop * 2;

		rect_Bar = new RectF(0, 0, barWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画背栏
		canvas.translate(lPadding, 0);// 横移到Bar
		canvas.drawRoundRect(rect_Bar, barRadius, barRadius, mPaint_Bar);
		// Translations accumulate, so this step starts from the bar's left edge, and every later
		// coordinate is relative to the track's top-left corner.
		canvas.translate(barWidth, winPadTop);// 横移到mFrame
		canvas.drawRect(0, 0, maxBuWidth, buHeight, mPaint_Back);
		canvas.drawRect(0, 0, mToX, buHeight, mPaint_Front);
		// Subtracting the radius centres the bitmap on mToX and on the track's middle row.
		canvas.drawBitmap(thumbBitmap, mToX - thumbRadius, buHeight / 2
				- thumbRadius, mPaint_Front);

	}

	private float getconX(float x) {
		return x - frameBround;
	}

	private float getconY(float y) {
		return y - height / 2;
	}

	/**
	 * x becomes the distance from the thumb centre, and y arrives relative to height / 2, where
	 * the thumb is drawn; the extra 2000 square pixels widens the circle that is tested.
	 */
	private boolean isTouchThumb(float x, float y) {
		x = x - mToX - barWidth - lPadding;
		return (x * x + y * y) < (thumbRadius * thumbRadius) + 2000;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = getconY(event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isTouchThumb(x, y)) {
				thumbPressed = true;
			}
			// This fires on every press, even one that misses the thumb; the matching stop is sent
			// on up or cancel.
			if (onProgressChangedListener != null) {
				onProgressChangedListener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (thumbPressed) {
				thumbPressed = false;
				if (onProgressChangedListener != null) {
					onProgressChangedListener.onProgressChanged(this,
							getProgress(), true);
				}
			}
			if (onProgressChangedListener != null) {
				onProgressChangedListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (thumbPressed) {
				// The touch x minus the bar's offset and width is clamped to the track, so a
				// finger left of the track gives 0.
				int val = (int) (event.getX() - barWidth - lPadding);
				if (val < 0)
					val = 0;
				if (val > maxBuWidth)
					val = maxBuWidth;
				// The listener is told only when the clamped value actually changes.
				if (val != mToX) {
					mToX = val;
					if (onProgressChangedListener != null) {
						onProgressChangedListener.onProgressChanged(this,
								getProgress(), true);
					}
				}
			}
			break;
		default:
			break;
		}
		// Every event schedules a redraw, and returning true keeps this view receiving the rest of
		// the gesture.
		postInvalidate();

		return true;

	}

	/**
	 * Values outside 0..100 are ignored, and the rest map linearly, so 25 on a 600 px track gives
	 * 150. Before the first onMeasure, maxBuWidth is 0, so the thumb stays at 0.
	 */
	public void setProgress(int percent) {
		if (percent < 0 || percent > 100)
			return;
		mToX = maxBuWidth * percent / 100;
		invalidate();
	}
}
