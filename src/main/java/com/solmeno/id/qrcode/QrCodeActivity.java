package com.solmeno.id.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solmeno.data.Location;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.hub.AddHubNameActivity;
import com.solmeno.id2ui.am.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Adds a hub by its QR code: the camera app takes a picture, the code in it is read, and its text
 * (the hub's MAC address) goes on to AddHubNameActivity with the "DEVICE_LOCATION" this screen was
 * given. A picture without a readable code shows a message and a button to take another; backing
 * out of the camera closes this screen.
 */
public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_CAPTURE = 1;

	private TitlebarHelp help;
	private View layScanFail;
	private Button btScan;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		// May be null; it is passed on as it came.
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		layScanFail = findViewById(R.id.lay_scan_fail);
		btScan = (Button) findViewById(R.id.bt_scan);
		help = new TitlebarHelp(this);
		help.setBackTvname(R.string.addHub);
		help.btTitlebarLeft.setOnClickListener(this);
		btScan.setOnClickListener(this);
		if (savedInstanceState == null) {
			startCamera();
		}
	}

	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.bt_scan:
			layScanFail.setVisibility(View.INVISIBLE);
			startCamera();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_CAPTURE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			finish();
			return;
		}
		// Without EXTRA_OUTPUT the camera app returns the picture as a bitmap in "data".
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		String mac = bitmap == null ? null : decode(bitmap);
		if (mac == null || mac.trim().length() == 0) {
			layScanFail.setVisibility(View.VISIBLE);
			return;
		}
		Intent intent = new Intent(this, AddHubNameActivity.class);
		intent.putExtra("HUB_MAC", mac.trim());
		intent.putExtra("DEVICE_LOCATION", location);
		startActivity(intent);
		finish();
	}

	/**
	 * @return the text of the QR code in the picture, or null when none can be read
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
