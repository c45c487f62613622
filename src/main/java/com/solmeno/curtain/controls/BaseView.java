package com.solmeno.curtain.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the curtain control views: the two orientations, the bubble modes and the default sizes
 * (raw pixels) that a view takes when its layout does not give it an exact size. The enum orders
 * match the integer values of the views' XML attributes.
 */
public class BaseView extends View {
	protected int DEFAULT_WIDTH_ON_HORIZONTAL = 400;
	protected int DEFAULT_HEIGHT_ON_HORIZONTAL = 200;
	protected int DEFAULT_WIDTH_ON_VERTICAL = 200;
	protected int DEFAULT_HEIGHT_ON_VERTICAL = 400;

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public enum Oritention {
		Horizontal, Vertical
	}

	/**
	 * When the value bubble shows: only while dragging, always, never (keeping its space) or never
	 * (without its space).
	 */
	public enum BubbleMode {
		onDrag, Always, Invisible, Gone
	}
}
