/*
 * Shows the Wi-Fi network name passed from the soft-AP step and collects its password. Next
 * forwards the location, SSID and typed password to AddNewHubActivity with a DEVICE extra of 4.
 * The titlebar back button opens AddNewLocationActivity instead of just closing this screen.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id2ui.am.R;

public class SoftapRecheckWifiActivity extends BaseActivity implements View.OnClickListener {

	private TitlebarHelp help;
	private EditText etPW;
	private Button btNext;
	private TextView tvWifiName;
	private Location location;
	private String ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recheck_wifi);
		findView();
		init();
		setTitlebar();
		addLitener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		closeLoadingDialog();
	}

	private void findView() {
		tvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
		etPW = (EditText) findViewById(R.id.et_password);
		btNext = (Button) findViewById(R.id.bt_next);
	}

	private void init() {
		ssid = getIntent().getStringExtra("WIFI_SSID");
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		// When no SSID was passed, the label keeps its layout text.
		if (ssid != null) {
			tvWifiName.setText(ssid);
		}
	}

	private void setTitlebar() {
		help = new TitlebarHelp(this);
		help.setBackTvname(R.string.enter_password);
	}

	private void addLitener() {
		help.btTitlebarLeft.setOnClickListener(this);
		btNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			// This activity is not finished, so it stays on the back stack under the location
			// screen.
			Intent intent = new Intent(this, AddNewLocationActivity.class);
			startActivity(intent);
			break;

		case R.id.bt_next:
			String wifiPW = etPW.getText().toString();
			// Next does nothing without an SSID, but an empty password is still forwarded.
			if (!TextUtils.isEmpty(ssid)) {
				Intent nextIntent = new Intent(this, AddNewHubActivity.class);
				nextIntent.putExtra("DEVICE", 4);
				nextIntent.putExtra("DEVICE_LOCATION", location);
				nextIntent.putExtra("WIFI_SSID", ssid);
				nextIntent.putExtra("WIFI_PASSWORD", wifiPW);
				startActivity(nextIntent);
			}
			break;

		default:
			break;
		}
	}
}
