// Stand-in for the Gizwits SDK: the Wi-Fi module kinds named for AirLink onboarding.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentESP, GizGAgentHF
}
