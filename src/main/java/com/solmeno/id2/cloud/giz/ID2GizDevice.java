/*
 * Wraps one GizWifiDevice with per-device state: a growable read buffer, a host id taken from the
 * MAC address, and flags for time sync, data loading and whether all data requests were sent. Most
 * getters forward to the wrapped device. Equality and hash use only the device's did, so two
 * wrappers for the same did are interchangeable in hashed collections. update copies the flags and
 * the device from one wrapper into the other.
 */
package com.solmeno.id2.cloud.giz;

import com.solmeno.id2.sdk.SDKConfig;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class ID2GizDevice {
    private boolean isTimeSynchronization;
    /**
     * Allocated in the constructor with 10*1024 = 10240 bytes of initial capacity; Netty grows it
     * when writes go past that.
     */
    private ByteBuf readBuffer;
    private GizWifiDevice gizDevice;
    private long hostId;

    private boolean dataLoadFinished = false;
    private boolean isAllDataReqSend = false;


    public boolean isTimeSynchronization() {
        return isTimeSynchronization;
    }

    public void setTimeSynchronization(boolean timeSynchronization) {
        isTimeSynchronization = timeSynchronization;
    }
    public GizWifiDevice getGizDevice() {
        return gizDevice;
    }

    public void setGizDevice(GizWifiDevice gizDevice) {
        if(gizDevice == null)
            throw new NullPointerException("the para gizDevice is null");

        this.gizDevice = gizDevice;
        // hostId is the String hashCode of the MAC, an int widened to long, so it may be negative
        // and two MACs can collide.
        this.hostId = this.gizDevice.getMacAddress().hashCode();
    }

    public ByteBuf getReadBuffer() {
        return readBuffer;
    }

    public long getHostId() {
        return hostId;
    }

    public String getDid() {
        return gizDevice.getDid();
    }

    // 获取设备别名
    public String getAlias() {
        return gizDevice.getAlias();
    }

    // 获取设备MAC地址
    public String getMacAddress() {
        return gizDevice.getMacAddress();
    }

    // 获取ip地址
    public String getIPAddress() {
        return gizDevice.getIPAddress();
    }

    // 获取设备绑定备注
    public String getRemark() {
        return gizDevice.getRemark();
    }

    /**
     * The two load flags are synchronized, unlike isTimeSynchronization, so they can be read and
     * set from different threads.
     */
    public synchronized boolean isDataLoadFinished() {
        return dataLoadFinished;
    }

    public synchronized void setDataLoadFinished(boolean dataLoadFinished) {
        this.dataLoadFinished = dataLoadFinished;
    }

    public synchronized boolean isAllDataReqSend() {
        return isAllDataReqSend;
    }

    public synchronized void setAllDataReqSend(boolean isAllDataReqSend) {
        this.isAllDataReqSend = isAllDataReqSend;
    }

    // 获取网络状态
    public GizWifiDeviceNetStatus getNetStatus() {
        return gizDevice.getNetStatus();
    }

    public boolean isOnline() {
        final GizWifiDeviceNetStatus status = getNetStatus();

        // A controlled device also counts as online, so isDeviceControlMode being true implies
        // isOnline is true.
        return (status == GizWifiDeviceNetStatus.GizDeviceOnline
                || status == GizWifiDeviceNetStatus.GizDeviceControlled);
    }
    // 获取设备产品key
    public String getProductKey() {
        return gizDevice.getProductKey();
    }

    // 获取设备产品名字
    public String getProductName() {
        return gizDevice.getProductName();
    }

    // 获取产品类型
    public GizWifiDeviceType getProductType() {
        return gizDevice.getProductType();
    }

    // 获取控制模式
    public boolean isDeviceControlMode() {
        return gizDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled;
    }

    public ID2GizDevice(GizWifiDevice gizDevice) {
        // order returns a view of the buffer in SDKConfig.DEFAULT_BYTE_ORDER, and that view is
        // what gets stored.
        this.readBuffer = Unpooled.buffer(10*1024).order(SDKConfig.DEFAULT_BYTE_ORDER);

        this.gizDevice = gizDevice;
        this.hostId = this.gizDevice.getMacAddress().hashCode();
    }

    public ID2GizDevice update(ID2GizDevice id2Device) {
        if(id2Device == null)
            throw new NullPointerException("The para id2Device is null");

        // Copies only the two load flags and the wrapped device. readBuffer, hostId and
        // isTimeSynchronization keep this object's values, so hostId still comes from the earlier
        // device's MAC. Updating from itself changes nothing.
        if(this != id2Device) {
            this.dataLoadFinished = id2Device.dataLoadFinished;
            this.isAllDataReqSend = id2Device.isAllDataReqSend;
            this.gizDevice = id2Device.gizDevice;
        }

        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((gizDevice == null) ? 0 : (gizDevice.getDid().hashCode()));

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ID2GizDevice other = (ID2GizDevice) obj;
        // Two wrappers with null devices are equal; otherwise their dids must match, as in
        // hashCode, where a null device hashes to 31*1 + 0 = 31.
        if (gizDevice == null) {
            if (other.gizDevice != null)
                return false;
        } else if (!gizDevice.getDid().equals(other.gizDevice.getDid()))
            return false;

        return true;
    }
}
