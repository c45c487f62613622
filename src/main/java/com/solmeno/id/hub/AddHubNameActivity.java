/*
 * Names a hub found by pairing and registers it: the finish button binds the hub's MAC to the
 * current user, and SDK callbacks chain the remaining steps. A successful bind sets the hub's
 * custom info and adds the hub to the location passed in the intent. A successful add then grants
 * the main permission and reloads locations, and that reload opens the location screen. If adding
 * to the location fails, the hub is unbound and the stored error is shown once the unbind
 * succeeds; did, hubName, isAdd and errorResult carry state between these callbacks.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id2ui.am.R;

/**
 * 添加HUB
 */
public class AddHubNameActivity extends BaseActivity {
	private TitlebarHelp help;
	private EditText etName;
	private Button btFinish;

	private String macAdress;
	/** Location */
	private Location location;
	private User curUser;
	private String alias;

	private String hubName;
	private String did;
	/**
	 * Counts resends of setHostCostomInfo after failed results; it is reset to zero once the
	 * resends are used up.
	 */
	private int setDeviceInfoCount;
	private boolean errorResult;
	private String errorMsg;
	/**
	 * True from the bind request until the location reload or a connection time-out, so only a
	 * reload started by this flow navigates away.
	 */
	private boolean isAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hub_name);
		init();
		initView();
	}
	
	private void init() {
		location = (Location)this.getIntent().getSerializableExtra("DEVICE_LOCATION");
		macAdress = this.getIntent().getStringExtra("HUB_MAC");
		this.curUser = id2SDK.getCurrentUser();
		// The current Wi-Fi SSID is used as the hub alias in setHostCostomInfo.
		alias = id2SDK.getCurentWifiSSID();
	}
	private void initView() {
		setTitlebar();
		etName = (EditText)findViewById(R.id.et_name);
		btFinish = (Button)findViewById(R.id.bt_finish);
		btFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddHub();
			}
		});
	}
	private void setTitlebar() {
		help = new TitlebarHelp(this.getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int)this.getResources().getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(this.getResources().getString(R.string.back));
		help.tvTitlebarLeft.setVisibility(View.GONE);

		help.tvTitlebarName.setText(this.getString(R.string.addHub));
		help.ivIco.setVisibility(View.GONE);
		
		help.btTitlebarRight.setVisibility(View.GONE);
		help.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	/**
	 * 添加hub
	 */
	private void doAddHub() {
		hubName = etName.getText().toString().trim();
		// An empty name, or a missing user or MAC, leaves the screen unchanged and shows no
		// message.
		if (!TextUtils.isEmpty(hubName)) {
			if (curUser != null && macAdress != null) {
				showLoadingDialog();
				isAdd = true;
				id2SDK.bindHost(this.curUser.getUid(), this.curUser.getToken(), this.macAdress);
			}
		}
	}
	
	@Override
	public void didBindDevice(boolean boo, String did, String error) {
		super.didBindDevice(boo, did, error);
		if (boo) {
			this.did = did;
			// did is stored first because both the add-to-location failure path and the info
			// resends reuse it.
			id2SDK.setHostCostomInfo(did, alias, hubName);
			id2SDK.addCloudHubToLocationWithAppIdAndProductKey(location.getLocationId(), macAdress, did, 
					curUser.getName(), curUser.getUid(), hubName);
		} else {
			closeLoadingDialog();
			DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), error);
			dialogHelper.showNoResuleDialog();
		}
	}

    @Override
    public void didUnBindDevice(boolean boo, String did, String error) {
		super.didUnBindDevice(boo, did, error);
    	if (boo) {
			// errorResult is set only when adding to the location failed, so an unbind without
			// that failure shows no dialog.
			if (errorResult) {
				closeLoadingDialog();
				DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
						getString(R.string.title_error), errorMsg);
				dialogHelper.showNoResuleDialog();
			}
		} else {
			closeLoadingDialog();
			DialogHelper dialogHelper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), error);
			dialogHelper.showNoResuleDialog();
		}
	}
    @Override
	public void didAddCloudHubToLocation(boolean boo, String msg) {
    	super.didAddCloudHubToLocation(boo, msg);
    	if(boo){
    		id2SDK.addUserMainPermission(did, curUser.getName(), curUser.getPassswd());
    		id2SDK.requestCloudLocation(curUser.getUid());
    	}else{
    		errorResult = true;
			errorMsg = msg;
    		id2SDK.unbindHost(curUser.getUid(), curUser.getToken(), did);
    	}
	}
    
    @Override
	public void timeOutConnectError() {
		super.timeOutConnectError();
		// Clearing isAdd stops a later location reload from opening the next screen.
		if(isAdd){
			isAdd = false;
		}
	}
    
    @Override
	public void didRequestLocation(boolean boo, String msg) {
		super.didRequestLocation(boo, msg);
		if(isAdd){
    		isAdd = false;
    		closeLoadingDialog() ;
    		Intent intent = new Intent(this, AddNewLocationActivity.class);
    		intent.putExtra("DEVICE", true);
    		startActivity(intent);
    	}
	}
   
	@Override
	public void didSetDeviceCostumInfo(boolean boo, String msg) {
		super.didSetDeviceCostumInfo(boo, msg);
		if (!boo) {
			// The count starts at 0, and failures at counts 0, 1 and 2 resend the info, so it is
			// sent at most four times; the fourth failure closes the dialog and resets the count.
			if (setDeviceInfoCount >= 3) {
				closeLoadingDialog();
				setDeviceInfoCount = 0;
			} else {
				id2SDK.setHostCostomInfo(did, alias, hubName);
				setDeviceInfoCount++;
			}
		}
	}
	@Override
	public void didCheckRequestStart(boolean b) {
		
	}
}
