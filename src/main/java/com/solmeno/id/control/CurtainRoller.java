/*
 * Control screen for a roller curtain, with up, down and stop buttons mapped to the UP, DOWN and
 * STOP motor commands. It follows the same order as CurtainHorizontal: load the device from the
 * extras, build the title, then wire the buttons. It does not post the base warning runnable.
 * CurtainRollerVerify extends it for the setup flow.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.id2ui.am.R;

public class CurtainRoller extends BaseControlActivity implements
		View.OnClickListener {
	protected CurtainSeekBar curtainSeekBar;
	private View upBt, downBt, stopBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_roller);
		initData();
		initTitle();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
			if (device != null) {
				// Only a fresh info request is made here, with no delayed warning dialog.
				id2SDK.requestDeviceInfo(hostId, device);
			}
		}
	}

	private void initView() {
		upBt = findViewById(R.id.up);
		stopBt = findViewById(R.id.stop);
		downBt = findViewById(R.id.down);
		downBt.setOnClickListener(this);
		stopBt.setOnClickListener(this);
		upBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When the battery is Empty, super.onClick has already shown the dialog, and no command is
		// sent.
		super.onClick(v);
		if(batteryStatus == Device.BatteryStatus.Empty){
			// BaseControlActivity.onClick has already shown the empty-battery dialog.
		}else{
			switch (v.getId()) {
			case R.id.up:
				if (device != null) {
					device.setCmd(Constants.MotoCmd.UP);
					id2SDK.deviceExecute(device.getHostId(), device);
				}
				break;
			case R.id.down:
				if (device != null) {
					device.setCmd(Constants.MotoCmd.DOWN);
					id2SDK.deviceExecute(device.getHostId(), device);
				}
				break;
			case R.id.stop:
				if (device != null) {
					device.setCmd(Constants.MotoCmd.STOP);
					id2SDK.deviceExecute(device.getHostId(), device);
				}
				break;
			}
		}
	}

	@Override
	public void deviceUpdated(long nativeHandle, Device device) {
		super.deviceUpdated(nativeHandle, device);
		// Keeps the title current when the device is renamed.
		if (device.equals(this.device)) {
			title.setText(device.getName());
		}
	}
}
