package com.solmeno.id.control;

import android.view.View;

import com.solmeno.curtain.controls.CurtainSeekBar;

/**
 * Roman blind screen: a vertical shade whose fabric is drawn as stacked folds (the seek bar's
 * blade mode) with the favorite button shown beside it.
 */
public class RomeBlind extends RollerShadeBase {

	@Override
	protected void initView() {
		super.initView();
		curtainSeekBar.setCurtainMode(CurtainSeekBar.CurtainMode.Blade);
		favIb.setVisibility(View.VISIBLE);
		// The favorite button is set up before it is placed at deviceFavoriteProcess.
		initFavIbMisc();
		setFaIbPostion(deviceFavoriteProcess);
	}
}
