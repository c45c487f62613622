// Stand-in for the Gizwits SDK entry point: accounts, onboarding, binding and discovery, in memory; hubs from the setting gizwits.devices.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class GizWifiSDK {
    /** The setting that names the hubs: comma-separated {@code mac@host:port}, mac = 12 lower-case hex digits. */
    private static final String DEVICES_SETTING = "gizwits.devices";
    private static final String TAG = "GizWifiSDK";
    private static GizWifiSDK instance;

    // Per process: accounts by name (anonymous ones by uid), SMS codes by phone, every hub met by mac,
    // and the hubs reported so far.
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, GizWifiDevice> devices = new HashMap<String, GizWifiDevice>();
    private static final Map<String, GizWifiDevice> discovered = new LinkedHashMap<String, GizWifiDevice>();
    private static final Random random = new Random();
    /** The account of the last login (or bound-device query); a device's isBind() is relative to it. */
    private static Account session;
    private static Account anonymous;

    private volatile GizWifiSDKListener listener;
    private Context context;
    private String productKey;

    private static class Account {
        String name, password;
        final String uid = newId(), token = newId();
        final Set<String> boundMacs = new LinkedHashSet<String>();
        GizUserInfo info;
    }

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) instance = new GizWifiSDK();
        return instance;
    }

    /**
     * appId, appSecret, cloudServiceInfo and autoSetDeviceDomain are ignored, and no start-up
     * event reaches the listener. The Gizwits SDK checks the app with its cloud and reports the
     * outcome.
     */
    public synchronized void startWithAppID(Context context, String appId, String appSecret, List<String> productKeys,
                                            ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        this.context = context.getApplicationContext();
        productKey = productKeys == null || productKeys.isEmpty() ? null : productKeys.get(0);
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /**
     * This does nothing in this stub, whereas the Gizwits SDK sets how much it logs.
     */
    public void setLogLevel(GizLogPrintLevel level) {
    }

    // region accounts

    public synchronized void requestSendPhoneSMSCode(String appSecret, String phone) {
        // No SMS goes out: the six-digit code is only kept in memory and written to the log,
        // whereas the Gizwits SDK has it sent to the phone. appSecret is ignored.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        Log.i(TAG, "SMS code for " + phone + ": " + code);
        fire(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_SUCCESS, null));
    }

    /**
     * Accounts exist only in this process's memory, not with the Gizwits cloud, so they are gone
     * when the process ends.
     */
    public synchronized void registerUser(String userName, String password, String code, GizUserAccountType accountType) {
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        Account a = null;
        if (isEmpty(userName) || isEmpty(password)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (accounts.containsKey(userName)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
        } else if (accountType == GizUserAccountType.GizUserPhone && !useSmsCode(userName, code)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
        } else {
            a = new Account();
            a.name = userName;
            a.password = password;
            accounts.put(userName, a);
        }
        final GizWifiErrorCode r = result;
        final String uid = a == null ? null : a.uid, token = a == null ? null : a.token;
        fire(l -> l.didRegisterUser(r, uid, token));
    }

    public synchronized void userLogin(String userName, String password) {
        Account a = userName == null ? null : accounts.get(userName);
        if (a == null || a.name == null || !a.password.equals(password)) {
            fire(l -> l.didUserLogin(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR, null, null));
        } else {
            login(a);
        }
    }

    public synchronized void userLoginAnonymous() {
        if (anonymous == null) {
            anonymous = new Account();
            accounts.put(anonymous.uid, anonymous);
        }
        login(anonymous);
    }

    private void login(final Account a) {
        session = a;
        fire(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, a.uid, a.token));
    }

    /** A phone account gets the new password when the SMS code matches; for other accounts a reset mail would go out. */
    public synchronized void resetPassword(String userName, String code, String newPassword, GizUserAccountType accountType) {
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        Account a = userName == null ? null : accounts.get(userName);
        if (a == null || a.name == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
        } else if (accountType == GizUserAccountType.GizUserPhone) {
            if (!useSmsCode(userName, code) || isEmpty(newPassword)) result = GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
            else a.password = newPassword;
        } else {
            // The reset mail is only logged here, while the Gizwits SDK has its cloud send it.
            Log.i(TAG, "password reset mail to " + userName);
        }
        final GizWifiErrorCode r = result;
        fire(l -> l.didChangeUserPassword(r));
    }

    public synchronized void changeUserPassword(String token, String oldPassword, String newPassword) {
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        Account a = byToken(token);
        if (a == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (a.password == null || !a.password.equals(oldPassword)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR;
        } else if (isEmpty(newPassword)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            a.password = newPassword;
        }
        final GizWifiErrorCode r = result;
        fire(l -> l.didChangeUserPassword(r));
    }

    /** userName (with a code for a phone) renames the account; info replaces its profile. */
    public synchronized void changeUserInfo(String token, String userName, String code, GizUserAccountType accountType,
                                            GizUserInfo info) {
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        Account a = byToken(token);
        if (a == null) {
            result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
        } else if (userName != null && !userName.equals(a.name) && accounts.containsKey(userName)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
        } else if (userName != null && accountType == GizUserAccountType.GizUserPhone && !useSmsCode(userName, code)) {
            result = GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
        } else {
            if (userName != null) {
                accounts.remove(a.name == null ? a.uid : a.name);
                a.name = userName;
                accounts.put(userName, a);
            }
            if (info != null) a.info = info;
        }
        final GizWifiErrorCode r = result;
        fire(l -> l.didChangeUserInfo(r));
    }

    private static boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private static Account byToken(String token) {
        if (token != null) {
            for (Account a : accounts.values()) {
                if (token.equals(a.token)) return a;
            }
        }
        return null;
    }

    // endregion

    // region hubs

    /**
     * Onboarding finds a configured hub: for SoftAP the one whose access point the phone is on (SSID = the prefix and the
     * end of its MAC), for AirLink one not yet bound to the signed-in user, else the first.
     */
    public synchronized void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softApPrefix,
                                                 int timeout, List<GizWifiGAgentType> gagentTypes) {
        // ssid, key, timeout and gagentTypes are ignored, and no Wi-Fi settings reach any device.
        // When nothing matches, the timeout error is fired at once, not after the timeout has run
        // out as in the Gizwits SDK.
        List<GizWifiDevice> hubs = configuredHubs();
        GizWifiDevice found = null;
        if (mode == GizWifiConfigureMode.GizWifiSoftAP) {
            String ap = currentSsid();
            if (softApPrefix != null && ap.startsWith(softApPrefix) && ap.length() > softApPrefix.length()) {
                String macEnd = ap.substring(softApPrefix.length()).toLowerCase(Locale.ROOT);
                for (GizWifiDevice hub : hubs) {
                    if (hub.getMacAddress().endsWith(macEnd)) found = hub;
                }
            }
        } else {
            for (GizWifiDevice hub : hubs) {
                if (found == null && !hub.isBind()) found = hub;
            }
            if (found == null && !hubs.isEmpty()) found = hubs.get(0);
        }
        if (found == null) {
            fire(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null, null, null));
        } else {
            final GizWifiDevice hub = found;
            hub.lan = true;
            discovered.put(hub.getMacAddress(), hub);
            fire(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, hub.getMacAddress(), hub.getDid(),
                    hub.getProductKey()));
        }
    }

    public synchronized void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret) {
        // productSecret is ignored in this stub.
        Account a = byToken(token);
        GizWifiDevice hub = null;
        if (mac != null) {
            for (GizWifiDevice d : configuredHubs()) {
                if (d.getMacAddress().equalsIgnoreCase(mac)) hub = d;
            }
        }
        if (a == null || !a.uid.equals(uid)) {
            fire(l -> l.didBindDevice(GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID, null));
        } else if (hub == null) {
            fire(l -> l.didBindDevice(GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_FOUND, null));
        } else {
            a.boundMacs.add(hub.getMacAddress());
            if (productKey != null) hub.productKey = productKey;
            session = a;
            final String did = hub.getDid();
            fire(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, did));
            discover(bound(a));
        }
    }

    public synchronized void unbindDevice(String uid, String token, final String did) {
        Account a = byToken(token);
        GizWifiDevice hub = null;
        if (a != null && a.uid.equals(uid)) {
            for (GizWifiDevice d : bound(a)) {
                if (d.getDid().equals(did)) hub = d;
            }
        }
        if (a == null || !a.uid.equals(uid)) {
            fire(l -> l.didUnbindDevice(GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID, did));
        } else if (hub == null) {
            fire(l -> l.didUnbindDevice(GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_FOUND, did));
        } else {
            a.boundMacs.remove(hub.getMacAddress());
            fire(l -> l.didUnbindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, did));
            discover(bound(a));
        }
    }

    /** The devices reported so far. */
    public synchronized List<GizWifiDevice> getDeviceList() {
        return new ArrayList<GizWifiDevice>(discovered.values());
    }

    /** With a uid and token: the hubs bound to that user; with neither: the configured hubs, found on the LAN. */
    public synchronized void getBoundDevices(String uid, String token, List<String> productKeys) {
        // productKeys is ignored here, so the list is not narrowed to those products.
        if (uid == null && token == null) {
            List<GizWifiDevice> hubs = configuredHubs();
            for (GizWifiDevice hub : hubs) hub.lan = true;
            discover(hubs);
        } else {
            Account a = byToken(token);
            if (a == null || !a.uid.equals(uid)) {
                fire(l -> l.didDiscovered(GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID, new ArrayList<GizWifiDevice>()));
            } else {
                session = a;
                discover(bound(a));
            }
        }
    }

    /** A bound device's info has changed: its user's listeners get the bound devices again. */
    synchronized void reportBound() {
        if (session != null) discover(bound(session));
    }

    private void discover(List<GizWifiDevice> list) {
        for (GizWifiDevice d : list) discovered.put(d.getMacAddress(), d);
        final ArrayList<GizWifiDevice> copy = new ArrayList<GizWifiDevice>(list);
        fire(l -> l.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, copy));
    }

    private static List<GizWifiDevice> bound(Account a) {
        List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
        for (String mac : a.boundMacs) list.add(devices.get(mac));
        return list;
    }

    synchronized boolean isBound(String mac) {
        return session != null && session.boundMacs.contains(mac);
    }

    /** Reads the setting now (tests set it at run time); a hub keeps its device object, its address follows the setting. */
    synchronized List<GizWifiDevice> configuredHubs() {
        List<GizWifiDevice> hubs = new ArrayList<GizWifiDevice>();
        for (String entry : System.getProperty(DEVICES_SETTING, "").split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            int at = entry.indexOf('@');
            int colon = entry.lastIndexOf(':');
            String mac = at < 0 ? "" : entry.substring(0, at);
            int port = -1;
            if (mac.matches("[0-9a-f]{12}") && colon > at + 1) {
                try {
                    port = Integer.parseInt(entry.substring(colon + 1));
                } catch (NumberFormatException e) {
                    port = -1;
                }
            }
            if (port < 0) {
                Log.w(TAG, "ignoring " + DEVICES_SETTING + " entry " + entry);
                continue;
            }
            GizWifiDevice hub = devices.get(mac);
            if (hub == null) {
                hub = new GizWifiDevice(mac, didOf(mac), productKey);
                devices.put(mac, hub);
            }
            hub.host = entry.substring(at + 1, colon);
            hub.port = port;
            hubs.add(hub);
        }
        return hubs;
    }

    private static String didOf(String mac) {
        return "did" + Long.toString(Long.parseLong(mac, 16), 36);
    }

    private String currentSsid() {
        String ssid = null;
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getConnectionInfo() != null) ssid = wifi.getConnectionInfo().getSSID();
        }
        if (ssid == null) return "";
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    // endregion

    private void fire(final Consumer<GizWifiSDKListener> call) {
        post(() -> {
            GizWifiSDKListener l = listener;
            if (l != null) call.accept(l);
        });
    }

    /** Callbacks arrive later on the main thread, as the real SDK's do. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
