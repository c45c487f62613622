/*
 * Draws a draggable seek bar along a semicircular arc: a background arc, a progress arc filled in
 * proportion to progress between minProgerss and maxProgress, optional tick lines at both arc
 * ends, and a thumb drawable placed on the arc at the progress angle. Settings come from styled
 * attributes or from init's fixed defaults, and initPaint derives the paint, arc angles and thumb
 * size from them. Every onDraw computes the arc centre and radius from the view size and then
 * moves thumbBounds, which onTouchEvent reads to decide whether a press starts a drag. A drag
 * turns the straight distance from the press point into an arc-length change of progress and
 * reports it through OnProgressChangedListener.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmeno.curtain.control.R;

public class AmSemiCircleSeekBar extends BaseView {

	/**
	 * Default sizes are in pixels and are not scaled by density; onMeasure uses them when the
	 * parent does not fix a dimension.
	 */
	protected static float DEFAULT_WIDTH_ON_HORIZONTAL = 400;
	protected static float DEFAULT_HEIGHT_ON_HORIZONTAL = 200;

	protected float DEFAULT_WIDTH_ON_VERTICAL = 200;
	protected static float DEFAULT_HEIGHT_ON_VERTICAL = 400;

	/**
	 * Arc centre and radius, recomputed on every onDraw and read by the drag maths; they are zero
	 * until the first draw.
	 */
	private int cX;
	private int cY;
	private int roundRadius;
	private RectF roundRectf;

	/**
	 * Canvas angles in degrees, measured clockwise from the positive x axis, so 90 is the bottom
	 * of the circle and 180 the left side.
	 */
	private float startAngle;
	private float sweepAngle;

	private Paint mPaint;
	private PaintFlagsDrawFilter drawFilter;

	private Oritention oritention = Oritention.Vertical;

	private Rect thumbBounds;

	private int progressBackgroundColor;
	private int progressColor;

	private boolean showEndLine;
	private int endLineColor;
	private int endLineDimen;

	private int progressDimen;
	/**
	 * Arc span in degrees, used only for the vertical layout's angles.
	 */
	private int mRadian;
	private Drawable thumbBarDrawable;
	private int thumbWidth, thumbHeight;

	private float maxProgress;
	private float minProgerss;
	/**
	 * 当前进度
	 */
	private float progress;
	/**
	 * Area in which drag moves are accepted; it is created on the first onDraw and is not resized
	 * afterwards.
	 */
	private Rect viewBounds;
	/**
	 * Progress at the press that began the current drag; each move is measured from this value.
	 */
	private float mTouchDownMoveProgress;

	private boolean showBlade;
	private int bladeColor;
	private int bladeCount;
	private int bladeCellDimen;

	private int bladeWidth, bladeHeight;

	private OnProgressChangedListener onProgressChangedListener;

	/**
	 * Takes init's defaults: vertical, range -100 to 0 with progress -50, blades shown.
	 */
	public AmSemiCircleSeekBar(Context context) {
		super(context);
		init();
	}

	public AmSemiCircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPadding(0, 0, 0, 0);
		float density = getResources().getDisplayMetrics().density;

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AmSeekBarStyle);

		progressBackgroundColor = ta.getColor(R.styleable.AmSeekBarStyle_progressBackgroundColor, Color.BLUE);
		progressColor = ta.getColor(R.styleable.AmSeekBarStyle_progressColor, Color.YELLOW);
		endLineColor = ta.getColor(R.styleable.AmSeekBarStyle_endLineColor, Color.BLUE);
		showEndLine = ta.getBoolean(R.styleable.AmSeekBarStyle_showEndLine, true);

		endLineDimen = (int) ta.getDimension(R.styleable.AmSeekBarStyle_endLineDimen, (int) (14 * density));

		progressDimen = (int) ta.getDimension(R.styleable.AmSeekBarStyle_progressDimen, 5);

		// Attribute value 0 selects horizontal; any other value selects vertical.
		int ori = ta.getInt(R.styleable.AmSeekBarStyle_orientation, 0);

		if (ori == 0) {
			oritention = Oritention.Horizontal;
		} else {
			oritention = Oritention.Vertical;
		}

		maxProgress = ta.getInteger(R.styleable.AmSeekBarStyle_maxProgress, 100);
		minProgerss = ta.getInteger(R.styleable.AmSeekBarStyle_minProgress, 0);
		progress = ta.getInteger(R.styleable.AmSeekBarStyle_progress, 0);

		showBlade = ta.getBoolean(R.styleable.AmSeekBarStyle_showPlade, false);
		bladeColor = ta.getColor(R.styleable.AmSeekBarStyle_pladeColor, Color.BLUE);
		bladeCount = ta.getInteger(R.styleable.AmSeekBarStyle_pladeCount, 5);

		// As in init, the default blade width and height swap with the orientation.
		bladeHeight = (int) ta.getDimension(R.styleable.AmSeekBarStyle_pladeHeight,
				oritention == Oritention.Vertical ? (int) (73 * density) : 31 * density);
		bladeWidth = (int) ta.getDimension(R.styleable.AmSeekBarStyle_pladeWidth,
				oritention == Oritention.Vertical ? (int) (31 * density) : 73 * density);

		thumbBarDrawable = ta.getDrawable(R.styleable.AmSeekBarStyle_thumbBarDrawable);

		mRadian = ta.getInteger(R.styleable.AmSeekBarStyle_radian, 180);

		if (thumbBarDrawable == null)
			thumbBarDrawable = getResources().getDrawable(R.drawable.seek_bar_round);

		ta.recycle();
		// initPaint must run after orientation and mRadian are set, because it derives the arc
		// angles from them.
		initPaint();

	}

	/**
	 * defStyle is not used; attributes are read exactly as in the two-argument constructor.
	 */
	public AmSemiCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		this.setPadding(0, 0, 0, 0);
		float density = getResources().getDisplayMetrics().density;

		oritention = Oritention.Vertical;

		progressBackgroundColor = Color.BLUE;
		progressColor = Color.YELLOW;

		endLineColor = Color.BLUE;
		showEndLine = true;

		endLineDimen = (int) (14 * density);

		progressDimen = 8;

		maxProgress = 0;
		minProgerss = -100;
		progress = -50;

		showBlade = true;
		bladeColor = Color.BLUE;
		bladeCount = 5;
		bladeCellDimen = (int) (4 * density);

		if (oritention == Oritention.Vertical) {
			bladeWidth = (int) (31 * density);
			bladeHeight = (int) (73 * density);
		} else if (oritention == Oritention.Horizontal) {
			bladeWidth = (int) (73 * density);
			bladeHeight = (int) (31 * density);
		}

		thumbBarDrawable = getResources().getDrawable(R.drawable.seek_bar_round);
		mRadian = 180;

		initPaint();

	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(progressDimen);

		// The horizontal arc runs from 0 to 180 degrees, the lower half. The vertical arc is
		// centred on 180 degrees, the left side: mRadian 120 gives start (180-120)/2+90 = 120 and
		// sweep 120, ending at 240. Integer division drops the half degree when the span is odd.
		if (oritention == Oritention.Horizontal) {
			startAngle = 0;
			sweepAngle = 180;
		} else if (oritention == Oritention.Vertical) {
			startAngle = (180 - mRadian) / 2 + 90;
			sweepAngle = mRadian;
		}

		float density = getResources().getDisplayMetrics().density;

		// The thumb is a fixed 47dp square. Its bounds start at the origin and are moved by
		// caculateThumbRectangleByProgress during each draw.
		thumbBounds = new Rect();
		thumbHeight = (int) (47 * density);
		thumbWidth = (int) (47 * density);

		thumbBounds.left = 0;
		thumbBounds.right = thumbWidth;
		thumbBounds.top = 0;
		thumbBounds.bottom = thumbHeight;

		roundRectf = new RectF();

		// Adds anti-aliasing, bitmap filtering and dithering to every paint drawn while this
		// filter is set on the canvas, and clears no flags.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

		// Any mode other than EXACTLY is replaced by an AT_MOST limit of the default size for the
		// current orientation, kept within the parent's limit.
		if (modeWidth != View.MeasureSpec.EXACTLY) {
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(resolveSize(
					(int) (oritention == Oritention.Vertical ? DEFAULT_WIDTH_ON_VERTICAL : DEFAULT_WIDTH_ON_HORIZONTAL),
					widthMeasureSpec), View.MeasureSpec.AT_MOST);
		}

		if (modeHeight != View.MeasureSpec.EXACTLY) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(resolveSize((int) (oritention == Oritention.Vertical
					? DEFAULT_HEIGHT_ON_VERTICAL : DEFAULT_HEIGHT_ON_HORIZONTAL), heightMeasureSpec), View.MeasureSpec.AT_MOST);
		}

		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
			// Only a press inside the thumb's last drawn bounds starts a drag. Returning false
			// here means this view receives no further events from that gesture.
			if (thumbBounds.contains((int) mTouchDownX, (int) mTouchDownY)) {
				mTouchDownMoveProgress = progress;
				if (onProgressChangedListener != null)
					onProgressChangedListener.onStartTrackingTouch(AmSemiCircleSeekBar.this);
			} else
				return false;
			break;
		// This is reported on every ACTION_UP, including after drags that left progress unchanged,
		// and on ACTION_CANCEL when a parent takes the gesture.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (onProgressChangedListener != null)
				onProgressChangedListener.onStopTrackingTouch(AmSemiCircleSeekBar.this);
			break;
		case MotionEvent.ACTION_MOVE:
			if (viewBounds.contains((int) event.getX(), (int) event.getY())) {
				mMoveDistanceX = event.getX() - mTouchDownX;
				mMoveDistanceY = event.getY() - mTouchDownY;
				// The straight distance from the press point is treated as a chord of the arc.
				// Halving it gives the half-chord h, and the angle the chord subtends is
				// 2·asin(h/r).
				mMoveDistance = (float) (Math.sqrt(mMoveDistanceX * mMoveDistanceX + mMoveDistanceY * mMoveDistanceY) / 2);

				// Clamping keeps the asin argument at most 1, so one drag can change progress by
				// at most the whole range. For example, with range 100, r 100 and a 100px drag, h
				// is 50, asin(0.5) is π/6, the angle is π/3 and the offset is 100·(1/3) ≈ 33.3.
				if (mMoveDistance > roundRadius)
					mMoveDistance = roundRadius;
				// progress change for the arc length covered by the drag chord
				float offset = (float) ((maxProgress - minProgerss) / (Math.PI * roundRadius)
						* (Math.asin((double) (mMoveDistance / (float) roundRadius))
								* ((double) roundRadius) * 2));

				// The offset is never negative up to here, so direction sets the sign. Moving down
				// lowers a vertical bar, and moving left lowers a horizontal one.
				switch (oritention) {
				case Vertical:
					if (mMoveDistanceY > 0) {
						offset = -offset;
					}
					break;
				case Horizontal:
					if (mMoveDistanceX < 0) {
						offset = -offset;
					}
					break;
				}

				// Progress is rebuilt from the press value on each move rather than added up, then
				// clamped to the range. Invalidating redraws the thumb, which also updates the hit
				// area for the next press.
				progress = mTouchDownMoveProgress + offset;
				if (progress < minProgerss)
					progress = minProgerss;
				if (progress > maxProgress)
					progress = maxProgress;

				this.invalidate();

				if (onProgressChangedListener != null)
					onProgressChangedListener.onProgressChanged(AmSemiCircleSeekBar.this, progress, true);
			} else
				return false;
			break;
		}
		// Every other action, and any handled one, reports the event as consumed.
		return true;
	}

	private float mMoveDistance;
	private float mTouchDownX;
	private float mTouchDownY;
	private float mMoveDistanceX;
	private float mMoveDistanceY;

	@Override
	protected Parcelable onSaveInstanceState() {

		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the padding and size at the first draw only.
		if (viewBounds == null)
			viewBounds = new Rect(getPaddingLeft(), getPaddingTop(), getWidth(), getHeight());

		if (this.oritention == Oritention.Vertical) {
			if (showBlade) {
				// The vertical arc is the left half, so its centre sits near the right edge, inset
				// by the largest of half the thumb, half the blade and the stroke width.
				this.cX = getWidth() - Math.max(thumbWidth / 2,
						Math.max(bladeWidth / 2, showEndLine ? progressDimen : 0));
				this.roundRadius = ((getHeight()
						- (showEndLine ? Math.max(thumbHeight, endLineDimen) : thumbHeight) + progressDimen
						- bladeWidth / 2) / 2) - progressDimen;

			} else {
				cX = getWidth() - Math.max(thumbWidth / 2, showEndLine ? progressDimen : 0);
				this.roundRadius = ((getHeight() - (showEndLine ? Math.max(thumbHeight, endLineDimen) : thumbHeight)
						+ progressDimen) / 2) - progressDimen;
			}
			cY = getHeight() / 2;

			// If the arc's leftmost point would clip the thumb, the radius is instead fitted to
			// the width. With width 200, centre 177 and radius 165, the left end at 12 is under
			// 23, so the radius becomes 200-47-8 = 145.
			if (cX - roundRadius < Math.max(thumbWidth / 2, progressDimen)) {
				roundRadius = getWidth() - Math.max(showBlade ? bladeWidth / 2 : 0,
						Math.max(thumbWidth, showEndLine ? progressDimen : 0)) - progressDimen;
			}

		} else if (this.oritention == Oritention.Horizontal) {
			this.cX = getWidth() / 2;

			if (showBlade) {
				// The horizontal arc hangs down from near the top edge, so the centre is inset
				// only as far as the largest half-extent of the stroke, thumb or blade.
				cY = Math.max(Math.max(showEndLine ? progressDimen : 0, thumbHeight / 2), bladeHeight / 2);
				this.roundRadius = ((getWidth() - (showEndLine ? Math.max(thumbWidth, endLineDimen) : thumbWidth)
						+ progressDimen - bladeHeight / 2) / 2) - progressDimen;

			} else {
				cY = Math.max(showEndLine ? progressDimen : 0, thumbHeight / 2);
				this.roundRadius = ((getWidth() - (showEndLine ? Math.max(thumbWidth, endLineDimen) : thumbWidth)
						+ progressDimen) / 2) - progressDimen;
			}

			// If the arc bottom plus half the thumb would pass the height left after the blade,
			// the radius is refitted to the height.
			if (cY + roundRadius + Math.max(thumbWidth / 2, progressDimen) > getHeight()
					- (showBlade ? bladeHeight / 2 : 0)) {
				roundRadius = getHeight() - Math.max(showBlade ? bladeHeight / 2 : 0,
						Math.max(thumbHeight, showEndLine ? progressDimen : 0)) - progressDimen;
			}
		}

		// A square around the centre, so drawArc traces a circle and not an ellipse.
		roundRectf.top = cY - roundRadius;
		roundRectf.left = cX - roundRadius;
		roundRectf.right = cX + roundRadius;
		roundRectf.bottom = cY + roundRadius;
		canvas.save();
		mPaint.setColor(progressBackgroundColor);
		canvas.drawArc(roundRectf, startAngle, sweepAngle, false, mPaint);
		mPaint.setColor(progressColor);

		// The vertical fill grows clockwise from the bottom end. The horizontal fill starts at
		// 180, the left end, with a negative sweep. For example, range 0 to 100 with progress 25
		// sweeps -45, from 180 back to 135.
		switch (oritention) {
		case Vertical:
			canvas.drawArc(roundRectf, startAngle,
					(float) (sweepAngle / (maxProgress - minProgerss)) * (progress - minProgerss), false, mPaint);
			break;
		case Horizontal:
			canvas.drawArc(roundRectf, sweepAngle,
					(float) (-(sweepAngle / (maxProgress - minProgerss))) * (progress - minProgerss), false, mPaint);
			break;
		}

		mPaint.setColor(endLineColor);
		if (showEndLine) {
			// Each tick is centred on an arc end and runs along the radius there, using the arc's
			// stroke width.
			if (oritention == Oritention.Vertical) {
				canvas.drawLine(cX, cY + roundRadius + endLineDimen / 2, cX, cY + roundRadius - endLineDimen / 2,
						mPaint);
				canvas.drawLine(cX, cY - roundRadius - endLineDimen / 2, cX, cY - roundRadius + endLineDimen / 2,
						mPaint);
			} else if (oritention == Oritention.Horizontal) {
				canvas.drawLine(cX - roundRadius - endLineDimen / 2, cY, cX - roundRadius + endLineDimen / 2, cY, mPaint);
				canvas.drawLine(cX + roundRadius - endLineDimen / 2, cY, cX + roundRadius + endLineDimen / 2, cY, mPaint);
			}
		}

		if (showBlade) {
		}

		canvas.restore();
		// The filter is set after restore and before the thumb is drawn, so the thumb drawable is
		// scaled smoothly.
		canvas.setDrawFilter(drawFilter);
		// The thumb bounds are recomputed on every draw, so they always match the progress being
		// shown.
		caculateThumbRectangleByProgress();
		thumbBarDrawable.setBounds(thumbBounds);
		thumbBarDrawable.draw(canvas);
	}

	private void caculateThumbRectangleByProgress() {
		// offsetArc is the arc length for the current progress, and dividing by r gives the angle
		// in radians, π·(progress-min)/range. For example, min -100, max 0 and progress -50 give
		// π/2, the vertical arc's leftmost point.
		double offsetArc = (Math.PI * roundRadius / (maxProgress - minProgerss)) * (progress - minProgerss);
		double sArc = (Math.PI / (Math.PI * roundRadius)) * offsetArc;

		switch (oritention) {
		case Vertical:
			double cX = getWidth()
					- roundRadius * Math.sin(sArc)
					- Math.max(thumbWidth / 2, Math.max(showBlade ? bladeWidth / 2 : 0, showEndLine ? progressDimen : 0));

			// Equals the arc centre plus r·cos(angle), so the minimum progress sits at the bottom
			// end and the maximum at the top, matching the fill direction.
			double cY = roundRadius + roundRadius * Math.cos(sArc) + (getHeight() - roundRadius * 2) / 2;

			cX = Math.round(cX);
			cY = Math.round(cY);

			thumbBounds.left = (int) (cX - thumbWidth / 2);
			thumbBounds.right = (int) (cX + thumbWidth / 2);
			thumbBounds.top = (int) (cY - thumbHeight / 2);
			thumbBounds.bottom = (int) (cY + thumbHeight / 2);

			break;
		case Horizontal:
			// The centre minus r·cos(angle) puts the minimum progress at the left end, where the
			// horizontal fill starts.
			cX = roundRadius - roundRadius
					* Math.cos(sArc) + ((getWidth() - roundRadius * 2) / 2);
			cY = roundRadius * Math.sin(sArc)
					+ Math.max(thumbHeight / 2, Math.max(showBlade ? bladeHeight / 2 : 0, showEndLine ? progressDimen : 0));

			cX = Math.round(cX);
			cY = Math.round(cY);

			thumbBounds.left = (int) (cX - thumbWidth / 2);
			thumbBounds.right = (int) (cX + thumbWidth / 2);
			thumbBounds.top = (int) (cY - thumbHeight / 2);
			thumbBounds.bottom = (int) (cY + thumbHeight / 2);
			break;
		}
	}

	public Oritention getOritention() {
		return oritention;
	}

	/**
	 * 设置Seekbar的方向 {@link Oritention#Horizontal}或者{@link Oritention#Vertical}
	 * 
	 * @param oritention
	 */
	public void setOritention(Oritention oritention) {
		this.oritention = oritention;
		// initPaint recomputes the arc angles for the new orientation, rebuilds the paint and
		// resets the thumb bounds to the origin until the next draw.
		initPaint();
		invalidate();
	}

	/**
	 * 获取进度上的背景颜色
	 * 
	 * @return
	 */
	public int getProgressBackgroundColor() {
		return progressBackgroundColor;
	}

	/**
	 * 设置当前进度上的背景颜色
	 * 
	 * @param progressBackgroundColor
	 */
	public void setProgressBackgroundColor(int progressBackgroundColor) {
		// This setter does not call invalidate, so the colour shows on the next redraw. The same
		// holds for the other setters here that do not call it.
		this.progressBackgroundColor = progressBackgroundColor;
	}

	/**
	 * 获取当前进度的颜色，也是进度条的颜色
	 * 
	 * @return
	 */
	public int getProgressColor() {
		return progressColor;
	}

	/**
	 * 设置进度的颜色
	 * 
	 * @param progressColor
	 */
	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	/**
	 * 获取进度的宽度
	 * 
	 * @return
	 */
	public int getProgressDimen() {
		return progressDimen;
	}

	/**
	 * 设置进度的宽度
	 * 
	 * @param progressDimen
	 */
	public void setProgressDimen(int progressDimen) {
		this.progressDimen = progressDimen;
		// The stroke must be updated on the existing paint, because initPaint is not called again.
		mPaint.setStrokeWidth(progressDimen);
		invalidate();
	}

	/**
	 * 获取thumb
	 * 
	 * @return
	 */
	public Drawable getThumbBarDrawable() {
		return thumbBarDrawable;
	}

	/**
	 * 设置thumb
	 * 
	 * @param thumbBarDrawable
	 */
	public void setThumbBarDrawable(Drawable thumbBarDrawable) {
		this.thumbBarDrawable = thumbBarDrawable;
	}

	/**
	 * 判断是否显示百叶
	 * 
	 * @return
	 */
	public boolean isShowBlade() {
		return showBlade;
	}

	/**
	 * 设置是否显示百叶
	 * 
	 * @param showBlade
	 */
	public void setShowBlade(boolean showBlade) {
		this.showBlade = showBlade;
	}

	/**
	 * 是否显示前端线条
	 * 
	 * @return
	 */
	public boolean isShowEndLine() {
		return showEndLine;
	}

	/**
	 * 设置是否前段线条
	 * 
	 * @param showEndLine
	 */
	public void setShowEndLine(boolean showEndLine) {
		this.showEndLine = showEndLine;
	}

	/**
	 * 获取前端线条长度
	 * 
	 * @return
	 */
	public int getEndLineDimen() {
		return endLineDimen;
	}

	/**
	 * 设置前端线条长度
	 * 
	 * @param endLineDimen
	 */
	public void setEndLineDimen(int endLineDimen) {
		this.endLineDimen = endLineDimen;
	}

	/**
	 * 获取进度的最大值
	 * 
	 * @return
	 */
	public float getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 设置最大进度
	 * 
	 * @param maxProgress
	 */
	public void setMaxProgress(float maxProgress) {
		// Lowering the maximum below the current progress pulls progress down and reports it with
		// fromUser false. Equal values return early without redrawing.
		if (this.maxProgress == maxProgress)
			return;
		this.maxProgress = maxProgress;
		if (progress > maxProgress) {
			progress = maxProgress;
			if (onProgressChangedListener != null)
				onProgressChangedListener.onProgressChanged(this, progress, false);
		}
		invalidate();
	}

	/**
	 * 获取最小进度
	 * 
	 * @return
	 */
	public float getMinProgerss() {
		return minProgerss;
	}

	/**
	 * 设置开始进度
	 * 
	 * @param minProgerss
	 */
	public void setMinProgerss(float minProgerss) {
		if (this.minProgerss == minProgerss)
			return;
		this.minProgerss = minProgerss;
		// Raising the minimum above the current progress pulls progress up and reports it with
		// fromUser false.
		if (progress < minProgerss) {
			progress = minProgerss;
			if (onProgressChangedListener != null)
				onProgressChangedListener.onProgressChanged(this, progress, false);
		}
		invalidate();
	}

	/**
	 * 获取进度
	 * 
	 * @return
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		// The value is stored as given, with no clamp to the range; only drags clamp. An unchanged
		// value returns before the redraw and the callback.
		if (this.progress == progress)
			return;

		this.progress = progress;

		this.invalidate();
		if (onProgressChangedListener != null)
			onProgressChangedListener.onProgressChanged(this, progress, false);
	}

	/**
	 * 获取当前百叶颜色
	 * 
	 * @return
	 */
	public int getBladeColor() {
		return bladeColor;
	}

	/**
	 * 设置百叶颜色
	 * 
	 * @param bladeColor
	 */
	public void setBladeColor(int bladeColor) {
		if (this.bladeColor == bladeColor)
			return;

		this.bladeColor = bladeColor;
		this.invalidate();
	}

	/**
	 * 获取百叶个数
	 * 
	 * @return
	 */
	public int getBladeCount() {
		return bladeCount;
	}

	/**
	 * 设置百叶个数
	 * 
	 * @param bladeCount
	 */
	public void setBladeCount(int bladeCount) {
		if (this.bladeCount == bladeCount)
			return;
		this.bladeCount = bladeCount;
		this.invalidate();
	}

	/**
	 * 获取前端线条颜色
	 * 
	 * @return
	 */
	public int getEndLineColor() {
		return endLineColor;
	}

	/**
	 * 设置前端线条颜色
	 * 
	 * @param endLineColor
	 */
	public void setEndLineColor(int endLineColor) {
		if (this.endLineColor == endLineColor)
			return;
		this.endLineColor = endLineColor;
		this.invalidate();
	}

	/**
	 * 获取百叶宽度
	 * 
	 * @return
	 */
	public int getBladeWidth() {
		return bladeWidth;
	}

	/**
	 * 设置百叶宽度
	 * 
	 * @param bladeWidth
	 */
	public void setBladeWidth(int bladeWidth) {
		// When blades are shown, the blade width shrinks the vertical arc's radius and insets its
		// centre.
		if (this.bladeWidth == bladeWidth)
			return;
		this.bladeWidth = bladeWidth;
		this.invalidate();
	}

	/**
	 * 获取百叶高度
	 * 
	 * @return
	 */
	public int getBladeHeight() {
		return bladeHeight;
	}

	/**
	 * 设置百叶高度
	 * 
	 * @param bladeHeight
	 */
	public void setBladeHeight(int bladeHeight) {
		// When blades are shown, the blade height moves the horizontal arc's centre down and
		// shrinks its radius.
		if (this.bladeHeight == bladeHeight)
			return;
		this.bladeHeight = bladeHeight;
		this.invalidate();
	}

	public int getBladeCellHeight() {
		return this.bladeCellDimen;
	}

	public void setBladeCellHeight(int bladeCellDimen) {
		if (bladeCellDimen == this.bladeCellDimen)
			return;
		this.bladeCellDimen = bladeCellDimen;
		this.invalidate();
	}

	public OnProgressChangedListener getOnProgressChangedListener() {
		return onProgressChangedListener;
	}

	/**
	 * 设置进度发生变化时通知的回调
	 * 
	 * @param onProgressChangedListener
	 */
	public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
		this.onProgressChangedListener = onProgressChangedListener;
	}

	/**
	 * Callbacks run on the thread that delivers touch events or calls the setters.
	 */
	public static interface OnProgressChangedListener {
		/**
		 * fromUser is true only for changes made by dragging and false for changes from the
		 * setters.
		 */
		public void onProgressChanged(AmSemiCircleSeekBar seekBar, float progress, boolean fromUser);

		/**
		 * Called when a press lands on the thumb, before any progress change from that drag.
		 */
		public void onStartTrackingTouch(AmSemiCircleSeekBar seekBar);

		public void onStopTrackingTouch(AmSemiCircleSeekBar seekBar);
	}
}
