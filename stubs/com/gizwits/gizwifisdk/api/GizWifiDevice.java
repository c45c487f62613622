// Stand-in for a Gizwits device: a hub reached over TCP at the address the setting gizwits.devices gives.
package com.gizwits.gizwifisdk.api;

import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class GizWifiDevice {
    private static final String TAG = "GizWifiDevice";
    private static final int CONNECT_TIMEOUT_MS = 3000;
    // Frame layout: a 12-byte start mark, then the u16 little-endian length of what follows the 14-byte head.
    private static final int HEAD = 14;

    private final String mac;
    private final String did;
    volatile String productKey;
    volatile String host;
    volatile int port;
    /** Found on the phone's LAN (onboarding, LAN discovery) rather than only through the cloud. */
    volatile boolean lan;
    private volatile String alias = "";
    private volatile String remark = "";
    private volatile GizWifiDeviceListener listener;
    private volatile boolean subscribed;
    private volatile GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
    private Socket socket;

    GizWifiDevice(String mac, String did, String productKey) {
        this.mac = mac;
        this.did = did;
        this.productKey = productKey;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getDid() {
        return did;
    }

    public String getIPAddress() {
        return host;
    }

    public String getAlias() {
        return alias;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * The name is always empty in this stub, unlike the Gizwits SDK, which gives the product name
     * from the product's cloud configuration.
     */
    public String getProductName() {
        return "";
    }

    /**
     * Every device is reported as a normal device here, whereas the Gizwits SDK also reports other
     * types, such as central-control devices.
     */
    public GizWifiDeviceType getProductType() {
        return GizWifiDeviceType.GizDeviceNormal;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public boolean isLAN() {
        return lan;
    }

    /** Bound to the user signed in to the SDK. */
    public boolean isBind() {
        return GizWifiSDK.sharedInstance().isBound(mac);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public GizWifiDeviceListener getListener() {
        return listener;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * productSecret is not used here. Subscribing only opens or closes a TCP connection to the
     * address from gizwits.devices, where the Gizwits SDK subscribes through its LAN or cloud
     * link.
     */
    public void setSubscribe(String productSecret, final boolean subscribe) {
        Thread t = new Thread(() -> {
            GizWifiDeviceNetStatus before = netStatus;
            GizWifiErrorCode result = subscribe ? connect() : disconnect();
            final boolean now = subscribed;
            final GizWifiDeviceNetStatus status = netStatus;
            fire(l -> l.didSetSubscribe(result, this, now));
            if (status != before) fire(l -> l.didUpdateNetStatus(this, status));
        }, "giz-subscribe-" + mac);
        t.setDaemon(true);
        t.start();
    }

    /**
     * This always reports success and keeps remark and alias in this object only, whereas the
     * Gizwits SDK saves them with its cloud and can report a failure.
     */
    public void setCustomInfo(String remark, String alias) {
        if (remark != null) this.remark = remark;
        if (alias != null) this.alias = alias;
        fire(l -> l.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, this));
        GizWifiSDK.sharedInstance().reportBound();
    }

    /** Sends data's "binary" bytes to the hub; the answer to sn is an empty didReceiveData. */
    public void write(ConcurrentHashMap<String, Object> data, final int sn) {
        Object binary = data == null ? null : data.get("binary");
        Socket s;
        synchronized (this) {
            s = socket;
        }
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        if (!(binary instanceof byte[])) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (s == null) {
            result = GizWifiErrorCode.GIZ_SDK_CONNECTION_CLOSED;
        } else {
            try {
                OutputStream out = s.getOutputStream();
                synchronized (out) {
                    out.write((byte[]) binary);
                    out.flush();
                }
            } catch (IOException e) {
                Log.w(TAG, mac + ": write failed: " + e);
                result = GizWifiErrorCode.GIZ_SDK_CONNECTION_ERROR;
            }
        }
        final GizWifiErrorCode r = result;
        fire(l -> l.didReceiveData(r, this, new ConcurrentHashMap<String, Object>(), sn));
    }

    private synchronized GizWifiErrorCode connect() {
        if (socket != null) return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        GizWifiSDK.sharedInstance().configuredHubs(); // the address as the setting gives it now
        Socket s = new Socket();
        try {
            if (host == null) throw new ConnectException("no address for " + mac);
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            Log.w(TAG, mac + ": cannot reach the hub at " + host + ":" + port + ": " + e);
            close(s);
            netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;
            if (e instanceof SocketTimeoutException) return GizWifiErrorCode.GIZ_SDK_CONNECTION_TIMEOUT;
            return e instanceof ConnectException ? GizWifiErrorCode.GIZ_SDK_CONNECTION_REFUSED
                    : GizWifiErrorCode.GIZ_SDK_CONNECTION_ERROR;
        }
        socket = s;
        subscribed = true;
        netStatus = GizWifiDeviceNetStatus.GizDeviceControlled;
        Thread reader = new Thread(() -> read(s), "giz-read-" + mac);
        reader.setDaemon(true);
        reader.start();
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    private synchronized GizWifiErrorCode disconnect() {
        Socket s = socket;
        socket = null;
        close(s);
        subscribed = false;
        if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    /** Splits the hub's byte stream into frames and hands each on by itself. */
    private void read(Socket s) {
        byte[] buf = new byte[HEAD + 0xFFFF];
        int len = 0;
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buf, len, buf.length - len)) >= 0) {
                len += n;
                int frameLen;
                while (len >= HEAD && len >= (frameLen = HEAD + ((buf[12] & 0xFF) | (buf[13] & 0xFF) << 8))) {
                    final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
                    data.put("binary", Arrays.copyOf(buf, frameLen));
                    System.arraycopy(buf, frameLen, buf, 0, len - frameLen);
                    len -= frameLen;
                    fire(l -> l.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, data, 0));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, mac + ": connection lost: " + e);
        }
        lost(s);
    }

    private synchronized void lost(Socket s) {
        close(s);
        if (socket != s) return; // closed on purpose
        socket = null;
        subscribed = false;
        netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;
        fire(l -> l.didUpdateNetStatus(this, GizWifiDeviceNetStatus.GizDeviceOffline));
    }

    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    private void fire(final Consumer<GizWifiDeviceListener> call) {
        GizWifiSDK.post(() -> {
            GizWifiDeviceListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
