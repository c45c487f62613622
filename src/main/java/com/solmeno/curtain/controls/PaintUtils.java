package com.solmeno.curtain.controls;

import android.graphics.Paint;

/**
 * Text measures for the views that draw their own labels.
 */
public class PaintUtils {
	public static float getTextWidth(String text, Paint paint) {
		return paint.measureText(text);
	}

	/**
	 * The height of a line of text in the paint's current size: from the ascent to the descent.
	 */
	public static float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}
}
