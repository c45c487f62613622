// Stand-in for the Gizwits SDK: the Wi-Fi onboarding modes.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiSoftAP, GizWifiAirLink
}
