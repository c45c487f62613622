// Stand-in for com.zcw.togglebutton's ToggleButton: a switch drawn as a rounded track (on colour, or off colour with a border) and a round spot; a tap flips it unless the code has set its own click listener.
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    private int onColor = 0xFF4EBB7F;
    private int offColor = 0xFFFFFFFF;
    private int offBorderColor = 0xFFDADBDA;
    private int spotColor = 0xFFFFFFFF;
    private boolean on;
    /** Where the spot is: 0 at the off end, 1 at the on end. */
    private float spot;
    private ValueAnimator anim;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget's own toggling; a listener set by the code takes its place.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on) {
                    toggleOff();
                } else {
                    toggleOn();
                }
            }
        });
    }

    /** Switches on, moving the spot. */
    public void toggleOn() {
        set(true, true);
    }

    /** Switches off, moving the spot. */
    public void toggleOff() {
        set(false, true);
    }

    /** Shows on at once. */
    public void setToggleOn() {
        set(true, false);
    }

    /** Shows off at once. */
    public void setToggleOff() {
        set(false, false);
    }

    public void setOnColor(int color) {
        onColor = color;
        invalidate();
    }

    public void setOffColor(int color) {
        offColor = color;
        invalidate();
    }

    public void setOffBorderColor(int color) {
        offBorderColor = color;
        invalidate();
    }

    private void set(boolean on, boolean animate) {
        this.on = on;
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        float target = on ? 1f : 0f;
        if (!animate) {
            spot = target;
            invalidate();
            return;
        }
        anim = ValueAnimator.ofFloat(spot, target);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                spot = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float r = Math.min(h, w) / 2f;
        float border = Math.max(1f, r / 12f);
        paint.setStyle(Paint.Style.FILL);
        // Off track: the border colour with the off colour inside it.
        rect.set(left, top, left + w, top + h);
        paint.setColor(offBorderColor);
        canvas.drawRoundRect(rect, r, r, paint);
        rect.inset(border, border);
        paint.setColor(offColor);
        canvas.drawRoundRect(rect, r - border, r - border, paint);
        // On track fades in as the spot moves to the on end.
        rect.set(left, top, left + w, top + h);
        paint.setColor(onColor);
        paint.setAlpha((int) (Math.round(spot * 255) * (onColor >>> 24) / 255f));
        canvas.drawRoundRect(rect, r, r, paint);
        // The spot, with the border colour round it.
        float cx = left + r + spot * (w - 2 * r);
        float cy = top + h / 2f;
        paint.setColor(offBorderColor);
        canvas.drawCircle(cx, cy, r - border, paint);
        paint.setColor(spotColor);
        canvas.drawCircle(cx, cy, r - 2 * border, paint);
    }
}
