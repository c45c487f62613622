// Stand-in for the Gizwits SDK: the profile fields that changeUserInfo stores with an account.
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizUserGenderType;

public class GizUserInfo {
    private String name;
    private GizUserGenderType userGender;
    private String birthday;
    private String address;
    private String remark;

    public void setName(String name) {
        this.name = name;
    }

    public void setUserGender(GizUserGenderType userGender) {
        this.userGender = userGender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
