/*
 * Draws and drives a curtain-style seek bar: a track whose filled part grows from a head strip in
 * proportion to progress. The filled part is a plain block, a bitmap, or a run of slats whose
 * thickness follows a second value, with a draggable thumb, an optional mirrored half in split
 * mode and a bubble showing the value. The constructors load settings, initPaint sizes the
 * drawables and allocates reusable rectangles, and initCurtainBounds fixes the track geometry on
 * the first onDraw, once the view has a size. Each draw then recomputes the curtain, slat, thumb
 * and bubble rectangles in that order. Touch drags and setters change values, notify listeners and
 * call invalidate.
 */
package com.solmeno.curtain.controls;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.solmeno.curtain.control.R;

public class CurtainSeekBar extends BaseView {

    /**
     * These three defaults are static and not final, so a change made through a subclass applies
     * to every instance, while the vertical width default beside them is a per-instance field.
     * onMeasure uses all four as raw pixel sizes whenever the parent does not give an exact size
     * for that dimension.
     */
    protected static float DEFAULT_WIDTH_ON_HORIZONTAL = 400;
    protected static float DEFAULT_HEIGHT_ON_HORIZONTAL = 200;
    protected static float DEFAULT_HEIGHT_ON_VERTICAL = 400;
    protected float DEFAULT_WIDTH_ON_VERTICAL = 200;

    private static final int ANIMATION_SPEED_DEFAULT = 10;// Number of
    // milliseconds
    // per unit of
    // progress
    // in animation.

    /* 显示模式 */
    private CurtainMode curtainMode;
    /* 显示方向 */
    private Oritention orientation;
    /* 窗帘头部背景颜色 */
    private int curtainHeadColor;
    /* 窗帘头部图片 */
    private Drawable curtainHeadDrawable;
    /* 窗帘头部尺寸 */
    private int curtainHeadDimen;
    /* 窗帘头部位置 */
    private CurtainHeadPosition curtainHeadPosition;
    /* 窗帘底部背景颜色 */
    private int curtainBackgroundColor;
    /* 窗帘背景颜色 */
    private int curtainColor;
    /* 窗帘背景图片 */
    private Drawable curtainDrawable;
    /* 第二窗帘背景图片 */
    private Drawable curtainSecondDrawable;
    /* 窗帘左右两边的距离 */
    private int curtainSideOffset;
    /* 当前进度 */
    private float progress;
    /* 最大进度值 */
    private float maxProgress;
    /* 最小进度值 */
    private float minProgress;
    /* 第二层窗帘百叶倾斜比例 */
    private float secondProgress;
    /* 第二层窗帘百叶最大倾斜度 */
    private float secondMaxProgress;
    /* 第二层窗帘百叶最小倾斜度 */
    private float secondMinProgress;
    /* 百叶最小尺寸 */
    private int bladeMinDimen;
    /* 百叶最大尺寸 */
    private int bladeMaxDimen;
    /* 百叶当前尺寸尺寸 */
    private int currrentBladeDimen;
    /* 是否显示 curtain thumb bar */
    private boolean isShownCurtainThumbBar;
    /* 窗帘进度杆 */
    private Drawable curtainThumbBarDrawable;
    /* 窗帘进度2杆 */
    private Drawable curtainSecondThumbBarDrawable;
    /* 窗帘进度杆是否作为控件 */
    private boolean isCurtainThumbBarAsControl = true;
    /* 窗帘进度杆是否作为进度 */
    private boolean isCurtainThumbBarAsProgress;
    /* 窗帘进度杆进度 */
    private float thumbBarprogress;
    /* 是否显示curtain head */
    private boolean isShownCurtainHead = true;
    /* 窗帘头部背景圆角度 */
    private float curtainHeadCorner;
    /* 窗帘左边偏移量 */
    private float curtainLeftOffset;
    /* 窗帘右边偏移量 */
    private float curtainRightOffset;

    /**
     * Drawn centred on the track, between the two halves, when split mode is on in horizontal
     * orientation. Its bounds rectangle exists only when a drawable is present, created either in
     * initPaint for a drawable from XML or in setCurtainSpliteLineDrawable.
     */
    private Drawable curtainSpliteLineDrawable;
    /* 是否分割是一个一个的独立片，类似百叶 */
    private boolean isBladeSpliteMode;
    /* 百叶分割线颜色 */
    private int bladeSplitBanColor;
    /* 百叶颜色 */
    private int bladeColor;
    /* 第二个百叶颜色 */
    private int bladeColorForSecond;
    /* 显示进度值时软件上面气泡显示样式 */
    private BubbleMode bubbleMode;
    /* 软件上面气泡显示背景图片 */
    private Drawable bubbleBackgroundDrawable;
    /* 软件上面气泡显示背景图片的宽度 */
    private int bubbleWidth;
    /* 软件上面气泡显示背景图片的高度 */
    private int bubbleHeight;
    /* 软件上面气泡显示文本的大小 */
    private float bubbleTextSize;
    /* 软件上面气泡显示文本的颜色 */
    private int bubbleTextColor = Color.BLACK;
    /* 软件上面气泡显示单位 */
    private String bubbleTextValueUnit = "%";
    /* 软件上面气泡显示单位的大小 */
    private float bubbleTextValueUnitTextSize;
    /* 软件上面气泡的底部外边距 */
    private float bubbleBottomMargin;
    /* 软件上面气泡显示文本的上内边框距离 */
    private float bubbleTextPaddingTop;
    /* 软件上面气泡显示单位与文本之间的距离 */
    private float bubbleTextLineSpace;
    /* 软件上面气泡显示的百分比，和单位是否显示在一行 */
    private boolean isBubbleTextSingleLine;
    /* 窗帘控制杆宽 */
    private int curtainThumbBarWidth;
    /* 窗帘控制杆高 */
    private int curtainThumbBarHeight;
    /* 第二窗帘控制杆宽 */
    private int curtainSecondThumbBarWidth;
    /* 第二窗帘控制杆高 */
    private int curtainSecondThumbBarHeight;
    /* 窗帘分割杆宽 */
    private int curtainSpliteLineWidth;
    /* 窗帘分割杆高 */
    private int curtainSpliteLineHeight;

    /**
     * Reusable rectangles allocated once in initPaint. curtainMaxBounds, curtainBackgroundBounds
     * and curtainHeadBoundsF are set by initCurtainBounds and then held; the others are recomputed
     * on every draw from them and from the current values, so drawing never allocates rectangles.
     */
    private Rect bubbleBounds;
    private Rect bladeBounds;
    private Rect curtainHeadBounds;
    private Rect curtainBounds;
    private Rect curtainBoundsSplit;
    private Rect curtainBackgroundBounds;
    private Rect curtainThumbBarBounds;
    private Rect curtainSecondThumbBarBounds;
    private Rect curtainMaxBounds;
    private Rect curtainSpliteLineBounds;
    private RectF curtainHeadBoundsF;

    /**
     * Centre points of the first thumb, the mirrored second thumb and the split line, all written
     * by caculateCurtainThumbbarBoundsByProgress. The bubble and both lines of its text are
     * centred horizontally on curtainThumbBarCx, so they follow the first thumb even when it is
     * hidden.
     */
    private int curtainThumbBarCx;
    private int curtainThumbBarCy;
    private int curtainSecondThumbBarCx;
    private int curtainSecondThumbBarCy;
    private int curtainSpliteLineCx;
    private int curtainSpliteLineCy;


    /**
     * One Paint shared by every shape, bitmap and text drawn. Each drawing step sets the colour it
     * needs, and drawBubbleText sets size, alignment and bold, so any new step must set whatever
     * it relies on instead of trusting state left by an earlier step.
     */
    private Paint mPain;
    private Context context;

    /**
     * Press point and the value at press time. ACTION_MOVE turns the distance from this point into
     * a progress delta and adds it to the saved value, so the bar moves with the finger instead of
     * jumping to the touch position.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchDownMoveProgress;
    private float mMoveDistanceX;
    private float mMoveDistanceY;

    /**
     * Text positions and widths recomputed by drawBubbleText on every draw and read only there;
     * they are fields only so the numbers are not reallocated per frame.
     */
    private float bubbleTextX;
    private float bubbleTextY;
    private float bubbleTextWidth;
    private float bubbleTextUnitX;
    private float bubbleTextUnitY;
    private float bubbleTextUnitWidth;
    private String progressStr;
    /**
     * Animator behind setProgress(..., true). It is null whenever no animation is in progress,
     * because both the end and cancel callbacks clear it, and a new animator is built only when it
     * is null.
     */
    private ValueAnimator progressAnimator;
    /**
     * Set just before a running animation is cancelled to make way for a newer smooth setProgress;
     * onAnimationEnd then skips that animation's end listener and resets the flag. Cancels from
     * setProgress(float) or cancelProgressAnimation leave it false, so their end listeners do run.
     */
    private boolean autoCancle;
    /**
     * True from an accepted ACTION_DOWN until the matching UP or CANCEL; in onDrag bubble mode the
     * bubble is drawn only while it is true, and isDrag() exposes it to callers.
     */
    private boolean isDrag = false;
    /**
     * Fixed on ACTION_DOWN in split mode: true when the press lands in the left half of the track.
     * ACTION_MOVE uses it to pick the sign of the drag distance, so dragging either half towards
     * the centre raises progress.
     */
    private boolean isSpliteModeTouchLeft = false;
    private boolean isCurtainBoundsInit = false;

    private Matrix matrix;
    /**
     * Draw filter that sets the anti-alias, bitmap-filter and dither flags on every paint used
     * through the canvas. It is installed on the view canvas before thumbs, bubble and curtain
     * bitmaps, and on the offscreen canvases that render curtain drawables into their cached
     * bitmaps.
     */
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Scratch rectangles shared by both bitmap helpers: the destination rectangle sizes a drawable
     * while it is rendered into its cached bitmap, and the source rectangle picks the part of a
     * cached bitmap that is copied onto the curtain.
     */
    private Rect drawableDstRectF;
    private Rect drawableSrcRectF;
    private int fixExtraHeight;

    /**
     * Curtain drawables rendered once into bitmaps the size of the track, or half of it in split
     * mode. Each bitmap stays until its drawable is replaced through the matching setter, which
     * sets it back to null.
     */
    private Bitmap curtainDrawableBitmap;
    private Bitmap curtainSecondDrawableBipmap;
    /**
     * False while a smooth progress animation runs. While it is false and the thumb follows
     * thumbBarprogress, ACTION_DOWN refuses the touch.
     */
    private boolean isAnimationFinished = true;
    /**
     * Receives changes of progress and its touch tracking. When isCurtainThumbBarAsProgress is
     * set, drags change thumbBarprogress and the start, change and stop calls go to
     * onThumbBarProgressChangedListener instead.
     */
    protected OnProgressChangedListener onProgressChangedListener;
    private OnProgressChangedListener onThumbBarProgressChangedListener;
    private OnSecondProgressChangedListener onSecondProgressChangedListener;
    /**
     * Split mode mirrors the curtain at the far end of a horizontal track, each half covering at
     * most half the track width. The XML constructor turns it off for vertical orientation.
     */
    private boolean isCurtainSpliteEnable = false;
    /**
     * Milliseconds per unit of progress; a smooth animation lasts this times the distance to its
     * target.
     */
    private int animationSpeed = ANIMATION_SPEED_DEFAULT;

    /**
     * Code-only constructor. init fills defaults that differ from the XML ones: curtainMode
     * becomes Blade rather than Flat, and isShownCurtainThumbBar keeps its field default false
     * while the XML attribute defaults to true, so the thumb starts hidden and the whole track is
     * the hit area.
     */
    public CurtainSeekBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Reads each styled attribute with a default and then calls initPaint. The order matters:
     * orientation is read before the split flag and head position, which depend on it, and the
     * curtain and background colours are read before the blade colours that default to them.
     */
    public CurtainSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.AmCurtainSeekBarStyle);
        // Enum values arrive as ordinals; an ordinal matching no constant leaves the field unset,
        // that is null.
        int curtainMode = typeArray.getInt(
                R.styleable.AmCurtainSeekBarStyle_curtainMode,
                CurtainMode.Flat.ordinal());
        if (curtainMode == CurtainMode.Flat.ordinal()) {
            this.curtainMode = CurtainMode.Flat;
        } else if (curtainMode == CurtainMode.Blade.ordinal()) {
            this.curtainMode = CurtainMode.Blade;
        }
        int curtainOriValue = typeArray.getInt(
                R.styleable.AmCurtainSeekBarStyle_curtainOrientation,
                Oritention.Vertical.ordinal());
        if (curtainOriValue == Oritention.Horizontal.ordinal()) {
            orientation = Oritention.Horizontal;
        } else if (curtainOriValue == Oritention.Vertical.ordinal()) {
            orientation = Oritention.Vertical;
        }

        /* curtainBackgroundColor 可以考虑用图片代替 */
        curtainBackgroundColor = typeArray.getColor(
                R.styleable.AmCurtainSeekBarStyle_curtainBackgroundColor,
                Color.rgb(238, 238, 238));
        curtainHeadColor = typeArray.getColor(
                R.styleable.AmCurtainSeekBarStyle_curtainHeadColor,
                Color.rgb(0, 115, 155));
        curtainHeadDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainHeadDrawable);
        curtainColor = typeArray.getColor(
                R.styleable.AmCurtainSeekBarStyle_curtainColor,
                Color.rgb(0, 144, 192));
        curtainDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainDrawable);
        curtainSecondDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainSecondDrawable);
        // getDimension returns pixels and the int cast truncates, so 80.7 px becomes 80; the
        // default of 80 here is also in pixels, not dp.
        curtainHeadDimen = (int) typeArray.getDimension(
                R.styleable.AmCurtainSeekBarStyle_curtainHeadDimen, 80);
        curtainSideOffset = (int)typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_curtainSideOffset,0);
        // Range and progress are read as integers but stored as floats; the progress read here is
        // not clamped into the min..max range.
        maxProgress = typeArray.getInteger(
                R.styleable.AmCurtainSeekBarStyle_maxCurtainProgress, 100);
        minProgress = typeArray.getInteger(
                R.styleable.AmCurtainSeekBarStyle_minCurtainProgress, 0);
        progress = typeArray.getInteger(
                R.styleable.AmCurtainSeekBarStyle_curtainProgress, 0);
        bladeMaxDimen = (int) typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_bladeMaxDimen, 25);
        bladeMinDimen = (int) typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_bladeMinDimen, 3);
        secondMaxProgress = typeArray.getInteger(R.styleable.AmCurtainSeekBarStyle_secondMaxCurtainProgress, 180);
        secondMinProgress = typeArray.getInteger(R.styleable.AmCurtainSeekBarStyle_secondMinCurtainProgress, 0);
        secondProgress = typeArray.getInteger(R.styleable.AmCurtainSeekBarStyle_secondCurtainProgress, 0);
        curtainThumbBarDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainThumbBarDrawable);
        curtainSecondThumbBarDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainSecondThumbBarDrawable);
        // A shown thumb with no drawable of its own gets the library's default vertical thumb. A
        // hidden thumb with no drawable leaves the field null, and initPaint then uses
        // density-scaled fallback sizes for it.
        isShownCurtainThumbBar = typeArray.getBoolean(R.styleable.AmCurtainSeekBarStyle_showCurtainThumbBar, true);
        isCurtainThumbBarAsControl = typeArray.getBoolean(R.styleable.AmCurtainSeekBarStyle_curtainThumbBarAsControl, isCurtainThumbBarAsControl);
        if (isShownCurtainThumbBar && curtainThumbBarDrawable == null) {
            curtainThumbBarDrawable = getResources().getDrawable(R.drawable.curtain_seek_bar_vertical);
        }
        isCurtainThumbBarAsProgress = typeArray.getBoolean(
                R.styleable.AmCurtainSeekBarStyle_curtainThumbBarAsProgress,
                false);
        isShownCurtainHead = typeArray.getBoolean(
                R.styleable.AmCurtainSeekBarStyle_showCurtainHead,
                isShownCurtainHead);
        curtainHeadCorner = typeArray.getDimension(
                R.styleable.AmCurtainSeekBarStyle_curtainHeadCornerRadius, 0);
        curtainLeftOffset = typeArray.getDimension(
                R.styleable.AmCurtainSeekBarStyle_curtainLeftOffset, 0);
        curtainRightOffset = typeArray.getDimension(
                R.styleable.AmCurtainSeekBarStyle_curtainRightOffset, 0);
        // Split mode is read and then forced off for vertical orientation, so from XML it only
        // takes effect on horizontal tracks.
        isCurtainSpliteEnable = typeArray.getBoolean(R.styleable.AmCurtainSeekBarStyle_curtainSplitModeEnable, false);
        curtainSpliteLineDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_curtainSplitLineDrawable);
        if (orientation == Oritention.Vertical) {
            isCurtainSpliteEnable = false;
        }
        isBladeSpliteMode = typeArray.getBoolean(R.styleable.AmCurtainSeekBarStyle_spliteBlade, false);
        // Blade colours default to the background and curtain colours read above, so by default
        // the gaps between slats match the empty track and the slats match a flat curtain.
        bladeSplitBanColor = typeArray.getColor(R.styleable.AmCurtainSeekBarStyle_bladeSpliteBanColor, curtainBackgroundColor);
        bladeColor = typeArray.getColor(R.styleable.AmCurtainSeekBarStyle_bladeColor, curtainColor);
        bladeColorForSecond = typeArray.getColor(R.styleable.AmCurtainSeekBarStyle_bladeSecondColor, curtainColor);
        // Bubble mode defaults to Gone. Gone and Invisible both skip drawing the bubble in onDraw,
        // but initCurtainBounds reserves room for a bubble in every mode except Gone, so Invisible
        // still shrinks the track.
        int bubbleModevalue = typeArray.getInt(
                R.styleable.AmCurtainSeekBarStyle_bubbleShowMode,
                BubbleMode.Gone.ordinal());
        if (bubbleModevalue == BubbleMode.onDrag.ordinal()) {
            bubbleMode = BubbleMode.onDrag;
        } else if (bubbleModevalue == BubbleMode.Always.ordinal()) {
            bubbleMode = BubbleMode.Always;
        } else if (bubbleModevalue == BubbleMode.Invisible.ordinal()) {
            bubbleMode = BubbleMode.Invisible;
        } else if (bubbleModevalue == BubbleMode.Gone.ordinal()) {
            bubbleMode = BubbleMode.Gone;
        }
        // After either constructor a bubble background exists, which onDraw needs because it sets
        // the bubble's bounds on every frame whatever the bubble mode.
        bubbleBackgroundDrawable = typeArray.getDrawable(R.styleable.AmCurtainSeekBarStyle_bubbleBackgroundDrawable);
        if(bubbleBackgroundDrawable == null){
            bubbleBackgroundDrawable = getResources().getDrawable(R.drawable.bubble_bg);
        }
        bubbleTextColor = typeArray.getColor(
                R.styleable.AmCurtainSeekBarStyle_bubbleTextColor,
                Color.BLACK);
        bubbleTextSize = typeArray.getDimension(
                R.styleable.AmCurtainSeekBarStyle_bubbleTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                        context.getResources().getDisplayMetrics()));
        // A missing or empty unit falls back to a percent sign.
        bubbleTextValueUnit = typeArray
                .getString(R.styleable.AmCurtainSeekBarStyle_bubbleTextValueUnit);
        if (TextUtils.isEmpty(bubbleTextValueUnit)) {
            bubbleTextValueUnit = "%";
        }
        bubbleTextValueUnitTextSize = typeArray
                .getDimension(
                        R.styleable.AmCurtainSeekBarStyle_bubbleTextValueUnitTextSize,
                        TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        12,
                                        context.getResources()
                                                .getDisplayMetrics()));
        bubbleBottomMargin = typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_bubbleMarginBottom, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        bubbleTextPaddingTop = typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_bubbleTextPaddingTop, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, context.getResources().getDisplayMetrics()));
        bubbleTextLineSpace = typeArray.getDimension(R.styleable.AmCurtainSeekBarStyle_bubbleTextLineSpace, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics()));
        isBubbleTextSingleLine = typeArray.getBoolean(R.styleable.AmCurtainSeekBarStyle_bubbleTextSingleLine, false);
        // The head position default depends on orientation, Top for vertical and Left for
        // horizontal, and the attribute overrides it; an ordinal matching no constant leaves the
        // field null.
        int curtainHeadPosValue = -1;
        if (orientation == Oritention.Vertical) {
            curtainHeadPosValue = CurtainHeadPosition.Top.ordinal();
        } else if (orientation == Oritention.Horizontal) {
            curtainHeadPosValue = CurtainHeadPosition.Left.ordinal();
        }
        curtainHeadPosValue = typeArray.getInt(R.styleable.AmCurtainSeekBarStyle_curtainHeadPosition, curtainHeadPosValue);
        if (curtainHeadPosValue == CurtainHeadPosition.Top.ordinal()) {
            curtainHeadPosition = CurtainHeadPosition.Top;
        } else if (curtainHeadPosValue == CurtainHeadPosition.Left.ordinal()) {
            curtainHeadPosition = CurtainHeadPosition.Left;
        } else if (curtainHeadPosValue == CurtainHeadPosition.Right.ordinal()) {
            curtainHeadPosition = CurtainHeadPosition.Right;
        } else if (curtainHeadPosValue == CurtainHeadPosition.Bottom.ordinal()) {
            curtainHeadPosition = CurtainHeadPosition.Bottom;
        }
        // The TypedArray is recycled before initPaint because every value needed has already been
        // copied into fields.
        typeArray.recycle();
        initPaint();
    }

    /**
     * defStyleAttr is not passed on; the two-argument constructor runs, so no theme style defaults
     * come in through this parameter.
     */
    public CurtainSeekBar(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Defaults for the code-only constructor. Orientation is set to Vertical just before the head
     * branch, so the head always starts at Top here; isShownCurtainHead keeps its field default
     * true and curtainSideOffset stays 0.
     */
    private void init() {
        curtainMode = CurtainMode.Blade;
        curtainHeadColor = Color.rgb(0, 115, 155);
        curtainColor = Color.rgb(0, 144, 192);
        /* curtainBackgroundColor 可以考虑用图片代替 */
        curtainBackgroundColor = Color.rgb(238, 238, 238);
        orientation = Oritention.Vertical;
        curtainHeadDimen = 80;
        if (orientation == Oritention.Vertical) {
            curtainHeadPosition = CurtainHeadPosition.Top;
        } else if (orientation == Oritention.Horizontal) {
            curtainHeadPosition = CurtainHeadPosition.Left;
        }
        maxProgress = 100;
        minProgress = 0;
        progress = 0;
        bladeMaxDimen = 25;
        bladeMinDimen = 3;
        secondMaxProgress = 180;
        secondMinProgress = 0;
        secondProgress = 0;

        curtainHeadCorner = 0;
        curtainLeftOffset = 0;
        curtainRightOffset = 0;
        isBladeSpliteMode = false;
        isBladeSpliteMode = false;
        bladeSplitBanColor = curtainBackgroundColor;
        bladeColor = curtainColor;
        bladeColorForSecond = curtainColor;
        bubbleMode = BubbleMode.Gone;
        bubbleTextColor = Color.BLACK;
        bubbleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, context.getResources().getDisplayMetrics());
        bubbleTextValueUnitTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        bubbleBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        bubbleTextPaddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, context.getResources().getDisplayMetrics());
        bubbleTextLineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

        // With no drawables set yet on this path, the library's default thumb and bubble
        // backgrounds are loaded, and initPaint then takes the thumb and bubble sizes from their
        // intrinsic sizes.
        if (curtainThumbBarDrawable == null) {
            curtainThumbBarDrawable = getResources().getDrawable(R.drawable.curtain_seek_bar_vertical);
        }
        if (bubbleBackgroundDrawable == null) {
            bubbleBackgroundDrawable = getResources().getDrawable(R.drawable.bubble_bg);
        }
        initPaint();
    }

    /**
     * Builds the shared Paint, takes component sizes from the drawables' intrinsic sizes and
     * allocates the reusable rectangles. It reads the drawables, curtainHeadPosition and
     * isShownCurtainHead, so both constructors call it last, after those are set.
     */
    private void initPaint() {
        mPain = new Paint();
        mPain.setAntiAlias(true);
        mPain.setDither(true);
        float scaleFactor = getResources().getDisplayMetrics().density;
        // Without a thumb drawable the thumb size falls back to a fixed value times the display
        // density, so initCurtainBounds still has a thumb size to reserve room for.
        if (curtainThumbBarDrawable != null) {
            curtainThumbBarHeight = curtainThumbBarDrawable
                    .getIntrinsicHeight();
            curtainThumbBarWidth = curtainThumbBarDrawable.getIntrinsicWidth();
        } else {
            curtainThumbBarHeight = (int) (57 * scaleFactor);
            curtainThumbBarWidth = (int) (57 * scaleFactor);
        }
        // There is no fallback for the second thumb: without a drawable its width and height stay
        // 0 and onDraw skips it.
        if (curtainSecondThumbBarDrawable != null) {
            curtainSecondThumbBarWidth = curtainSecondThumbBarDrawable.getIntrinsicWidth();
            curtainSecondThumbBarHeight = curtainSecondThumbBarDrawable.getIntrinsicHeight();
        }
        if (bubbleBackgroundDrawable != null) {
            bubbleWidth = bubbleBackgroundDrawable.getIntrinsicWidth();
            bubbleHeight = bubbleBackgroundDrawable.getIntrinsicHeight();
        } else {
            bubbleWidth = (int) (57 * scaleFactor);
            bubbleHeight = (int) (67 * scaleFactor);
        }
        // A head drawable overrides the head dimension from XML or code: its intrinsic height for
        // a Top or Bottom head, its intrinsic width for a Left or Right head, so the drawable is
        // shown at its natural thickness.
        if (curtainHeadDrawable != null) {
            switch (curtainHeadPosition) {
                case Top:
                case Bottom:
                    curtainHeadDimen = curtainHeadDrawable.getIntrinsicHeight();
                    break;
                case Left:
                case Right:
                    curtainHeadDimen = curtainHeadDrawable.getIntrinsicWidth();
                    break;
                default:
                    break;
            }
        }
        // Thumb and bubble rectangles start at the origin with their natural sizes; only the sizes
        // matter here, because each draw moves them to the current position.
        curtainThumbBarBounds = new Rect();
        curtainThumbBarBounds.left = 0;
        curtainThumbBarBounds.right = curtainThumbBarWidth;
        curtainThumbBarBounds.top = 0;
        curtainThumbBarBounds.bottom = curtainThumbBarHeight;
        curtainSecondThumbBarBounds = new Rect();
        curtainSecondThumbBarBounds.left = 0;
        curtainSecondThumbBarBounds.right = curtainSecondThumbBarWidth;
        curtainSecondThumbBarBounds.top = 0;
        curtainSecondThumbBarBounds.bottom = curtainSecondThumbBarHeight;
        bubbleBounds = new Rect();
        bubbleBounds.left = 0;
        bubbleBounds.right = bubbleWidth;
        bubbleBounds.top = 0;
        bubbleBounds.bottom = bubbleHeight;
        curtainHeadBounds = new Rect();
        curtainHeadBoundsF = new RectF();
        curtainBounds = new Rect();
        curtainBoundsSplit = new Rect();
        curtainMaxBounds = new Rect();
        bladeBounds = new Rect();
        curtainBackgroundBounds = new Rect();
        if (curtainSpliteLineDrawable != null) {
            curtainSpliteLineBounds = new Rect();
            curtainSpliteLineWidth = curtainSpliteLineDrawable.getIntrinsicWidth();
            curtainSpliteLineHeight = curtainSpliteLineDrawable.getIntrinsicHeight();
        }
        matrix = new Matrix();
        drawableSrcRectF = new Rect();
        drawableDstRectF = new Rect();
        // A hidden head takes no space: with dimension 0 the head strip collapses and the track
        // starts at the padded edge. This check runs after the drawable check, so a hidden head
        // wins over a head drawable's size.
        if (!isShownCurtainHead) {
            curtainHeadDimen = 0;
        }
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent gives no exact size, the default for the current orientation, kept within
        // the parent's limit, becomes the AT_MOST limit. These defaults are raw pixels, not dp.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: vertical orientation with a parent AT_MOST of 150 px gives resolveSize(200,
            // spec) = 150, while UNSPECIFIED gives 200. The measured size is then the size of the
            // rewritten spec, so the view takes that whole value.
            int widthSize = orientation == Oritention.Vertical ? (int) DEFAULT_WIDTH_ON_VERTICAL
                    : (int) DEFAULT_WIDTH_ON_HORIZONTAL;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(widthSize, widthMeasureSpec), MeasureSpec.AT_MOST);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int heightSize = orientation == Oritention.Vertical ? (int) (DEFAULT_HEIGHT_ON_VERTICAL)
                    : (int) DEFAULT_HEIGHT_ON_HORIZONTAL;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(heightSize, heightMeasureSpec), MeasureSpec.AT_MOST);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Fixes the track geometry from view size, padding, head dimension and the room the thumb and
     * bubble need at the track ends. onDraw calls it once the view has a size; the results hold
     * until isCurtainBoundsInit is cleared, and every per-draw calculation starts from
     * curtainBackgroundBounds and curtainHeadBoundsF.
     */
    private void initCurtainBounds() {
        curtainMaxBounds.left = getPaddingLeft();
        curtainMaxBounds.top = getPaddingTop();
        switch (orientation) {
            case Vertical:
                curtainMaxBounds.right = getWidth()
                        - getPaddingRight();
                // Half a thumb height stays free below the track, so the thumb, centred on the
                // curtain's bottom edge, still fits at maximum progress.
                curtainMaxBounds.bottom = getHeight() - curtainThumbBarHeight / 2 - getPaddingBottom();
                // With a bubble the top moves so the bubble fits above the thumb at its highest
                // point. Example: bubble 67 tall, head 80, thumb 57 and margin 4 give top =
                // padding + 67 - (80 - (28 + 4)) = padding + 19. The head's bottom is then padding
                // + 99, the thumb centred there has its top at padding + 71, and with
                // curtainSideOffset 0 at minimum progress the bubble's top lands exactly on the
                // padding.
                if (bubbleMode != BubbleMode.Gone) {
                    curtainMaxBounds.top = (int) (getPaddingTop() + bubbleHeight
                            - ((curtainHeadDimen) - (curtainThumbBarHeight / 2 + bubbleBottomMargin)));
                }
                break;
            case Horizontal:
                // maxOffset is the half-width that must stay free at the track's far end so the
                // thumb, and the bubble above it when shown, are not cut off at maximum progress.
                // Example: a thumb 57 wide and a bubble 60 wide give max(28, 30) = 30.
                int maxOffset;
                if (bubbleMode != BubbleMode.Gone) {
                    maxOffset = Math.max(curtainThumbBarWidth / 2, bubbleWidth / 2);
                } else {
                    maxOffset = curtainThumbBarWidth / 2;
                }
                if (curtainHeadPosition == CurtainHeadPosition.Left || curtainHeadPosition == CurtainHeadPosition.Right) {
                    curtainMaxBounds.right = getWidth() - maxOffset - getPaddingRight();
                    curtainMaxBounds.bottom = getHeight() - getPaddingBottom();
                    // At the head end the head strip already gives room; only when that half-width
                    // exceeds the head, or the head is hidden, does the left edge move inward by
                    // the difference. Example: maxOffset 30 with a head 20 thick moves it by 10.
                    if ((bubbleMode != BubbleMode.Gone
                            && maxOffset > curtainHeadDimen) || !isShownCurtainHead) {
                        curtainMaxBounds.left = (getPaddingLeft() + maxOffset - curtainHeadDimen);
                    }
                } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                    curtainMaxBounds.left = (getPaddingLeft() + maxOffset);
                    curtainMaxBounds.right = (getWidth() - maxOffset - getPaddingRight());
                    curtainMaxBounds.bottom = getHeight() - getPaddingBottom();
                    // The right side of this comparison is the gap from the padded top to the
                    // thumb's top when the thumb sits centred in the track below the head. If the
                    // bubble plus its margin is taller, the area moves down by the excess, which
                    // can leave it with negative height, and then the exception below is thrown.
                    if (bubbleMode != BubbleMode.Gone
                            && (bubbleBottomMargin + bubbleHeight > (getHeight() - curtainHeadDimen
                            - getPaddingBottom() - getPaddingTop()) / 2 - curtainThumbBarHeight / 2
                            + curtainHeadDimen)) {
                        curtainMaxBounds.top = (int) (getPaddingTop() + (bubbleBottomMargin + bubbleHeight
                                - ((getHeight() - curtainHeadDimen
                                - getPaddingBottom() - getPaddingTop()) / 2 - curtainThumbBarHeight / 2 + curtainHeadDimen)));
                    }
                    if (curtainMaxBounds.height() < 0) {
                        throw new IllegalStateException("Maybe the CurtainSeekBar height is very small.");
                    }
                }
                break;
            default:
                break;
        }
        // The head strip starts at the area's top-left corner and spans the full cross axis: a
        // band curtainHeadDimen thick across the top for vertical or Top heads, or down the left
        // or right end for Left and Right heads. Vertical orientation uses the top band whatever
        // curtainHeadPosition holds.
        curtainHeadBoundsF.top = curtainMaxBounds.top;
        curtainHeadBoundsF.left = curtainMaxBounds.left;
        switch (orientation) {
            case Vertical:
                curtainHeadBoundsF.right = curtainMaxBounds.right;
                curtainHeadBoundsF.bottom = curtainHeadBoundsF.top + curtainHeadDimen;
                break;
            case Horizontal:
                if (curtainHeadPosition == CurtainHeadPosition.Left) {
                    curtainHeadBoundsF.right = curtainMaxBounds.left + curtainHeadDimen;
                    curtainHeadBoundsF.bottom = curtainMaxBounds.bottom;
                } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                    curtainHeadBoundsF.left = curtainMaxBounds.right - curtainHeadDimen;
                    curtainHeadBoundsF.right = curtainMaxBounds.right;
                    curtainHeadBoundsF.bottom = curtainMaxBounds.bottom;
                    curtainHeadBoundsF.top = curtainMaxBounds.top;
                } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                    curtainHeadBoundsF.right = curtainMaxBounds.right;
                    curtainHeadBoundsF.bottom = curtainMaxBounds.top + curtainHeadDimen;
                }
                break;
            default:
                break;
        }
        // The track lies beside the head strip and fills the rest of the area along the travel
        // axis. The two offsets inset it across that axis: its left and right edges for vertical
        // tracks and Top heads, but its top and bottom edges for Left and Right heads.
        switch (orientation) {
            case Vertical:
                curtainBackgroundBounds.top = (int) (isShownCurtainHead ? curtainHeadBoundsF.bottom : curtainMaxBounds.top);
                curtainBackgroundBounds.left = (int) (curtainMaxBounds.left + curtainLeftOffset);
                curtainBackgroundBounds.right = (int) (curtainMaxBounds.right - curtainRightOffset);
                curtainBackgroundBounds.bottom = curtainMaxBounds.bottom;
                break;
            case Horizontal:
                if (curtainHeadPosition == CurtainHeadPosition.Left || curtainHeadPosition == CurtainHeadPosition.Right) {
                    curtainBackgroundBounds.top = (int) (curtainMaxBounds.top + curtainLeftOffset);
                    if (isShownCurtainHead) {
                        curtainBackgroundBounds.left = (int) (curtainHeadPosition == CurtainHeadPosition.Left ? curtainHeadBoundsF.right : curtainMaxBounds.left);
                        curtainBackgroundBounds.right = (int) (curtainHeadPosition == CurtainHeadPosition.Left ? curtainMaxBounds.right: curtainHeadBoundsF.left);
                    } else {
                        curtainBackgroundBounds.left = curtainMaxBounds.left;
                        curtainBackgroundBounds.right = (int) (curtainHeadPosition == CurtainHeadPosition.Left ? curtainMaxBounds.right : curtainMaxBounds.right);
                    }
                    curtainBackgroundBounds.bottom = (int) (curtainMaxBounds.bottom - curtainRightOffset);
                } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                    if (isShownCurtainHead) {
                        curtainBackgroundBounds.top = (int) (curtainHeadBoundsF.bottom);
                    } else {
                        curtainBackgroundBounds.top = curtainMaxBounds.top;
                    }
                    curtainBackgroundBounds.left = (int) (curtainMaxBounds.left + curtainLeftOffset);
                    curtainBackgroundBounds.right = (int) (curtainMaxBounds.right - curtainRightOffset);
                    curtainBackgroundBounds.bottom = curtainMaxBounds.bottom;
                }
                break;
            default:
                break;
        }
        // With a Top head on a horizontal track, thumbs and the split line centred in the track
        // are shrunk to its height so they cannot spill into the head. The shrunk heights stay in
        // the fields until a new thumb or split-line drawable is set.
        if (isShownCurtainHead) {
            if (curtainHeadPosition == CurtainHeadPosition.Top) {
                if (orientation == Oritention.Horizontal) {
                    if (curtainThumbBarHeight > curtainBackgroundBounds.height()) {
                        curtainThumbBarHeight = curtainBackgroundBounds.height();
                    }
                    if (curtainSecondThumbBarHeight > curtainBackgroundBounds.height()) {
                        curtainSecondThumbBarHeight = curtainBackgroundBounds.height();
                    }
                    if (curtainSpliteLineHeight > curtainBackgroundBounds.height()) {
                        curtainSpliteLineHeight = curtainBackgroundBounds.height();
                    }
                }
            }
        }
    }

    /**
     * Only the superclass state is saved and restored; progress, thumbBarprogress and the other
     * values of this class are not part of it.
     */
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
        // Bounds need getWidth() and getHeight(), which are only known after layout, so they are
        // computed on the first draw. Only setOrientation and setCurtainHeadPosition clear this flag.
        // Other geometry changes made later are drawn inside the bounds fixed on that first draw.
        if (!isCurtainBoundsInit) {
            initCurtainBounds();
            isCurtainBoundsInit = true;
        }
        // Layers are painted back to front, head, empty track, curtain, thumbs, split line and
        // bubble, so each later layer covers the earlier ones where they overlap.
        canvas.save();
        /* draw curtain head */
        if (isShownCurtainHead) {
            if (curtainHeadDrawable != null) {
                curtainHeadDrawable.setBounds((int)curtainHeadBoundsF.left, (int)curtainHeadBoundsF.top, (int)curtainHeadBoundsF.right, (int)curtainHeadBoundsF.bottom);
                curtainHeadDrawable.draw(canvas);
            } else {
                mPain.setColor(curtainHeadColor);
                canvas.drawRoundRect(curtainHeadBoundsF, curtainHeadCorner,
                        curtainHeadCorner, mPain);
            }

        }
        /* draw curtain background */
        mPain.setColor(curtainBackgroundColor);
        // The empty track is painted in full first and the curtain is drawn over it, so the part
        // the curtain leaves uncovered shows the background colour.
        canvas.drawRect(curtainBackgroundBounds, mPain);
        // Curtain bounds depend on progress, so they are recomputed on each frame after the track
        // is painted and before any curtain layer reads them.
        caculateCurtainBoundsByProgress();
        /* draw curtain */
        mPain.setColor(curtainColor);
        switch (curtainMode) {
            case Flat:
                if (curtainDrawable != null) {
                    drawCurtainDrawableBitmap(canvas);
                } else {
                    canvas.drawRect(curtainBounds, mPain);
                }
                // Flat split mirror: a second block of the same width is anchored at the far end
                // of the track, the right end for Left or Top heads and the left end for a Right
                // head. Example: a track from 100 to 500 with a 120 px curtain from the left puts
                // the mirror at 380..500.
                if (isCurtainSpliteEnable
                        && orientation == Oritention.Horizontal) {
                    curtainBoundsSplit.top = curtainBounds.top;
                    curtainBoundsSplit.bottom = curtainBounds.bottom;
                    if (curtainHeadPosition == CurtainHeadPosition.Left
                            || curtainHeadPosition == CurtainHeadPosition.Top) {
                        curtainBoundsSplit.right = curtainBackgroundBounds.right;
                        curtainBoundsSplit.left = curtainBackgroundBounds.right
                                - curtainBounds.width();
                    } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                        curtainBoundsSplit.right = curtainBackgroundBounds.left
                                + curtainBounds.width();
                        curtainBoundsSplit.left = curtainBackgroundBounds.left;
                    }
                    if (curtainSecondDrawable != null) {
                        drawCurtainSecondDrawableBitmap(canvas);
                    } else {
                        canvas.drawRect(curtainBoundsSplit, mPain);
                    }
                }
                break;
            case Blade:
                // Slat size and the first slat's rectangle come from secondProgress and start from
                // curtainBounds, so they must be computed after it in each draw.
                caculateCurtainBladeBoundsBySecondProgress();
                mPain.setColor(bladeColor);
                switch (orientation) {
                    case Vertical:
                        // A curtain of zero length, reached at minimum progress when
                        // curtainSideOffset is 0, draws nothing in blade mode.
                        if (curtainBounds.bottom != curtainBounds.top) {
                            if (curtainDrawable != null) {
                                drawCurtainDrawableBitmap(canvas);
                            } else {
                                // In split-slat mode each slat is two halves of currrentBladeDimen
                                // / 2 in the two blade colours; integer division drops a pixel for
                                // odd sizes, so a 25 px slat draws as 12 + 12.
                                if (isBladeSpliteMode) {
                                    mPain.setColor(bladeColor);
                                    bladeBounds.bottom = bladeBounds.top
                                            + currrentBladeDimen / 2;
                                    canvas.drawRect(bladeBounds, mPain);
                                    mPain.setColor(bladeColorForSecond);
                                    bladeBounds.top = bladeBounds.bottom;
                                    bladeBounds.bottom = bladeBounds.bottom
                                            + currrentBladeDimen / 2;
                                    canvas.drawRect(bladeBounds, mPain);
                                } else {
                                    mPain.setColor(bladeColor);
                                    canvas.drawRect(bladeBounds, mPain);
                                }
                                // Gaps and slats alternate down to the curtain's bottom edge. Each
                                // gap is bladeMaxDimen + bladeMinDimen - currrentBladeDimen, so in
                                // plain mode a slat plus its gap always spans bladeMaxDimen +
                                // bladeMinDimen. Example: sizes 25 and 3 with a 12 px slat give 16
                                // px gaps and a 28 px period. Each piece is cut at the curtain's
                                // edge.
                                while (bladeBounds.bottom < curtainBounds.bottom) {
                                    mPain.setColor(bladeSplitBanColor);
                                    bladeBounds.top = bladeBounds.bottom;
                                    bladeBounds.bottom = bladeBounds.bottom
                                            + (bladeMaxDimen + bladeMinDimen - currrentBladeDimen);
                                    if (bladeBounds.bottom > curtainBounds.bottom) {
                                        bladeBounds.bottom = curtainBounds.bottom;
                                    }
                                    canvas.drawRect(bladeBounds, mPain);
                                    bladeBounds.top = bladeBounds.bottom;
                                    bladeBounds.bottom = bladeBounds.bottom
                                            + currrentBladeDimen;
                                    if (isBladeSpliteMode) {
                                        mPain.setColor(bladeColor);
                                        bladeBounds.bottom = bladeBounds.top
                                                + currrentBladeDimen / 2;
                                        if (bladeBounds.bottom > curtainBounds.bottom) {
                                            bladeBounds.bottom = curtainBounds.bottom;
                                        }
                                        canvas.drawRect(bladeBounds, mPain);
                                        mPain.setColor(bladeColorForSecond);
                                        bladeBounds.top = bladeBounds.bottom;
                                        bladeBounds.bottom = bladeBounds.bottom
                                                + currrentBladeDimen / 2;
                                        if (bladeBounds.bottom > curtainBounds.bottom) {
                                            bladeBounds.bottom = curtainBounds.bottom;
                                        }
                                        canvas.drawRect(bladeBounds, mPain);
                                    } else {
                                        if (bladeBounds.bottom > curtainBounds.bottom) {
                                            bladeBounds.bottom = curtainBounds.bottom;
                                        }
                                        mPain.setColor(bladeColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                    }
                                }
                            }
                        }
                        break;
                    // Horizontal slats follow the same pattern along x, from curtainBounds.left to
                    // curtainBounds.right; for a Right head that runs from the curtain's moving
                    // left edge towards the head.
                    case Horizontal:
                        if (curtainBounds.right != curtainBounds.left) {
                            if (curtainDrawable != null) {
                                drawCurtainDrawableBitmap(canvas);
                                // With a curtain drawable in split mode, the mirrored rectangle is
                                // placed as in flat mode, at the far end of the track with the
                                // curtain's width, and filled from the second drawable.
                                if (isCurtainSpliteEnable) {
                                    curtainBoundsSplit.top = curtainBounds.top;
                                    curtainBoundsSplit.bottom = curtainBounds.bottom;
                                    if (curtainHeadPosition == CurtainHeadPosition.Left) {
                                        curtainBoundsSplit.right = curtainBackgroundBounds.right;
                                        curtainBoundsSplit.left = curtainBackgroundBounds.right
                                                - curtainBounds.width();
                                    } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                                        curtainBoundsSplit.right = curtainBackgroundBounds.left
                                                + curtainBounds.width();
                                        curtainBoundsSplit.left = curtainBackgroundBounds.left;
                                    }
                                    drawCurtainSecondDrawableBitmap(canvas);
                                }
                            } else {
                                if (isBladeSpliteMode) {
                                    bladeBounds.right = bladeBounds.left
                                            + currrentBladeDimen / 2;
                                    mPain.setColor(bladeColor);
                                    canvas.drawRect(bladeBounds, mPain);
                                    bladeBounds.left = bladeBounds.right;
                                    bladeBounds.right = bladeBounds.right
                                            + currrentBladeDimen / 2;
                                    mPain.setColor(bladeColorForSecond);
                                    canvas.drawRect(bladeBounds, mPain);
                                } else {
                                    mPain.setColor(bladeColor);
                                    canvas.drawRect(bladeBounds, mPain);
                                }
                                // Same slat-and-gap loop as the vertical one, cut at
                                // curtainBounds.right; the plain-mode period is again
                                // bladeMaxDimen + bladeMinDimen.
                                while (bladeBounds.right < curtainBounds.right) {
                                    bladeBounds.left = bladeBounds.right;
                                    bladeBounds.right = bladeBounds.left
                                            + (bladeMaxDimen + bladeMinDimen - currrentBladeDimen);

                                    if (bladeBounds.right > curtainBounds.right) {
                                        bladeBounds.right = curtainBounds.right;
                                    }
                                    mPain.setColor(bladeSplitBanColor);
                                    canvas.drawRect(bladeBounds, mPain);
                                    bladeBounds.left = bladeBounds.right;
                                    bladeBounds.right = bladeBounds.left
                                            + currrentBladeDimen;
                                    if (isBladeSpliteMode) {
                                        bladeBounds.right = bladeBounds.left
                                                + currrentBladeDimen / 2;
                                        if (bladeBounds.right > curtainBounds.right) {
                                            bladeBounds.right = curtainBounds.right;
                                        }
                                        mPain.setColor(bladeColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                        bladeBounds.left = bladeBounds.right;
                                        bladeBounds.right = bladeBounds.left
                                                + currrentBladeDimen / 2;
                                        if (bladeBounds.right > curtainBounds.right) {
                                            bladeBounds.right = curtainBounds.right;
                                        }
                                        mPain.setColor(bladeColorForSecond);
                                        canvas.drawRect(bladeBounds, mPain);
                                    } else {
                                        if (bladeBounds.right > curtainBounds.right) {
                                            bladeBounds.right = curtainBounds.right;
                                        }
                                        mPain.setColor(bladeColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                    }
                                }
                                // With the split enabled, the same slat pattern is drawn again
                                // from curtainBackgroundBounds.right leftwards. It runs until it
                                // covers curtainBounds.width(), so the far half mirrors the near
                                // half. The first mirrored piece takes the width bladeBounds still
                                // holds from the last piece drawn on the near side. For a Right
                                // head the canvas is flipped about the track's centre, so the
                                // pattern runs from the left edge rightwards instead.
                                if (isCurtainSpliteEnable) {
                                    canvas.save();
                                    if (curtainHeadPosition == CurtainHeadPosition.Right) {
                                        // scale(-1, 1) about the track's centre c maps x to 2c -
                                        // x. With a track from 100 to 500, centre 300, a slat
                                        // drawn at 480..500 appears at 100..120.
                                        canvas.scale(-1, 1, curtainBackgroundBounds.exactCenterX(), 0);
                                    }
                                    bladeBounds.right = curtainBackgroundBounds.right;
                                    bladeBounds.left = curtainBackgroundBounds.right
                                            - bladeBounds.width();
                                    if (isBladeSpliteMode) {
                                        bladeBounds.left = curtainBackgroundBounds.right
                                                - currrentBladeDimen / 2;
                                        mPain.setColor(bladeColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                        bladeBounds.right = bladeBounds.left;
                                        bladeBounds.left = bladeBounds.left
                                                - currrentBladeDimen / 2;
                                        mPain.setColor(bladeColorForSecond);
                                        canvas.drawRect(bladeBounds, mPain);
                                    } else {
                                        mPain.setColor(bladeColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                    }
                                    // The mirrored loop stops once the left edge reaches
                                    // curtainBackgroundBounds.right - curtainBounds.width(), and
                                    // each piece is cut there. Example: a track ending at 500 with
                                    // a 120 px curtain stops it at 380.
                                    while (bladeBounds.left > curtainBackgroundBounds.right
                                            - curtainBounds.width()) {
                                        bladeBounds.right = bladeBounds.left;
                                        bladeBounds.left = bladeBounds.left
                                                - (bladeMaxDimen + bladeMinDimen - currrentBladeDimen);
                                        if (bladeBounds.left < curtainBackgroundBounds.right
                                                - curtainBounds.width()) {
                                            bladeBounds.left = curtainBackgroundBounds.right
                                                    - curtainBounds.width();
                                        }
                                        mPain.setColor(bladeSplitBanColor);
                                        canvas.drawRect(bladeBounds, mPain);
                                        bladeBounds.right = bladeBounds.left;
                                        bladeBounds.left = bladeBounds.left
                                                - currrentBladeDimen;
                                        if (isBladeSpliteMode) {
                                            bladeBounds.left = bladeBounds.right
                                                    - currrentBladeDimen / 2;
                                            if (bladeBounds.left < curtainBackgroundBounds.right
                                                    - curtainBounds.width()) {
                                                bladeBounds.left = curtainBackgroundBounds.right
                                                        - curtainBounds.width();
                                            }
                                            mPain.setColor(bladeColor);
                                            canvas.drawRect(bladeBounds, mPain);
                                            bladeBounds.right = bladeBounds.left;
                                            bladeBounds.left = bladeBounds.left
                                                    - currrentBladeDimen / 2;
                                            if (bladeBounds.left < curtainBackgroundBounds.right
                                                    - curtainBounds.width()) {
                                                bladeBounds.left = curtainBackgroundBounds.right
                                                        - curtainBounds.width();
                                            }
                                            mPain.setColor(bladeColorForSecond);
                                            canvas.drawRect(bladeBounds, mPain);
                                        } else {
                                            if (bladeBounds.left < curtainBackgroundBounds.right
                                                    - curtainBounds.width()) {
                                                bladeBounds.left = curtainBackgroundBounds.right
                                                        - curtainBounds.width();
                                            }
                                            mPain.setColor(bladeColor);
                                            canvas.drawRect(bladeBounds, mPain);
                                        }
                                    }
                                    // Restoring the save made before the flip keeps the mirror
                                    // transform from applying to the thumbs and bubble drawn next.
                                    canvas.restore();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Thumb positions are computed even when the thumb is hidden, because the bubble is
        // centred on curtainThumbBarCx and placed from the thumb's bounds.
        caculateCurtainThumbbarBoundsByProgress();
        if (isShownCurtainThumbBar) {
            canvas.setDrawFilter(drawFilter);
            /*
             * draw curtain thumb bar
			 */
            if (curtainThumbBarDrawable != null) {
                curtainThumbBarDrawable.setBounds(curtainThumbBarBounds);
                curtainThumbBarDrawable.draw(canvas);
            }
            if (curtainSecondThumbBarDrawable != null) {
                curtainSecondThumbBarDrawable.setBounds(curtainSecondThumbBarBounds);
                curtainSecondThumbBarDrawable.draw(canvas);
            }
        }
        // The split line is drawn only for horizontal split mode with a line drawable; its bounds
        // come from the thumb calculation, which sets them only when a second thumb drawable is
        // also present.
        if (orientation == Oritention.Horizontal
                && isCurtainSpliteEnable && curtainSpliteLineDrawable != null) {
			/*
			* draw curtain split line
			*/
            curtainSpliteLineDrawable.setBounds(curtainSpliteLineBounds);
            curtainSpliteLineDrawable.draw(canvas);
        }
        // draw bubble
        caculateBubbleBounds();
        canvas.setDrawFilter(drawFilter);
        // Bubble bounds are applied every frame whatever the mode; Gone and Invisible fall to the
        // default branch and draw nothing.
        bubbleBackgroundDrawable.setBounds(bubbleBounds);
        switch (bubbleMode) {
            case Always:
			/*
			 * draw bubble background
			 */
                bubbleBackgroundDrawable.draw(canvas);
			/*
			 * draw bubble text
			 */
                drawBubbleText(canvas);
                break;
            case onDrag:
                if (isDrag) {
				/*
				 * draw bubble background
				 */
                    bubbleBackgroundDrawable.draw(canvas);
				/*
				 * draw bubble text
				 */
                    drawBubbleText(canvas);
                }
                break;
            default:
                break;
        }
        canvas.restore();
    }

    /**
     * Copies the visible slice of the cached curtain bitmap into curtainBounds. When split mode is
     * off, or the track is horizontal, the slice from initCurtainDrawableBitmap is the same size
     * as curtainBounds, so the picture is not stretched: a growing curtain reveals more of a fixed
     * picture.
     */
    private void drawCurtainDrawableBitmap(Canvas canvas) {
        mPain.setMaskFilter(null);
        canvas.setDrawFilter(drawFilter);
        // Saving, clipping and restoring to the recorded count keeps the clip from leaking into
        // later layers.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        initCurtainDrawableBitmap(curtainBounds);
        canvas.clipRect(curtainBounds);
        canvas.drawBitmap(curtainDrawableBitmap, drawableSrcRectF, curtainBounds, mPain);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Same as drawCurtainDrawableBitmap for the mirrored half, using the second cached bitmap and
     * curtainBoundsSplit.
     */
    private void drawCurtainSecondDrawableBitmap(Canvas canvas) {
        mPain.setMaskFilter(null);
        canvas.setDrawFilter(drawFilter);
        int saveCount = canvas.getSaveCount();
        canvas.save();
        initCurtainSecondDrawableBitmap(curtainBoundsSplit);
        canvas.clipRect(curtainBoundsSplit);
        canvas.drawBitmap(curtainSecondDrawableBipmap, drawableSrcRectF, curtainBoundsSplit, mPain);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Writes the whole-number progress in the bubble, with the unit either appended on one line or
     * centred on a smaller second line. Example: progress 42.8 prints as 42, or as 42% in
     * single-line mode. Both lines are centred on the thumb's x, which is also the bubble's
     * centre.
     */
    private void drawBubbleText(Canvas canvas) {
        mPain.setColor(bubbleTextColor);
        mPain.setTextSize(bubbleTextSize);
        mPain.setTextAlign(Paint.Align.LEFT);
        mPain.setFakeBoldText(true);
        progressStr = (int) progress + "";
        if (isBubbleTextSingleLine) {
            progressStr += bubbleTextValueUnit;
        }
        bubbleTextWidth = PaintUtils.getTextWidth(progressStr, mPain);
        bubbleTextX = curtainThumbBarCx - bubbleTextWidth / 2f;
        // The baseline sits bubbleTextPaddingTop below the bubble's top, plus a third of the
        // height PaintUtils reports for the current text size; the unit line goes
        // bubbleTextLineSpace plus half its own reported text height below that baseline.
        bubbleTextY = bubbleBounds.top
                + bubbleTextPaddingTop
                + PaintUtils.getTextHeight(mPain) / 3f;

        canvas.drawText(progressStr, bubbleTextX, bubbleTextY, mPain);
        if (!isBubbleTextSingleLine) {
            mPain.setTextSize(bubbleTextValueUnitTextSize);
            mPain.setFakeBoldText(false);
            bubbleTextUnitWidth = PaintUtils.getTextWidth(
                    bubbleTextValueUnit, mPain);
            bubbleTextUnitX = curtainThumbBarCx - bubbleTextUnitWidth / 2f;
            bubbleTextUnitY = bubbleTextY
                    + bubbleTextLineSpace
                    + PaintUtils.getTextHeight(mPain) / 2f;
            canvas.drawText(bubbleTextValueUnit, bubbleTextUnitX,
                    bubbleTextUnitY, mPain);
        }
    }

    /**
     * Sets curtainBounds from progress: the curtain starts at the head side of the track, and its
     * length is curtainSideOffset plus a share of the rest proportional to (progress - min) / (max
     * - min). Example, vertical: a track 300 tall, offset 20, range 0..100 and progress 50 give 20
     * + 280 / 100 * 50 = 160. At minimum the curtain is offset long, and at maximum it fills the
     * track.
     */
    private void caculateCurtainBoundsByProgress() {
        switch (orientation) {
            case Vertical:
                curtainBounds.left = curtainBackgroundBounds.left;
                curtainBounds.right = curtainBackgroundBounds.right;
                curtainBounds.top = (int) (isShownCurtainHead ? curtainHeadBoundsF.bottom : curtainBackgroundBounds.top);
                curtainBounds.bottom = (int) (curtainBounds.top
                        + (curtainBackgroundBounds.height() - curtainSideOffset)
                        / (maxProgress - minProgress) * (progress - minProgress) + curtainSideOffset);
                break;
            case Horizontal:
                if (curtainHeadPosition == CurtainHeadPosition.Left) {
                    /*
                    * left
                    */
                    curtainBounds
                            .left = (int) (isShownCurtainHead ? curtainHeadBoundsF.right
                            : curtainBackgroundBounds.left);
                    // In split mode each half uses only half the track width, so at maximum the
                    // two halves meet at the centre. Example: a track 400 wide, offset 20 and
                    // progress 50 of 0..100 give 20 + (200 - 20) / 100 * 50 = 110 px.
                    if (isCurtainSpliteEnable) {
                        /*
                        * right
                        */
                        curtainBounds.right = (int) (((isShownCurtainHead ? curtainHeadBoundsF.right
                                : curtainBackgroundBounds.left))
                                + ((int) ((curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress))) + curtainSideOffset);
                    } else {
                        /*
                        * right
                        */
                        curtainBounds.right = (int) (((isShownCurtainHead ? curtainHeadBoundsF.right
                                : curtainBackgroundBounds.left))
                                + ((int) ((curtainBackgroundBounds.width() - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress))) + curtainSideOffset);
                    }
                    curtainBounds.top = curtainBackgroundBounds.top;
                    curtainBounds.bottom = curtainBackgroundBounds.bottom;
                } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                    /*
                    * right
                    */
                    curtainBounds
                            .right = (int) (isShownCurtainHead ? curtainHeadBoundsF.left
                            : curtainBackgroundBounds.right);
                    // With the head on the right, the curtain grows leftwards from the head.
                    // Example: start 400, track 300, offset 20, range 0..100 and progress 50 give
                    // 400 - 140 - 20 = 240 for the left edge.
                    if (isCurtainSpliteEnable) {
                        /*
                        * left
                        */
                        curtainBounds
                                .left = (int) ((isShownCurtainHead ? curtainHeadBoundsF.left
                                : curtainBackgroundBounds.right)
                                - (int) ((curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress)) - curtainSideOffset);
                    } else {
						/*
						 * left
						 */
                        curtainBounds
                                .left = (int) ((isShownCurtainHead ? curtainHeadBoundsF.left
                                : curtainBackgroundBounds.right)
                                - (int) ((curtainBackgroundBounds.width() - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress)) - curtainSideOffset);
                    }
                    curtainBounds.top = curtainBackgroundBounds.top;
                    curtainBounds.bottom = curtainBackgroundBounds.bottom;
                } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                    /*
                    * left
                    */
                    curtainBounds.left = curtainBackgroundBounds.left;
                    // With a Top head the curtain grows rightwards from the track's left edge, as
                    // with a Left head but with no head strip at that end.
                    if (isCurtainSpliteEnable) {
                        /*
                        * right
                        */
                        curtainBounds
                                .right = (int) (curtainBounds.left
                                + (curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress) + curtainSideOffset);
                    } else {
                        /*
                        * right
                        */
                        curtainBounds.right = (int) (curtainBounds.left + ((curtainBackgroundBounds.width() - curtainSideOffset)
                                / (maxProgress - minProgress) * (progress - minProgress) + curtainSideOffset));
                    }
                    curtainBounds.top = curtainBackgroundBounds.top;
                    curtainBounds.bottom = curtainBackgroundBounds.bottom;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slat thickness follows a sine over secondProgress: the range min..max maps to 0..180 degrees
     * and the size is bladeMaxDimen * (1 - sin). Example with 0..180 and sizes 25 and 3: 0 gives
     * 25, 30 gives 12, and 90 gives 0, clamped up to 3, so slats are thinnest mid-range and
     * thickest near both ends.
     */
    private void caculateCurtainBladeBoundsBySecondProgress() {
        currrentBladeDimen = (int) (bladeMaxDimen - bladeMaxDimen
                * Math.sin((float) 180 / (secondMaxProgress - secondMinProgress)
                * Math.PI / 180
                * (secondProgress - secondMinProgress)));
        if (currrentBladeDimen > bladeMaxDimen) {
            currrentBladeDimen = bladeMaxDimen;
        }
        if (currrentBladeDimen < bladeMinDimen) {
            currrentBladeDimen = bladeMinDimen;
        }
        // The first slat starts at the curtain's head-side corner and is currrentBladeDimen long
        // along the travel axis; onDraw grows the rest of the pattern from it.
        switch (orientation) {
            case Vertical:
                bladeBounds.left = curtainBounds.left;
                bladeBounds.right = curtainBounds.right;
                bladeBounds.top = curtainBounds.top;
                bladeBounds.bottom = curtainBounds.top
                        + currrentBladeDimen;
                break;
            case Horizontal:
                bladeBounds.left = curtainBounds.left;
                bladeBounds.right = curtainBounds.left
                        + currrentBladeDimen;
                bladeBounds.top = curtainBounds.top;
                bladeBounds.bottom = curtainBounds.bottom;
                break;
            default:
                break;
        }
    }

    /**
     * Places the thumb and, in horizontal split mode, its mirror and the split line. With
     * isCurtainThumbBarAsProgress set, the thumb position comes from thumbBarprogress through the
     * same formula as the curtain edge, so it can sit apart from the curtain; otherwise it rides
     * on the curtain's moving edge.
     */
    private void caculateCurtainThumbbarBoundsByProgress() {
        if (isCurtainThumbBarAsProgress) {
            switch (orientation) {
                // Vertical thumbs are centred on getWidth() / 2, the view's centre, not the
                // track's, so unequal padding or side offsets move the track but not the thumb.
                case Vertical:
                    // curtain thumb bar Cx
                    curtainThumbBarCx = getWidth() / 2;
                    // curtain thumb bar Cy
                    // y 轴 百分百
                    curtainThumbBarCy = (int) ((isShownCurtainHead ? curtainHeadBoundsF.bottom
                            : curtainBackgroundBounds.top)
                            + (curtainBackgroundBounds.height() - curtainSideOffset)
                            / (maxProgress - minProgress) * (thumbBarprogress - minProgress) + curtainSideOffset);
                    break;
                case Horizontal:
                    if (curtainHeadPosition == CurtainHeadPosition.Left) {
                        // curtain thumb bar Cy
                        curtainThumbBarCy = getHeight() / 2;

                        if (isCurtainSpliteEnable) {
                            // curtain thumb bar Cx
                            // x 轴 百分百
                            curtainThumbBarCx = (int) ((isShownCurtainHead ? curtainHeadBoundsF.right
                                    : curtainBackgroundBounds.left)
                                    + (int) ((curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress)) + curtainSideOffset);
                        } else {
                            // curtain thumb bar Cx
                            // x 轴 百分百
                            curtainThumbBarCx = (int) ((isShownCurtainHead ? curtainHeadBoundsF.right
                                    : curtainBackgroundBounds.left)
                                    + (int) ((curtainBackgroundBounds.width() - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress)) + curtainSideOffset);
                        }
                    } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                        curtainThumbBarCy = getHeight() / 2;
                        if (isCurtainSpliteEnable) {
                            // curtain thumb bar Cx
                            // x 轴 百分百
                            curtainThumbBarCx = (int) ((isShownCurtainHead ? curtainHeadBoundsF.left
                                    : curtainBackgroundBounds.right)
                                    - (int) ((curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress)) - curtainSideOffset);
                        } else {
                            // curtain thumb bar Cx
                            // x 轴 百分百
                            curtainThumbBarCx = (int) ((isShownCurtainHead ? curtainHeadBoundsF.left
                                    : curtainBackgroundBounds.right)
                                    - (int) ((curtainBackgroundBounds.width() - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress)) - curtainSideOffset);
                        }
                    } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                        // curtain thumb bar Cy
                        curtainThumbBarCy = (int) ((isShownCurtainHead ? curtainHeadBoundsF.bottom
                                : curtainBackgroundBounds.top) + curtainBackgroundBounds.height() / 2);
                        // With a Top head the thumb x is measured from curtainBounds.left, which
                        // this draw has already set to the track's left edge.
                        if (isCurtainSpliteEnable) {
                            // curtain thumb bar Cx
                            // x 轴 百分百
                            curtainThumbBarCx = (int) (curtainBounds.left
                                    + (curtainBackgroundBounds.width() / 2 - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress) + curtainSideOffset);
                        } else {
                            // curtain thumb bar Cx
                            curtainThumbBarCx = (int) (curtainBounds.left + ((curtainBackgroundBounds.width() - curtainSideOffset)
                                    / (maxProgress - minProgress) * (thumbBarprogress - minProgress) + curtainSideOffset));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (orientation) {
                // The thumb's centre sits on the curtain's bottom edge, so it moves with progress.
                case Vertical:
                    // curtain thumb bar Cx
                    curtainThumbBarCx = getWidth() / 2;
                    // curtain thumb bar Cy
                    curtainThumbBarCy = curtainBounds.bottom;
                    break;
                case Horizontal:
                    if (curtainHeadPosition == CurtainHeadPosition.Left || curtainHeadPosition == CurtainHeadPosition.Right) {
                        // curtain thumb bar Cy
                        curtainThumbBarCy = getHeight() / 2;

                    } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                        // curtain thumb bar Cy
                        curtainThumbBarCy = (int) ((isShownCurtainHead ? curtainHeadBoundsF.bottom
                                : curtainBackgroundBounds.top) + curtainBackgroundBounds.height() / 2);
                    }
                    // curtain thumb bar Cx: the curtain's moving edge, away from the head
                    curtainThumbBarCx = curtainHeadPosition == CurtainHeadPosition.Right ? curtainBounds.left : curtainBounds.right;
                    break;
                default:
                    break;
            }
        }
        // Rect(left, top, right, bottom)
        curtainThumbBarBounds.left = curtainThumbBarCx - curtainThumbBarWidth
                / 2;
        curtainThumbBarBounds.right = curtainThumbBarCx + curtainThumbBarWidth
                / 2;
        curtainThumbBarBounds.top = curtainThumbBarCy - curtainThumbBarHeight
                / 2;
        curtainThumbBarBounds.bottom = curtainThumbBarCy
                + curtainThumbBarHeight / 2;
        // The second thumb mirrors the first about the track's centre, at about left + right - cx.
        // Example with a 56 px thumb and a track from 100 to 500: a first thumb at 180 puts the
        // second at 420 for a Left or Top head, and a Right head with its thumb at 420 puts the
        // second at 180. With an odd width the half-pixel term can shift the truncated result by
        // one.
        if (orientation == Oritention.Horizontal
                && isCurtainSpliteEnable && curtainSecondThumbBarDrawable != null) {
            if (curtainHeadPosition == CurtainHeadPosition.Left
                    || curtainHeadPosition == CurtainHeadPosition.Top) {
                curtainSecondThumbBarCx = (int) (curtainBackgroundBounds.right - (curtainThumbBarBounds.right - curtainThumbBarWidth / 2f - curtainBackgroundBounds.left));
            } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                curtainSecondThumbBarCx = (int) (curtainBackgroundBounds.left + (curtainBackgroundBounds.right - curtainThumbBarBounds.left - curtainThumbBarWidth / 2.0));
            }
            curtainSecondThumbBarCy = curtainThumbBarCy;
            curtainSecondThumbBarBounds.left = curtainSecondThumbBarCx - curtainSecondThumbBarWidth / 2;
            curtainSecondThumbBarBounds.right = curtainSecondThumbBarCx + curtainSecondThumbBarWidth / 2;
            curtainSecondThumbBarBounds.top = curtainSecondThumbBarCy - curtainSecondThumbBarHeight / 2;
            curtainSecondThumbBarBounds.bottom = curtainSecondThumbBarCy + curtainSecondThumbBarHeight / 2;
            // The split line is centred on the track's midpoint and shares the thumb's y.
            if (curtainSpliteLineDrawable != null) {
                curtainSpliteLineCx = (int) (curtainBackgroundBounds.left + curtainBackgroundBounds.width() / 2.0);
                curtainSpliteLineCy = curtainThumbBarCy;
                curtainSpliteLineBounds.left = curtainSpliteLineCx - curtainSpliteLineWidth / 2;
                curtainSpliteLineBounds.right = curtainSpliteLineCx + curtainSpliteLineWidth / 2;
                curtainSpliteLineBounds.top = curtainSpliteLineCy - curtainSpliteLineHeight / 2;
                curtainSpliteLineBounds.bottom = curtainSpliteLineCy + curtainSpliteLineHeight / 2;
            }
        }
    }

    /**
     * Sets the bubble above the thumb, separated by bubbleBottomMargin and centred on
     * curtainThumbBarCx. With the thumb hidden it sits above the curtain's edge on vertical tracks
     * or above the track's middle on horizontal ones. It reads the thumb's position, so it must
     * run after the thumb calculation in the same draw.
     */
    private void caculateBubbleBounds() {
        if (isShownCurtainThumbBar) {
            bubbleBounds.bottom = (int) (curtainThumbBarBounds.top - bubbleBottomMargin);
        } else {
            switch (orientation) {
                case Vertical:
                    bubbleBounds.bottom = (int) (curtainBounds.bottom - bubbleBottomMargin);
                    break;
                case Horizontal:
                    bubbleBounds.bottom = (int) (curtainBackgroundBounds.top
                            + curtainBackgroundBounds.height() / 2 - bubbleBottomMargin);
                    break;
                default:
                    break;
            }
        }
        bubbleBounds.top = bubbleBounds.bottom - bubbleHeight;
        bubbleBounds.left = curtainThumbBarCx - bubbleWidth / 2;
        bubbleBounds.right = curtainThumbBarCx + bubbleWidth / 2;
    }

    /**
     * Renders curtainDrawable once into a bitmap as big as the track, or half of it in split mode,
     * then picks the slice matching dst: the bottom dst.height() rows when vertical, the rightmost
     * dst.width() columns when horizontal. Example: a 300 px wide bitmap and a 120 px curtain take
     * columns 180..300, so the picture's right edge stays on the curtain's right edge.
     */
    private void initCurtainDrawableBitmap(Rect dst) {
        if (curtainDrawable != null && dst != null) {
            int dstWidth = isCurtainSpliteEnable ? curtainBackgroundBounds
                    .width() / 2 : curtainBackgroundBounds.width();
            int dstHeight = curtainBackgroundBounds.height();
            // The cached bitmap is built only when nothing is cached yet. setCurtainDrawable
            // clears the cache so a new drawable is rendered again.
            if (curtainDrawableBitmap == null) {
                Bitmap.Config config;
                // A drawable that reports itself opaque is rendered into RGB_565, which has no
                // alpha and half the bytes per pixel of ARGB_8888; any other drawable keeps alpha.
                if (curtainDrawable.getOpacity() != PixelFormat.OPAQUE) {
                    config = Bitmap.Config.ARGB_8888;
                } else {
                    config = Bitmap.Config.RGB_565;
                }
                // Bitmap.createBitmap rejects a zero width or height, so this needs a track with
                // real size on both axes.
                Bitmap bitmap = Bitmap
                        .createBitmap(dstWidth, dstHeight, config);
                drawableDstRectF.top = 0;
                drawableDstRectF.bottom = curtainBackgroundBounds.height();
                drawableDstRectF.left = 0;
                drawableDstRectF.right = isCurtainSpliteEnable ? curtainBackgroundBounds
                        .width() / 2 : curtainBackgroundBounds.width();
                Canvas canvas = new Canvas(bitmap);
                curtainDrawable.setBounds(drawableDstRectF);
                canvas.setDrawFilter(drawFilter);
                curtainDrawable.draw(canvas);
                curtainDrawableBitmap = bitmap;
            }
            int srcWidth = curtainDrawableBitmap.getWidth();
            int srcHeight = curtainDrawableBitmap.getHeight();
            if (orientation == Oritention.Vertical) {
                drawableSrcRectF.top = srcHeight - dst.height();
                drawableSrcRectF.left = 0;
                drawableSrcRectF.right = dstWidth;
                drawableSrcRectF.bottom = srcHeight;
            } else if (orientation == Oritention.Horizontal) {
                drawableSrcRectF.top = 0;
                drawableSrcRectF.left = srcWidth - dst.width();
                drawableSrcRectF.right = srcWidth;
                drawableSrcRectF.bottom = srcHeight;
            }
        }
    }

    /**
     * Same caching for the second drawable, but the slice is the leftmost dst.width() columns, and
     * it is only chosen in horizontal split mode; otherwise drawableSrcRectF keeps whatever values
     * either helper wrote last.
     */
    private void initCurtainSecondDrawableBitmap(Rect dst) {
        if (curtainSecondDrawable != null && dst != null) {
            int dstWidth = isCurtainSpliteEnable ? curtainBackgroundBounds.width() / 2
                    : curtainBackgroundBounds.width();
            int dstHeight = curtainBackgroundBounds.height();
            if (curtainSecondDrawableBipmap == null) {
                Bitmap bitmap = Bitmap
                        .createBitmap(dstWidth, dstHeight, curtainSecondDrawable
                                .getOpacity() != PixelFormat.OPAQUE ?
                                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                drawableDstRectF.top = 0;
                drawableDstRectF.bottom = dstHeight;
                drawableDstRectF.left = 0;
                drawableDstRectF.right = dstWidth;
                Canvas canvas = new Canvas(bitmap);
                curtainSecondDrawable.setBounds(drawableDstRectF);
                canvas.setDrawFilter(drawFilter);
                curtainSecondDrawable.draw(canvas);
                curtainSecondDrawableBipmap = bitmap;
            }
            int srcHeight = curtainSecondDrawableBipmap.getHeight();
            if (isCurtainSpliteEnable && orientation == Oritention.Horizontal) {
                drawableSrcRectF.top = 0;
                drawableSrcRectF.left = 0;
                drawableSrcRectF.right = dst.width();
                drawableSrcRectF.bottom = srcHeight;
            }
        }
    }

    /**
     * Turns a press, drag and release into value changes. ACTION_DOWN decides whether the gesture
     * is taken, and returning false there means the view gets no further events of that gesture.
     * ACTION_MOVE converts the distance from the press point into progress units and adds it to
     * the value saved at the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                // The press is refused while a smooth animation runs and the thumb follows
                // thumbBarprogress, or when it misses the hit area: the thumb's bounds when the
                // thumb is shown and acts as the control, otherwise the whole track.
                if ((isCurtainThumbBarAsProgress && !isAnimationFinished)
                        || (isShownCurtainThumbBar && isCurtainThumbBarAsControl ? !curtainThumbBarBounds.contains((int) mTouchDownX, (int) mTouchDownY) : !curtainBackgroundBounds.contains((int) mTouchDownX, (int) mTouchDownY))) {
                    return false;
                }
                // In split mode the side is fixed for the whole gesture; the left half is x
                // strictly between the track's left edge and its midpoint. Example: a track from
                // 100 to 500 makes 100 < x < 300 the left half.
                if (isCurtainSpliteEnable) {
                    if (mTouchDownX > curtainBackgroundBounds.left
                            && mTouchDownX < curtainBackgroundBounds.right - curtainBackgroundBounds.width() / 2) {
                        isSpliteModeTouchLeft = true;
                    } else {
                        isSpliteModeTouchLeft = false;
                    }
                } else {
                    isSpliteModeTouchLeft = false;
                }
                // The value saved as the drag's starting point is the one this gesture will
                // change, and tracking starts on the listener for that same value.
                if (isCurtainThumbBarAsProgress) {
                    mTouchDownMoveProgress = thumbBarprogress;
                    if (onThumbBarProgressChangedListener != null) {
                        onThumbBarProgressChangedListener.onStartTrackingTouch(this);
                    }
                } else {
                    mTouchDownMoveProgress = progress;
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener.onStartTrackingTouch(this);
                    }
                }
                isDrag = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel ends tracking on the same listener that got the start, and
                // redraws so an onDrag bubble disappears.
                if (isCurtainThumbBarAsProgress) {
                    if (onThumbBarProgressChangedListener != null) {
                        onThumbBarProgressChangedListener.onStopTrackingTouch(this);
                    }
                } else {
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener.onStopTrackingTouch(this);
                    }
                }
                isDrag = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured as current minus press point for the left split half,
                // for vertical mode, and for a Left or Top head without split. In every other case
                // the sign is flipped, so the drag direction matches the way that curtain grows.
                if (isSpliteModeTouchLeft
                        || orientation == Oritention.Vertical || (!isCurtainSpliteEnable && (curtainHeadPosition == CurtainHeadPosition.Left
                        || curtainHeadPosition == CurtainHeadPosition.Top))) {
                    mMoveDistanceX = event.getX() - mTouchDownX;
                    mMoveDistanceY = event.getY() - mTouchDownY;
                } else {
                    mMoveDistanceX = mTouchDownX - event.getX();
                    mMoveDistanceY = mTouchDownY - event.getY();
                }
                // Progress per pixel is the range divided by the length the curtain can travel.
                // Example, vertical: a range of 100 over 250 px and a 50 px drag down give +20, so
                // progress 30 at the press becomes 50.
                float tempProgress = -1;
                switch (orientation) {
                    case Vertical:
                        tempProgress = (maxProgress - minProgress)
                                / (curtainBackgroundBounds.bottom - curtainHeadBoundsF.bottom)
                                * mMoveDistanceY;
                        break;
                    case Horizontal:
                        if (curtainHeadPosition == CurtainHeadPosition.Left) {
                            // The Left-head length runs from the head's inner edge to the track's
                            // right edge, minus half the track width in split mode; Right and Top
                            // heads use the track width, or half of it in split mode.
                            if (isCurtainSpliteEnable) {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.right
                                        - (isShownCurtainHead ? curtainHeadBoundsF.right
                                        : curtainBackgroundBounds.left) - curtainBackgroundBounds.width() / 2)
                                        * mMoveDistanceX;
                            } else {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.right
                                        - (isShownCurtainHead ? curtainHeadBoundsF.right
                                        : curtainBackgroundBounds.left))
                                        * mMoveDistanceX;
                            }
                        } else if (curtainHeadPosition == CurtainHeadPosition.Right) {
                            if (isCurtainSpliteEnable) {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.width() / 2)
                                        * mMoveDistanceX;
                            } else {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.width())
                                        * mMoveDistanceX;
                            }
                        } else if (curtainHeadPosition == CurtainHeadPosition.Top) {
                            if (isCurtainSpliteEnable) {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.width() / 2)
                                        * mMoveDistanceX;
                            } else {
                                tempProgress = (maxProgress - minProgress)
                                        / (curtainBackgroundBounds.right - curtainBackgroundBounds.left)
                                        * mMoveDistanceX;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The result is clamped to min..max and reported with fromUser true; within one
                // gesture either thumbBarprogress or progress changes, never both.
                if (isCurtainThumbBarAsProgress) {
                    thumbBarprogress = mTouchDownMoveProgress + tempProgress;
                    if (thumbBarprogress > maxProgress) {
                        thumbBarprogress = maxProgress;
                    }
                    if (thumbBarprogress < minProgress) {
                        thumbBarprogress = minProgress;
                    }
                    if (onThumbBarProgressChangedListener != null) {
                        onThumbBarProgressChangedListener.onProgressChanged(this, thumbBarprogress, true);
                    }
                } else {
                    progress = mTouchDownMoveProgress + tempProgress;
                    if (progress > maxProgress) {
                        progress = maxProgress;
                    }
                    if (progress < minProgress) {
                        progress = minProgress;
                    }
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener.onProgressChanged(this, progress, true);
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        // Every event that reaches this point is consumed, including kinds not handled above.
        return true;
    }

    public Oritention getOrientation() {
        return orientation;
    }

    /**
     * curtainHeadPosition and the split flag are not adjusted to the new orientation, unlike in
     * the XML constructor, which picks the head default and clears split mode from the
     * orientation.
     */
    public void setOrientation(Oritention orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            isCurtainBoundsInit = false;
            invalidate();
        }
    }

    public boolean isShownCurtainHead() {
        return isShownCurtainHead;
    }

    /**
     * Hiding the head zeroes curtainHeadDimen; showing it again does not bring the old value back.
     */
    public void setShownCurtainHead(boolean isShownCurtainHead) {
        if (this.isShownCurtainHead != isShownCurtainHead) {
            this.isShownCurtainHead = isShownCurtainHead;
            if (!isShownCurtainHead) {
                curtainHeadDimen = 0;
            }
            invalidate();
        }
    }

    public int getCurtainHeadColor() {
        return curtainHeadColor;
    }

    public void setCurtainHeadColor(int curtainHeadColor) {
        if (this.curtainHeadColor != curtainHeadColor) {
            this.curtainHeadColor = curtainHeadColor;
            invalidate();
        }
    }

    /**
     * A head drawable set here is drawn inside the existing head strip; unlike in initPaint, its
     * intrinsic size does not change curtainHeadDimen.
     */
    public void setCurtainHeadDrawable(Drawable curtainHeadDrawable) {
        if (curtainHeadDrawable != this.curtainHeadDrawable) {
            this.curtainHeadDrawable = curtainHeadDrawable;
            invalidate();
        }
    }

    public int getCurtainHeadDimen() {
        return curtainHeadDimen;
    }

    public void setCurtainHeadDimen(int curtainHeadDimen) {
        if (this.curtainHeadDimen != curtainHeadDimen) {
            this.curtainHeadDimen = curtainHeadDimen;
            invalidate();
        }
    }

    public int getCurtainBackgroundColor() {
        return curtainBackgroundColor;
    }

    public void setCurtainBackgroundColor(int curtainBackgroundColor) {
        if (this.curtainBackgroundColor != curtainBackgroundColor) {
            this.curtainBackgroundColor = curtainBackgroundColor;
            invalidate();
        }
    }

    public int getCurtainColor() {
        return curtainColor;
    }

    public void setCurtainColor(int curtainColor) {
        if (this.curtainColor != curtainColor) {
            this.curtainColor = curtainColor;
            invalidate();
        }
    }

    public CurtainMode getCurtainMode() {
        return curtainMode;
    }

    public void setCurtainMode(CurtainMode curtainMode) {
        if (this.curtainMode != curtainMode) {
            this.curtainMode = curtainMode;
            invalidate();
        }
    }

    public Drawable getCurtainThumbBarDrawable() {
        return curtainThumbBarDrawable;
    }

    /**
     * The drawable must not be null, because its intrinsic size is read at once; the new size
     * replaces any height shrunk earlier by initCurtainBounds.
     */
    public void setCurtainThumbBarDrawable(Drawable curtainThumbBarDrawable) {
        if (this.curtainThumbBarDrawable != curtainThumbBarDrawable) {
            this.curtainThumbBarDrawable = curtainThumbBarDrawable;
            curtainThumbBarHeight = this.curtainThumbBarDrawable
                    .getIntrinsicHeight();
            curtainThumbBarWidth = this.curtainThumbBarDrawable
                    .getIntrinsicWidth();
            invalidate();
        }
    }

    public Drawable getCurtainSecondThumbBarDrawable() {
        return curtainSecondThumbBarDrawable;
    }

    /**
     * Same rule for the second thumb: the drawable must not be null, and its intrinsic size
     * becomes the second thumb's size.
     */
    public void setCurtainSecondThumbBarDrawable(Drawable curtainSecondThumbBarDrawable) {
        if (this.curtainSecondThumbBarDrawable != curtainSecondThumbBarDrawable) {
            this.curtainSecondThumbBarDrawable = curtainSecondThumbBarDrawable;
            curtainSecondThumbBarWidth = this.curtainSecondThumbBarDrawable.getIntrinsicWidth();
            curtainSecondThumbBarHeight = this.curtainSecondThumbBarDrawable.getIntrinsicHeight();
            invalidate();
        }
    }

    public boolean isShownCurtainThumbBar() {
        return isShownCurtainThumbBar;
    }

    public void setShownCurtainThumbBar(boolean isShownCurtainThumbBar) {
        if (this.isShownCurtainThumbBar != isShownCurtainThumbBar) {
            this.isShownCurtainThumbBar = isShownCurtainThumbBar;
            invalidate();
        }
    }

    public boolean isCurtainThumbBarAsControl() {
        return isCurtainThumbBarAsControl;
    }

    /**
     * Decides the ACTION_DOWN hit area: the thumb's bounds when true and the thumb is shown, the
     * whole track otherwise.
     */
    public void setCurtainThumbBarAsControl(boolean isCurtainThumbBarAsControl) {
        if (this.isCurtainThumbBarAsControl != isCurtainThumbBarAsControl) {
            this.isCurtainThumbBarAsControl = isCurtainThumbBarAsControl;
            invalidate();
        }
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * Takes an int though the range is held as floats. A maximum below the current progress pulls
     * progress down and reports it with fromUser false; thumbBarprogress is not clamped here.
     */
    public void setMaxProgress(int maxProgress) {
        if (this.maxProgress != maxProgress) {
            this.maxProgress = maxProgress;
            if (progress > maxProgress) {
                progress = maxProgress;
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(this, progress, false);
                }
            }
            invalidate();
        }
    }

    public float getMinProgress() {
        return minProgress;
    }

    /**
     * Mirror of setMaxProgress for the lower end: a minimum above the current progress pulls
     * progress up and reports it with fromUser false.
     */
    public void setMinProgress(int minProgress) {
        if (this.minProgress != minProgress) {
            this.minProgress = minProgress;
            if (progress < minProgress) {
                progress = minProgress;
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(this, progress, false);
                }
            }
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Jumps straight to the value, clamped to min..max, and reports the clamped value. A running
     * animation is cancelled with autoCancle false, so its end listener still fires. The change
     * check compares the raw argument, so with progress already at 100 of 0..100, setProgress(150)
     * reports 100 again.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            if (progress > maxProgress) {
                this.progress = maxProgress;
            } else if (progress < minProgress) {
                this.progress = minProgress;
            } else {
                this.progress = progress;
            }
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            if (onProgressChangedListener != null) {
                onProgressChangedListener.onProgressChanged(this, this.progress,
                        false);
            }
            invalidate();
        }
    }

    public void setProgress(float progress, boolean smoothly) {
        setProgress(progress, smoothly, null);
    }

    /**
     * Animates progress towards the clamped target in whole-number steps. The listener hears once,
     * at the start, the value held before the animation; frame values only trigger redraws. A
     * running animation is replaced: autoCancle makes its cancel skip its end listener, and the
     * cancel callback clears progressAnimator so a new one starts from the current value.
     */
    public void setProgress(float progress, boolean smoothly,
                            final OnProgressAnimationEndListener endListener) {
        if (!smoothly) {
            setProgress(progress);
        } else {
            if (this.progress != progress) {
                if (progress > maxProgress) {
                    progress = maxProgress;
                } else if (progress < minProgress) {
                    progress = minProgress;
                }
                if (progressAnimator != null && progressAnimator.isRunning()) {
                    autoCancle = true;
                    progressAnimator.cancel();
                }
                if (progressAnimator == null) {
                    // setFrameDelay is static in ValueAnimator, so this 20 ms frame-delay hint
                    // applies to every animator in the process, not only this one.
                    ValueAnimator.setFrameDelay(20);
                    progressAnimator = ValueAnimator.ofFloat(this.progress, progress);
                    // Duration grows with distance: going from 20 to 70 with speed 10 lasts 50 *
                    // 10 = 500 ms. A target equal to the current value never reaches this point.
                    progressAnimator
                            .setDuration((long) (Math.abs(progress - this.progress) * animationSpeed));
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    // Frame values are rounded, so going from 20 to 70 the bar
                                    // steps through whole numbers, and a target of 70.4 ends at
                                    // 70.
                                    CurtainSeekBar.this.progress = Math.round((float)animation
                                            .getAnimatedValue());
                                    invalidate();
                                }
                            });
                    progressAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared on a natural end. After a cancel, onAnimationCancel has
                            // already cleared it, because ValueAnimator calls the cancel callback
                            // before the end callback.
                            if (progressAnimator != null) {
                                progressAnimator.cancel();
                                progressAnimator = null;
                            }
                            if (endListener != null) {
                                if (!autoCancle) {
                                    endListener.onAnimationEnd();
                                }
                            }
                            autoCancle = false;
                            isAnimationFinished = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            progressAnimator = null;
                            isAnimationFinished = true;
                        }
                    });
                    progressAnimator.start();
                    isAnimationFinished = false;
                }
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(this, this.progress,
                            false);
                }
            }
        }
    }

    /**
     * Stops a running animation where it is; progress keeps the last frame's value, and because
     * autoCancle stays false the animation's end listener still runs.
     */
    public void cancelProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    public float getThumbBarprogress() {
        return thumbBarprogress;
    }

    /**
     * The thumb value shares the main min..max range and is clamped into it; only the thumb
     * listener hears about it, with fromUser false.
     */
    public void setThumbBarprogress(float thumbBarprogress) {
        if (this.thumbBarprogress != thumbBarprogress) {
            if (thumbBarprogress > maxProgress) {
                this.thumbBarprogress = maxProgress;
            } else if (thumbBarprogress < minProgress) {
                this.thumbBarprogress = minProgress;
            } else {
                this.thumbBarprogress = thumbBarprogress;
            }
            if (onThumbBarProgressChangedListener != null) {
                onThumbBarProgressChangedListener.onProgressChanged(this, this.thumbBarprogress,
                        false);
            }
            invalidate();
        }
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    /**
     * Set animation speed.
     *
     * @param animationSpeed Number of milliseconds the progress animation takes
     *                       per unit of progress.
     */
    public void setAnimationSpeed(int animationSpeed) {
        // Only the next smooth setProgress reads this; a running animation keeps the duration it
        // started with.
        this.animationSpeed = animationSpeed;
    }

    public float getSecondMaxProgress() {
        return secondMaxProgress;
    }

    /**
     * A second maximum below secondProgress pulls secondProgress down and reports the new maximum
     * with fromUser false; this and setSecondMinProgress are the only places the second-value
     * listener is called.
     */
    public void setSecondMaxProgress(float secondMaxProgress) {
        if (this.secondMaxProgress != secondMaxProgress) {
            this.secondMaxProgress = secondMaxProgress;
            if (secondProgress > secondMaxProgress) {
                secondProgress = secondMaxProgress;
                if (onSecondProgressChangedListener != null) {
                    onSecondProgressChangedListener.onProgressChanged(this, secondMaxProgress, false);
                }
            }
            invalidate();
        }
    }

    public float getSecondMinProgress() {
        return secondMinProgress;
    }

    public void setSecondMinProgress(float secondMinProgress) {
        if (this.secondMinProgress != secondMinProgress) {
            this.secondMinProgress = secondMinProgress;
            if (secondProgress < secondMinProgress) {
                secondProgress = secondMinProgress;
                if (onSecondProgressChangedListener != null) {
                    onSecondProgressChangedListener.onProgressChanged(this, secondMinProgress, false);
                }
            }
            invalidate();
        }
    }

    public float getSecondProgress() {
        return secondProgress;
    }

    /**
     * Stored without clamping and without notifying any listener; the slat size still stays within
     * bladeMinDimen..bladeMaxDimen because caculateCurtainBladeBoundsBySecondProgress clamps its
     * result.
     */
    public void setSecondProgress(float secondProgress) {
        if (this.secondProgress != secondProgress) {
            this.secondProgress = secondProgress;
            invalidate();
        }
    }

    public int getBladeMaxDimen() {
        return bladeMaxDimen;
    }

    /**
     * Blade sizes are read on each draw, so a change shows at once; in plain mode the
     * slat-plus-gap period becomes the new bladeMaxDimen + bladeMinDimen.
     */
    public void setBladeMaxDimen(int bladeMaxDimen) {
        if (this.bladeMaxDimen != bladeMaxDimen) {
            this.bladeMaxDimen = bladeMaxDimen;
            invalidate();
        }
    }

    public int getBladeMinDimen() {
        return bladeMinDimen;
    }

    public void setBladeMinDimen(int bladeMinDimen) {
        if (this.bladeMinDimen != bladeMinDimen) {
            this.bladeMinDimen = bladeMinDimen;
            invalidate();
        }
    }

    public float getCurtainHeadCorner() {
        return curtainHeadCorner;
    }

    public void setCurtainHeadCorner(float curtainHeadCorner) {
        if (this.curtainHeadCorner != curtainHeadCorner) {
            this.curtainHeadCorner = curtainHeadCorner;
            invalidate();
        }
    }

    public CurtainHeadPosition getCurtainHeadPosition() {
        return curtainHeadPosition;
    }

    public void setCurtainHeadPosition(CurtainHeadPosition curtainHeadPosition) {
        if (curtainHeadPosition != this.curtainHeadPosition) {
            this.curtainHeadPosition = curtainHeadPosition;
            // This and setOrientation are the setters that force the bounds to be computed again
            // on the next draw.
            isCurtainBoundsInit = false;
            invalidate();
        }
    }

    public int getBladeColor() {
        return bladeColor;
    }

    public void setBladeColor(int bladeColor) {
        if (bladeColor != this.bladeColor) {
            this.bladeColor = bladeColor;
            invalidate();
        }
    }

    public int getBladeColorForSecond() {
        return bladeColorForSecond;
    }

    public void setBladeColorForSecond(int bladeColorForSecond) {
        if (bladeColorForSecond != this.bladeColorForSecond) {
            this.bladeColorForSecond = bladeColorForSecond;
            invalidate();
        }
    }

    public int getBladeSplitBanColor() {
        return bladeSplitBanColor;
    }

    public void setBladeSplitBanColor(int bladeSplitBanColor) {
        if (bladeSplitBanColor != this.bladeSplitBanColor) {
            this.bladeSplitBanColor = bladeSplitBanColor;
            invalidate();
        }
    }

    public float getCurtainLeftOffset() {
        return curtainLeftOffset;
    }

    public void setCurtainLeftOffset(float curtainLeftOffset) {
        if (curtainLeftOffset != this.curtainLeftOffset) {
            this.curtainLeftOffset = curtainLeftOffset;
            invalidate();
        }
    }

    public boolean isDrag() {
        return this.isDrag;
    }

    public boolean isCurtainSpliteEnable() {
        return isCurtainSpliteEnable;
    }

    /**
     * Unlike the XML constructor, this does not check orientation; on a vertical track the curtain
     * and thumb calculations take no account of the flag. Cached curtain bitmaps are not cleared
     * here, so they keep the width they were first rendered at.
     */
    public void setCurtainSpliteEnable(boolean isCurtainSpliteEnable) {
        if (this.isCurtainSpliteEnable != isCurtainSpliteEnable) {
            this.isCurtainSpliteEnable = isCurtainSpliteEnable;
            invalidate();
        }
    }

    public float getCurtainRightOffset() {
        return curtainRightOffset;
    }

    public void setCurtainRightOffset(float curtainRightOffset) {
        if (curtainRightOffset != this.curtainRightOffset) {
            this.curtainRightOffset = curtainRightOffset;
            invalidate();
        }
    }

    public Drawable getCurtainDrawable() {
        return curtainDrawable;
    }

    public Drawable getCurtainSpliteLineDrawable() {
        return curtainSpliteLineDrawable;
    }

    /**
     * The drawable must not be null, since its intrinsic size is read at once. Its bounds
     * rectangle is created here when initPaint did not make one, which is the case when no split
     * line came from XML.
     */
    public void setCurtainSpliteLineDrawable(Drawable curtainSpliteLineDrawable) {
        if (this.curtainSpliteLineDrawable != curtainSpliteLineDrawable) {
            this.curtainSpliteLineDrawable = curtainSpliteLineDrawable;
            if (curtainSpliteLineBounds == null) {
                curtainSpliteLineBounds = new Rect();
            }
            curtainSpliteLineWidth = this.curtainSpliteLineDrawable.getIntrinsicWidth();
            curtainSpliteLineHeight = this.curtainSpliteLineDrawable
                    .getIntrinsicHeight();
            invalidate();
        }
    }

    public void setCurtainDrawable(Drawable curtainDrawable) {
        if (this.curtainDrawable != curtainDrawable) {
            this.curtainDrawable = curtainDrawable;
            curtainDrawableBitmap = null;
            invalidate();
        }
    }

    public Drawable getCurtainSecondDrawable() {
        return curtainSecondDrawable;
    }

    public void setCurtainSecondDrawable(Drawable curtainSecondDrawable) {
        if (this.curtainSecondDrawable != curtainSecondDrawable) {
            this.curtainSecondDrawable = curtainSecondDrawable;
            curtainSecondDrawableBipmap = null;
            invalidate();
        }
    }

    public boolean isBladeSpliteMode() {
        return isBladeSpliteMode;
    }

    public void setBladeSpliteMode(boolean isBladeSpliteMode) {
        if (this.isBladeSpliteMode != isBladeSpliteMode) {
            this.isBladeSpliteMode = isBladeSpliteMode;
            invalidate();
        }
    }

    public BubbleMode getBubbleMode() {
        return bubbleMode;
    }

    public void setBubbleMode(BubbleMode bubbleMode) {
        if (this.bubbleMode != bubbleMode) {
            this.bubbleMode = bubbleMode;
            invalidate();
        }
    }

    public Drawable getBubbleBackgroundDrawable() {
        return bubbleBackgroundDrawable;
    }

    /**
     * Must not be null, since its size is read at once and onDraw sets its bounds every frame. The
     * new size applies to the bubble itself on the next draw, but the room initCurtainBounds
     * reserved for the bubble follows the old size until the bounds are recomputed.
     */
    public void setBubbleBackgroundDrawable(Drawable bubbleBackgroundDrawable) {
        if (this.bubbleBackgroundDrawable != bubbleBackgroundDrawable) {
            this.bubbleBackgroundDrawable = bubbleBackgroundDrawable;
            bubbleWidth = this.bubbleBackgroundDrawable.getIntrinsicWidth();
            bubbleHeight = this.bubbleBackgroundDrawable.getIntrinsicHeight();
            invalidate();
        }
    }

    public float getBubbleBottomMargin() {
        return bubbleBottomMargin;
    }

    public void setBubbleBottomMargin(float bubbleBottomMargin) {
        if (this.bubbleBottomMargin != bubbleBottomMargin) {
            this.bubbleBottomMargin = bubbleBottomMargin;
            invalidate();
        }
    }

    public float getBubbleTextSize() {
        return bubbleTextSize;
    }

    public void setBubbleTextSize(float bubbleTextSize) {
        if (this.bubbleTextSize != bubbleTextSize) {
            this.bubbleTextSize = bubbleTextSize;
            invalidate();
        }
    }

    public int getBubbleTextColor() {
        return bubbleTextColor;
    }

    public void setBubbleTextColor(int bubbleTextColor) {
        if (this.bubbleTextColor != bubbleTextColor) {
            this.bubbleTextColor = bubbleTextColor;
            invalidate();
        }
    }

    public float getBubbleTextPaddingTop() {
        return bubbleTextPaddingTop;
    }

    public void setBubbleTextPaddingTop(float bubbleTextPaddingTop) {
        if (this.bubbleTextPaddingTop != bubbleTextPaddingTop) {
            this.bubbleTextPaddingTop = bubbleTextPaddingTop;
            invalidate();
        }
    }

    public float getBubbleTextLineSpace() {
        return bubbleTextLineSpace;
    }

    public void setBubbleTextLineSpace(float bubbleTextLineSpace) {
        if (this.bubbleTextLineSpace != bubbleTextLineSpace) {
            this.bubbleTextLineSpace = bubbleTextLineSpace;
            invalidate();
        }
    }

    public String getBubbleTextValueUnit() {
        return bubbleTextValueUnit;
    }

    public void setBubbleTextValueUnit(String bubbleTextValueUnit) {
        if (this.bubbleTextValueUnit != bubbleTextValueUnit) {
            this.bubbleTextValueUnit = bubbleTextValueUnit;
            invalidate();
        }
    }

    public float getBubbleTextValueUnitTextSize() {
        return bubbleTextValueUnitTextSize;
    }

    public void setBubbleTextValueUnitTextSize(float bubbleTextValueUnitTextSize) {
        if (this.bubbleTextValueUnitTextSize != bubbleTextValueUnitTextSize) {
            this.bubbleTextValueUnitTextSize = bubbleTextValueUnitTextSize;
            invalidate();
        }
    }

    public boolean isBubbleTextSingleLine() {
        return isBubbleTextSingleLine;
    }

    public void setBubbleTextSingleLine(boolean isBubbleTextSingleLine) {
        if (this.isBubbleTextSingleLine != isBubbleTextSingleLine) {
            this.isBubbleTextSingleLine = isBubbleTextSingleLine;
            invalidate();
        }
    }

    /**
     * Returns 0 until the first draw has set the track, because the rectangle starts empty.
     */
    public int getCurtainFabricHeight() {
        return curtainBackgroundBounds != null ? curtainBackgroundBounds.height() : 0;
    }

    public int getCurtainFabricWidth() {
        return curtainBackgroundBounds != null ? curtainBackgroundBounds.width() : 0;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return onProgressChangedListener;
    }

    /**
     * One listener per kind: setting a new one replaces the old, and null turns notifications off,
     * since every call is guarded by a null check.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public OnSecondProgressChangedListener getOnSecondProgressChangedListener() {
        return onSecondProgressChangedListener;
    }

    public void setOnSecondProgressChangedListener(OnSecondProgressChangedListener onSecondProgressChangedListener) {
        this.onSecondProgressChangedListener = onSecondProgressChangedListener;
    }

    public OnProgressChangedListener getOnThumbBarProgressChangedListener() {
        return onThumbBarProgressChangedListener;
    }

    public void setOnThumbBarProgressChangedListener(OnProgressChangedListener onThumbBarProgressChangedListener) {
        this.onThumbBarProgressChangedListener = onThumbBarProgressChangedListener;
    }

    /**
     * Flat draws one solid block or bitmap; Blade draws slats whose thickness follows
     * secondProgress, unless a curtain drawable is set, in which case the bitmap is drawn instead.
     */
    public enum CurtainMode {
        Flat, // 水平
        Blade// 百叶窗
    }

    /**
     * Vertical tracks always put the head on top; horizontal tracks branch on Left, Right and Top
     * when placing the head, track, curtain and thumbs.
     */
    public enum CurtainHeadPosition {
        Top, Left, Right, Bottom
    }

    /**
     * Interface definition for a callback to be invoked when the progress level
     * has changed.
     */
    public interface OnProgressChangedListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar  The CurtainSeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range
         *                 min..max where min and max were set by
         *                 {@link CurtainSeekBar#setMinProgress(int)} and
         *                 {@link CurtainSeekBar#setMaxProgress(int)},
         *                 respectively. (The default values for min is 0 and max
         *                 is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(CurtainSeekBar seekBar, float progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The CurtainSeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(CurtainSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The CurtainSeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(CurtainSeekBar seekBar);
    }

    /**
     * Called when a smooth progress animation ends, or when setProgress(float) or
     * cancelProgressAnimation stops it, but not when a newer smooth setProgress replaces it.
     */
    public interface OnProgressAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Called only by setSecondMaxProgress and setSecondMinProgress when they clamp secondProgress,
     * always with fromUser false and with the new bound as the value.
     */
    public interface OnSecondProgressChangedListener {
        void onProgressChanged(CurtainSeekBar seekBar, float progress, boolean fromUser);
    }
}
