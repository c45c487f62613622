// Stand-in for the Gizwits SDK: the log level (the stand-in logs through android.util.Log regardless).
package com.gizwits.gizwifisdk.enumration;

public enum GizLogPrintLevel {
    GizLogPrintAll
}
