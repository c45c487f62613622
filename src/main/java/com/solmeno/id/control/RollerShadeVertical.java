package com.solmeno.id.control;

import android.view.View;

/**
 * Vertical roller shade screen: the base screen's shade, which rolls down from its head, with the
 * favorite button shown beside it.
 */
public class RollerShadeVertical extends RollerShadeBase {

	@Override
	protected void initView() {
		super.initView();
		favIb.setVisibility(View.VISIBLE);
		// The favorite button is set up before it is placed at deviceFavoriteProcess.
		initFavIbMisc();
		setFaIbPostion(deviceFavoriteProcess);
	}
}
