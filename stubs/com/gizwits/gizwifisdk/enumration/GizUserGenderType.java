// Stand-in for the Gizwits SDK: the gender in a user's profile.
package com.gizwits.gizwifisdk.enumration;

public enum GizUserGenderType {
    GizUserGenderMale, GizUserGenderFemale, GizUserGenderUnknown
}
