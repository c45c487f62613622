/*
 * Shows a grid of icons and returns the number of the chosen one to the caller. The "DEVICE" extra
 * selects both the icon set and the title: it is matched against the device, room and scene title
 * strings, and any other value, including a missing extra, gives the timer set. Tapping an icon
 * finishes with result code 2 and a short in "DEVICE_COLOR"; the back button finishes without
 * setting a result.
 */
package com.solmeno.id;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solmeno.id.adapter.GridAdapter;
import com.solmeno.id.adapter.HomeAdapter;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id2ui.am.R;

import java.util.List;

public class SelectPicACtivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private GridView gridView;
	private List<Short> mShorts;
	private GridAdapter adapter;
	private TitlebarHelp help;
	private String titleName;
	/**
	 * True only for the timer icon set, which makes onItemClick swap positions 0 and 2.
	 */
	private boolean timerModle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findView();
		init();
		setTitleBar();
		addListener();
	}

	private void findView() {
		gridView = (GridView) findViewById(R.id.gridView);

	}

	private void init() {
		// A missing extra leaves this null, which selects the timer branch and leaves the title
		// bar text unchanged.
		titleName = getIntent()==null?null:getIntent().getStringExtra("DEVICE");
		if (getResources().getString(R.string.device_type).equals(titleName)) {
			mShorts = BitmapUtils.getDeviceShortIco(this);
			adapter = new GridAdapter(this, mShorts, HomeAdapter.Type.Device);
		} else if (getResources().getString(R.string.roomPIc).equals(titleName)) {
			mShorts = BitmapUtils.getRoomShortIco(this);
			adapter = new GridAdapter(this, mShorts, HomeAdapter.Type.Room);
		} else if (getResources().getString(R.string.scenePIc).equals(titleName)) {
			mShorts = BitmapUtils.getSceneShortIco(this);
			adapter = new GridAdapter(this, mShorts, HomeAdapter.Type.Scene);
		} else {
			timerModle = true;
			mShorts = BitmapUtils.getTimerShortIco(this);
			adapter = new GridAdapter(this, mShorts, HomeAdapter.Type.Timer);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 设置标题
	 */
	private void setTitleBar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
				.getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft
				.setText(getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);
		if (titleName!=null) {
			help.tvTitlebarName.setText(titleName);
		}
		help.ivIco.setVisibility(View.GONE);
		help.btTitlebarRight.setVisibility(View.GONE);
		help.tvTitlebarRight.setVisibility(View.GONE);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// timer icons list the first and third entries swapped
		if (timerModle) {
			// Example: in timer mode position 0 becomes 2 and returns 3, position 2 returns 1, and
			// position 1 still returns 2; in other modes position 0 returns 1.
			if (position ==0) {
				position = 2;
			}else if(position==2){
				position = 0;
			}
		}
		// The returned value is the position plus one, so icon numbers start at 1.
		setResult(2, new Intent().putExtra("DEVICE_COLOR", (short) (position+1)));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}
}
