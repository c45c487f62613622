package com.solmeno.id.help;

import android.graphics.Typeface;

/**
 * The typefaces that the app's text views copy when they are created. Null means the system
 * default.
 */
public class TypeFaceHelp {
	public static Typeface typeFace;
	public static Typeface typeFaceBlod;
}
