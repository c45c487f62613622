/*
 * Shows a two-button screen that sits in front of the QR code scanner: cancel closes it and scan
 * opens QrCodeActivity. The Location read from the "DEVICE_LOCATION" extra in onCreate is kept in
 * a field and passed on under the same key, so the scanner receives the caller's location.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.qrcode.QrCodeActivity;
import com.solmeno.id2ui.am.R;

public class CamptureMiddleActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btCacle;
	private Button btScan;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campture_middle);
		// Read before the listeners are attached, so a scan tap always forwards whatever the
		// caller sent; if the extra is absent this is null and null is forwarded.
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		this.findView();
		this.addListener();
	}

	private void findView() {
		btCacle = (Button) findViewById(R.id.bt_cancle);
		btScan = (Button) findViewById(R.id.bt_scan);
	}

	private void addListener() {
		btScan.setOnClickListener(this);
		btCacle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancle:
			finish();
			break;
		case R.id.bt_scan:
			Intent intent = new Intent(this, QrCodeActivity.class);
			intent.putExtra("DEVICE_LOCATION", this.location);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
