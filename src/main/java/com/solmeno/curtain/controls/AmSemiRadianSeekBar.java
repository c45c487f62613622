/*
 * Draws a seek bar bent along a circular arc of configurable angle, bulging to the left, with a
 * draggable thumb on the arc and a favourite marker on a short radial line outside it. onMeasure
 * must run before onDraw because it sets the scale factor and drawable sizes that drawing uses.
 * onDraw places the circle centre to the right of the view, draws the arc, end ticks, marker and
 * thumb, and stores the thumb and marker rectangles. onTouchEvent hit-tests those stored
 * rectangles: dragging the thumb maps the touch height back to a progress from 0 to 180, while
 * pressing the marker either reports a click on lift or, after the long-press timeout, lets a
 * posted runnable move it and vibrate once. Listeners receive progress and tracking callbacks, and
 * most setters change a field and request a redraw.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solmeno.curtain.control.R;

/**
 * 有弧度的SeekBar控件(可自定义弧度大小)
 *
 */
public class AmSemiRadianSeekBar extends View {

    protected static float DEFAULT_WIDTH_ON_HORIZONTAL = 400.0F;
    protected static float DEFAULT_HEIGHT_ON_HORIZONTAL = 200.0F;
    protected static float DEFAULT_HEIGHT_ON_VERTICAL = 400.0F;
    protected float DEFAULT_WIDTH_ON_VERTICAL = 200.0F;

    /**
     * 收藏点长按最小时间
     */
    private final int longPressedTimeOut = ViewConfiguration.getLongPressTimeout();

    /**
     * Single stroke paint shared by the arc, end ticks and marker line; onDraw resets its width
     * and colour before each use, so the order of those set calls matters.
     */
    private Paint mPaint;

    /**
     * 弧度
     */
    double rads;
    /**
     * 起始角度
     */
    private float startAngle;
    /**
     * 扫过角度
     */
    private float sweepAngle;

    /**
     * 半径
     */
    private int mRoundRadius;
    /**
     * 弧度画笔颜色
     */
    private int progressBackgroundColor;
    /**
     * 末端线条颜色
     */
    private int endLineColor;
    /**
     * 弧度画笔大小
     */
    private int progressDimen;
    /**
     * 收藏画笔大小
     */
    private int favLineDimen;
    /**
     * 收藏线长度
     */
    private int favLineLen = 30;
    /**
     * 收藏进度
     */
    private float favProgress;
    /**
     * 滑动进度
     */
    private float progress;
    /**
     * 弧度
     */
    private float radian;
    /**
     * 滑块宽度
     */
    private int mThubWidth;
    /**
     * 滑块高度
     */
    private int mThubHeight;
    /**
     * 收藏点宽度(含收藏线)
     */
    private int mFavWidth;
    /**
     * 收藏点高度(含收藏线)
     */
    private int mFavHeight;
    /**
     * 收藏点图标宽度
     */
    private int mFavRealWidth;
    /**
     * 收藏点图标高度
     */
    private int mFavRealHeight;
    /**
     * 默认的滑块
     */
    private Drawable mThubDrawable;
    /**
     * 收藏点未按下drawable
     */
    private Drawable mFavDrawableNoPress;
    /**
     * 收藏点被按下drawable
     */
    private Drawable mFavDrawablePress;

    /**
     * Press state set on ACTION_DOWN. isFavClick also switches the marker to its pressed drawable.
     * longClick becomes true only once the long-press runnable has run.
     */
    private boolean isThubClick;
    private boolean isFavClick;
    private boolean longClick;
    /**
     * Bounds of the whole circle passed to drawArc, rebuilt in every onDraw.
     */
    private RectF rectF;
    /**
     * Last drawn bounds of thumb and marker. Touch hit-tests and culuteProgress read them, so
     * before the first draw they are empty and no press is accepted.
     */
    private Rect mThubRec;
    private Rect mFavRec;

    private OnProgressChangedListener onProgressChangedListener;
    private OnFavProgressChangedListener onFavProgressChangedListener;
    private OnFavClickListener onFavClickListener;

    /**
     * Circle centre, recomputed in onDraw and read by the touch conversion.
     */
    private float cx;
    private float cy;

    /**
     * Pending long-press task for the marker; it is removed on every lift or cancel so it cannot
     * fire after the finger leaves.
     */
    private LongPressRunnable longPressRunnable;
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchMoveX;
    private float mTouchMoveY;
    /**
     * openVibrator lets callers turn feedback off; haveVibrator limits vibration to once per
     * marker press and is cleared on press and on lift.
     */
    private boolean openVibrator = true;
    private boolean haveVibrator = false;
    private Vibrator vibrator;
    /**
     * When false, onTouchEvent returns false for every event, so the view ignores touches.
     */
    private boolean canDrag = true;


    /**
     * Code-only constructor with no attributes, so favProgress and favLineDimen keep their field
     * default of zero.
     */
    public AmSemiRadianSeekBar(Context context) {
        super(context);
        init();
    }

    public AmSemiRadianSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        longPressRunnable = new LongPressRunnable();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmSeekBarStyle);
        // Orientation attribute value 0 selects horizontal; any other value selects vertical.
        int ori = typedArray.getInt(R.styleable.AmSeekBarStyle_orientation, 0);
        if (ori == 0)
            oritention = BaseView.Oritention.Horizontal;
        else oritention = BaseView.Oritention.Vertical;

        progressBackgroundColor = typedArray.getColor(R.styleable.AmSeekBarStyle_progressBackgroundColor, Color.BLUE);
        // End ticks default to the arc colour when no separate colour is given.
        endLineColor = typedArray.getColor(R.styleable.AmSeekBarStyle_endLineColor, progressBackgroundColor);
        favProgress = typedArray.getInteger(R.styleable.AmSeekBarStyle_favProgress, 90);
        progress = typedArray.getInteger(R.styleable.AmSeekBarStyle_progress, 90);
        // getDimension returns pixels, which are truncated to int.
        progressDimen = (int) typedArray.getDimension(R.styleable.AmSeekBarStyle_progressDimen, 5);
        mRoundRadius = (int) typedArray.getDimension(R.styleable.AmSeekBarStyle_roundRadius, 300);
        radian = typedArray.getFloat(R.styleable.AmSeekBarStyle_radian, 180);

        mThubDrawable = typedArray.getDrawable(R.styleable.AmSeekBarStyle_favDrawable);
        // Without a thumb attribute the built-in round thumb is used; caultDrawableSize later
        // casts whichever thumb is set to BitmapDrawable.
        if (mThubDrawable == null) {
            mThubDrawable = getResources().getDrawable(R.drawable.seek_bar_round);
        }
        mFavDrawableNoPress = getResources().getDrawable(R.drawable.control_favorite);
        mFavDrawablePress = getResources().getDrawable(R.drawable.control_favorite_selected);
        favLineDimen = (int) typedArray.getDimension(R.styleable.AmSeekBarStyle_progressDimen, 3);
        // The array must not be read after recycle.
        typedArray.recycle();
        initPaint();
    }

    /**
     * Delegates to the two-argument constructor, so defStyleAttr is not applied.
     */
    public AmSemiRadianSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void init() {

        longPressRunnable = new LongPressRunnable();
        progressBackgroundColor = Color.BLUE;
        endLineColor = Color.BLUE;
        progress = 90;
        mRoundRadius = 300;
        progressDimen = 5;
        radian = 180;
        mThubDrawable = getResources().getDrawable(R.drawable.seek_bar_round);
        mFavDrawableNoPress = getResources().getDrawable(R.drawable.control_favorite);
        mFavDrawablePress = getResources().getDrawable(R.drawable.control_favorite_selected);
        initPaint();
    }

    /**
     * Allocates the paint and the reusable rectangles once, so onDraw does not allocate, then
     * derives the arc angles from radian.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mThubRec = new Rect();
        mFavRec = new Rect();
        rectF = new RectF();
        calculateRads();
    }

    /**
     * Centres the arc on its left-most point. Radian 120 gives startAngle 120 (canvas angles run
     * clockwise from three o'clock), sweepAngle 120, and rads equal to 30 degrees, about 0.52.
     * setRadian calls this again.
     */
    private void calculateRads() {
        startAngle = (90 + (180 - radian) / 2);
        sweepAngle = (radian);
        rads = Math.PI / 180 * ((180 - radian) / 2);
    }

    private float scaleFactor;

    /**
     * Reads the thumb bitmap size and derives the marker sizes in pixels; the thumb must be a
     * BitmapDrawable or the cast throws. favLineLen is reset to two thirds of the thumb width on
     * every measure, replacing any value from setFavLineLen. With density 2 the icon is (int)(62.6
     * + 0.5) = 63 px, and the marker box adds favLineLen.
     */
    private void caultDrawableSize() {
        scaleFactor = getResources().getDisplayMetrics().density;
        BitmapDrawable seekBitmap = (BitmapDrawable) mThubDrawable;
        Bitmap bitmap = seekBitmap.getBitmap();
        mThubWidth = bitmap.getWidth();
        mThubHeight = bitmap.getHeight();
        favLineLen = mThubWidth * 2 / 3;
        mFavRealHeight = mFavRealWidth = (int) (scaleFactor * 31.3 + 0.5);
        mFavHeight = mFavWidth = (int) (scaleFactor * 31.3 + favLineLen + 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        caultDrawableSize();

        int width;
        int height;

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);  //获取开发者指定的宽
        } else {
            // Wrap size is the arc depth R - R*sin(rads) plus room for the thumb or for the marker
            // on its line; for R 300 and radian 120 that is 150 plus the larger of the two.
            width = (int) (mRoundRadius - mRoundRadius * Math.sin(rads) + Math.max(mThubWidth,mFavWidth+mThubWidth/2));
            // resolveSize limits the value to the parent's spec; it is wrapped into a spec here
            // and unwrapped by getSize at the end, which leaves it unchanged.
            width = MeasureSpec.makeMeasureSpec(resolveSize(width, widthMeasureSpec), MeasureSpec.AT_MOST);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec); //获取开发者指定的高
        } else {
            // Chord length 2R*cos(rads) plus space at both ends; for R 300 and radian 180 that is
            // 600 plus the larger of thumb height and two marker heights.
            height = (int) (mRoundRadius * Math.cos(rads) * 2 + Math.max(mThubHeight,mFavHeight*2));
            height = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.AT_MOST);
        }

        setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Places the centre R*sin(rads) beyond the right edge less half a thumb, which puts both
        // arc ends half a thumb width inside the right edge. Example: width 400, thumb 40, R 300,
        // radian 120 gives cx = 400 - 20 + 150 = 530, and the ends sit at x 380.
        cx = (float) (getWidth() - mThubWidth / 2 + mRoundRadius * Math.sin(rads));
        // Integer division before the float conversion, so an odd height loses half a pixel.
        cy = getHeight() / 2;
        rectF.left = cx - mRoundRadius;
        rectF.right = cx + mRoundRadius;
        rectF.top = getHeight() / 2 - mRoundRadius;
        rectF.bottom = getHeight() / 2 + mRoundRadius;
        //1.绘制圆弧
        mPaint.setStrokeWidth(progressDimen);
        mPaint.setColor(progressBackgroundColor);
        // Unfilled arc from startAngle clockwise through sweepAngle degrees.
        canvas.drawArc(rectF, startAngle, sweepAngle, false, mPaint);
        //2.绘制边界线
        mPaint.setColor(endLineColor);
        canvasEndline(canvas);
        // The marker rectangle is computed before it is drawn and kept for touch hit-tests.
        calculateFavRec();
        //3.绘制收藏点
        if (isFavClick) {
            mFavDrawablePress.setBounds(mFavRec);
            mFavDrawablePress.draw(canvas);
        } else {
            mFavDrawableNoPress.setBounds(mFavRec);
            mFavDrawableNoPress.draw(canvas);
        }
        //3.绘制收藏线
        mPaint.setColor(progressBackgroundColor);
        mPaint.setStrokeWidth(favLineDimen);
        canvaFavLine(canvas);
        //4.绘制滑块
        calculateThubRec();
        mThubDrawable.setBounds(mThubRec);
        mThubDrawable.draw(canvas);
    }

    /**
     * Draws a vertical tick reaching 10 dp above and below each arc end, at x = cx - R*sin(rads)
     * and y = cy minus or plus R*cos(rads).
     */
    private void canvasEndline(Canvas canvas) {
        float endlineLLen = scaleFactor * 10; //末端线长度
        float startX = (float) (cx - mRoundRadius * Math.sin( rads));
        float startY = (float) (cy - mRoundRadius * Math.cos( rads));
        canvas.drawLine(startX, startY - endlineLLen, startX, startY + endlineLLen, mPaint);

            startY = (float) (cy + mRoundRadius * Math.cos(  rads));
            canvas.drawLine(startX, startY - endlineLLen, startX, startY + endlineLLen, mPaint);


    }

    /**
     * Draws the marker line radially outward from the arc at the favourite angle, from radius R +
     * favLineLen in to R.
     */
    private void canvaFavLine(Canvas canvas) {
        double r;

            // Maps progress 0 to 180 onto an angle measured from straight down towards the left:
            // with radian 120, progress 0 gives 30 degrees (lower end), 90 gives 90 (left-most
            // point), 180 gives 150 (upper end). x = cx - R*sin and y = cy + R*cos then place the
            // point.
            r = Math.PI / 180 * (favProgress / 180 * radian + startAngle - 90);
        float startX = (float) (cx - (favLineLen + mRoundRadius) * Math.sin(r));
        float startY = (float) (cy + (favLineLen + mRoundRadius) * Math.cos(r));
        float stopX = (float) (cx - mRoundRadius * Math.sin(r));
        float stopY = (float) (cy + mRoundRadius *  Math.cos(r));
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    /**
     * Centres the marker icon half an icon beyond radius R + favLineLen, so the icon touches the
     * outer tip of the marker line.
     */
    private void calculateFavRec() {
        double r;
        if (oritention == BaseView.Oritention.Vertical) {
            r = Math.PI / 180 * (favProgress / 180 * radian + startAngle - 90);

            // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel.
            mFavRec.top = (int) (cy + (mRoundRadius + favLineLen + mFavRealHeight / 2) * Math.cos(r) - mFavRealHeight / 2
                    + 0.5);
            mFavRec.bottom = (int) (cy  +(mRoundRadius + favLineLen + mFavRealHeight / 2) * Math.cos(r) + mFavRealHeight / 2
                    + 0.5);
            mFavRec.left = (int) (cx - (mRoundRadius + favLineLen + mFavRealWidth / 2) * Math.sin(r) - mFavRealWidth / 2
                    + 0.5);
            mFavRec.right = (int) (cx - (mRoundRadius + favLineLen + mFavRealWidth / 2) * Math.sin(r) + mFavRealWidth / 2
                    + 0.5);
        } else if (oritention == BaseView.Oritention.Horizontal) {

        }
    }

    /**
     * Centres the thumb on the arc at the progress angle, using the same mapping as the marker
     * line.
     */
    private void calculateThubRec() {
        double r;
        if (oritention == BaseView.Oritention.Vertical) {
            r = Math.PI / 180 * (progress / 180 * radian + startAngle - 90);

            mThubRec.top = (int) (cy + mRoundRadius * Math.cos( r) - mThubHeight / 2
                    + 0.5);
            mThubRec.bottom = (int) (cy + mRoundRadius * Math.cos( r) + mThubHeight / 2
                    + 0.5);
            mThubRec.left = (int) (cx - mRoundRadius * Math.sin( r)  - mThubWidth / 2
                    + 0.5);
            mThubRec.right = (int) (cx - mRoundRadius * Math.sin(r)  + mThubWidth / 2
                    + 0.5);
        } else if (oritention == BaseView.Oritention.Horizontal) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (canDrag) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isThubClick = false;
                    isFavClick = false;
                    longClick = false;

                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();

                    // The thumb is tested first, so where it overlaps the marker the thumb takes
                    // the press.
                    if (mThubRec.contains((int) mTouchDownX, (int) mTouchDownY)) {
                        isThubClick = true;
                    } else if (mFavRec.contains((int) mTouchDownX, (int) mTouchDownY)) {
                        isFavClick = true;

                    } else {
                        // Returning false from the down event means this view gets no further
                        // events of that gesture.
                        return false;
                    }
                    if (isThubClick && onProgressChangedListener != null) {
                        onProgressChangedListener.onStartTrackingTouch(this);
                    }

                    //收藏点长按开启定时器
                    if (isFavClick) {
                        if (longPressRunnable != null) {
                            haveVibrator = false;
                            // An earlier pending long press is removed before a new one is
                            // scheduled for the down point.
                            removeCallbacks(longPressRunnable);
                            longPressRunnable.setPressLocation(mTouchDownX, mTouchDownY);
                            postDelayed(longPressRunnable, longPressedTimeOut);
                            if (onFavProgressChangedListener != null) {
                                // Start tracking is reported on every marker press, while stop is
                                // reported only if the long press fired.
                                onFavProgressChangedListener.onFavStartTrackingTouch(this);
                            }
                        }
                        invalidate();
                    }
                    break;
                // A cancel, when a parent takes the gesture, ends the press as a lift does, but
                // is never a click.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //滑块事件
                    if (isThubClick) {
                        isThubClick = false;
                        if (onProgressChangedListener != null) {
                            onProgressChangedListener.onStopTrackingTouch(this);
                        }
                    }
                    //收藏点事件
                    if (isFavClick) {
                        // After a long press the lift ends the drag; without one, only a real
                        // ACTION_UP counts as a click, reporting favProgress truncated to int.
                        if (longClick) {
                            if (onFavProgressChangedListener != null) {
                                onFavProgressChangedListener.onFavStopTrackingTouch(this);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (onFavClickListener != null) {
                                onFavClickListener.favClickListener((int) favProgress);
                            }
                        }
                        // Removing the runnable keeps a pending long press from firing after the
                        // lift.
                        removeCallbacks(longPressRunnable);
                        isFavClick = false;
                        longClick = false;
                        haveVibrator = false;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchMoveX = event.getX();
                    mTouchMoveY = event.getY();

                    if (isThubClick) {
                        // Listeners receive each new thumb value with fromUser true.
                        progress = culuteProgress(mTouchMoveX, mTouchMoveY);
                        invalidate();
                        if (onProgressChangedListener != null) { //滑块进度变化回调
                            onProgressChangedListener.onProgressChanged(this, progress, true);
                        }
                    }
                    if (isFavClick && longClick) {
                        longPressRunnable.setPressLocation(mTouchMoveX, mTouchMoveY);
                        // Once the long press has fired, each move reposts the same runnable with
                        // the new point, so the marker follows the finger on the next pass of the
                        // message loop.
                        post(longPressRunnable);
                    }

                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Converts a touch height into progress from 0 to 180; only the vertical offset from the
     * centre is used, and the result always lies in that range.
     */
    private float culuteProgress(float thubX, float mTouchMoveY) {

        float progress;
        int thubCY = (mThubRec.top + mThubRec.bottom) / 2;
        // This test reads the thumb's last drawn centre, not the touch, also when called for the
        // marker; near the bottom or top edge the result snaps to 0 or 180.
        if (thubCY > getHeight() - Math.max(mThubHeight / 2, mFavHeight)) { //在滚动条下面
            // startAngle - 90 is the lower arc end, which changeProgress turns into 0; startAngle
            // - 90 + sweepAngle on the next branch gives 180.
            progress = startAngle - 90;
            return changeProgress(progress);
        } else if (thubCY < Math.min(mThubHeight / 2, mFavHeight)) { //在滚动条上面
            progress = startAngle - 90 + sweepAngle;
            return changeProgress(progress);
        } else {
            if (cy - mTouchMoveY > 0) {//圆心上方,大于90度
                // Angle is 90 - asin((y - cy)/R) in degrees, clamped to the arc ends; a touch more
                // than R from the centre vertically gives NaN, which takes the nearer end. Example
                // R 300, radian 120: y = cy - 150 gives asin(-0.5) = -30 and angle 120.
                progress = (float) (90 - ((Math.asin((mTouchMoveY - cy) / mRoundRadius) * 180 / Math.PI)));
                if (Float.isNaN(progress) || progress > (startAngle - 90 + sweepAngle)) {
                    progress = startAngle - 90 + sweepAngle;
                }
            } else if (cy- mTouchMoveY < 0) {//圆心下方,小于90度
                progress = (float) (90 - ((Math.asin((mTouchMoveY - cy) / mRoundRadius) * 180 / Math.PI)));
                if (Float.isNaN(progress) || progress < (startAngle - 90)) {
                    progress = startAngle - 90;
                }
            } else {
                progress = 90;
            }
            return changeProgress(progress);
        }

    }

    /**
     * 将角度换算为对应进度
     *
     * @param progress 角度
     * @return 进度
     */
    private float changeProgress(float progress) {
        // Example radian 120: angle 30 gives 0, 90 gives 90, 120 gives 135, 150 gives 180.
        return (progress - (180 - radian) / 2) / radian * 180;
    }

    /**
     * Recomputes the arc angles and redraws; no new layout is requested, so a wrap-content view
     * keeps its measured size until the next layout pass.
     */
    public void setRadian(float radian) {
        this.radian = radian;
        calculateRads();
        invalidate();
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        invalidate();
    }

    public void setProgressDimen(int progressDimen) {
        this.progressDimen = progressDimen;
        invalidate();
    }

    public void setmThubDrawable(Drawable mThubDrawable) {
        this.mThubDrawable = mThubDrawable;
        invalidate();
    }

    public void setmFavDrawableNoPress(Drawable mFavDrawableNoPress) {
        this.mFavDrawableNoPress = mFavDrawableNoPress;
        invalidate();
    }

    public void setmFavDrawablePress(Drawable mFavDrawablePress) {
        this.mFavDrawablePress = mFavDrawablePress;
        invalidate();
    }

    public void setFavLineDimen(int favLineDimen) {
        this.favLineDimen = favLineDimen;
        invalidate();
    }

    /**
     * No redraw is requested here.
     */
    public void setFavLineLen(int favLineLen) {
        this.favLineLen = favLineLen;
    }

    public float getFavProgress() {
        return this.favProgress;
    }

    /**
     * Unlike setProgress this does not clamp, so values outside 0 to 180 place the marker beyond
     * the arc ends.
     */
    public void setFavProgress(float favProgress) {
        this.favProgress = favProgress;
        invalidate();
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Clamps to 0 to 180, the range the touch conversion produces, and does not notify the
     * progress listener.
     */
    public void setProgress(float progress) {
        if (progress > 180) {
            progress = 180;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        invalidate();
    }

    public void setEndLineColor(int endLineColor) {
        this.endLineColor = endLineColor;
        invalidate();
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    /**
     * Applies from the next touch event.
     */
    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    //滑块滑动监听回调
    public interface OnProgressChangedListener {
        /**
         * Touch handling here always passes fromUser as true.
         */
        void onProgressChanged(AmSemiRadianSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(AmSemiRadianSeekBar seekBar);

        void onStopTrackingTouch(AmSemiRadianSeekBar seekBar);
    }

    //收藏点滑动监听回调
    public interface OnFavProgressChangedListener {
        void onFavProgressChanged(AmSemiRadianSeekBar seekBar, float progress, boolean fromUser);

        void onFavStartTrackingTouch(AmSemiRadianSeekBar seekBar);

        void onFavStopTrackingTouch(AmSemiRadianSeekBar seekBar);
    }

    //收藏点点击监听回调
    public interface OnFavClickListener {
        /**
         * Receives favProgress truncated to int after a short tap of the marker.
         */
        void favClickListener(int progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    //设置收藏点滑动监听
    public void setOnFavProgressChangedListener(OnFavProgressChangedListener onFavProgressChangedListener) {
        this.onFavProgressChangedListener = onFavProgressChangedListener;
    }

    //设置收藏点点击监听
    public void setOnFavClickListener(OnFavClickListener onFavClickListener) {
        this.onFavClickListener = onFavClickListener;
    }

    /**
     * Runs on the UI thread through post and postDelayed; the first run marks the press as long
     * and vibrates, later runs from move events only move the marker.
     */
    private class LongPressRunnable implements Runnable {
        private int x, y;

        public void setPressLocation(float x, float y) {
            // Stored as ints, so the point loses its fractional part.
            this.x = (int) x;
            this.y = (int) y;
        }

        @Override
        public void run() {
            longClick = true;
            // Uses the same height-to-progress conversion as the thumb, on the last stored point.
            favProgress = culuteProgress(x, y);
            if (!haveVibrator) {
                playVibrator();
                haveVibrator = true;
            }
            if (onFavProgressChangedListener != null) {
                onFavProgressChangedListener.onFavProgressChanged(AmSemiRadianSeekBar.this, favProgress, true);
            }
            invalidate();
        }
    }

    /**
     * Vibrates once for 400 ms: a one-shot VibrationEffect on API 26 and later, otherwise the
     * pattern of no delay then 400 ms with repeat index -1, meaning no repeat. The Vibrator
     * service is fetched on first use and kept.
     */
    private void playVibrator() {
        if (openVibrator) {
            long[] pattern = {0, 400};
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    /**
     * Affects only later vibrations; one already playing is not cancelled.
     */
    public void openVibrator(boolean openVibrator) {
        this.openVibrator = openVibrator;
    }

    /**
     * Defaults to vertical, which the code-only constructor keeps; the thumb and marker rectangles
     * are set only for vertical.
     */
    private BaseView.Oritention oritention = BaseView.Oritention.Vertical;

}
