/*
 * Draws a vertical bar with a row of evenly spaced slats across it, each slat turned by the
 * progress value read as degrees. Sizes, slat count and colour come either from XML attributes or
 * from the defaults in init. Each setter stores its value and calls invalidate, so the next onDraw
 * picks it up. onMeasure sizes the view from the slat length and bar height unless the parent
 * fixes a size.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solmeno.curtain.control.R;

public class Blind extends View {
    private static final int DEFALUT_LINE_HEIGHT = 300;
    private static final int DEFALUT_LINE_WIDTH = 5;
    private int mLineHeight;
    private int mLineWidth;
    private int mProgress;
    private Paint mPaint;
    private int maxProgress;
    private float cx;
    private float cy;

    private int mBlindNum = 10;
    private int mBlindColor = Color.BLUE;
    private int mBlindDimen;
    private int mBlindLen;

    public Blind(Context context) {
        super(context);
        init();
    }

    public Blind(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlindStyle);
        // getDimension returns its fallback as is, so 300 and 5 here, like 5 and 30 below, are raw
        // pixel counts, not density-scaled values.
        mLineHeight = (int) a.getDimension(R.styleable.BlindStyle_bindLineHeight, DEFALUT_LINE_HEIGHT);
        mLineWidth = (int) a.getDimension(R.styleable.BlindStyle_bindLineWidth, DEFALUT_LINE_WIDTH);
        mProgress = a.getInteger(R.styleable.BlindStyle_bindProgress, 0);
        maxProgress = a.getInteger(R.styleable.BlindStyle_bindMaxProgress, 60);

        mBlindNum = a.getInteger(R.styleable.BlindStyle_blindNum, 10);
        mBlindColor = a.getColor(R.styleable.BlindStyle_blindColor, mBlindColor);
        mBlindDimen = (int) a.getDimension(R.styleable.BlindStyle_blindDimen, 5);
        mBlindLen = (int) a.getDimension(R.styleable.BlindStyle_blindLen, 30);
        a.recycle();
        initPaint();
    }

    public Blind(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on, so styling comes only from attrs.
        this(context, attrs);
    }

    /**
     * Progress, slat count, colour, slat size and line size get the same defaults as in the attribute
     * constructor.
     */
    private void init(){
        mProgress = 0;
        maxProgress = 60;
        mBlindNum = 10;
        mBlindColor = Color.BLUE;
        mBlindDimen = 5;
        mBlindLen = 30;
        mLineHeight = DEFALUT_LINE_HEIGHT;
        mLineWidth = DEFALUT_LINE_WIDTH;
        initPaint();
    }

    /**
     * Colour and stroke width are set in onDraw before each drawing step, because the bar and the
     * slats share this one paint with different widths.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // resolveSize gives mBlindLen capped at the parent's limit under AT_MOST, or mBlindLen
            // itself when unspecified; the size is wrapped in a spec here and read back unchanged
            // by getSize in setMeasuredDimension.
            width = MeasureSpec.makeMeasureSpec(resolveSize(mBlindLen, widthMeasureSpec),MeasureSpec.AT_MOST);
        }

        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Same as the width, with mLineHeight as the wanted size, so a wrap_content view is
            // one slat long and one bar tall.
            height = MeasureSpec.makeMeasureSpec(resolveSize(mLineHeight, heightMeasureSpec),MeasureSpec.AT_MOST);
        }

        setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBlindColor);
        mPaint.setStrokeWidth(mLineWidth);
        cx = getWidth() / 2;
        cy = getHeight() / 2;

        // The bar spans the full mLineHeight centred on cy, its ends offset by half the line width
        // on either side of cx; with defaults 300 and 5 the integer halves put it from (cx-2,
        // cy-150) to (cx+2, cy+150).
        canvas.drawLine(cx - mLineWidth / 2, cy - mLineHeight / 2, cx + mLineWidth / 2, cy + mLineHeight / 2, mPaint);

        mPaint.setStrokeWidth(mBlindDimen);
        // The division is done on ints before the float store: 300 / (10 + 1) gives 27, so slats
        // sit at cy-150 plus 27, 54, up to 270, leaving the bar ends free; with zero slats the
        // loop draws nothing.
        float blindDis = mLineHeight / (mBlindNum + 1);
        for (int i = 0; i < mBlindNum; i++) {
            float bcx = cx;
            float bcy = cy - mLineHeight/2 + (i + 1) * blindDis;
            // slat angle in radians, taken from the progress in degrees
            double rad = mProgress * (Math.PI / 180);
            // Each slat is a segment of length mBlindLen centred on the bar and rotated by rad;
            // with length 30 (half 15 by integer division) and progress 0 it runs level from
            // bcx-15 to bcx+15, and at 90 it lies along the bar.
            float startX = (float) (bcx - mBlindLen/2* Math.cos(rad));
            float stopX = (float) (bcx + mBlindLen/2 * Math.cos(rad));
            float startY = (float) (bcy - mBlindLen/2 * Math.sin(rad));
            float stopY = (float) (bcy + mBlindLen/2 * Math.sin(rad));
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }
    }

    public int getmProgress() {
        return mProgress;
    }

    /**
     * Any int is accepted; values past 360 or below 0 simply wrap through cos and sin.
     */
    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public int getmBlindNum() {
        return mBlindNum;
    }

    public void setmBlindNum(int mBlindNum) {
        this.mBlindNum = mBlindNum;
        invalidate();
    }

    public void setmLineHeight(int mLineHeight) {
        this.mLineHeight = mLineHeight;
        invalidate();
    }

    public void setmLineWidth(int mLineWidth) {
        this.mLineWidth = mLineWidth;
        invalidate();
    }

    public void setmBlindColor(int mBlindColor) {
        this.mBlindColor = mBlindColor;
        invalidate();
    }

    public void setmBlindDimen(int mBlindDimen) {
        this.mBlindDimen = mBlindDimen;
        invalidate();
    }

    public void setmBlindLen(int mBlindLen) {
        this.mBlindLen = mBlindLen;
        invalidate();
    }
}
