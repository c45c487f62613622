/*
 * Roller curtain screen used while setting up a new device. Below the controls it adds a bar with
 * delete and next buttons, hides the title actions and ignores the back key, so the user leaves
 * only through those two buttons. Delete marks the device Del, sends it with breedDataEntity and
 * waits for deviceDeleted before closing. Next opens EditDeviceDetailActivity with DEVICE_CREAT
 * set to true.
 */
package com.solmeno.id.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.id.device.EditDeviceDetailActivity;
import com.solmeno.id2ui.am.R;

public class CurtainRollerVerify extends CurtainRoller {

	/**
	 * Puts hostId and deviceId under the same HOSTID and DEVICEID keys that initData reads.
	 */
	public static void start(Context context, long hostId, long deviceId) {
		Intent intent = new Intent(context, CurtainRollerVerify.class);
		intent.putExtra("HOSTID", hostId);
		intent.putExtra("DEVICEID", deviceId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that the layout, including rootview, already exists.
		addBottomView();
	}

	private void addBottomView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(
				R.layout.activity_curtain_roller_verify, null, false);
		view.findViewById(R.id.bt_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Set before sending, so the deletion callback closes this screen only
						// after the user pressed delete.
						isDeleteClick = true;
						showLoadingDialog();
						device.setEntityMode(HostDataEntity.EntityMode.Del);
						id2SDK.breedDataEntity(device.getHostId(), device);
					}
				});

		view.findViewById(R.id.bt_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CurtainRollerVerify.this,
								EditDeviceDetailActivity.class);
						intent.putExtra("DEVICE_CREAT", true);
						intent.putExtra("DEVICEID", device.getDeviceId());
						intent.putExtra("HOSTID", device.getHostId());
						startActivity(intent);
						// Closing here keeps this verify screen out of the back stack.
						finish();
					}
				});

		((ViewGroup) findViewById(R.id.rootview)).addView(view);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// Leaves the user only the bottom delete and next buttons.
		leftBt.setVisibility(View.GONE);
		rightTv.setVisibility(View.GONE);
	}

	/**
	 * With an empty body, the back key has no effect on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private boolean isDeleteClick;
	@Override
	public void deviceDeleted(long nativeHandle, Device device) {
		super.deviceDeleted(nativeHandle, device);
		// The match is by device id after the base equals check. The loading dialog is closed
		// before finishing.
		if (isDeleteClick && this.device.getDeviceId() == device.getDeviceId()) {
			closeLoadingDialog();
			finish();
		}
	}

}
