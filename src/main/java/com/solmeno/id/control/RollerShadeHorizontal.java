/*
 * Sets up a horizontal roller-shade screen: it loads the device from the HOSTID and DEVICEID
 * intent extras, finds a CurtainSeekBar and four buttons, and registers this activity as their
 * listener. The click and seek-bar handlers take no action for any control, so the only visible
 * effect of a device update is the title tracking the device name.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Device;
import com.solmeno.id2ui.am.R;

public class RollerShadeHorizontal extends BaseControlActivity implements View.OnClickListener,
		CurtainSeekBar.OnProgressChangedListener {
	private CurtainSeekBar curtainSeekBar;
	private Button minusBt;

	private Button plusBt;
	private Button applyBt;
	private Button favoriteBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roller_shade_horizontal);
		initData();
		initTitle();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// -1 is the default when an extra is missing; the resulting device field is only
			// compared in deviceUpdated.
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
		}
	}

	private void initView() {
		curtainSeekBar = (CurtainSeekBar) findViewById(R.id.curtainSeekbar);
		curtainSeekBar.setOnProgressChangedListener(this);
		minusBt = (Button) findViewById(R.id.minus);
		plusBt = (Button) findViewById(R.id.plus);
		applyBt = (Button) findViewById(R.id.apply);
		favoriteBt = (Button) findViewById(R.id.favorite);
		minusBt.setOnClickListener(this);
		plusBt.setOnClickListener(this);
		applyBt.setOnClickListener(this);
		plusBt.setOnClickListener(this);
		favoriteBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (batteryStatus == Device.BatteryStatus.Empty) {
			// BaseControlActivity.onClick has already shown the empty-battery dialog.
		} else {
			switch (v.getId()) {
			case R.id.favorite:
				break;
			case R.id.plus:
				break;
			case R.id.minus:
				break;
			case R.id.apply:
				break;
			}
		}
	}

	@Override
	public void onProgressChanged(CurtainSeekBar seekBar, float thumbBarprogress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(CurtainSeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(CurtainSeekBar seekBar) {

	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		super.deviceUpdated(hostId, device);
		// equals is called on the incoming device, so a null field here simply never matches and
		// the title stays unchanged.
		if (device.equals(this.device)) {
			title.setText(device.getName());
		}
	}

}
