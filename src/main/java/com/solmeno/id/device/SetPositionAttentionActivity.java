/*
 * Acts as the entry screen before setting a device's positions, reading the device from the DEVICE
 * extra. Start opens SetPositionActivity with that device and no page extras, so the full
 * three-step wizard runs. Skip goes straight to EditDeviceDetailActivity in create mode with the
 * device and host ids. Both paths, and the back button, finish this screen so it does not stay on
 * the back stack.
 */
package com.solmeno.id.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmeno.data.Device;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id2ui.am.R;

public class SetPositionAttentionActivity extends BaseActivity implements View.OnClickListener {
    private Device device;
    private TitlebarHelp helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_position_attention);
        init();
        addListener();
    }

    private void init() {
        device =(Device)getIntent().getSerializableExtra("DEVICE");
        findViewById(R.id.bt_start).setOnClickListener(this);
        findViewById(R.id.bt_skip).setOnClickListener(this);
        // The title bar's back button shows the "set device position" label; addListener later
        // makes that button close the screen.
        helper = new TitlebarHelp(this);
        helper.setBackTvname(R.string.set_device_position);
    }

    private void addListener() {
        helper.btTitlebarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_titlebar_left:
            finish();
            break;
        case R.id.bt_skip:{
            // These extras match what SetPositionActivity sends after the bottom point is
            // confirmed, so skipping and completing the wizard open the editor the same way.
            Intent intent = new Intent(this, EditDeviceDetailActivity.class);
            intent.putExtra("DEVICE_CREAT", true);
            intent.putExtra("DEVICEID", device.getDeviceId());
            intent.putExtra("HOSTID", device.getHostId());
            startActivity(intent);
            finish();
            break;
        }
        case R.id.bt_start:
            // Without a device the wizard is not opened, and the screen still closes below.
            if (device != null) {
                Intent intent = new Intent(this, SetPositionActivity.class);
                intent.putExtra("DEVICE", device);
                startActivity(intent);
            }
            finish();
            break;
        default:
            break;
        }
    }
}
