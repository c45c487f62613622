// Stand-in for the Gizwits SDK: the kinds of account name.
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    GizUserNormal, GizUserPhone, GizUserEmail
}
