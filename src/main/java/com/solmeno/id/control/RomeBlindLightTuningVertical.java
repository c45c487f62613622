/*
 * Screen that loads the device named by the HOSTID and DEVICEID Intent extras, sets its layout and
 * the inherited title, and renames the title when an update for that device arrives.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmeno.data.Device;
import com.solmeno.id2ui.am.R;

public class RomeBlindLightTuningVertical extends BaseControlActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rome_blind_light_tuning_vertical);
        initData();
        initTitle();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            long hostId = intent.getLongExtra("HOSTID", -1);
            long deviceId = intent.getLongExtra("DEVICEID", -1);
            device = id2SDK.getDevice(hostId, deviceId);
        }
    }

    @Override
    public void deviceUpdated(long hostId, Device device) {
        super.deviceUpdated(hostId, device);
        // Matching uses Device.equals, so an update for any other device leaves the title
        // unchanged.
        if (device.equals(this.device)) {
            title.setText(device.getName());
        }
    }
}
