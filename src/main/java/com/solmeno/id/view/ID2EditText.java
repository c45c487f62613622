/*
 * An EditText whose typeface is the shared bold or regular one from TypeFaceHelp, picked by the
 * first attribute of the textAtt styleable when it is built from XML.
 */
package com.solmeno.id.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solmeno.id.help.TypeFaceHelp;
import com.solmeno.id2ui.am.R;

public class ID2EditText extends EditText {

    private Typeface tf = TypeFaceHelp.typeFace;
    private Typeface tfBlod = TypeFaceHelp.typeFaceBlod;
    private boolean isBold = false;

    public ID2EditText(Context context) {
        super(context);
    }

    public ID2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.textAtt, 0, 0);
        // Defaults to false, so a field without the attribute gets the regular typeface; the flag
        // is read before recycle releases the array.
        isBold = a.getBoolean(0, false);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        if (isBold) {
            this.setTypeface(tfBlod);
        } else {
            this.setTypeface(tf);
        }
    }
}
