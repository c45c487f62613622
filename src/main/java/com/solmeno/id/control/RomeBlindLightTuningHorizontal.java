/*
 * Screen for one device chosen by the HOSTID and DEVICEID extras of the launching Intent, with a
 * half-circle seek bar and a curtain seek bar. onCreate sets the layout, loads the device, sets up
 * the inherited title, then finds both bars and registers itself as their listener. Releasing the
 * curtain bar sends the UP motor command carrying its progress, unless the battery is empty.
 * Releasing the half-circle bar only copies its value into the curtain bar's second progress. An
 * update for the shown device renames the title.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmeno.curtain.controls.AmSemiCircleSeekBar;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.id2ui.am.R;

public class RomeBlindLightTuningHorizontal extends BaseControlActivity implements View.OnClickListener,
        CurtainSeekBar.OnProgressChangedListener, AmSemiCircleSeekBar.OnProgressChangedListener {
    private AmSemiCircleSeekBar amSemiSeekbar;
    private CurtainSeekBar curtainSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rome_blind_light_tuning_horizontal);
        initData();
        initTitle();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            long hostId = intent.getLongExtra("HOSTID", -1);
            long deviceId = intent.getLongExtra("DEVICEID", -1);
            // Missing extras default to -1, and whatever getDevice returns is kept in the
            // inherited device field; the curtain release handler checks it for null before
            // sending.
            device = id2SDK.getDevice(hostId, deviceId);
        }
    }

    private void initView() {
        this.amSemiSeekbar = (AmSemiCircleSeekBar) this.findViewById(R.id.semiseekbar);
        this.amSemiSeekbar.setOnProgressChangedListener(this);

        this.curtainSeekBar = (CurtainSeekBar) this.findViewById(R.id.curtainSeekbar);
        this.curtainSeekBar.setOnProgressChangedListener(this);
    }

    @Override
    public void onProgressChanged(CurtainSeekBar curtainSeekBar, float progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(CurtainSeekBar curtainSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(CurtainSeekBar curtainSeekBar) {
        if (batteryStatus == Device.BatteryStatus.Empty) {
            showEmptyDialog();
        } else {
            if (device != null) {
                // The float progress is narrowed to one byte, so only a whole value fitting in 8
                // bits goes out; for example 37.6 is sent as 37.
                device.setCmd(Constants.MotoCmd.UP.setData(new byte[]{(byte) curtainSeekBar.getProgress()}));
                id2SDK.deviceExecute(device.getHostId(), device);
            }
        }
    }

    @Override
    public void onProgressChanged(AmSemiCircleSeekBar seekBar, float progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(AmSemiCircleSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(AmSemiCircleSeekBar seekBar) {
        if (batteryStatus == Device.BatteryStatus.Empty) {
            showEmptyDialog();
        } else {
            if (curtainSeekBar != null) {
                // Only the curtain bar's display changes here, and no command goes to the device.
                curtainSeekBar.setSecondProgress(seekBar.getProgress());
            }
        }
    }

    @Override
    public void deviceUpdated(long hostId, Device device) {
        super.deviceUpdated(hostId, device);
        if (device.equals(this.device)) {
            title.setText(device.getName());
        }
    }
}
