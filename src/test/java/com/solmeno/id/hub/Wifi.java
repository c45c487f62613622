package com.solmeno.id.hub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solmeno.id.AppHost;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's Wi-Fi network, set the way Robolectric sets it. The app's SDK starts once per run and keeps the
 * application it started with (an earlier test's, after the first), so the network is set on that application's
 * WifiManager as well as on this test's.
 */
final class Wifi {

    static void connect(AppHost host, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(host.app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        Context sdkContext = sdkContext();
        if (sdkContext != null) shadowOf(sdkContext.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private static Context sdkContext() {
        try {
            Field f = DOOYAID2Sdk.class.getDeclaredField("appContext");
            f.setAccessible(true);
            return (Context) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
