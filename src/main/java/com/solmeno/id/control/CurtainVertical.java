/*
 * A screen for one motorized curtain device. It looks the device up by the host and device ids in
 * the launching intent, then wires up, down and stop buttons, a favorite toggle and a 0..100 seek
 * bar. Button taps set a motor command on the device object and execute it. Releasing the bar
 * sends a percent command instead. While the inherited battery status is Empty, every button, the
 * favorite toggle included, and every bar release sends nothing.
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
import com.solmeno.data.Favorite;
import com.solmeno.data.HostDataEntity;
import com.solmeno.id2ui.am.R;

public class CurtainVertical extends BaseControlActivity implements View.OnClickListener,AmSeekBar.OnProgressChangedListener{
	private View curtainLeftBt;
	private View curtainRightBt;
	private View curtainStopBt;
	private Button favoritedBt;
	private AmSeekBar smSeekBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_vertical);
		// initData must run before initView, because initView reads the device's last percent and
		// favorite state to set the first bar position and star image.
		initData();
		initTitle();
		initView();
	}
	
	private void initData(){
		Intent intent = getIntent();
		// With no intent, device keeps whatever value it already had, so later code still guards
		// it against null.
		if(intent != null){
			// -1 is only the fallback when an extra is missing; the lookup is made with it anyway,
			// and a null result is handled by the device checks below.
			long hostId = intent.getLongExtra("HOSTID", -1);
			long deviceId = intent.getLongExtra("DEVICEID", -1);
			device = id2SDK.getDevice(hostId, deviceId);
		}
	}
	
	private void initView(){
		curtainLeftBt = findViewById(R.id.up);
		curtainRightBt = findViewById(R.id.down);
		curtainStopBt = findViewById(R.id.stop);
		favoritedBt = (Button) findViewById(R.id.favorite);
		smSeekBar = (AmSeekBar) findViewById(R.id.amseekbar);
		smSeekBar.setOnProgressChangedListnter(this);
		// The bar runs 0..100, the percent that is sent on release.
		smSeekBar.setMaxProgress(100);
		smSeekBar.setMinProgress(0);
		if(device != null && device.getMotoStatusXcPercent() != -1){
			// The bar starts at the percent of the device's last status; a vertical bar shows
			// 100 - progress. It is left unset when the status holds no percent.
			smSeekBar.setProgress(100 - device.getMotoStatusXcPercent());
		}
		curtainLeftBt.setOnClickListener(this);
		curtainRightBt.setOnClickListener(this);
		curtainStopBt.setOnClickListener(this);
		favoritedBt.setOnClickListener(this);
		// A null device falls to the else branch, so the button shows the unfavorited image.
		if(device != null && id2SDK.isFavorited(device.getHostId(), device.getDeviceId(), Favorite.FavoriteType.Device)){
			favoritedBt.setBackgroundResource(R.drawable.favorited_big);
		}else{
			favoritedBt.setBackgroundResource(R.drawable.unfavorited_big);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The buttons' own actions run only when the battery is not Empty.
		if(batteryStatus == Device.BatteryStatus.Empty){
			// BaseControlActivity.onClick has already shown the empty-battery dialog.
		}else{
			switch (v.getId()) {
			case R.id.up:
				if(device != null){
					// The command is stored on the device object itself, and that same object is
					// then handed to deviceExecute.
					device.setCmd(Constants.MotoCmd.UP);
					id2SDK.deviceExecute(device.getHostId(),device);
				}
				break;
			case R.id.down:
				if(device != null){
					device.setCmd(Constants.MotoCmd.DOWN);
					id2SDK.deviceExecute(device.getHostId(),device);
				}
				break;
			case R.id.stop:
				if(device != null){
					device.setCmd(Constants.MotoCmd.STOP);
					id2SDK.deviceExecute(device.getHostId(),device);
				}
				break;
			case R.id.favorite:
				doDavorite();
				break;
			default:
				break;
			}
		}
	}
	
	private void doDavorite(){
		// Toggles the state: an existing favorite is deleted, otherwise a new Favorite in Create
		// mode is passed to breedDataEntity. The image is switched right after the call, without
		// reading the state back.
		if(id2SDK.isFavorited(device.getHostId(), device.getDeviceId(), Favorite.FavoriteType.Device)){
			id2SDK.delFavorite(device.getHostId(), device.getDeviceId(), Favorite.FavoriteType.Device);
			favoritedBt.setBackgroundResource(R.drawable.unfavorited_big);
		} else {
			Favorite<Long> f = new Favorite<Long>(Favorite.FavoriteType.Device, device.getDeviceId());
			f.setEntityMode(HostDataEntity.EntityMode.Create);
			id2SDK.breedDataEntity(device.getHostId(), f);
			favoritedBt.setBackgroundResource(R.drawable.favorited_big);
		}
	}


	@Override
	public void onProgressChanged(AmSeekBar seekBar, float progress,
			boolean fromUser) {
		
		
	}

	@Override
	public void onStartTrackingTouch(AmSeekBar seekBar) {
		
		
	}

	@Override
	public void onStopTrackingTouch(AmSeekBar seekBar) {
		
		// There is no super call here, so the empty-battery dialog is shown directly.
		if(batteryStatus == Device.BatteryStatus.Empty){
			showEmptyDialog();
		}else{
			if (device != null) {
				// The percent the bar shows goes as a percent command, e.g. progress 40 sends 60.
				id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) (100 - seekBar.getProgress()), (short) 0)));
			}
		}
		
	}
}
