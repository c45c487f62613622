/*
 * Base screen for controlling one device. It holds the device, the current location and the last
 * known battery status, and builds a title bar with back and edit actions. Subclasses set device
 * from intent extras before calling initTitle, and may post runnable after delayTime to ask the
 * user whether to keep controlling. When deviceUpdated reports Normal, Low or Empty battery, the
 * pending runnable is cancelled and canBeController is set. Empty battery blocks every click
 * except back and edit. Results from the edit screen either close this screen or reopen a fresh
 * control screen.
 */
package com.solmeno.id.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.data.Device;
import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.device.EditDeviceDetailActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.utils.BatteryUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2ui.am.R;

public class BaseControlActivity extends BaseActivity implements View.OnClickListener {

	protected Button leftBt;
	protected TextView rightTv, title;
	/**
	 * Request code for the edit screen, matched again in onActivityResult.
	 */
	protected int editRequestCode = 1;

	protected Device device;

	protected Location curLoction;

	/**
	 * Set to false when the battery is Empty or the user declines the warning dialog. Subclasses
	 * learn of changes through controllerChanged.
	 */
	protected boolean canBeController = true;

	/**
	 * Delay of 6000 ms before runnable first shows its dialog, and also the interval between its
	 * repeats.
	 */
	protected long delayTime = 6 * 1000;

	protected long delayTimePoint = 2 * 1000;

	/**
	 * Makes the low-battery dialog appear at most once for each instance of this screen.
	 */
	private boolean hasRemind;

	protected boolean kaiheLeft;
	
	/**
	 * Starts as Unknow, so clicks are not blocked until deviceUpdated reports Empty.
	 */
	protected Device.BatteryStatus batteryStatus = Device.BatteryStatus.Unknow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here leaves curLoction null, and initTitle then keeps the edit action visible.
		try {
			curLoction = id2SDK.getCurrentLocation();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Device.BatteryStatus bs = BatteryUtils.getBatteryStatus(device);
		// A known battery status means the warning dialog is no longer needed.
		if (bs != Device.BatteryStatus.Unknow) {
			getWindow().getDecorView().removeCallbacks(runnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (editRequestCode == requestCode) {
			// RESULT_OK from the edit screen simply closes this control screen.
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}

			/**
			 * 跳转到EditDeviceDetailActivity, 直接跳转到ControlActivity, 再次点击的时候会跳转到旧的设备实例
			 * 所以，当收到结果码16的时候， 需要获取新的设备实例 然后跳转到控制设备界面
			 */
			if (resultCode == 16) {
				finish();
				device = id2SDK.getDevice(device.getHostId(),
						device.getDeviceId());
				// If the device type has no control activity, this screen just closes and nothing
				// replaces it.
				Class<?> cls = ID2Utils.getControlActivity(this,
						device.getDeviceType());
				if (cls != null) {
					Intent intent = new Intent(this, cls);
					intent.putExtra("HOSTID", device.getHostId());
					intent.putExtra("DEVICEID", device.getDeviceId());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * This no-argument overload is separate from Activity.startActivity(Intent). It does nothing
	 * while device is null.
	 */
	protected void startActivity() {
		if (device != null) {
			Intent intent = new Intent(this, EditDeviceDetailActivity.class);
			intent.putExtra("HOSTID", device.getHostId());
			intent.putExtra("DEVICEID", device.getDeviceId());
			startActivityForResult(intent, editRequestCode);
		}
	}
	
	@Override
	public void deviceDeleted(long nativeHandle, Device device) {
		super.deviceDeleted(nativeHandle, device);
		// equals is called on the incoming device, so a null this.device just fails to match.
		if (device.equals(this.device)) {
			finish();
		}
	}

	@Override
	public void deviceUpdated(long nativeHandle, Device device) {
		super.deviceUpdated(nativeHandle, device);
		if (this.device != null && this.device.equals(device)) {
			// Unknow matches no branch and leaves the state unchanged. The Low branch does not
			// call controllerChanged, and the Empty branch shows its dialog again on every update.
			batteryStatus = BatteryUtils.getBatteryStatus(device);
			
			if(batteryStatus == Device.BatteryStatus.Normal){
				getWindow().getDecorView().removeCallbacks(runnable);
				canBeController = true;
				controllerChanged(canBeController);
			}else if(batteryStatus == Device.BatteryStatus.Low){
				getWindow().getDecorView().removeCallbacks(runnable);
				canBeController = true;
				if (!hasRemind) {
					hasRemind = true;
					DialogHelper dialogHelper = new DialogHelper(
							BaseControlActivity.this,
							DialogHelper.DialogType.ATTENTION_SIGLE,
							R.string.title_attention, R.string.content_low_power);
					dialogHelper.showNoResuleDialog();
				}
			}else if(batteryStatus == Device.BatteryStatus.Empty){
				canBeController = false;
				showEmptyDialog();
				getWindow().getDecorView().removeCallbacks(runnable);
			}
		}
	}
	
	protected void showEmptyDialog(){
		DialogHelper dialogHelper = new DialogHelper(
				BaseControlActivity.this,
				DialogHelper.DialogType.ATTENTION_SIGLE,
				R.string.title_attention, R.string.content_empty_power);
		dialogHelper.showNoResuleDialog();
	}

	/**
	 * When the user confirms, it asks the device for fresh info and reposts itself, so the dialog
	 * repeats every delayTime until a known battery status removes it. Declining disables control.
	 */
	protected Runnable runnable = new Runnable() {

		@Override
		public void run() {
			DialogHelper dialogHelper = new DialogHelper(
					BaseControlActivity.this,
					DialogHelper.DialogType.ATTENTION_YES_OR_NO,
					R.string.title_attention, R.string.content_warning_controll);
			boolean result = dialogHelper.showYesOrNoDialog();
			Log.v("result " + result);
			if (result) {
				if (device != null) {
					id2SDK.requestDeviceInfo(device.getHostId(), device);
					getWindow().getDecorView().postDelayed(this, delayTime);
				}
			} else {
				canBeController = false;
				controllerChanged(canBeController);
			}
		}

	};

	/**
	 * Hook for subclasses to enable or disable their controls. It does nothing here.
	 */
	protected void controllerChanged(boolean b) {

	}

	/**
	 * Must run after setContentView, because the views are looked up here. device must already be
	 * set for its name to appear as the title.
	 */
	protected void initTitle() {
		leftBt = (Button) findViewById(R.id.bt_titlebar_left);
		rightTv = (TextView) findViewById(R.id.tv_titlebar_right);
		title = (TextView) findViewById(R.id.tv_titlebar_name);
		ImageView titlePic = (ImageView) findViewById(R.id.iv_titlebar_pic);
		titlePic.setVisibility(View.GONE);
		int titleColor = (getResources()
				.getColor(R.color.color_text_control_titlebar));
		leftBt.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_arrow_selector, 0, 0, 0);
		leftBt.setCompoundDrawablePadding((int) getResources().getDimension(
				R.dimen.titlebar_bt_padding));
		leftBt.setText(getResources().getString(R.string.back));
		title.setTextColor(titleColor);
		rightTv.setText(R.string.edit);
		rightTv.setTextColor(titleColor);
		leftBt.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		if (device != null) {
			title.setText(device.getName());
		}
		// The edit action is hidden unless the location status is ALL.
		if(curLoction != null && id2SDK.getLocationStatus(curLoction.getLocationId()) != Location.Status.ALL){
			rightTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Subclasses call super.onClick first, then test batteryStatus themselves so the blocked
		// click stops here.
		if(batteryStatus == Device.BatteryStatus.Empty && v.getId() != R.id.bt_titlebar_left && v.getId() != R.id.tv_titlebar_right){
			showEmptyDialog();
		}else{
			switch (v.getId()) {
			case R.id.bt_titlebar_left:
				finish();
				break;
			case R.id.tv_titlebar_right:
				startActivity();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback keeps the dialog from firing after this screen is destroyed.
		getWindow().getDecorView().removeCallbacks(runnable);

	}
}
