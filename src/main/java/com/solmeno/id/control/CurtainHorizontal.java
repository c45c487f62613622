/*
 * Control screen for a horizontal-track curtain motor. onCreate sets the layout, loads the device
 * from the HOSTID and DEVICEID extras, builds the title and then the views, so the device is known
 * before the title is shown. Loading requests fresh device info and starts the base class warning
 * timer. The left, right and stop buttons send UP, DOWN and STOP. Releasing the 0–100 seek bar
 * sends a percent position.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solmeno.curtain.controls.AmSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.id2ui.am.R;

public class CurtainHorizontal extends BaseControlActivity implements
		 View.OnClickListener, AmSeekBar.OnProgressChangedListener {
	private AmSeekBar smSeekBar;
	private Button curtainLeftBt, curtainRightBt, curtainStopBt, favoritedBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_horizontal);
		initData();
		initTitle();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives -1. If no device is found, no request is sent, no timer is
			// posted, and the buttons and bar send nothing.
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
			if (device != null) { 
				id2SDK.requestDeviceInfo(hostId, device);
				// Shows the base warning dialog after 6 s unless a known battery status arrives
				// first.
				getWindow().getDecorView().postDelayed(runnable, delayTime);
			}
		}
	}

	private void initView() {
		curtainLeftBt = (Button) findViewById(R.id.left);
		curtainRightBt = (Button) findViewById(R.id.right);
		curtainStopBt = (Button) findViewById(R.id.stop);
		favoritedBt = (Button) findViewById(R.id.favorite);
		smSeekBar = (AmSeekBar) findViewById(R.id.amseekbar);
		smSeekBar.setOnProgressChangedListnter(this);
		smSeekBar.setMaxProgress(100);
		smSeekBar.setMinProgress(0);
		if(device != null){
			// A value of -1 means no known position, so the bar keeps its default.
			if(device.getMotoStatusXcPercent() != -1){//update UI according to device status
				smSeekBar.setProgress(device.getMotoStatusXcPercent());
			}
		}
		curtainLeftBt.setOnClickListener(this);
		curtainRightBt.setOnClickListener(this);
		curtainStopBt.setOnClickListener(this);
		favoritedBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles back, edit and the empty-battery dialog. The switch below runs
		// only for other states.
		super.onClick(v);
		if(batteryStatus == Device.BatteryStatus.Empty){
			// BaseControlActivity.onClick has already shown the empty-battery dialog.
		}else{
			switch (v.getId()) {
			case R.id.left:
				if (device != null) {
					// The command is set on the shared device object before deviceExecute sends
					// it. Left maps to UP and right to DOWN.
					device.setCmd(Constants.MotoCmd.UP);
					id2SDK.deviceExecute(device.getHostId(), device);
				}
				break;
			case R.id.right:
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
		if (device.equals(this.device)) {
			// Runs after the base class has updated the battery state, keeping the title in step
			// with renames.
			title.setText(device.getName());
		}
	}

	@Override
	public void onProgressChanged(AmSeekBar seekBar, float curProgress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(AmSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(AmSeekBar seekBar) {
		// A command is sent only when the finger lifts, not on each progress change.
		if(batteryStatus == Device.BatteryStatus.Empty){
			showEmptyDialog();
		}else{
			if (device != null) {
				// The bar is limited to 0–100 in initView and sent as a percent command, e.g. 60 → 60.
				id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) seekBar.getProgress(), (short) 0)));
			}
		}
	}
}
