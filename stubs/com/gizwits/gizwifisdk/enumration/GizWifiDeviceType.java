// Stand-in for the Gizwits SDK: the product type of a device (every stand-in hub is a normal device).
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceType {
    GizDeviceNormal
}
