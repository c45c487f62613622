// Stand-in for the wheelviewdemo LoopView: a vertical wheel of text items (looping unless setNotLoop) that a drag or fling turns and a tap on a row moves to; it settles on the nearest item and then tells its listener that item's index.
package com.peldetia.meitu.wheelviewdemo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    /** Wheel position in items; the item at the centre line is round(pos). */
    private float pos;
    private boolean loop = true;
    private int padLeft, padTop, padRight, padBottom;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int slop;
    private float downY, downPos;
    private boolean moved;
    private VelocityTracker tracker;
    private ValueAnimator anim;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFC5C5C5);
        setTextSize(16);
    }

    /** Keeps the current index, moved into the new list's range. */
    public void setItems(List<String> list) {
        stop();
        int index = getSelectedItem();
        items.clear();
        items.addAll(list);
        pos = Math.max(0, Math.min(items.size() - 1, index));
        refreshView();
    }

    public void setInitPosition(int position) {
        stop();
        pos = position;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        int n = items.size();
        int i = Math.round(pos);
        if (n == 0) {
            return Math.max(0, i);
        }
        return loop ? ((i % n) + n) % n : Math.max(0, Math.min(n - 1, i));
    }

    /** In sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        refreshView();
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        refreshView();
    }

    /** The wheel stops at its first and last items instead of going round. */
    public void setNotLoop() {
        pos = getSelectedItem();
        loop = false;
        invalidate();
    }

    public void refreshView() {
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2;
    }

    private float centreY() {
        return padTop + (getHeight() - padTop - padBottom) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(item));
        }
        int w = padLeft + (int) Math.ceil(textWidth) + padRight;
        int h = padTop + (int) Math.ceil(itemHeight() * VISIBLE_ITEMS) + padBottom;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        float ih = itemHeight();
        float cy = centreY();
        float cx = padLeft + (getWidth() - padLeft - padRight) / 2f;
        canvas.drawLine(padLeft, cy - ih / 2, getWidth() - padRight, cy - ih / 2, linePaint);
        canvas.drawLine(padLeft, cy + ih / 2, getWidth() - padRight, cy + ih / 2, linePaint);
        if (n == 0) {
            return;
        }
        int base = (int) Math.floor(pos);
        float frac = pos - base;
        int half = VISIBLE_ITEMS / 2 + 1;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int k = -half; k <= half; k++) {
            int i = base + k;
            if (loop) {
                i = ((i % n) + n) % n;
            } else if (i < 0 || i >= n) {
                continue;
            }
            float d = k - frac;
            textPaint.setColor(Math.abs(d) < 0.5f ? 0xFF313131 : 0xFFAFAFAF);
            canvas.drawText(items.get(i), cx, cy + d * ih + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (items.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                downY = ev.getY();
                downPos = pos;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > slop) {
                    moved = true;
                }
                if (moved) {
                    pos = bound(downPos - (ev.getY() - downY) / itemHeight());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    tracker.computeCurrentVelocity(1000);
                    // A fling runs on for a quarter of a second of its speed.
                    settle(Math.round(pos - tracker.getYVelocity() * 0.25f / itemHeight()));
                } else {
                    settle(Math.round(pos) + Math.round((ev.getY() - centreY()) / itemHeight()));
                }
                tracker.recycle();
                tracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(pos));
                tracker.recycle();
                tracker = null;
                break;
        }
        return true;
    }

    private float bound(float p) {
        return loop ? p : Math.max(0, Math.min(items.size() - 1, p));
    }

    private void stop() {
        if (anim != null) {
            ValueAnimator a = anim;
            anim = null;
            a.cancel();
        }
    }

    private void settle(int target) {
        stop();
        float to = bound(target);
        anim = ValueAnimator.ofFloat(pos, to);
        anim.setDuration((long) Math.min(600, 150 + 50 * Math.abs(to - pos)));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pos = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (anim != animation) {
                    return; // stopped by a new touch or call
                }
                anim = null;
                pos = getSelectedItem();
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(getSelectedItem());
                }
            }
        });
        anim.start();
    }
}
