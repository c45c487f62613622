/*
 * Lets the user pick a color by dragging a thumb along a horizontal or vertical gradient bar, and
 * while the finger is down paints a bubble in the picked color above the thumb. The constructors
 * read attributes, and init sizes the bubble and its triangle. The first onDraw runs createShader,
 * which places the bar, maps the current color to a thumb offset and sets the touch area. A touch
 * becomes a clamped offset, then a fraction of the bar, then a blend of two neighbouring stops,
 * and release reports that color. Geometry setters null mPainShader so the next draw rebuilds it,
 * and size setters also request a layout.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.solmeno.curtain.control.R;

/**
 * Color slider drawn as a gradient bar with a thumb, plus a round bubble in the current color that
 * shows while dragging. The bar length and the thumb position are computed on the first draw, and
 * again after a resize or a thumb or bubble change, so touches are ignored until the view has drawn once.
 */
public class ColorSeekBar extends BaseView {
    private final String TAG = "ColorSeekBar";
    /**
     * Gradient stops spaced evenly along the bar, index 0 at the start. The first and last are
     * equal, so both ends show the same color. The conversions split the bar into one segment per
     * pair of neighbouring stops, six here.
     */
    private int[] mColors = new int[]{0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00,
            0xffff0000};
    /**
     * Shared by the bar, the bubble and its triangle, so onDraw sets the shader and stroke width
     * again at the start of every draw.
     */
    private Paint mPaint;
    private OnColorChangedListener mOnColorChangedListner;
    /**
     * Taken in createShader, so it stays null until the first draw. It is used to keep the parent
     * from taking over a drag.
     */
    private ViewParent mParentView;
    /**
     * Null means the bar geometry is stale, and onDraw then calls createShader to recompute the
     * bar, thumb and touch area.
     */
    private Shader mPainShader = null;
    private Oritention oritention = Oritention.Horizontal;
    private int strokWidth = 30;
    /**
     * Bar bounds in view coordinates. Every offset-to-color conversion uses its length along the
     * orientation axis.
     */
    private RectF progressRectF = new RectF();
    /**
     * Bar end and start on the orientation axis, x for horizontal and y for vertical. Touch
     * offsets are clamped into this range.
     */
    private int seekBarOffsetMax;
    private int seekBarOffsetMin;
    /**
     * Thumb position on the axis, in view pixels. The color comes from its distance to
     * seekBarOffsetMin.
     */
    private int seekBarOffset;
    /**
     * Area where ACTION_DOWN starts a drag: the bar's length, widened across the axis to the thumb
     * where the thumb sticks out. It stays empty until createShader runs, and an empty Rect
     * contains no point.
     */
    private Rect touchableRect = new Rect();
    private Rect thumbDrawableRect = new Rect();
    private int thumbDrawableWidth;
    private int thumbDrawableHeight;
    private int mCurrentColor = 0xffff0000;
    private Drawable thumbDrawable;
    /**
     * Gap between the thumb's top and the bubble's triangle tip. It is also added to the measured
     * height.
     */
    private int bubbleTopOffset = 3;
    /**
     * bubbleWidth drives the radius and triangle size in init, while bubbleHeight is only reserved
     * in the measured size.
     */
    private int bubbleWidth = 240;
    private int bubbleHeight = 240;
    private int cX, cY;
    private int bubbleStrokeWidth;
    private int bubbleStrokeColor = 0xff000000;
    /**
     * Set by an ACTION_DOWN inside touchableRect and cleared on release or cancel. The bubble is
     * drawn only while it is set.
     */
    private boolean isDraging = false;
    private int mTouchDownOffset;
    private int mTouchX;
    private int mTouchY;
    private int trigonHeight;
    private int trigonWidth;
    private Path trigonPath;
    private int bubbleRoundWidth;
    private int bubbleRadius;
    /**
     * Optional separate view placed over the thumb by initBubbleViewLayout. The two rects below
     * are filled from hit rects once and then reused.
     */
    private ColorBubble colorBubble;
    private Rect bubbleViewRect;
    private Rect seekBarRect;

    /**
     * The bubbleRadius set here is replaced by init, which derives it from bubbleWidth and
     * bubbleStrokeWidth.
     */
    public ColorSeekBar(Context context) {
        super(context);
        bubbleStrokeWidth = 10;
        bubbleRadius = 80;
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubbleStrokeWidth = 10;
        bubbleRadius = 80;
        final TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.color_seek_bar);
        // An orientation value of 0 means horizontal, and any other value means vertical.
        int orient = typeArray.getInt(R.styleable.color_seek_bar_bar_oritention, 0);
        if (orient == 0)
            oritention = Oritention.Horizontal;
        else
            oritention = Oritention.Vertical;
        // Without a thumb attribute the bundled drawable is used, so the thumb is non-null after
        // this constructor.
        thumbDrawable = typeArray.getDrawable(R.styleable.color_seek_bar_thumBarDrawble);
        if (thumbDrawable == null) {
            thumbDrawable = context.getResources().getDrawable(R.drawable.seek_thumb);
        }
        mCurrentColor = typeArray.getColor(R.styleable.color_seek_bar_currentColor, mCurrentColor);
        // Each dimension falls back to the field's current value when absent.
        // getDimensionPixelOffset truncates the pixel size to an int.
        strokWidth = typeArray.getDimensionPixelOffset(R.styleable.color_seek_bar_seekBarDimen, strokWidth);
        bubbleHeight = typeArray.getDimensionPixelOffset(R.styleable.color_seek_bar_bubbleHeight, bubbleHeight);
        bubbleWidth = typeArray.getDimensionPixelOffset(R.styleable.color_seek_bar_bubbleWidth, bubbleWidth);
        bubbleStrokeWidth = typeArray.getDimensionPixelOffset(R.styleable.color_seek_bar_bubbleStrokeWidth, bubbleStrokeWidth);
        bubbleStrokeColor = typeArray.getColor(R.styleable.color_seek_bar_bubbleStrokeColor, bubbleStrokeColor);
        bubbleTopOffset = typeArray.getDimensionPixelOffset(R.styleable.color_seek_bar_bubbleTopOffset, bubbleTopOffset);
        typeArray.recycle();
        init();

    }

    /**
     * Can run again from setters: the paint and path are created once, but the thumb size and
     * bubble geometry are recomputed on every call.
     */
    private void init() {
        if (mPaint == null) {
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        if (this.thumbDrawable != null) {
            thumbDrawableRect = new Rect();
            thumbDrawableRect.left = 0;
            thumbDrawableRect.right = thumbDrawableWidth = thumbDrawable.getIntrinsicWidth();
            thumbDrawableRect.top = 0;
            thumbDrawableRect.bottom = thumbDrawableHeight = thumbDrawable.getIntrinsicHeight();
        }
        bubbleRoundWidth = bubbleWidth;
        // The triangle takes one seventh of the bubble width as its height. Dividing by sin 60°
        // gives an equilateral side. The circle takes the other six sevenths minus the stroke.
        // With width 240 and stroke 10: height 34, side 39, radius 102 - 10 = 92.
        trigonHeight = (int) (bubbleRoundWidth * 1.0 / 7);
        trigonWidth = (int) (trigonHeight / Math.sin(Math.PI / 3d));
        bubbleRadius = (int) (bubbleRoundWidth * 6.0 / 7 / 2) - bubbleStrokeWidth;
        if (trigonPath == null) {
            trigonPath = new Path();
        }
    }

    /**
     * Horizontal height is the thicker of thumb and bar plus bubbleHeight and bubbleTopOffset, so
     * the bubble fits above the bar. Vertical width is the widest of bubble, thumb and bar.
     * Example: a 40-pixel thumb, a 30-pixel bar, a 240-pixel bubble and an offset of 3 want a
     * height of 283.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0, height = 0;
        // Only a non-exact spec is replaced by a size chosen from the orientation, kept within the
        // parent's limit; an exact spec passes through unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            if (oritention == Oritention.Horizontal) {
                width = MeasureSpec.makeMeasureSpec(DEFAULT_WIDTH_ON_HORIZONTAL, MeasureSpec.EXACTLY);
            } else if (oritention == Oritention.Vertical) {
                if (thumbDrawable != null)
                    width = MeasureSpec
                            .makeMeasureSpec(
                                    Math.max(bubbleRoundWidth, Math.max(thumbDrawable.getIntrinsicWidth(), strokWidth)),
                                    MeasureSpec.EXACTLY);
                else
                    width = MeasureSpec.makeMeasureSpec(Math.max(DEFAULT_WIDTH_ON_VERTICAL, bubbleRoundWidth),
                            MeasureSpec.EXACTLY);

            }
        } else {
            width = widthMeasureSpec;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            if (oritention == Oritention.Horizontal) {
                if (thumbDrawable != null)
                    height = MeasureSpec
                            .makeMeasureSpec(
                                    Math.max(thumbDrawable.getIntrinsicHeight(), strokWidth) + bubbleHeight
                                            + bubbleTopOffset, MeasureSpec.EXACTLY);
                else
                    height = MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT_ON_HORIZONTAL, MeasureSpec.EXACTLY);
            } else if (oritention == Oritention.Vertical) {
                height = MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT_ON_VERTICAL + bubbleHeight + bubbleTopOffset,
                        MeasureSpec.EXACTLY);
            }
        } else {
            height = heightMeasureSpec;
        }
        // The locals hold specs rather than sizes, so getSize extracts the pixels before
        // resolveSize compares them with the incoming spec.
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(width), widthMeasureSpec),
                resolveSize(MeasureSpec.getSize(height), heightMeasureSpec));
    }

    /**
     * A new size moves the bar, so the gradient is dropped and rebuilt on the next draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPainShader = null;
    }

    /**
     * 创建Shader
     */
    private void createShader() {
        // Places the bar, then the thumb and touch area, then the gradient, since the gradient
        // spans progressRectF and the thumb needs seekBarOffsetMin. A horizontal bar is inset at
        // each end by the larger of the padding and half the radius plus twice the stroke, e.g.
        // 92/2 + 20 = 66. It sits at the bottom, raised by half of the thumb's excess height so
        // the centered thumb stays inside.
        if (oritention == Oritention.Horizontal) {
            // 计算线条的起始x以及结束x
            progressRectF.left = Math.max(getPaddingLeft(), bubbleRadius / 2 + bubbleStrokeWidth * 2);
            progressRectF.right = getWidth()
                    - Math.max(getPaddingRight(), bubbleRadius / 2 + bubbleStrokeWidth * 2);
            // 计算线条的startY和stopY
            progressRectF.bottom = getHeight()
                    - getPaddingBottom()
                    - ((thumbDrawableHeight - strokWidth) > 0 ? (thumbDrawableHeight - strokWidth) / 2
                            : 0);
            progressRectF.top = progressRectF.bottom - strokWidth;
            seekBarOffsetMax = (int) progressRectF.right;
            seekBarOffsetMin = (int) progressRectF.left;
        } else if (oritention == Oritention.Vertical) {
            // 计算线条的startX和stopX
            progressRectF.left = getWidth() / 2 - strokWidth / 2;
            progressRectF.right = progressRectF.left + strokWidth;
            // 计算线条的起始y以及结束y
            progressRectF.top = getPaddingTop();
            progressRectF.bottom = getHeight() - getPaddingBottom();
            seekBarOffsetMin = (int) progressRectF.top;
            seekBarOffsetMax = (int) progressRectF.bottom;
        }
        // The offset is always rederived from mCurrentColor here, so a color set before the bar
        // had a length is placed correctly.
        seekBarOffset = caculateThumbarOffsetByColor(mCurrentColor);
        caculateThumbarRectFByCOffset(seekBarOffset);
        switch (oritention) {
            case Horizontal:
                touchableRect.left = (int) progressRectF.left;
                touchableRect.right = (int) progressRectF.right;
                if (thumbDrawableRect.top < progressRectF.top) {
                    touchableRect.top = thumbDrawableRect.top;
                } else {
                    touchableRect.top = (int) progressRectF.top;
                }
                if (thumbDrawableRect.bottom > progressRectF.bottom) {
                    touchableRect.bottom = thumbDrawableRect.bottom;
                } else {
                    touchableRect.bottom = (int) progressRectF.bottom;
                }
                break;
            case Vertical:
                touchableRect.top = (int) progressRectF.top;
                touchableRect.bottom = (int) progressRectF.bottom;
                if (thumbDrawableRect.left < progressRectF.left) {
                    touchableRect.left = thumbDrawableRect.left;
                } else {
                    touchableRect.left = (int) progressRectF.left;
                }
                if (thumbDrawableRect.right > progressRectF.right) {
                    touchableRect.right = thumbDrawableRect.right;
                } else {
                    touchableRect.right = (int) progressRectF.right;
                }
                break;
            default:
                break;
        }
        // MIRROR tiling repeats the gradient reversed outside its span.
        mPainShader = new LinearGradient(progressRectF.left, progressRectF.top, progressRectF.right,
                progressRectF.bottom, mColors, null, Shader.TileMode.MIRROR);
        mPaint.setStrokeWidth(strokWidth);
        mPaint.setShader(mPainShader);
        mParentView = getParent();
    }

    /**
     * Moves the ColorBubble view so its bottom sits bubbleTopOffset above the thumb and its center
     * lines up with the thumb's center. It converts into parent coordinates through this view's
     * hit rect. colorBubble must be set before the first call, since bubbleViewRect is only
     * created from it.
     */
    private void initBubbleViewLayout() {
        if (colorBubble != null && bubbleViewRect == null) {
            bubbleViewRect = new Rect();
            colorBubble.getHitRect(bubbleViewRect);
        }
        if (seekBarRect == null) {
            seekBarRect = new Rect();
            getHitRect(seekBarRect);
        }
        int bubbleViewBottom = (seekBarRect.top + thumbDrawableRect.top - bubbleTopOffset);
        int bubbleViewLeft = (seekBarRect.left + thumbDrawableRect.left + thumbDrawableRect.width() / 2 - bubbleViewRect
                .width() / 2);
        // The bubble is kept no further left than its position with the thumb at the view's left
        // edge.
        if (bubbleViewLeft < seekBarRect.left + thumbDrawableRect.width() / 2 - bubbleViewRect.width() / 2) {
            bubbleViewLeft = seekBarRect.left + thumbDrawableRect.width() / 2 - bubbleViewRect.width() / 2;
        }
        bubbleViewRect.top = bubbleViewBottom - bubbleViewRect.height();
        bubbleViewRect.bottom = bubbleViewBottom;
        bubbleViewRect.left = bubbleViewLeft;
        bubbleViewRect.right = bubbleViewRect.width() + bubbleViewLeft;
        layoutColorBubble(bubbleViewRect.left, bubbleViewRect.top, bubbleViewRect.right, bubbleViewRect.bottom);
    }

    /**
     * Draws the bar, then the thumb, and during a drag the bubble on top. The bubble branch
     * changes the paint, which is why the shader and width are restored first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPainShader == null) {
            createShader();
        }
        mPaint.setShader(mPainShader);
        mPaint.setStrokeWidth(strokWidth);
        if (oritention == Oritention.Horizontal) {
            // The ends are inset by half the stroke because round caps extend that far past each
            // endpoint. The line runs along the bar's center, so the stroke fills progressRectF.
            canvas.drawLine(progressRectF.left + strokWidth / 2, progressRectF.top + strokWidth / 2, progressRectF.right
                    - strokWidth / 2, progressRectF.top + strokWidth / 2, mPaint);

        } else if (oritention == Oritention.Vertical) {
            canvas.drawLine(progressRectF.left + strokWidth / 2, progressRectF.top + strokWidth / 2, progressRectF.left
                    + strokWidth / 2, progressRectF.bottom - strokWidth / 2, mPaint);
        }
        if (this.thumbDrawable != null) {
            // The thumb rect is rebuilt from seekBarOffset on every draw, so touch handling and
            // setCurrentColor only need to update the offset.
            caculateThumbarRectFByCOffset(seekBarOffset);
            thumbDrawable.setBounds(thumbDrawableRect);
            thumbDrawable.draw(canvas);
        }
        if (isDraging) {
            // The bubble is drawn as a ring in the stroke color, a disk of the current color
            // inside it, and a stroke-colored triangle pointing down toward the thumb.
            caculateBubbleCenter();
            mPaint.setShader(null);
            mPaint.setStrokeWidth(bubbleStrokeWidth);
            mPaint.setColor(bubbleStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cX, cY, bubbleRadius, mPaint);
            mPaint.setColor(mCurrentColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(cX, cY, bubbleRadius - bubbleStrokeWidth, mPaint);
            mPaint.setColor(bubbleStrokeColor);
            trigonPath.reset();
            trigonPath.moveTo(cX - (trigonWidth / 2), cY + bubbleRadius);
            trigonPath.lineTo(cX + (trigonWidth / 2), cY + bubbleRadius);
            trigonPath.lineTo(cX, cY + bubbleRadius + trigonHeight);
            trigonPath.close();
            canvas.drawPath(trigonPath, mPaint);
        }
    }

    /**
     * Clamps the axis coordinate to the bar ends, then derives the color from its distance to the
     * bar start. Example: with a bar from 66 to 666, a touch at x = 700 clamps to 666. That is 600
     * of 600 pixels, a fraction of 1.0, which gives the last stop.
     */
    private void trackTouchEvent(MotionEvent event) {
        int offset = 0;
        switch (oritention) {
            case Horizontal:
                offset = (int) event.getX();
                break;
            case Vertical:
                offset = (int) event.getY();
                break;
            default:
                break;
        }
        seekBarOffset = offset;
        if (seekBarOffset > seekBarOffsetMax) {
            seekBarOffset = seekBarOffsetMax;
        } else if (seekBarOffset < seekBarOffsetMin) {
            seekBarOffset = seekBarOffsetMin;
        }
        mCurrentColor = caculateColorByThumbarOffset((int) (seekBarOffset - seekBarOffsetMin));
    }

    /**
     * A DOWN outside touchableRect returns false, so the rest of that gesture is not delivered
     * here. Inside, the view claims the gesture and stops the parent intercepting. The thumb moves
     * only on move and release, not on the down itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                if (touchableRect.contains(mTouchX, mTouchY)) {
                    mTouchDownOffset = seekBarOffset;
                    if (mParentView != null)
                        mParentView.requestDisallowInterceptTouchEvent(true);
                    isDraging = true;
                } else {
                    return handled;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The offset is updated only for a drag that started inside the touch area. The
                // flag is cleared either way, so the next draw drops the bubble.
                if (isDraging) {
                    trackTouchEvent(event);
                    invalidate();
                }
                isDraging = false;
                // Called on every release or cancel, even without a change, with the color
                // recomputed from the final offset.
                if (mOnColorChangedListner != null) {
                    mCurrentColor = caculateColorByThumbarOffset((int) (seekBarOffset - seekBarOffsetMin));
                    mOnColorChangedListner.colorChanged(mCurrentColor);
                }
                if (mParentView != null)
                    mParentView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public OnColorChangedListener getOnColorChangedListner() {
        return mOnColorChangedListner;
    }

    public void setOnColorChangedListner(OnColorChangedListener mListener) {
        this.mOnColorChangedListner = mListener;
    }

    /**
     * 取得线条的宽度
     */
    public int getStrokWidth() {
        return strokWidth;
    }

    /**
     * 设置线宽
     */
    public void setStrokWidth(int strokWidth) {
        // Geometry is rebuilt at once, since the bar rect and touch area depend on the width.
        if (this.strokWidth != strokWidth) {
            this.strokWidth = strokWidth;
            createShader();
            invalidate();
        }
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    /**
     * 设置滑块的图片
     */
    public void setThumbDrawable(Drawable thumbDrawable) {
        // A null drawable is ignored. init takes the new intrinsic size. A same-sized thumb only
        // needs a redraw; otherwise the measured size may change, so a layout is requested.
        if (thumbDrawable != null && !thumbDrawable.equals(this.thumbDrawable)) {
            boolean sameSize = this.thumbDrawable != null
                    && this.thumbDrawable.getIntrinsicHeight() == thumbDrawable.getIntrinsicHeight()
                    && this.thumbDrawable.getIntrinsicWidth() == thumbDrawable.getIntrinsicWidth();
            this.thumbDrawable = thumbDrawable;
            init();
            mPainShader = null;
            if (sameSize) {
                invalidate();
            } else {
                this.requestLayout();
            }
        }
    }

    public void setColorBubble(ColorBubble colorBubble) {
        this.colorBubble = colorBubble;
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Before the first draw the bar has no length and the offset lands at its start, but
     * createShader maps the color again later. The listener is not called.
     */
    public void setCurrentColor(int mCurrentColor) {
        if (this.mCurrentColor != mCurrentColor) {
            this.mCurrentColor = mCurrentColor;
            seekBarOffset = caculateThumbarOffsetByColor(mCurrentColor);
            invalidate();
        }
    }

    public int getBubbleTopOffset() {
        return bubbleTopOffset;
    }

    public void setBubbleTopOffset(int bubleTopOffset) {
        if (this.bubbleTopOffset != bubleTopOffset) {
            // onMeasure adds this gap to the wanted size, hence the layout request.
            this.bubbleTopOffset = bubleTopOffset;
            requestLayout();
        }
    }

    public int getBubbleWidth() {
        return bubbleWidth;
    }

    public void setBubbleWidth(int bubbleView) {
        if (this.bubbleWidth != bubbleView) {
            // init recomputes the radius and triangle. The radius feeds the horizontal bar inset,
            // so the shader is cleared. The width feeds the vertical measured width, so a layout
            // is requested.
            this.bubbleWidth = bubbleView;
            init();
            mPainShader = null;
            requestLayout();
        }
    }

    public int getBubbleHeight() {
        return bubbleHeight;
    }

    public void setBubbleHeight(int bubbleHeight) {
        if (this.bubbleHeight != bubbleHeight) {
            this.bubbleHeight = bubbleHeight;
            init();
            mPainShader = null;
            requestLayout();
        }
    }

    public int getBubbleStrokeWidth() {
        return bubbleStrokeWidth;
    }

    /**
     * 设置描边的宽度
     */
    public void setBubbleStrokeWidth(int bubleStrokeWidth) {
        // Applies even when the value is unchanged. The radius and bar inset depend on the stroke,
        // so both are rebuilt. No layout is requested because onMeasure does not read it.
        this.bubbleStrokeWidth = bubleStrokeWidth;
        init();
        mPainShader = null;
        invalidate();
    }

    public int getBubbleStrokeColor() {
        return bubbleStrokeColor;
    }

    /**
     * 设置描边的颜色
     */
    public void setBubbleStrokeColor(int bubbleStrokeColor) {
        if (this.bubbleStrokeColor != bubbleStrokeColor) {
            this.bubbleStrokeColor = bubbleStrokeColor;
            invalidate();
        }
    }

    /**
     * Returns the Euclidean distance over the low three bytes, ignoring alpha, from 0 to about
     * 441.7. Each byte is compared only with the same byte of the other color.
     */
    private double calculateRGBDistance(final int rgb1, final int rgb2) {
        final int r1Int = rgb1 & 0xff;
        final int r2Int = rgb2 & 0xff;
        final int r = r1Int - r2Int;
        final int g1Int = (rgb1 >> 8) & 0xff;
        final int g2Int = (rgb2 >> 8) & 0xff;
        final int g = g1Int - g2Int;
        final int b1Int = (rgb1 >> 16) & 0xff;
        final int b2Int = (rgb2 >> 16) & 0xff;
        final int b = b1Int - b2Int;

        return Math.sqrt((r * r) + (g * g) + (b * b));
    }

    /**
     * Returns a pixel distance from the bar start. Each segment is scanned at every whole-pixel
     * step, blending its two stops, and the step nearest to rgb is kept. Strict comparison keeps
     * the earliest tie, starting from stop 0 at distance 0. Example: a 600-pixel bar has 100-pixel
     * segments, and stop 3 matches at n = 2, m = 100, giving 300.
     */
    private int caculatePositionPercentByColor(final int rgb) {
        int nK = 0; // 最接近的颜色所在的区段
        int mK = 0; // 距离左边颜色的距离
        int width = 0;
        switch (oritention) {
            case Horizontal:
                width = (int) progressRectF.width();
                break;
            case Vertical:
                width = (int) progressRectF.height();
                break;

            default:
                break;
        }
        // Integer division drops the remainder, so a 605-pixel bar never yields more than 600. A
        // bar shorter than the segment count gives 0 and skips the loops.
        int spliteWidth = width / (mColors.length - 1);
        // 默认距离
        double dist = calculateRGBDistance(rgb, mColors[0]);
        double tempDist = 0;
        for (int n = 0; n < mColors.length - 1; n++) {
            for (int m = 1; m <= spliteWidth; m++) {
                tempDist = calculateRGBDistance(rgb, caculateColor(mColors[n], mColors[n + 1], (float) m / spliteWidth));
                if (tempDist < dist) {
                    dist = tempDist;
                    nK = n;
                    mK = m;
                }
            }
        }

        return nK * spliteWidth + mK;
    }

    private int caculateThumbarOffsetByColor(final int color) {
        int offset = seekBarOffsetMin + caculatePositionPercentByColor(color);
        return offset;
    }

    /**
     * The fraction times the segment count gives a position among the stops. The two stops around
     * it are picked, and the part past the lower index sets the blend. Negative input returns 0.
     * Example: 0.5 gives 3.0 and stop 3 unmixed, while 1.0 gives 6.0 and the last stop.
     */
    private int caculateColorByThumbarOffsetPercent(final float percent) {
        int color = 0;
        if (percent < 0 || mColors == null) {
            return color;
        }
        // A fraction of 7/12 gives 3.5, which picks stops 3 and 4 and mixes them half and half.
        float offset = percent * (mColors.length - 1);
        int oldIndex = 0;
        int newIndex = 0;
        // Below one half, round gives the floor, so the pair is floor and floor + 1. Otherwise the
        // pair is floor and round, which are the same index at a whole number.
        if (Math.round(offset) < offset) {
            oldIndex = Math.round(offset);
            newIndex = oldIndex + 1;
        } else if (Math.round(offset) >= offset) {
            oldIndex = (int) offset;
            newIndex = Math.round(offset);
        }

        // An index past the array falls back to the last pair, and an index of 0 to the first
        // pair. So 0.0 becomes stops 0 and 1 with fraction 0, which is stop 0 itself.
        if (oldIndex >= mColors.length || newIndex >= mColors.length) {
            oldIndex = mColors.length - 2;
            newIndex = mColors.length - 1;
        } else if (oldIndex == 0 || newIndex == 0) {
            oldIndex = 0;
            newIndex = 1;
        }
        int oldColor = mColors[oldIndex];
        int newColor = mColors[newIndex];
        int f = caculateColor(oldColor, newColor, offset - oldIndex);
        return f;
    }

    /**
     * 获取颜色的插值
     *
     * @param startcolor 开始颜色
     * @param endcolor   结束颜色
     * @param franch     百分比
     * @return 插值后的颜色
     */
    private int caculateColor(final int startcolor, final int endcolor, final float franch) {
        // Blends each ARGB channel linearly and packs them back, with the cast truncating toward
        // zero. Example: a channel going from 255 to 0 at 0.5 gives 127.5, stored as 127.
        int startA = (startcolor >> 24) & 0xff;
        int startR = (startcolor >> 16) & 0xff;
        int startG = (startcolor >> 8) & 0xff;
        int startB = (startcolor) & 0xff;
        int endA = (endcolor >> 24) & 0xff;
        int endR = (endcolor >> 16) & 0xff;
        int endG = (endcolor >> 8) & 0xff;
        int endB = (endcolor) & 0xff;
        int curA = (int) ((endA - startA) * franch + startA);
        int curR = (int) ((endR - startR) * franch + startR);
        int curG = (int) ((endG - startG) * franch + startG);
        int curB = (int) ((endB - startB) * franch + startB);
        int color = (curA << 24 | curR << 16 | curG << 8 | curB);
        return color;
    }

    /**
     * Example: an offset of 300 on a 600-pixel bar gives the fraction 0.5.
     */
    private int caculateColorByThumbarOffset(final int offset) {
        float step = 0;
        switch (oritention) {
            case Horizontal:
                step = (offset) / progressRectF.width();
                break;
            case Vertical:
                step = (offset) / progressRectF.height();
                break;

            default:
                break;
        }

        return caculateColorByThumbarOffsetPercent(step);

    }

    /**
     * The thumb's leading edge sits at the offset, centered across the bar, and is pushed back if
     * it would pass the bar end. Example: with bar right 666, a 40-pixel thumb and offset 650, the
     * thumb spans 626 to 666. The vertical case also writes the offset back to seekBarOffset.
     */
    private void caculateThumbarRectFByCOffset(final int offset) {
        int x, y;
        switch (oritention) {
            case Horizontal:
                if (thumbDrawable != null) {
                    x = offset;
                    y = (int) (progressRectF.top + (progressRectF.height() / 2));
                    if (thumbDrawableWidth + x > progressRectF.right) {
                        thumbDrawableRect.right = (int) progressRectF.right;
                        thumbDrawableRect.left = thumbDrawableRect.right - thumbDrawableWidth;
                    } else {
                        thumbDrawableRect.left = x;
                        thumbDrawableRect.right = thumbDrawableWidth + x;
                    }
                    thumbDrawableRect.top = y - thumbDrawableHeight / 2;
                    thumbDrawableRect.bottom = thumbDrawableHeight / 2 + y;
                }
                break;
            case Vertical:
                y = offset;
                x = getWidth() / 2;
                thumbDrawableRect.left = x - thumbDrawableWidth / 2;
                thumbDrawableRect.right = thumbDrawableWidth / 2 + x;
                if (thumbDrawableHeight + y > progressRectF.bottom) {
                    thumbDrawableRect.bottom = (int) progressRectF.bottom;
                    thumbDrawableRect.top = thumbDrawableRect.bottom - thumbDrawableHeight;
                } else {
                    thumbDrawableRect.top = y;
                    thumbDrawableRect.bottom = thumbDrawableHeight + y;
                }
                seekBarOffset = y;
                break;
            default:
                break;
        }
    }

    /**
     * 计算冒泡的中心
     */

    private void caculateBubbleCenter() {
        // The center is chosen so the triangle tip ends bubbleTopOffset + bubbleStrokeWidth above
        // the thumb. Example: thumb top 300, offset 3, radius 92, triangle 34 and stroke 10 give
        // cY = 161 and the tip at 287.
        cX = thumbDrawableRect.left + thumbDrawableRect.width() / 2;
        cY = thumbDrawableRect.top - bubbleTopOffset - bubbleRadius - trigonHeight - bubbleStrokeWidth;
    }

    /**
     * 触发颜色改变的事件
     */
    public interface OnColorChangedListener {
        /**
         * 颜色变化的时候调用
         *
         * @param color 改变后的颜色
         */
        public void colorChanged(final int color);
    }

    /**
     * layout ColorBubble
     */
    private void layoutColorBubble(final int left, final int top, final int right, final int bottom) {
        // Raises the bubble view above its siblings, then lays it out in parent coordinates.
        // Nothing happens without a bubble.
        if (this.colorBubble != null) {
            this.colorBubble.bringToFront();
            this.colorBubble.layout(left, top, right, bottom);

        }
    }

}
