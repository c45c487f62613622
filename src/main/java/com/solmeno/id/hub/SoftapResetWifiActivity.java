/*
 * Shows the reset step of soft-AP setup. When Next is tapped, it passes the location, SSID and
 * password from its intent on to SoftapConnectWifiActivity. Both the titlebar back button and the
 * system back key open AddNewLocationActivity instead.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id2ui.am.R;

public class SoftapResetWifiActivity extends BaseActivity {

	private String wifiName, wifiPW;
	private Location location;
	private TitlebarHelp help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softap_reset_wifi);
		// These values are read once here, and the Next listener forwards them unchanged, nulls
		// included.
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		initTitltbar();
		wifiName = getIntent().getStringExtra("WIFI_SSID");
		wifiPW = getIntent().getStringExtra("WIFI_PASSWORD");
		findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoftapResetWifiActivity.this, SoftapConnectWifiActivity.class);
				intent.putExtra("DEVICE_LOCATION", location);
				intent.putExtra("WIFI_SSID", wifiName);
				intent.putExtra("WIFI_PASSWORD", wifiPW);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		closeLoadingDialog();
	}

	private void initTitltbar() {
		help = new TitlebarHelp(this);
		help.setBackTvname("");
		help.btTitlebarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoftapResetWifiActivity.this, AddNewLocationActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SoftapResetWifiActivity.this, AddNewLocationActivity.class);
		startActivity(intent);
	}

}
