/*
 * An ImageView that widens its tap area by handing its parent a TouchDelegate. Unlike the text
 * views, the margin on every side comes from the view_touch_addtion dimension resource, which is
 * read again on every layout. The delegate is rebuilt only when the view's bounds change.
 */
package com.solmeno.id.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.solmeno.id2ui.am.R;

public class ID2ImageView extends ImageView {

    public ID2ImageView(Context context) {
        super(context);
    }

    public ID2ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ID2ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private final int TOUCH_ADDITION = 0;
    /**
     * These 15s are overwritten in onLayout before any delegate is built.
     */
    private int mTouchAdditionBottom = 15;
    private int mTouchAdditionLeft = 15;
    private int mTouchAdditionRight = 15;
    private int mTouchAdditionTop = 15;
    private int mPreviousLeft = -1;
    private int mPreviousRight = -1;
    private int mPreviousBottom = -1;
    private int mPreviousTop = -1;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getDimension returns pixels as a float, and the cast truncates it, so 12.7 becomes 12.
        int value = (int) getResources().getDimension(R.dimen.view_touch_addtion);
        mTouchAdditionBottom = value;
        mTouchAdditionLeft = value;
        mTouchAdditionRight = value;
        mTouchAdditionTop = value;
        if (left != mPreviousLeft || top != mPreviousTop
                || right != mPreviousRight || bottom != mPreviousBottom) {
            mPreviousLeft = left;
            mPreviousTop = top;
            mPreviousRight = right;
            mPreviousBottom = bottom;
            View parent = (View) getParent();
            // The rect is in the parent's coordinates and replaces any delegate the parent held,
            // so among several such children in one parent, the one laid out last keeps the
            // delegate.
            parent.setTouchDelegate(new TouchDelegate(new Rect(left
                    - mTouchAdditionLeft, top - mTouchAdditionTop, right
                    + mTouchAdditionRight, bottom + mTouchAdditionBottom),
                    this));
        }
    }
}
