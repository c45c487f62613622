/*
 * Draws a custom seek bar on a canvas and turns finger drags into a float progress value. The
 * track, filled segment, end circles, thumb drawable and optional value bubble are recomputed on
 * every onDraw. Each step reads the rectangle built by the step before it: track, then progress
 * segment, then thumb, then bubble. onTouchEvent hit-tests the thumb rectangle left by the last
 * draw, converts finger travel into progress relative to the value at press time, clamps it and
 * reports it to the listener. Most setters store a value and call invalidate so the next frame
 * uses it.
 */
package com.solmeno.curtain.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.solmeno.curtain.control.R;

public class AmSeekBar extends BaseView {
	private Paint mPaint;
    /**
     * End-circle centres, rebuilt each frame from the track rectangle; in vertical mode the "left"
     * one is the top end and the "right" one the bottom end.
     */
    private PointF barbellLeftCenter;
    private PointF barbellRightCenter;  
    /**
     * Current value, kept within minProgress..maxProgress by every setter and by dragging.
     */
    private float progress;
    private float maxProgress;
    private float minProgress;
    /**
     * 进度条的线的粗细
     */
    private float progressDimen;
    /**
     * 进度条背景线的颜色
     */
    private int bgColor;
    /**
     * 进度条progress的颜色
     */
    private int progressColor;
    /**
     * Stored and returned only; no drawing or touch code here reads it.
     */
    private boolean reverse;
    /**
     * 进度条两端圆点的颜色
     */
    private int barbellColor;
    private Drawable thumbDrawable;
    /**
     * Full track rectangle, rebuilt at the start of every onDraw; the progress, end-circle and
     * thumb calculations all read it.
     */
    private RectF progressBgRectF;
    /**
     * Filled part of the track, derived from progress each frame.
     */
    private RectF progressRectF;
    private final float DEFAULT_BARBELL_ROUND_RADIUS = 15.0f;
    private Oritention oritention = Oritention.Horizontal;
    private OnProgressChangedListener mAmSeekBarListnter;   
    private BubbleMode bubbleMode;
    private Drawable bubbleBackgroundDrawable;
    private float bubbleBottomMargin;
    private float bubbleTextSize;
    private int bubbleTextColor = Color.BLACK;
    private float bubbleTextPaddingTop;
    private float bubbleTextValueUnitTextSize;
    private float bubbleTextLineSpace;
    private String bubbleTextValueUnit = "%";
    /**
     * 显示在气泡上的进度值字符串
     */
    private String progressStr;
    private boolean isBubbleTextSingleLine;
    /**
     * 进度条两端圆点的半径
     */
    private float barbellRoundRadius = DEFAULT_BARBELL_ROUND_RADIUS;
    /**
     * Screen density, set in initPaint and used to scale fallback sizes from dp to pixels.
     */
    private float scaleFactor = 0f;
    /**
     * Corner radius for both track and fill, half the track thickness, so the bar ends are fully
     * rounded.
     */
    private float progressRoundRadius = 0f;
    /**
     * Finger position at ACTION_DOWN; move deltas are measured from here, not from the previous
     * move event.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    
    /**
     * 拖动开始时的progress
     */
    private float mTouchDownMoveProgress;
    /**
     * 手指按住滑块时，向右移动的距离
     * 注意：向左移动的距离是负值
     */
    private float mMoveDistanceX;
    /**
     * 手指按住滑块时，向下移动的距离
     * 注意：向上移动的距离是负值
     */
    private float mMoveDistanceY;
    /**
     * Thumb bounds from the last draw; onTouchEvent uses it as the hit area for starting a drag.
     */
    private Rect thumbDrawableRect;
    /**
     * 气泡的矩形边界
     */
    private Rect bubbleBounds;
    /**
     * Thumb and bubble sizes in pixels, captured once in initPaint from intrinsic sizes or dp
     * fallbacks.
     */
    private int thumbbarDrawableHeight;
    private int thumbbarDrawableWidth;
    private int bubbleDrawableWidth;
    private int bubbleDrawableHeight;
    /**
     * True only between a down on the thumb and the following up or cancel; onDraw reads it in
     * onDrag bubble mode.
     */
    private boolean isDrag = false;
    /**
     * Applied to the canvas before drawing the thumb and bubble drawables to turn on antialiasing,
     * bitmap filtering and dithering.
     */
    private PaintFlagsDrawFilter drawFilter;
    private float bubbleTextX;
    private float bubbleTextY;
    private float bubbleTextWidth;
    private float bubbleTextUnitWidth;
    private float bubbleTextUnitX;
    private float bubbleTextUnitY;
    
    /**
     * Reads XML attributes and falls back to built-in defaults. Orientation is read before the
     * thumb fallback is chosen, because that fallback is a horizontal or vertical drawable.
     */
    public AmSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.AmSeekBarStyle);
        bgColor = typeArray.getColor(R.styleable.AmSeekBarStyle_progressBackgroundColor, Color.BLUE);
        progressColor = typeArray.getColor(R.styleable.AmSeekBarStyle_progressColor, Color.YELLOW);
        progressDimen = typeArray.getDimension(R.styleable.AmSeekBarStyle_progressDimen, 10);
        barbellColor = typeArray.getColor(R.styleable.AmSeekBarStyle_barbellColor, Color.BLUE);
        barbellRoundRadius = typeArray.getDimension(R.styleable.AmSeekBarStyle_barbellRadius, 15);
        progress = typeArray.getInteger(R.styleable.AmSeekBarStyle_progress, 0);
        maxProgress = typeArray.getInteger(R.styleable.AmSeekBarStyle_maxProgress, 100);
        minProgress = typeArray.getInteger(R.styleable.AmSeekBarStyle_minProgress, 0);
        thumbDrawable = typeArray.getDrawable(R.styleable.AmSeekBarStyle_thumbBarDrawable);
        // 获取组件的方向
        int orient = typeArray.getInt(R.styleable.AmSeekBarStyle_orientation, 0);
        
        if (orient == 0) {
            oritention = Oritention.Horizontal;
        } else {
            oritention = Oritention.Vertical;
        }
        // 获取组件的模式
        int bubbleModevalue = typeArray.getInt(R.styleable.AmSeekBarStyle_blisterShowMode, BubbleMode.Gone.ordinal());
        // Maps the integer attribute onto the bubble modes; when absent, the default is Gone's
        // ordinal. A value outside 0 to 3 leaves the field unassigned.
        if (bubbleModevalue == 0x0) {
        	bubbleMode = BubbleMode.onDrag;
        } else if (bubbleModevalue == 0x1) {
        	bubbleMode = BubbleMode.Always;
        } else if (bubbleModevalue == 0x2) {
        	bubbleMode = BubbleMode.Invisible;
        } else if (bubbleModevalue == 0x3) {
        	bubbleMode = BubbleMode.Gone;
        }

        bubbleBackgroundDrawable = typeArray.getDrawable(R.styleable.AmSeekBarStyle_blisterBackgroundDrawable);
        if (bubbleBackgroundDrawable == null) {
            bubbleBackgroundDrawable = getResources().getDrawable(R.drawable.bubble_bg);
        }
        // 气泡文字的颜色
        bubbleTextColor = typeArray.getColor(R.styleable.AmSeekBarStyle_blisterTextColor, Color.BLACK);
        // 气泡文字的尺寸
        bubbleTextSize = typeArray.getDimension(R.styleable.AmSeekBarStyle_blisterTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, context.getResources().getDisplayMetrics()));
        // 气泡文字的数据单位
        bubbleTextValueUnit = typeArray.getString(R.styleable.AmSeekBarStyle_blisterTextValueUnit);
        if (TextUtils.isEmpty(bubbleTextValueUnit)) {
            bubbleTextValueUnit = "%";
        }
        // 气泡文字数据单位的尺寸
        bubbleTextValueUnitTextSize = typeArray.getDimension(R.styleable.AmSeekBarStyle_blisterTextValueUnitTextSize,
        		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, context.getResources().getDisplayMetrics()));
        // 气泡底部边界与滑块顶部的距离
        bubbleBottomMargin = typeArray.getDimension(R.styleable.AmSeekBarStyle_blisterMarginBottom,
        		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        // 设置文字与气泡顶部的距离
        bubbleTextPaddingTop = typeArray.getDimension(R.styleable.AmSeekBarStyle_blisterTextPaddingTop,
        		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, context.getResources().getDisplayMetrics()));
        // 气泡文字与单位文字的行间距
        bubbleTextLineSpace = typeArray.getDimension(R.styleable.AmSeekBarStyle_blisterTextLineSpace,
        		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        // 气泡文字是否在一行显示
        isBubbleTextSingleLine = typeArray.getBoolean(R.styleable.AmSeekBarStyle_blisterTextSingleLine, false);

        // All attribute reads must come before recycle; the thumb fallback only needs the
        // already-read orientation, so it can follow.
        typeArray.recycle();
        if (thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(oritention == Oritention.Horizontal ? R.drawable.seek_bar_horizontal : R.drawable.seek_bar_vertical);
        }
        // initPaint must run after the drawables are settled, since it caches their intrinsic
        // sizes.
        initPaint();
    }

    /**
     * Code-only constructor that goes through init(). Bubble text size, padding and line spacing
     * keep their field defaults of zero here, and the bubble starts in Gone mode.
     */
    public AmSeekBar(Context context) {
        super(context);
        init();
    }

    /**
     * defStyleAttr is not used; this simply delegates to the two-argument constructor.
     */
    public AmSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
    
    /**
     * Programmatic defaults matching the XML fallbacks: horizontal, range 0 to 100, progress 0.
     */
    private void init() {
        oritention = Oritention.Horizontal;
        bgColor = Color.BLUE;
        progressColor = Color.YELLOW;
        barbellColor = Color.BLUE;
        barbellRoundRadius = DEFAULT_BARBELL_ROUND_RADIUS;
        progressDimen = 10f;
        minProgress = 0;
        maxProgress = 100;
        progress = 0;
        thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_horizontal);
        bubbleMode = BubbleMode.Gone;
        bubbleBackgroundDrawable = getResources().getDrawable(R.drawable.bubble_bg);
        initPaint();
    }

	private void initPaint() {
		// Density is captured first because the fallback sizes below are given in dp and
		// multiplied by it.
		scaleFactor = getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        thumbDrawableRect = new Rect();
        if (thumbDrawable != null) {
            thumbbarDrawableHeight = thumbDrawable.getIntrinsicHeight();
            thumbbarDrawableWidth = thumbDrawable.getIntrinsicWidth();
        } else {
            // With no thumb drawable, a 57dp square is assumed so the layout maths still has a
            // size.
            thumbbarDrawableHeight = (int) (scaleFactor * 57);
            thumbbarDrawableWidth = (int) (scaleFactor * 57);
        }
        if (bubbleBackgroundDrawable != null) {
            bubbleDrawableWidth = bubbleBackgroundDrawable.getIntrinsicWidth();
            bubbleDrawableHeight = bubbleBackgroundDrawable.getIntrinsicHeight();
        } else {
            bubbleDrawableWidth = (int) (57 * scaleFactor);
            bubbleDrawableHeight = (int) (67 * scaleFactor);
        }
        bubbleBounds = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |  Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }
	/*
	 * 计算processbar的边界
	 */
   private void initProgressBgRect() {    	
    	if (progressBgRectF == null) {
        	progressBgRectF = new RectF();
        }
		switch (oritention) {
		case Horizontal:
    		// The inset is half the larger of circle diameter and thumb width. The width is an
    		// int, so the halving truncates; a 41px thumb gives 20.
    		float maxHorizontalRadius = Math.max(barbellRoundRadius, thumbbarDrawableWidth / 2);
    		float horizontalOffset = 0f;
    		//为了防止字体超出界限
    		if (bubbleDrawableWidth / 2 > maxHorizontalRadius) {
    			// Extra inset so a bubble centred on the thumb at either end does not pass the
    			// view edge. Example: radius 15, thumb 40, bubble 60 gives inset 20 plus offset
    			// 10, so left = paddingLeft + 30.
    			horizontalOffset = bubbleDrawableWidth / 2 - maxHorizontalRadius;
    		}
			progressBgRectF.left = getPaddingLeft() + maxHorizontalRadius + horizontalOffset;
	    	progressBgRectF.right = getWidth() - getPaddingRight() - maxHorizontalRadius - horizontalOffset;
	    	// The track is centred one inset above the bottom padding, which leaves the space
	    	// above it for the thumb and bubble.
	    	progressBgRectF.top = getHeight() - getPaddingBottom() - maxHorizontalRadius - progressDimen / 2;
	    	progressBgRectF.bottom =  progressBgRectF.top + progressDimen;
	    	progressRoundRadius = progressBgRectF.height() / 2;
			break;
		case Vertical:
			float maxVerticalRadius = Math.max(barbellRoundRadius, thumbbarDrawableHeight / 2);
    		// Centres a track of progressDimen thickness horizontally within the padded width.
    		progressBgRectF.left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - progressDimen) / 2;
	    	progressBgRectF.right = progressBgRectF.left + progressDimen;
	    	progressBgRectF.top = getPaddingTop() + maxVerticalRadius;
	    	// The bubble sits above the thumb, so unless the mode is Gone the track top is pushed
	    	// down by the bubble height plus its margin, so the bubble fits at the top end.
	    	if (bubbleMode != BubbleMode.Gone) {
	    		progressBgRectF.top = progressBgRectF.top + bubbleBottomMargin + bubbleDrawableHeight;
	    	}
	    	progressBgRectF.bottom = getHeight() - getPaddingBottom() - maxVerticalRadius;
	    	progressRoundRadius = progressBgRectF.width() / 2;
			break;
		default:
			break;
		}
    }
    
   /**
    * Places the two end circles on the track centre line at its ends; it needs initProgressBgRect
    * to have run in the same frame.
    */
   private void initBarbellCenter() {	   
	   if (barbellLeftCenter == null) {
		   barbellLeftCenter = new PointF();
	   }
	   if (barbellRightCenter == null) {
		   barbellRightCenter = new PointF();	   
	   }
	   switch (oritention) {
	   case Horizontal:
		   barbellLeftCenter.x = progressBgRectF.left;
		   barbellLeftCenter.y = progressBgRectF.top + progressBgRectF.height() / 2;	   
		   barbellRightCenter.x = progressBgRectF.right;
		   barbellRightCenter.y = barbellLeftCenter.y;
		   break;
	   case Vertical:
		   barbellLeftCenter.x = progressBgRectF.left + progressBgRectF.width() / 2;
		   barbellLeftCenter.y = progressBgRectF.top;
		   barbellRightCenter.x = barbellLeftCenter.x;
		   barbellRightCenter.y = progressBgRectF.bottom;
	   default:
		   break;
	   }
   }

   
   /**
    * Linear map from progress to the filled length. The span maxProgress - minProgress is a
    * divisor and must be nonzero.
    */
   private void caculateProgressBoundsByProgress() {
	   if (progressRectF == null) {
		   progressRectF = new RectF();
	   }
	   switch (oritention) {
	   case Horizontal:
		   progressRectF.left = progressBgRectF.left;
		   // Example: track width 300, range 0 to 100, progress 25 gives 300 / 100 * 25 = 75, so
		   // the fill ends 75px right of the track start.
		   progressRectF.right = progressRectF.left + progressBgRectF.width() / (maxProgress - minProgress) * (progress - minProgress);
		   progressRectF.top = progressBgRectF.top;
		   progressRectF.bottom = progressBgRectF.bottom;
		   break;
	   case Vertical:
		   progressRectF.left = progressBgRectF.left;
		   progressRectF.right = progressBgRectF.right;
		   // Vertical fill grows upward from the bottom: the same 25% on a 300px track puts the
		   // fill top 75px above the track bottom.
		   progressRectF.top = progressBgRectF.bottom - progressBgRectF.height() / (maxProgress - minProgress) * (progress - minProgress);
		   progressRectF.bottom = progressBgRectF.bottom;
	   default:
		   break;
	   }
   }
   
   /**
    * Centres the thumb on the moving end of the fill and on the track's centre line across it;
    * needs progressRectF from the same frame.
    */
   private void caculateThumbRectangleByProgress() {
	   switch (oritention) {
	   case Horizontal:
		   // Adding 0.5 before the int cast rounds the positive centre coordinate to the nearest
		   // pixel instead of truncating it.
		   int centerY = (int) (progressBgRectF.top + (progressBgRectF.height() / 2) + 0.5);
		   thumbDrawableRect.left = (int) (progressRectF.right - thumbbarDrawableWidth / 2 - 0.5);
		   thumbDrawableRect.top = centerY - thumbbarDrawableHeight / 2;
		   thumbDrawableRect.right = thumbDrawableRect.left + thumbbarDrawableWidth;
		   thumbDrawableRect.bottom = thumbbarDrawableHeight / 2 + centerY; 
		   break;
	   case Vertical:
		   int centerX = (int) progressBgRectF.centerX();
		   thumbDrawableRect.left = centerX - thumbbarDrawableWidth / 2;
		   thumbDrawableRect.top = (int) (progressRectF.top - thumbbarDrawableHeight / 2 - 0.5f);
		   thumbDrawableRect.right = thumbbarDrawableWidth / 2 + centerX; 
		   thumbDrawableRect.bottom = thumbDrawableRect.top + thumbbarDrawableHeight;
	   default:
		   break;
	   }
   }
   
   /**
    * Places the bubble bubbleBottomMargin above the thumb's top edge, centred on the thumb. It is
    * above the thumb in both orientations.
    */
   private void caculateBubbleBounds() {
	   bubbleBounds.bottom = (int) (thumbDrawableRect.top - bubbleBottomMargin);
	   bubbleBounds.top = bubbleBounds.bottom - bubbleDrawableHeight;
	   bubbleBounds.left = thumbDrawableRect.left + thumbDrawableRect.width() / 2 - bubbleDrawableWidth / 2;
	   bubbleBounds.right = thumbDrawableRect.left + thumbDrawableRect.width() / 2 + bubbleDrawableWidth / 2;
   }
    
   /**
    * 画气泡上的文字
    * @param canvas
    */
   private void drawBubbleText(Canvas canvas) {
	   // Text is drawn left-aligned, so each line is centred by subtracting half its measured
	   // width from the thumb centre.
	   mPaint.setColor(bubbleTextColor);
       mPaint.setTextSize(bubbleTextSize);
       mPaint.setTextAlign(Paint.Align.LEFT);
       mPaint.setFakeBoldText(true);
       // 根据滑动条的方向处理显示的进度值
       if (oritention == Oritention.Horizontal) {
           progressStr = (int) progress + "";
       } else {
           // Vertical mode shows the distance from the maximum. With max 100 and progress 30.4,
           // 100 - 30.4 = 69.6 is truncated to "69"; horizontally, 42.7 shows as "42".
           progressStr = (int) ((int) maxProgress - progress) + "";
       }
       // The width is measured before any unit is appended, so on a single line only the number is
       // centred and the unit extends to the right.
       bubbleTextWidth = PaintUtils.getTextWidth(progressStr, mPaint);
       bubbleTextX = thumbDrawableRect.left + thumbDrawableRect.width() / 2 - bubbleTextWidth / 2;
       // Baseline sits bubbleTextPaddingTop below the bubble top, plus a third of the height
       // PaintUtils reports at the value text size.
       bubbleTextY = bubbleBounds.top + bubbleTextPaddingTop + (PaintUtils.getTextHeight(mPaint) / 3);
       // 如果气泡文字和单位文字在同一行
       if (isBubbleTextSingleLine) {
           progressStr += bubbleTextValueUnit;
       }
       canvas.drawText(progressStr, bubbleTextX, bubbleTextY, mPaint);
       if (!isBubbleTextSingleLine) {
           // Unit line: smaller and not bold, centred on the thumb, one line space plus half its
           // own reported height below the value baseline.
           mPaint.setTextSize(bubbleTextValueUnitTextSize);
           mPaint.setFakeBoldText(false);
           bubbleTextUnitWidth = PaintUtils.getTextWidth(bubbleTextValueUnit, mPaint);
           bubbleTextUnitX = thumbDrawableRect.left + thumbDrawableRect.width() / 2 - bubbleTextUnitWidth / 2;
           bubbleTextUnitY = bubbleTextY + bubbleTextLineSpace + (PaintUtils.getTextHeight(mPaint) / 2);
           canvas.drawText(bubbleTextValueUnit, bubbleTextUnitX, bubbleTextUnitY, mPaint);
       }
   }
    /**
     * Callbacks in touch order: start on a down inside the thumb, changed on each move with
     * fromUser true (setters pass false), and stop on up or cancel.
     */
    public interface OnProgressChangedListener {
        public void onStartTrackingTouch(AmSeekBar seekBar);
        public void onProgressChanged(AmSeekBar seekBar, float progress, boolean fromUser);
        public void onStopTrackingTouch(AmSeekBar seekBar); 
    }

	public Oritention getOritention() {
		return oritention;
	}

	/**
	 * Only invalidates. The thumb drawable chosen for the old orientation and the cached sizes are
	 * kept.
	 */
	public void setOritention(Oritention oritention) {
		if (this.oritention != oritention) {
			this.oritention = oritention;
			invalidate();
		}
	}

	public int getProgressBackgroundColor() {
		return bgColor;
	}

	public void setProgressBackgroundColor(int bgColor) {
		if (this.bgColor != bgColor) {
			this.bgColor = bgColor;
			invalidate();
		}
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(int progressColor) {
		if (this.progressColor != progressColor) {
			this.progressColor = progressColor;
			invalidate();
		}
	}
	
	public int getBarbellColor() {
		return barbellColor;
	}

	public void setBarbellColor(int barbellColor) {
		if (this.barbellColor != barbellColor) {
			this.barbellColor = barbellColor;
			invalidate();
		}
	}

	public float getProgressDimen() {
		return progressDimen;
	}

	public void setProgressDimen(float progressDimen) {
		if (this.progressDimen != progressDimen) {
			this.progressDimen = progressDimen;
			invalidate();
		}
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Clamps into range before storing. The equality test uses the unclamped argument, so with max
	 * 100 and progress 100, setProgress(150) stores 100 again and still calls the listener.
	 */
	public void setProgress(float progress) {
		if (progress != this.progress) {
			if (progress > maxProgress) {
				this.progress = maxProgress;
			} else if(progress < minProgress) {
				this.progress = minProgress;
			} else {
				this.progress = progress;
			}
			invalidate();
			if (mAmSeekBarListnter != null) {
				mAmSeekBarListnter.onProgressChanged(this, this.progress, false);
			}
		}
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Lowering the maximum below the current progress pulls progress down to it and reports the
	 * change as not from the user.
	 */
	public void setMaxProgress(float maxProgress) {
		if (this.maxProgress != maxProgress) {
			this.maxProgress = maxProgress;
			if (progress > maxProgress) {
				progress = maxProgress;
				if (mAmSeekBarListnter != null) {
					mAmSeekBarListnter.onProgressChanged(this, progress, false);
				}
			}
			invalidate();
		}
	}

	public float getMinProgress() {
		return minProgress;
	}

	/**
	 * Unlike the other setters, there is no equality check: it always stores, clamps progress up
	 * if needed and invalidates.
	 */
	public void setMinProgress(float minProgress) {
		this.minProgress = minProgress;
		if (progress < minProgress) {
			progress = minProgress;
			if (mAmSeekBarListnter != null) {
				mAmSeekBarListnter.onProgressChanged(this, progress, false);
			}
		} 
		invalidate();
	}
	
   public Drawable getThumbDrawable() {
		return thumbDrawable;
	}

	/**
	 * Swaps the drawable but keeps the thumb size cached in initPaint, so the new drawable is
	 * drawn at the old size.
	 */
	public void setThumbDrawable(Drawable thumbDrawable) {
		if (this.thumbDrawable != thumbDrawable) {
			this.thumbDrawable = thumbDrawable;
			invalidate();
		}
	}

	public OnProgressChangedListener getOnProgressChangedListnter() {
		return mAmSeekBarListnter;
	}

	public void setOnProgressChangedListnter(OnProgressChangedListener amSeekBarListnter) {
		this.mAmSeekBarListnter = amSeekBarListnter;
	}

	public float getBarbellRoundRadius() {
		return barbellRoundRadius;
	}

	public void setBarbellRoundRadius(float barbellRoundRadius) {
		if (this.barbellRoundRadius != barbellRoundRadius) {
			this.barbellRoundRadius = barbellRoundRadius;
			invalidate();
		}
	}

	 /**
     * Get bubble mode.
     * 
     * @return mode.
     */
    public BubbleMode getBubbleMode() {
        return bubbleMode;
    }

    /**
     * Set bubble mode.
     */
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
	 * Stores the drawable without invalidating, and without updating the cached bubble size.
	 */
	public void setBubbleBackgroundDrawable(Drawable bubbleBackgroundDrawable) {
		if (this.bubbleBackgroundDrawable != bubbleBackgroundDrawable) {
			this.bubbleBackgroundDrawable = bubbleBackgroundDrawable;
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

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Drag handling relative to the press point. Returning false on a down outside the thumb means
	 * Android sends this view no further events for that gesture.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The hit test uses the thumb rectangle from the most recent onDraw.
            	if (thumbDrawableRect.contains((int) event.getX(), (int) event.getY())) {
	                mTouchDownX = event.getX();
	                mTouchDownY = event.getY();
	                mTouchDownMoveProgress = progress;
	                if (mAmSeekBarListnter != null) {
	                	mAmSeekBarListnter.onStartTrackingTouch(this);
	                }
	                isDrag = true;
            	} else {
            		return false;
            	}
                break;
            case MotionEvent.ACTION_MOVE:
            	// Distances are measured from the press position, so each move recomputes progress
            	// from mTouchDownMoveProgress rather than adding up small steps.
            	mMoveDistanceX = event.getX() - mTouchDownX;
            	mMoveDistanceY = event.getY() - mTouchDownY;
           
            	float tempProgress = -1f;
                switch (oritention) {
                	// 当前进度 = 按下时的进度 + 手指移动距离换算出的进度
                	case Horizontal:
                		// Pixels become value units at span / track width. With span 100, width
                		// 300 and a 60px move right, progress rises by 20.
                		tempProgress = (maxProgress - minProgress) / progressBgRectF.width() * mMoveDistanceX;
                		break;
                	case Vertical:
                		// The Y delta is negated because screen Y grows downward and the vertical
                		// fill grows upward: dragging up raises progress.
                		tempProgress = (maxProgress - minProgress) / progressBgRectF.height() * (-mMoveDistanceY);
                	default:
                		break;
                }
                progress = mTouchDownMoveProgress + tempProgress;
                // Clamps to the range before notifying, so listeners never see a value outside
                // min..max.
                if (progress < minProgress) {
            		progress = minProgress;
            	} 
            	if (progress > maxProgress) {
            		progress = maxProgress;
            	}
            	if (mAmSeekBarListnter != null) {
            		mAmSeekBarListnter.onProgressChanged(this, progress, true);
            	}
            	invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mAmSeekBarListnter != null) {
                	mAmSeekBarListnter.onStopTrackingTouch(this);
                }
                // Ends the drag so onDrag mode hides the bubble on the redraw that follows.
                isDrag = false;
                invalidate();
                break;
        }
        // Consumes every event of a gesture that began on the thumb.
        return true;
    }
	 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
	/**
	 * 坐标系坐标的确立，左上角是(0, 0)，向下为y轴增长方向，向右为x轴增长方向，对于rectF，传参数的时候先传入左侧x坐标，再传入上侧y坐标，在传入右侧x坐标，最后传入底部y坐标
	 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画seekBar的背景
        canvas.save();
        initProgressBgRect();
        mPaint.setColor(bgColor);
        canvas.drawRoundRect(progressBgRectF, progressRoundRadius, progressRoundRadius, mPaint);
        canvas.restore();
        
        /**
         * 画进度条
         * 
         */
        caculateProgressBoundsByProgress();
        canvas.save();
        mPaint.setColor(progressColor);
        canvas.drawRoundRect(progressRectF, progressRoundRadius, progressRoundRadius, mPaint);
        canvas.restore();
      
        /**
         * 画bar
         */
        initBarbellCenter();
        canvas.save();
        mPaint.setColor(barbellColor);
        canvas.drawCircle(barbellLeftCenter.x, barbellLeftCenter.y, barbellRoundRadius, mPaint);
        canvas.drawCircle(barbellRightCenter.x, barbellRightCenter.y, barbellRoundRadius, mPaint);
        canvas.restore();
        
        /**
         * 画滑块
         * 
         */
        caculateThumbRectangleByProgress();
        canvas.save();
        thumbDrawable.setBounds(thumbDrawableRect);
        canvas.setDrawFilter(drawFilter);
        thumbDrawable.draw(canvas);
        canvas.restore();
        
        /*
         * 画气泡
         * 
         */
        caculateBubbleBounds();
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // Bounds are set in every mode, but only Always, and onDrag while dragging, actually draw.
        // Invisible and Gone draw nothing. They differ only in the layout space reserved in
        // initProgressBgRect and onMeasure.
        bubbleBackgroundDrawable.setBounds(bubbleBounds);
        switch (bubbleMode) {
            case Always:
            	bubbleBackgroundDrawable.draw(canvas);
            	drawBubbleText(canvas);
            	break;
            case onDrag:
                if (isDrag) {
                	bubbleBackgroundDrawable.draw(canvas);
                	drawBubbleText(canvas);
                }
                break;
            default:
                break;
        }
        // 恢复画布到保存之前的状态
        canvas.restore();
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = widthMeasureSpec;
    	int height = heightMeasureSpec;
    	if (MeasureSpec.getMode(width) != MeasureSpec.EXACTLY) {
        	width = getPaddingLeft() + getPaddingRight();
        	width += Math.max(bubbleDrawableWidth, Math.max(thumbbarDrawableWidth, barbellRoundRadius  * 2));
        	if (oritention == Oritention.Horizontal) {
        		// For horizontal bars the content-based width above is replaced by the padding
        		// plus DEFAULT_WIDTH_ON_HORIZONTAL.
        		width = getPaddingLeft() + getPaddingRight() + DEFAULT_WIDTH_ON_HORIZONTAL;
        	}
        	width = MeasureSpec.makeMeasureSpec(resolveSize(width, widthMeasureSpec), MeasureSpec.AT_MOST);
        }
    	if (MeasureSpec.getMode(height) != MeasureSpec.EXACTLY) {
        	height = getPaddingTop() + getPaddingBottom();
        	if (bubbleMode != BubbleMode.Gone) {
        		if (thumbbarDrawableHeight > barbellRoundRadius * 2) {
        			// Height stacks thumb, margin and bubble. Example: thumb 40, radius 15, margin
        			// 4, bubble 60 gives 40 > 30, so max(104, 30) = 104 is added.
        			height += Math.max(thumbbarDrawableHeight + bubbleBottomMargin + bubbleDrawableHeight, barbellRoundRadius  * 2);
        		} else {
        			// When the end circles are at least as tall as the thumb, the amount by which
        			// a circle's radius exceeds half the thumb height is added on top.
        			height += Math.max(thumbbarDrawableHeight + bubbleBottomMargin + bubbleDrawableHeight, barbellRoundRadius  * 2) +
        					(barbellRoundRadius - thumbbarDrawableHeight / 2);
        		}
        		if (oritention != Oritention.Horizontal) {
        			// A vertical bar with a visible bubble mode discards the stacked height and
        			// uses padding plus DEFAULT_HEIGHT_ON_VERTICAL.
        			height = getPaddingTop() + getPaddingBottom() + DEFAULT_HEIGHT_ON_VERTICAL;
        		}
        	} else {
        		if (oritention == Oritention.Horizontal) {
        			// Without a bubble, a horizontal bar needs only the taller of the thumb and a
        			// circle's diameter.
        			height += Math.max(thumbbarDrawableHeight, barbellRoundRadius * 2);
        		} else {
        			height += DEFAULT_HEIGHT_ON_VERTICAL;
        		}
        	}
        	height = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.AT_MOST);
        }
    	setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));    	
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
    	// Only the superclass state is saved; progress and the other fields here are not written
    	// to the parcel.
    	return super.onSaveInstanceState();
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
    	super.onRestoreInstanceState(state);
    }
}
