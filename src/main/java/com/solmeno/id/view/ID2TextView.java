/*
 * A TextView that uses the shared regular or bold typeface from TypeFaceHelp and gives its parent
 * a TouchDelegate that grows its tap area by five pixels on each side. The bold choice comes only
 * from the first attribute of textAtt in XML, so views built in code get the regular face.
 */
package com.solmeno.id.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.solmeno.id.help.TypeFaceHelp;
import com.solmeno.id2ui.am.R;

public class ID2TextView extends TextView {

    private Typeface tf = TypeFaceHelp.typeFace;
    private Typeface tfBlod = TypeFaceHelp.typeFaceBlod;
    private boolean isBlod = false;

    public ID2TextView(Context context) {
        super(context);
        // With no attributes isBlod stays false, so init applies the regular typeface.
        init(context);
    }

    public ID2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.textAtt, 0, 0);
        // Read before recycle, which returns the array to the system and forbids further reads.
        isBlod = a.getBoolean(0, false);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        if (isBlod) {
            this.setTypeface(tfBlod);
        } else {
            this.setTypeface(tf);
        }
    }

    private final int TOUCH_ADDITION = 0;
    private int mTouchAdditionBottom = 5;
    private int mTouchAdditionLeft = 5;
    private int mTouchAdditionRight = 5;
    private int mTouchAdditionTop = 5;
    private int mPreviousLeft = -1;
    private int mPreviousRight = -1;
    private int mPreviousBottom = -1;
    private int mPreviousTop = -1;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The last bounds start at -1, so the first layout always installs a delegate, and a
        // layout with unchanged bounds creates none.
        if (left != mPreviousLeft || top != mPreviousTop
                || right != mPreviousRight || bottom != mPreviousBottom) {
            mPreviousLeft = left;
            mPreviousTop = top;
            mPreviousRight = right;
            mPreviousBottom = bottom;
            // The parent must be a non-null View. Bounds 0,0,80,30 become the touch rect
            // -5,-5,85,35, which replaces the parent's one delegate.
            View parent = (View) getParent();
            parent.setTouchDelegate(new TouchDelegate(new Rect(left
                    - mTouchAdditionLeft, top - mTouchAdditionTop, right
                    + mTouchAdditionRight, bottom + mTouchAdditionBottom),
                    this));
        }
    }
}
