/*
 * Opens the control screen that fits a device's type. The device is fetched from the shared
 * DOOYAID2Sdk by host id and device id. Its type picks a control activity, which is started with
 * both ids as HOSTID and DEVICEID extras.
 */
package com.solmeno.id.help;

import android.content.Context;
import android.content.Intent;

import com.solmeno.data.Device;
import com.solmeno.id.control.CurtainHorizontal;
import com.solmeno.id.control.CurtainVertical;
import com.solmeno.id.control.RollerShadeHorizontal;
import com.solmeno.id.control.RollerShadeVertical;
import com.solmeno.id.control.RomeBlind;
import com.solmeno.id.control.RomeBlindLightTuningVertical;
import com.solmeno.id.control.VenetianBlindHorizontal;
import com.solmeno.id.control.VenetianBlindVertical;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

public class DeviceHelp {

    private long hostId;
    private long deviceId;
    private DOOYAID2Sdk dooyaid2Sdk;
    private Context context;

    /**
     * Only stores the ids; the device is looked up when startControlActivity runs, so the type
     * reflects the SDK state at that moment.
     */
    public DeviceHelp(Context context, long hostId, long deviceId) {
        this.context = context;
        this.hostId = hostId;
        this.deviceId = deviceId;
        dooyaid2Sdk = DOOYAID2Sdk.getSharedInstance();
    }

    public void startControlActivity() {
        Class<?> controlClass = null;
        Device device = dooyaid2Sdk.getDevice(hostId, deviceId);
        // Several types share one screen, but no _X type shares a screen with its plain form. For
        // example, ELECTRIC_AWNING falls through to CurtainVertical, while ELECTRIC_AWNING_X goes
        // to RollerShadeVertical, and ELECTRIC_ROMAN_BLIND opens VenetianBlindVertical while
        // ELECTRIC_ROMAN_BLIND_X opens RomeBlind.
        switch (device.getDeviceType()) {
            case ELECTRIC_CURTAIN:
            case ELECTRIC_ROLLER:
            case ELECTRIC_CANOPY_CURTAIN:
            case ELECTRIC_ROLLER_SHUTTER_WINDOW:
            case ELECTRIC_ROLLER_SHUTTER_DOOR:
            case ELECTRIC_AWNING:
                controlClass = CurtainVertical.class;
                break;
            case ELECTRIC_WINDOW_OPENER:
                controlClass = CurtainHorizontal.class;
                break;
            case ELECTRIC_AL_BLIND: // Venetian Blind Control
            case ELECTRIC_WOODEN_BLIND:
            case ELECTRIC_ZK_AL_BLIND:
            case ELECTRIC_AL_BLIND_OUTDOOR:
            case ELECTRIC_HONEYCOMB_BLIND:
            case ELECTRIC_DAY_LIGHT_BLIND:
            case ELECTRIC_TRIPLE_SHADE:
            case ELECTRIC_RAINBOW_BLIND:
            case ELECTRIC_ROMAN_BLIND:
            case ELECTRIC_VERTICAL_BLIND:
                controlClass = VenetianBlindVertical.class;
                break;
            case ELECTRIC_PLEATED_BLIND:
                controlClass = VenetianBlindHorizontal.class;
                break;
            case ELECTRIC_CURTAIN_X:
            case ELECTRIC_ROLLER_X:
            case ELECTRIC_AWNING_X:
                controlClass = RollerShadeVertical.class;
                break;
            case ELECTRIC_WINDOW_OPENER_X:
                controlClass = RollerShadeHorizontal.class;
                break;
            case ELECTRIC_DAY_LIGHT_BLIND_X:
            case ELECTRIC_VERTICAL_BLIND_X:
                controlClass = RomeBlindLightTuningVertical.class;
                break;
            case ELECTRIC_ROMAN_BLIND_X:
                controlClass = RomeBlind.class;
                break;
            // Types not listed have no control screen, so nothing is opened.
            default:
                return;
        }
        // Reached only after a case has set controlClass, so the Intent always has a target.
        // context should be an Activity, because starting an activity from a plain Context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, controlClass);
        intent.putExtra("HOSTID", hostId);
        intent.putExtra("DEVICEID", deviceId);
        context.startActivity(intent);
    }
}
