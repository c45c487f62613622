/*
 * Reuses the roller shade screen for a blind, swapping the curtain image for slats and showing the
 * favorite button.
 */
package com.solmeno.id.control;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmeno.id2ui.am.R;

public class VenetianBlindVertical extends RollerShadeBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after super.initView and changes views set up there. It adds a side view image that
	 * spans the curtain seek bar's height at the parent's right edge, then sets up the favorite
	 * button and places it at deviceFavoriteProcess.
	 */
	@Override
	protected void initView() {
		super.initView();
		Resources res = getResources();
		curtainSeekBar.setCurtainDrawable(res.getDrawable(R.drawable.slats));
		favIb.setVisibility(View.VISIBLE);
		ImageView sideIv = new ImageView(this);
		sideIv.setImageResource(R.drawable.side_view);
		RelativeLayout relativeLayour = (RelativeLayout) findViewById(R.id.activity_view);
		RelativeLayout.LayoutParams layPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layPara.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.curtainSeekbar);
		layPara.addRule(RelativeLayout.ALIGN_TOP, R.id.curtainSeekbar);
		layPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layPara.rightMargin = res.getDimensionPixelOffset(R.dimen.side_view_margin_right);
		layPara.topMargin = res.getDimensionPixelOffset(R.dimen.side_view_margin_top);
		relativeLayour.addView(sideIv, layPara);
		initFavIbMisc();
		setFaIbPostion(deviceFavoriteProcess);
	}

}
