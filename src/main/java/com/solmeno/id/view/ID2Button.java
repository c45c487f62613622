/*
 * A Button that takes one of two shared typefaces from TypeFaceHelp and enlarges its tap area. The
 * typeface is chosen by the first attribute of the textAtt styleable or later by setBold. Each
 * layout with new bounds gives the parent a TouchDelegate covering the button's bounds plus five
 * pixels on every side.
 */
package com.solmeno.id.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

import com.solmeno.id.help.TypeFaceHelp;
import com.solmeno.id2ui.am.R;

public class ID2Button extends Button {

    private Typeface tf = TypeFaceHelp.typeFace;
    private Typeface tfBlod = TypeFaceHelp.typeFaceBlod;
    private boolean isBold = false;

    public ID2Button(Context context) {
        super(context);
    }

    public ID2Button(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.textAtt, 0, 0);
        // Index 0 is the first attribute of textAtt; when the XML omits it the button stays
        // regular.
        isBold = a.getBoolean(0, false);
        // The flag is copied out first because the TypedArray must not be read after recycle.
        a.recycle();
        init();
    }

    private void init() {
        if (isBold) {
            this.setTypeface(tfBlod);
        } else {
            this.setTypeface(tf);
        }
    }

    public void setBold(boolean isBold) {
        // Only a real change reapplies the typeface.
        if (isBold != this.isBold) {
            this.isBold = isBold;
            init();
        }
    }

    private final int TOUCH_ADDITION = 0;
    private int mTouchAdditionBottom = 5;
    private int mTouchAdditionLeft = 5;
    private int mTouchAdditionRight = 5;
    private int mTouchAdditionTop = 5;
    /**
     * The -1 start values make the first layout always install a delegate, since real bounds never
     * match them all.
     */
    private int mPreviousLeft = -1;
    private int mPreviousRight = -1;
    private int mPreviousBottom = -1;
    private int mPreviousTop = -1;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (left != mPreviousLeft || top != mPreviousTop
                || right != mPreviousRight || bottom != mPreviousBottom) {
            mPreviousLeft = left;
            mPreviousTop = top;
            mPreviousRight = right;
            mPreviousBottom = bottom;
            View parent = (View) getParent();
            // The rect is in the parent's coordinates: bounds 100,50,200,90 give a touch area of
            // 95,45,205,95. It replaces any delegate the parent already held.
            parent.setTouchDelegate(new TouchDelegate(new Rect(left
                    - mTouchAdditionLeft, top - mTouchAdditionTop, right
                    + mTouchAdditionRight, bottom + mTouchAdditionBottom),
                    this));
        }
    }
}
