// Stand-in for the Gizwits SDK: the per-device callbacks (subscription, state, custom info, data); each does nothing until overridden.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDeviceListener {

    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
    }

    public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
    }

    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }

    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
                                   ConcurrentHashMap<String, String> hardwareInfo) {
    }
}
