/*
 * A variant of the RollerShadeBase screen that shows a split curtain. After the base builds its
 * views, it sets kaiheLeft, rotates the up and down button images, and resizes the inherited seek
 * bar to the double-width dimensions. It then enables splitting, so the bar draws a left and a
 * right drape with a line between them, each half with its own thumb bar image. The battery icon
 * and favorite button are moved as in the one-drape variants, and the favorite helpers run last.
 */
package com.solmeno.id.control;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmeno.curtain.controls.BaseView;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;

public class KaiHeDoubleCurtain extends RollerShadeBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// The base initView runs first, so the views changed below are already set up.
		super.initView();
		// Set to true as in the left variant, although this screen draws both halves.
		kaiheLeft = true;
		
		Resources res = getResources();
		
		downBt.setBackgroundDrawable(new BitmapDrawable(res, BitmapUtils.convertRotation(this, R.drawable.down_button, true)));
        upBt.setBackgroundDrawable(new BitmapDrawable(res, BitmapUtils.convertRotation(this, R.drawable.up_button, true)));

		// Only the width, height and bottom margin change; the bar keeps the rest of its
		// RelativeLayout params.
		RelativeLayout.LayoutParams laypara = (RelativeLayout.LayoutParams) curtainSeekBar.getLayoutParams();
		laypara.width = res.getDimensionPixelSize(R.dimen.curtain_double_width);
		laypara.height = res.getDimensionPixelSize(R.dimen.curtain_double_height);
		laypara.bottomMargin = res.getDimensionPixelSize(R.dimen.kaihe_curtain_margin_bottom);
		curtainSeekBar.setLayoutParams(laypara);
		curtainSeekBar.setShownCurtainHead(false);
		curtainSeekBar.setCurtainHeadPosition(CurtainSeekBar.CurtainHeadPosition.Left);
		curtainSeekBar.setOrientation(BaseView.Oritention.Horizontal);
		// Turning splitting on is what makes the second drape, the split line and the second thumb
		// bar drawables below take part.
		curtainSeekBar.setCurtainSpliteEnable(true);
		// This first drawable is the left half; the next call gives the right half.
		curtainSeekBar.setCurtainDrawable(res.getDrawable(R.drawable.drape_fabric_left));
		
		curtainSeekBar.setCurtainSecondDrawable(res.getDrawable(R.drawable.drape_fabric_right));
		
		// The split line drawable is drawn where the two drapes meet.
		curtainSeekBar.setCurtainSpliteLineDrawable(res.getDrawable(R.drawable.control_bar_stop));
		
		curtainSeekBar.setShownCurtainThumbBar(true);
		
		// Both thumb bars only show position; they are not used as controls.
		curtainSeekBar.setCurtainThumbBarAsControl(false);
		curtainSeekBar.setCurtainThumbBarDrawable(res.getDrawable(R.drawable.control_bar_v));
		// The same image is used for both thumbs, so the halves look alike.
		curtainSeekBar.setCurtainSecondThumbBarDrawable(res.getDrawable(R.drawable.control_bar_v));
		
		ImageView batteryIco = (ImageView) findViewById(R.id.battery_ico);
		RelativeLayout.LayoutParams layparaIco = (RelativeLayout.LayoutParams) batteryIco.getLayoutParams();
		layparaIco.leftMargin = res.getDimensionPixelOffset(R.dimen.kaihe_battery_ico_margin_left);
		layparaIco.topMargin = res.getDimensionPixelOffset(R.dimen.kaihe_battery_ico_margin_top);
		batteryIco.setLayoutParams(layparaIco);
		
		// New params pin the favorite button to the seek bar's left and bottom edges, replacing
		// any rules it had.
		RelativeLayout.LayoutParams favLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		favLay.addRule(RelativeLayout.ALIGN_LEFT, R.id.curtainSeekbar);
		favLay.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.curtainSeekbar);
		favLay.bottomMargin = res.getDimensionPixelSize(R.dimen.kaihe_fav_ico_margin_bottom);
		favLay.leftMargin = 0;
		favIb.setImageResource(R.drawable.favorite_v_selector);
		favIb.setLayoutParams(favLay);
		
		// The helpers run only after the favorite button has its final image and layout.
		initFavIbMisc();
		setFaIbPostion(deviceFavoriteProcess);
	}
}
