/*
 * Models one host as an xUtils row in table "hostbox", adding host identity, network addresses,
 * version strings, login and current-host flags and a six-byte clock to the shared fields of
 * HostDataEntity. Fields with @Column carry column names, while the time, main-host and login
 * flags, port, Wi-Fi details and status have none. Equality and hashing come from HostDataEntity,
 * which looks only at the host id and the SDKConfig.MULTI_HOST_SUPPORT flag, never at the fields
 * declared here. update and clone both carry state from one instance to another, and both copy the
 * time bytes by value so no two boxes share one buffer.
 */
package com.solmeno.data;

import com.solmeno.id2.cloud.giz.GizDataManager;

import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 主机对象
 */
@Table(name = "hostbox")
public class HostBox extends HostDataEntity{

    @Column(name = "host_did")
    private String did;

    /**校验码*/
    @Column(name = "host_crc")
    private int hostCrc;

    @Column(name = "host_ip_addr")
    private String ipAddr;

    @Column(name = "host_mac_addr")
    private String macAddr;

    /**
     * 主机时间
     */
    private byte[] hostTime = {0, 0, 0, 0, 0, 0};

    /**
     * 主机昵称
     */
    @Column(name = "host_alias")
    private String alias;

    /**
     * 主机名,唯一识别码
     */
    @Column(name = "host_name")
    private String name;

    /**
     * 是否为主控
     */
    private boolean isMainHost;

    /**
     * 是否已登录到主机
     */
    private volatile boolean isLogined;

    /**
     * 版本号
     */
    @Column(name = "host_version")
    private String hostVersion;

    /**
     * 服务器端口
     */
    private int tcpServicePort;

    /**
     * 是否是当前主机
     */
    private volatile boolean isCurrentHost;

    private String mcuSwVersion;

    private String wifiSwVersion;

    private String wifiHwVersion;

    private String wifiMacAddress;

    private String wifiIpAddress;

    /**
     * Starts as Unknow rather than null, so callers that read the status before anything sets it
     * still get a non-null value.
     */
    private HostStatus hostStatus = HostStatus.Unknow;

    /**
     * The six slots hold the year offset from 2000, then month, day, hour, minute and second, in
     * the order setHostTime(int...) writes them; setHostTime(byte[]) accepts only arrays of
     * exactly this length.
     */
    public static final int HOST_TIME_BYTE_ARRAY_LENGTH = 6;

    private static final long serialVersionUID = 2607975069286353762L;



    public HostBox() {
        super();
    }

    /**
     * Every other field keeps its default, including the zeroed time and the Unknow status; the
     * host id goes to the inherited field through setHostId.
     */
    public HostBox(long hostId, String name, boolean isMainHost) {
        this.setHostId(hostId);
        this.name = name;
        this.isMainHost = isMainHost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMainHost() {
        return isMainHost;
    }

    public void setMainHost(boolean isMainHost) {
        this.isMainHost = isMainHost;
    }

    /**
     * The flag is volatile, so a value set on one thread is seen by readers on other threads
     * without locking.
     */
    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    /**
     * Passes the inherited host id to GizDataManager.isBind; nothing comes back to the caller.
     */
    public void isBind(){
        GizDataManager.isBind(this.getHostId());
    }
    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getTcpServicePort() {
        return tcpServicePort;
    }

    public void setTcpServicePort(int tcpServicePort) {
        this.tcpServicePort = tcpServicePort;
    }

    public String getHostVersion() {
        return hostVersion;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    /**
     * Returns a copy, so writing into the result does not change this box's time.
     */
    public byte[] getHostTime() {
        return hostTime.clone();
    }

    /**
     * Copies into the existing buffer; a null array or one whose length is not 6 is ignored and
     * the old time stays.
     */
    public void setHostTime(byte[] hostTime) {
        if (hostTime != null && hostTime.length == HOST_TIME_BYTE_ARRAY_LENGTH) {
            System.arraycopy(hostTime, 0, this.hostTime, 0, HOST_TIME_BYTE_ARRAY_LENGTH);
        }
    }

    /**
     * Each value is narrowed to one byte, keeping its low eight bits: year 2024 is stored as 24,
     * while 2200 gives 200, which wraps to -56 in the signed byte.
     */
    public void setHostTime(int year, int month, int day, int hour, int minute, int second) {
        hostTime[0] = (byte) (year - 2000);
        hostTime[1] = (byte) month;
        hostTime[2] = (byte) day;
        hostTime[3] = (byte) hour;
        hostTime[4] = (byte) minute;
        hostTime[5] = (byte) second;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getHostCrc() {
        return hostCrc;
    }

    public void setHostCrc(int hostCrc) {
        this.hostCrc = hostCrc;
    }

    public String getMcuSwVersion() {
        return mcuSwVersion;
    }

    public void setMcuSwVersion(String mcuSwVersion) {
        this.mcuSwVersion = mcuSwVersion;
    }

    public String getWifiSwVersion() {
        return wifiSwVersion;
    }

    public void setWifiSwVersion(String wifiSwVersion) {
        this.wifiSwVersion = wifiSwVersion;
    }

    public String getWifiHwVersion() {
        return wifiHwVersion;
    }

    public void setWifiHwVersion(String wifiHwVersion) {
        this.wifiHwVersion = wifiHwVersion;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public String getWifiIpAddress() {
        return wifiIpAddress;
    }

    public void setWifiIpAddress(String wifiIpAddress) {
        this.wifiIpAddress = wifiIpAddress;
    }

    /**
     * Both accessors take the instance lock on top of the volatile field, so they are ordered with
     * any other synchronized code on this box.
     */
    public synchronized boolean isCurrentHost() {
        return isCurrentHost;
    }

    public synchronized void setCurrentHost(boolean isCurrentHost) {
        this.isCurrentHost = isCurrentHost;
    }

    public HostStatus getHostStatus() {
        return hostStatus;
    }

    public void setHostStatus(HostStatus hostStatus) {
        this.hostStatus = hostStatus;
    }

    /**
     * Copies every field declared in HostBox from the argument and returns this; inherited fields
     * such as the host id, row id, order values and entity mode keep their current values. A null
     * argument throws NullPointerException, and passing this box itself changes nothing.
     */
    public HostBox update(HostBox hostBox) {
        if (hostBox == null) {
            throw new NullPointerException("hostBox is null");
        } else if (hostBox == this) {
            return this;
        } else {
            this.name = hostBox.name;
            this.isLogined = hostBox.isLogined;
            // Copies into this box's own array instead of taking the other box's reference, so
            // later time changes on either box stay separate.
            System.arraycopy(hostBox.hostTime, 0, this.hostTime, 0, HOST_TIME_BYTE_ARRAY_LENGTH);
            this.isMainHost = hostBox.isMainHost;
            this.ipAddr = hostBox.ipAddr;
            this.tcpServicePort = hostBox.tcpServicePort;
            this.macAddr = hostBox.macAddr;
            this.alias = hostBox.alias;
            this.hostCrc = hostBox.hostCrc;
            this.did = hostBox.did;
            this.hostVersion = hostBox.hostVersion;
            this.isCurrentHost = hostBox.isCurrentHost;

            this.mcuSwVersion = hostBox.mcuSwVersion;
            this.wifiHwVersion = hostBox.wifiHwVersion;
            this.wifiSwVersion = hostBox.wifiSwVersion;
            this.wifiMacAddress = hostBox.wifiMacAddress;
            this.wifiIpAddress = hostBox.wifiIpAddress;
            this.hostStatus = hostBox.hostStatus;

            return this;
        }
    }

    /**
     * Matches equals: both defer to HostDataEntity, so the hash depends only on the host id.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints the host id and then the name, for example "h:7 h:hall" for id 7 and name hall.
        return String.format(Locale.getDefault(), "h:%d h:%s", getHostId(), name);
    }

    /**
     * super.clone gives a field-by-field copy, and the time array is then cloned so the copy gets
     * its own buffer, while strings and the status enum stay shared. The catch is not reached
     * because HostDataEntity implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            HostBox host = (HostBox) super.clone();
            host.hostTime = hostTime.clone();

            return host;
        } catch (CloneNotSupportedException e) {
            throw new Error("HostBox.clone()", e);
        }
    }

    /**
     * Maps each key type to a one-byte code held as an int; the five named codes are the
     * consecutive values 48 to 52, and unknow holds -1.
     */
    public enum WirelessKey {
        key1126((byte) 48),
        keydooya((byte) 0x31),
        key538((byte)0x32),
        key1284((byte)0x33),
        key1138((byte)0x34),
        unknow((byte) -1);

        private int value;

        WirelessKey(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the constants; a code that matches none, such as 60, returns unknow,
         * and so does -1.
         */
        public static WirelessKey valueOf(int value) {
            for (WirelessKey key : WirelessKey.values()) {
                if (key.value == value) {
                    return key;
                }
            }

            return unknow;
        }
    }

    public enum HostStatus {
        Online,
        Offline,
        Control,
        Unavailable,
        Unknow
    }
}
