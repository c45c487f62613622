/*
 * Waits for the phone to join the device's soft access point before setup moves on. Each time the
 * screen starts, it shows the current SSID. If that SSID begins with the fixed prefix checked
 * below, it opens SoftapRecheckWifiActivity with the location and SSID. Otherwise, except on the
 * first start, it posts a message that shows an error dialog. Wi-Fi change callbacks keep the SSID
 * label current.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2ui.am.R;

public class SoftapConnectWifiActivity extends BaseActivity {

	private String wifiName, wifiPW;
	private DialogHelper helper;
	private Location location;
	private TitlebarHelp titlebarHelp;
	private TextView tvCurSsid;
	/**
	 * Stays false until the first onStart finishes, so no error appears on the initial start. The
	 * error is shown only when the user comes back without the expected network.
	 */
	private boolean needShow;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The dialog is built once and then reused, and the isShowing check keeps repeated
				// starts from stacking dialogs.
				if (helper == null) {
					helper = new DialogHelper(SoftapConnectWifiActivity.this,
							DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error,
							R.string.content_softap_wifi_error);
				}
				if (!helper.isShowing()) {
					helper.showNoResuleDialog();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softap_connect_wifi);
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		wifiName = getIntent().getStringExtra("WIFI_SSID");
		wifiPW = getIntent().getStringExtra("WIFI_PASSWORD");
		tvCurSsid= (TextView) findViewById(R.id.tv_cur_ssid);
		initTitlebar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String curentWifiSSID = id2SDK.getCurentWifiSSID();
		// A null or empty SSID is shown as the text null.
		tvCurSsid.setText(getString(R.string.soft_ap_cur_ssid, TextUtils.isEmpty(curentWifiSSID) ? "null" : curentWifiSSID));
		if (TextUtils.isEmpty(curentWifiSSID) || !curentWifiSSID.startsWith("XPG-GAgent-")) {
			if (needShow) {
				mHandler.sendEmptyMessage(0);
			}
		}else {
			Intent intent = new Intent(this, SoftapRecheckWifiActivity.class);
			intent.putExtra("DEVICE_LOCATION", location);
			intent.putExtra("WIFI_SSID", wifiName);
			startActivity(intent);
		}
		needShow = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		closeLoadingDialog();
	}

	private void initTitlebar() {
		titlebarHelp = new TitlebarHelp(this);
		titlebarHelp.setBackTvname("");
		titlebarHelp.btTitlebarLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void didWifiChanged(boolean enable, String ssid) {
		super.didWifiChanged(enable, ssid);
		// Skips the update if the callback arrives before onCreate has found the label.
		if (tvCurSsid != null) {
			tvCurSsid.setText(getString(R.string.soft_ap_cur_ssid, TextUtils.isEmpty(ssid)?"null":ssid));
		}
	}
}
