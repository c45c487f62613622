/*
 * Draws a round colour swatch: a ring in the stroke colour, a disc of the main colour inside it,
 * and a small triangle pointing down from the ring's bottom. init seeds a 240-pixel default size
 * with matching geometry, and onMeasure uses that default whenever the parent does not fix a size.
 * onDraw rebuilds centre, radius and triangle from the real width whenever cX has been reset to 0
 * by onSizeChanged or setStrokeWidth. Colour setters redraw only when the value changes.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.solmeno.curtain.control.R;

public class ColorBubble extends BaseView {

    private Paint mPaint;
    private int mColor = Color.RED;
    private int mStrokeColor = Color.BLACK;
    private int strokeWidth = 15;

    private int roundWidth;
    private int mBubbleRadius = 80;
    private int trigonHeight;
    private int trigonWidth;

    private int cX;
    private int cY;
    private Path trigonPath;

    public ColorBubble(Context context) {
        super(context);
        init();
    }

    public ColorBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.colorBubble);
        mColor = typeArray.getColor(R.styleable.colorBubble_color, mColor);
        mStrokeColor = typeArray.getColor(R.styleable.colorBubble_strokeColor, mStrokeColor);
        strokeWidth = typeArray.getDimensionPixelSize(R.styleable.colorBubble_strokeWidth, strokeWidth);
        typeArray.recycle();
        init();
    }

    private void init() {
        // These size defaults are fields of BaseView; setting them here makes onMeasure fall back
        // to 240 by 240.
        DEFAULT_HEIGHT_ON_HORIZONTAL = 240;
        DEFAULT_WIDTH_ON_HORIZONTAL = 240;
        roundWidth = DEFAULT_WIDTH_ON_HORIZONTAL;
        // The triangle height is one seventh of the width and the bubble diameter the other six
        // sevenths; dividing the height by sin 60° gives the side of an equilateral triangle. For
        // 240: height 34, side 39, radius 102 - 15 = 87.
        trigonHeight = (int) (roundWidth*1.0/7);
        trigonWidth = (int) (trigonHeight / Math.sin(Math.PI/3));
        mBubbleRadius = (int) (roundWidth*6.0/7/2) - strokeWidth ;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        trigonPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = widthMeasureSpec;
        } else {
            // Any mode but EXACTLY, AT_MOST included, gets the default from init whatever the
            // parent's limit.
            width = MeasureSpec.makeMeasureSpec(DEFAULT_WIDTH_ON_HORIZONTAL,MeasureSpec.EXACTLY);
        }

        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = heightMeasureSpec;
        } else {
            height = MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT_ON_HORIZONTAL, MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zeroing the centre makes the next onDraw rebuild the geometry for the new size.
        cX = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is worked out while the centre is still 0: on the first draw, and again after a
        // size or stroke width change resets it.
        if(cX == 0 || cY == 0) {
            // Example for a 240 by 240 view with no padding and stroke 15: roundWidth 240,
            // triangle 34 high and 39 wide, centre (120, 95) from (240-15-34)/2, radius 87; the
            // triangle tip lands at 95+87+34 = 216.
            roundWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            trigonHeight = (int) (roundWidth*1.0/7);
            trigonWidth = (int) (trigonHeight / Math.sin(Math.PI/3));
            cX = getWidth()/2;
            cY = (getHeight()-strokeWidth-trigonHeight)/2;
            mBubbleRadius = (int) (roundWidth*6.0/7/2) - strokeWidth;
        }

        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The ring stroked at radius 87 covers 79.5 to 94.5; the disc below at radius 72 with the
        // same width reaches 79.5, so it meets the ring's inner edge with no gap.
        canvas.drawCircle(cX, cY, mBubbleRadius, mPaint);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(cX, cY, mBubbleRadius-strokeWidth, mPaint);
        // The style stays FILL_AND_STROKE, so the triangle is filled and outlined in the stroke
        // colour, with its top edge on the ring's centre line.
        mPaint.setColor(mStrokeColor);
        // pointer triangle below the bubble
        trigonPath.reset();
        trigonPath.moveTo(cX - trigonWidth/2, cY + mBubbleRadius);
        trigonPath.lineTo(cX + trigonWidth/2, cY + mBubbleRadius);
        trigonPath.lineTo(cX, cY + mBubbleRadius+trigonHeight);
        trigonPath.close();

        canvas.drawPath(trigonPath, mPaint);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        if(this.mColor != mColor) {
            this.mColor = mColor;
            invalidate();
        }
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int mStrokeColor) {
        if(this.mStrokeColor != mStrokeColor) {
            this.mStrokeColor = mStrokeColor;
            invalidate();
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        if(this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            // Radius and centre both depend on the stroke width, so the centre is zeroed to make
            // onDraw recompute them.
            cX = 0;
            invalidate();
        }
    }
}
