/*
 * Controls a blind with left, right and stop buttons and a seek bar from 0 to 100. onCreate finds
 * the device from intent extras before initView, which needs it to place the bar. Left, right and
 * stop send the UP, DOWN and STOP motor commands; releasing the bar sends its progress as the
 * percent without inversion. Both paths check the battery status, and they skip the command when
 * no device was found.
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

public class VenetianBlindHorizontal extends BaseControlActivity implements View.OnClickListener,
		AmSeekBar.OnProgressChangedListener {

	private Button curtainLeftBt;
	private Button curtainRightBt;
	private Button curtainStopBt;
	private AmSeekBar smSeekBar;
	private Button favoritedBt;
	private Button angleLeftBt;
	private Button angleRightBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venetian_blind_horizontal);
		initData();
		initTitle();
		initView();
	}

	/**
	 * Missing extras give -1 ids; if no device is found, device stays null and commands are
	 * skipped.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
		}
	}

	/**
	 * The bar range is fixed at 0..100, so its progress matches the percent that is sent.
	 */
	private void initView() {
		curtainLeftBt = (Button) findViewById(R.id.left);
		curtainRightBt = (Button) findViewById(R.id.right);
		curtainStopBt = (Button) findViewById(R.id.stop);
		favoritedBt = (Button) findViewById(R.id.favorite);
		angleLeftBt = (Button) findViewById(R.id.angleLeftBt);
		angleRightBt = (Button) findViewById(R.id.angleRightBt);
		smSeekBar = (AmSeekBar) findViewById(R.id.amseekbar);
		smSeekBar.setOnProgressChangedListnter(this);
		smSeekBar.setMaxProgress(100);
		smSeekBar.setMinProgress(0);
		if (device != null) {
			// The seek bar starts at the percent of the device's last status, only when it holds one.
			if (device.getMotoStatusXcPercent() != -1) {
				smSeekBar.setProgress(device.getMotoStatusXcPercent());
			}
		}
		curtainLeftBt.setOnClickListener(this);
		curtainRightBt.setOnClickListener(this);
		curtainStopBt.setOnClickListener(this);
		// The favorite and angle buttons get listeners, but onClick here acts only on the left,
		// right and stop ids.
		favoritedBt.setOnClickListener(this);
		angleLeftBt.setOnClickListener(this);
		angleRightBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (batteryStatus == Device.BatteryStatus.Empty) {
			// BaseControlActivity.onClick has already shown the empty-battery dialog.
		} else {
			switch (v.getId()) {
			case R.id.left:
				if (device != null) {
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

	/**
	 * Changes to the bar do nothing until it is released.
	 */
	@Override
	public void onProgressChanged(AmSeekBar seekBar, float progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(AmSeekBar seekBar) {
	}

	/**
	 * An Empty battery shows the dialog instead of sending; otherwise progress 40 goes out as 40.
	 */
	@Override
	public void onStopTrackingTouch(AmSeekBar seekBar) {
		if (batteryStatus == Device.BatteryStatus.Empty) {
			showEmptyDialog();
		} else {
			if (device != null) {
				// Progress goes out as a percent command.
				id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) seekBar.getProgress(), (short) 0)));
			}
		}
	}

}
