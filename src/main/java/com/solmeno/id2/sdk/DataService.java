/*
 * Runs as a bound Android service that holds the SDK's shared state and routes app calls either to
 * the in-memory DataCenter caches or to hubs and the cloud through GizDataManager. On creation it
 * derives a four-character phone id, loads configuration flags and cloud identifiers from the app
 * metadata, and builds the two cloud managers on a main-thread Handler. Host-scoped methods first
 * normalize the id with checkHostBox, where 0 means the current host and -2 means stop. They then
 * branch on SDKConfig.MULTI_HOST_SUPPORT: either one host's DataCenter is used, or every center is
 * searched or messaged. Persistence work goes to a single-thread executor, so those tasks run one
 * at a time in the order they are queued. Login first probes network reachability, then logs in
 * through the cloud or falls back to cached offline data.
 */
package com.solmeno.id2.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.SensorTrigger;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameConsumer;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.cloud.giz.DyCloudDataManager;
import com.solmeno.id2.cloud.giz.GizDataManager;
import com.solmeno.id2.cloud.giz.GizSdkConfig;
import com.solmeno.id2.cloud.giz.ID2GizDevice;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2.utils.MetaDataUtil;
import com.solmeno.id2.utils.VolleyUtils;
import com.solmeno.netty.client.IDClient;
import com.solmeno.threading.ExecutorFactory;
import com.solmeno.xutils.DbHelp;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * Clients get this instance through DataServiceBinder after binding. Because onCreate builds
 * gizDataManager, every delegating method assumes the service has already been created.
 */
public class DataService extends Service {

    private static final Logger Log = LoggerManager.getLogger(DataService.class);

    /**
     * Set to true by userLoginOffLine. requestBoundDevices reads it to choose between the offline
     * and online bound-device fetch.
     */
    public static boolean isLocalLogin = false;

    /**
     * Set through setSolmenoId2SdkListner, which also forwards it to both cloud managers. The
     * login fallbacks and bindHost call it directly.
     */
    private DOOYAID2Sdk.DOOYAID2SdkInterface solmenoId2SdkListner;

    private GizDataManager gizDataManager;
    private DyCloudDataManager dyCloudDataManager;

    /**
     * Created in onCreate with no explicit Looper, so it binds to the service's main thread.
     * Everything posted to it (login callbacks, the delayed cache check) therefore runs on that
     * thread.
     */
    private Handler mainHandler = null;
    /**
     * Set by userLogin or rebuilt by getCurrentUser from saved user info. It doubles as the lock
     * for both login probe listeners, and stop() uses its name to find the per-user database to
     * close.
     */
    private User logineUser;
    /**
     * Built lazily by executeLongRunTask as a one-thread pool, so queued persistence tasks never
     * overlap.
     */
    private ExecutorService executor;
    /**
     * Kept so that onDestroy can unregister the exact same callback object that init registered.
     */
    private Application.ActivityLifecycleCallbacks activityCallbacks;

    public DataService() {
    }

    /**
     * The delayed DataCenter check posted by userLogin when all-data caching is on. onBind removes
     * it from mainHandler.
     */
    private Runnable taskRun;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("id2DataService onCreate");
        // DataCenter gets its context first, and the Handler is created before initGizWifiSDK,
        // because both managers are handed mainHandler during their setup.
        DataCenter.initContext(getApplicationContext());
        mainHandler = new Handler();
        init();
        initGizWifiSDK();
        DbHelp.init(getApplication());

        registCrashHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the process is killed. No intent
        // data is read here.
        return START_STICKY;

    }

    /**
     * Derives SDKConfig.TELEPHONE_ID, copies manifest metadata into SDKConfig and GizSdkConfig,
     * and registers the activity callbacks that refresh bound devices.
     */
    private void init() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // deviceId starts empty, so the SIM serial is always tried first. ANDROID_ID is the next
        // fallback, and Build.SERIAL is used only if both are empty.
        String deviceId = "";

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.SERIAL;
        }
        // Only the last four characters are kept. For example, "a1b2c3d4" gives "c3d4". An id of
        // four characters or fewer goes to the else branch.
        if (!TextUtils.isEmpty(deviceId)) {
            if (deviceId.length() > 4)
                SDKConfig.TELEPHONE_ID = deviceId.substring(deviceId.length() - 4);
            else {
                // Short ids are padded with random ints, seeded from the clock, until they reach
                // at least four characters. For example, "ab" plus -12345 gives "ab-12345", whose
                // last four characters are "2345". An id of exactly four characters skips the loop
                // and is used unchanged.
                Random random = new Random(System.currentTimeMillis());
                while (deviceId.length() < 4) {
                    deviceId += random.nextInt();
                }
                SDKConfig.TELEPHONE_ID = deviceId.substring(deviceId.length() - 4);
            }
        }
        // Boolean keys that are missing read as false, except ui_account_permission, which
        // defaults to true. The two int keys keep their current SDKConfig values, while
        // national_server falls to 0 and missing strings become null. Any exception is only
        // logged, so values read before the failure stay set.
        try {
            Bundle bundle = MetaDataUtil.getAppBundle(this);
            if (bundle != null) {
                SDKConfig.DEBUG_ENABLE = bundle.getBoolean("debug_enable");
                SDKConfig.CACHE_HOST_ENABLE = bundle.getBoolean("cache_host_data");
                SDKConfig.MULTI_HOST_SUPPORT = bundle.getBoolean("multi_host_mode");
                SDKConfig.CACHE_ALL_DATA_ENABLE = bundle.getBoolean("cache_all_data");
                SDKConfig.UI_ACCOUNT_PERMISSION = bundle.getBoolean("ui_account_permission",true);
                SDKConfig.PROTOCOL_TYPE = bundle.getInt("protocol_type",SDKConfig.PROTOCOL_TYPE);
                SDKConfig.CLOUD_DATA_SEND_TIME_SPAN=  bundle.getInt("cloud_data_send_time_span",SDKConfig.CLOUD_DATA_SEND_TIME_SPAN);
                SDKConfig.ACCOUNT_MANAGER_MODLE = bundle.getBoolean("account_manager_modle");
                GizSdkConfig.APP_ID = bundle.getString("app_id");
                GizSdkConfig.APP_SECRET = bundle.getString("app_secret");
                GizSdkConfig.PRODUCT_KEY = bundle.getString("product_key");
                GizSdkConfig.PRODUCT_SECRET = bundle.getString("product_secret");
                GizSdkConfig.GIZ_SERVER = bundle.getInt("national_server");
            }
            // Checked after the metadata read, so account manager mode forces multi-host support
            // on even when multi_host_mode is false.
            if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
                SDKConfig.MULTI_HOST_SUPPORT = true;
            }
        } catch (Exception e) {
            Log.e("DataService,%s", e.toString());
        }
        Application application = getApplication();
        // Registered on the Application, so it sees every activity in the app. Only
        // onActivityResumed does any work.
        application.registerActivityLifecycleCallbacks(activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // On every activity resume with no network reported by gizDataManager, the
                // bound-device list is reloaded. While isLocalLogin is set, requestBoundDevices
                // uses the offline path.
                boolean isCloudConnect = isNetworkConnect();
                if (!isCloudConnect) {
                    requestBoundDevices();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Requires onCreate to have run, because gizDataManager is only assigned in initGizWifiSDK.
     */
    public String getFrontUrl() {
        return gizDataManager.getFrontUrl();
    }

    /**
     * GizDataManager is a shared singleton that is initialized here with the application and the
     * main Handler. DyCloudDataManager is obtained with the same pair.
     */
    private void initGizWifiSDK() {
        gizDataManager = GizDataManager.getSharedInstance();
        gizDataManager.init(getApplication(), mainHandler);
        dyCloudDataManager = DyCloudDataManager.getInstance(getApplication(), mainHandler);
    }

    private void registCrashHandler() {
        if (SDKConfig.DEBUG_ENABLE) {
        }
    }

    public DOOYAID2Sdk.DOOYAID2SdkInterface getSolmenoId2SdkListner() {
        return solmenoId2SdkListner;
    }

    /**
     * The listener is forwarded only to managers that already exist. If this runs before onCreate,
     * only the field is stored.
     */
    public void setSolmenoId2SdkListner(DOOYAID2Sdk.DOOYAID2SdkInterface solmenoId2SdkListner) {
        this.solmenoId2SdkListner = solmenoId2SdkListner;
        if (gizDataManager != null) {
            gizDataManager.setDOOYAID2SDKCallback(solmenoId2SdkListner);
        }
        if(dyCloudDataManager!= null) {
            dyCloudDataManager.setSolmenoIt2SdkListner(solmenoId2SdkListner);
        }
    }

    public void start() {
        gizDataManager.start();

    }

    /**
     * Snapshot and teardown are queued on the executor, but gizDataManager.stop() runs right away
     * on the caller's thread. The manager can therefore stop before the cached data is cleared.
     */
    public void stop() {

        executeLongRunTask(new Runnable() {
            @Override
            public void run() {
                // The current host and location ids are saved before the caches are cleared,
                // because afterwards getCurrentHostBox and getCurrentLocation can no longer find
                // those objects.
                HostBox host = getCurrentHostBox();
                if (host != null) {
                    ID2SdkUtils.saveCurrentHostId(getApplicationContext(), host.getHostId());
                }
                Location loc = getCurrentLocation();
                if (loc != null) {
                    ID2SdkUtils.saveCurrentLocationId(getApplicationContext(), loc.getLocationId());
                }
                // Clears every in-memory cache (entities, hosts, locations and the per-host
                // centers), then closes the logged-in user's database if one is open.
                DataCenter.clear();
                DataCenter.clearHosts();
                DataCenter.clearLocations();
                DataCenter.clearDataCenters();
                if (logineUser != null) {
                    DbHelp db = DbHelp.getInstance(logineUser.getName());
                    if (db != null) db.closeDB();
                }
            }
        });

        gizDataManager.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The SDK receiver is registered while a client is bound. Any pending 60-second cache
        // check from userLogin is cancelled.
        DOOYAID2Sdk.getSharedInstance().registReceiver();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(taskRun);
        }
        Log.d("id2 service onBind");
        return dataServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Pairs with registReceiver in onBind. Returning true asks Android to call onRebind, not
        // onBind, on later binds.
        DOOYAID2Sdk.getSharedInstance().unRegistReceiver();
        Log.d("id2 service onUnbind");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same callbacks object saved by init and releases the frame consumer and
        // executor factory. A later executeLongRunTask rebuilds its executor if the old one is
        // shut down.
        sigleDo = false;
        getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        FrameConsumer.getInstance().release();
        ExecutorFactory.killExecutorFactory();
        Log.d("id2Sdk onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("id2 service onLowMemory");
    }

    /**
     * Gives each entity an order equal to its list position, counting only entities that
     * DataCenter can resolve. For [A, X, B] where X is unknown, A gets 0 and B gets 1. Null or
     * empty input returns at once. The list is read later on the executor, so callers should not
     * change it after this call.
     */
    public void putOrderedHostDataEntity(final List<HostDataEntity> datas) {
        if (datas == null || datas.isEmpty()) return;
        executeLongRunTask(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (HostDataEntity data : datas) {
                    HostDataEntity d = DataCenter.getHostDataEntity(data);
                    if (d != null) {
                        d.setOrder(i++);
                    }
                    if (data instanceof HostBox) {

                    }
                }
                // Orders are stored for every host's center, because the ordered list may mix
                // entities from several hosts.
                for (HostBox host : DataCenter.getHostBoxList()) {
                    long hostId = host.getHostId();
                    DataCenter data = DataCenter.getInstance(hostId);
                    data.storeDataEntityOrder();
                }
            }
        });

    }

    /**
     * Same numbering as putOrderedHostDataEntity, but writes the per-room order field. Every
     * host's order data is then persisted.
     */
    public void putOrderedHostDataEntityInRoom(final List<HostDataEntity> datas) {
        if (datas == null || datas.isEmpty()) return;
        executeLongRunTask(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (HostDataEntity data : datas) {
                    HostDataEntity d = DataCenter.getHostDataEntity(data);
                    if (d != null) {
                        d.setOrderInRoom(i++);
                    }
                }
                for (HostBox host : DataCenter.getHostBoxList()) {
                    long hostId = host.getHostId();
                    DataCenter data = DataCenter.getInstance(hostId);
                    data.storeDataEntityOrder();
                }
            }
        });
    }

    public Collection<HostBox> getHostList() {
        return DataCenter.getHostBoxList();
    }

    public Collection<HostBox> getHostList(String lid) {
        return DataCenter.getHostBoxList(lid);
    }

    public HostBox getHostBox(long hostId) {
        return DataCenter.getHostBox(hostId);
    }

    /**
     * When the saved id is not -3 and still names a known host, exactly that host is flagged
     * current and all others are unflagged. The result always comes from
     * DataCenter.getCurrentHostBox, so an unknown saved id leaves the flags as they were.
     */
    public HostBox getCurrentHostBox() {
        long hostId = ID2SdkUtils.readCurrentHostId(getApplicationContext());
        if (-3 != hostId && DataCenter.isHostBoxExist(hostId)) {
            for (HostBox host : DataCenter.getHostBoxList()) {
                if (host.getHostId() == hostId)
                    host.setCurrentHost(true);
                else host.setCurrentHost(false);
            }
        }
        return DataCenter.getCurrentHostBox();
    }

    /**
     * Returns early if the host is already current. Otherwise the old host is unflagged, and the
     * new id is flagged and saved only when that host exists.
     */
    public void setCurrentHostBox(long hostId) {
        HostBox host = getCurrentHostBox();
        if (host != null) {
            if (host.getHostId() == hostId)
                return;
            else host.setCurrentHost(false);
        }
        host = getHostBox(hostId);
        if (host != null) {
            host.setCurrentHost(true);
            ID2SdkUtils.saveCurrentHostId(getApplicationContext(), host.getHostId());
        }
    }

    /**
     * Stored in preferences keyed by host and device id. An invalid host or a null device is
     * ignored. An id of -1 passes checkHostBox unchanged and is used as the key as given.
     */
    public void setDeviceFavoriteXCPercent(long hostId, Device device, int favoriteCXPercent) {
        hostId = checkHostBox(hostId);
        if (hostId == -2 || device == null) return;
        ID2SdkUtils.saveDeviceFavoriteXCPercent(getApplicationContext(), hostId, device.getDeviceId(), favoriteCXPercent);
    }

    /**
     * Returns 0 when the host cannot be resolved or the device is null. Otherwise it returns the
     * value saved by setDeviceFavoriteXCPercent.
     */
    public int getDeviceFavoriteXCPercent(long hostId, Device device) {
        hostId = checkHostBox(hostId);
        if (hostId == -2 || device == null) return 0;
        return ID2SdkUtils.readDeviceFavoriteXCPercent(getApplicationContext(), hostId, device.getDeviceId());

    }


    public Collection<Room> getRoomList() {
        return DataCenter.getRoomListOnMultiHost();
    }

    /**
     * Returns null, not an empty list, for an invalid host. In multi-host mode hostId is only
     * validated, and rooms from every host are returned. In single-host mode the host's rooms are
     * copied into a new list.
     */
    public Collection<Room> getRoomList(long hostId) {
        Collection<Room> rooms = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return rooms;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            rooms = getRoomList();
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            rooms = new ArrayList<>(dataCenter.getRoomList());
        }
        return rooms;
    }

    public Collection<Room> getRoomList(String locationId) {
        return DataCenter.getRoomListOnMultiHost(locationId);
    }

    /**
     * In multi-host mode the room is looked up by id across all hosts. Otherwise only the resolved
     * host's center is searched. Returns null when the room or host is not found.
     */
    public Room getRoom(long hostId, long roomId) {
        Room room = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return room;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            room = DataCenter.getRoomOnMultiHost(roomId);
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            room = dataCenter.getRoom(roomId);
        }
        return room;
    }


    /**
     * Devices marked as the bottom TDBU part are removed from the collection before it is
     * returned. getDeviceListForTDBU is the way to get every part.
     */
    public Collection<Device> getDeviceList() {
        Collection<Device> devices = DataCenter.getDeviceListOnMultiHost();
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if(device.getTdbuPart() == Device.TDBU_PART_BOTTOM) {
                iterator.remove();
            }
        }
        return devices;
    }

    /**
     * Returns null for an invalid host. In multi-host mode the result is the filtered all-host
     * list from getDeviceList().
     */
    public Collection<Device> getDeviceList(long hostId) {
        Collection<Device> devices = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return devices;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            devices = getDeviceList();
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            devices = new ArrayList<>(dataCenter.getDeviceList());
        }
        return devices;
    }

    public Collection<Device> getDeviceList(String locationId) {
        return DataCenter.getDeviceListOnMultiHost(locationId);
    }

    /**
     * Multi-host mode merges the room's devices from every center and drops bottom TDBU parts.
     * Single-host mode returns the center's room list exactly as given, with no bottom-part
     * filter.
     */
    public Collection<Device> getDeviceList(long hostId, long roomId) {
        Collection<Device> devices = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return devices;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            devices = new ArrayList<>();
            for (DataCenter d : DataCenter.centers()) {
                devices.addAll(d.getDeviceList(roomId));
            }
            Iterator<Device> iterator = devices.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if(device.getTdbuPart() == Device.TDBU_PART_BOTTOM) {
                    iterator.remove();
                }
            }
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            devices = dataCenter.getDeviceList(roomId);
        }
        return devices;
    }

    /**
     * In multi-host mode the centers are scanned in centers() order, and the first one holding
     * deviceId wins.
     */
    public Device getDevice(long hostId, long deviceId) {
        Device device = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return device;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            for (DataCenter dataCenter : DataCenter.centers()) {
                device = dataCenter.getDevice(deviceId);
                if (device != null) break;
            }
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            device = dataCenter.getDevice(deviceId);
        }
        return device;
    }

    /**
     * Searches every center whatever the multi-host setting, and includes bottom parts. Returns an
     * empty list when no device carries tdbuId.
     */
    public ArrayList<Device> getDeviceListForTDBU(long tdbuId) {
        ArrayList<Device> devices = new ArrayList<>();
        for (DataCenter dataCenter : DataCenter.centers()) {
            for (Device device : dataCenter.getDeviceList()) {
                if (tdbuId == device.getTdbuId())
                    devices.add(device);
            }
        }
        return devices;
    }

    public Collection<Scene> getSceneList() {
        return DataCenter.getSceneListOnMultiHost();
    }

    /**
     * Same contract as getRoomList(long): null for an invalid host, the all-host list in
     * multi-host mode, and a copy of one host's scenes otherwise.
     */
    public Collection<Scene> getSceneList(long hostId) {
        Collection<Scene> scenes = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return scenes;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            scenes = getSceneList();
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            scenes = new ArrayList<>(dataCenter.getSceneList());
        }
        return scenes;
    }

    public Collection<Scene> getSceneList(String locationId) {
        return DataCenter.getSceneListOnMultiHost(locationId);
    }

    /**
     * Returns null for an invalid host or an unknown scene id. In multi-host mode the lookup
     * ignores which host was passed.
     */
    public Scene getScene(long hostId, long sceneId) {
        Scene scene = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return scene;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            scene = DataCenter.getSceneOnMultiHost(sceneId);
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            scene = dataCenter.getScene(sceneId);
        }
        return scene;
    }


    public Collection<Timer> getTimerList() {
        return DataCenter.getTimerListOnMultiHost();
    }

    public Collection<Timer> getTimerList(String locationId) {
        return DataCenter.getTimerListOnMultiHost(locationId);
    }

    /**
     * Same contract as getRoomList(long): null for an invalid host, the all-host timers in
     * multi-host mode, and a copied single-host list otherwise.
     */
    public Collection<Timer> getTimerList(long hostId) {
        Collection<Timer> timers = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return timers;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            timers = getTimerList();
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            timers = new ArrayList<>(dataCenter.getTimerList());
        }
        return timers;
    }

    /**
     * Resolves a timer by id, across all hosts in multi-host mode or within the resolved host
     * otherwise.
     */
    public Timer getTimer(long hostId, long timerId) {
        Timer timer = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return timer;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            timer = DataCenter.getTimerOnMultiHost(timerId);
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            timer = dataCenter.getTimer(timerId);
        }
        return timer;
    }


    /**
     * Always per host, with no multi-host branch. Each host's triggers are appended in getHostList
     * order.
     */
    public Collection<SensorTrigger> getSensorTriggerList() {
        Collection<SensorTrigger> sensorTriggers = new ArrayList<>();
        for (HostBox host : getHostList()) {
            DataCenter dataCenter = DataCenter.getInstance(host.getHostId());
            sensorTriggers.addAll(dataCenter.getSensorTriggerList());
        }
        return sensorTriggers;
    }

    /**
     * Unlike the room, scene and timer getters, an invalid host yields an empty list, not null.
     */
    public Collection<SensorTrigger> getSensorTriggerList(long hostId) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return new ArrayList<>();
        DataCenter dataCenter = DataCenter.getInstance(hostId);
        return new ArrayList<>(dataCenter.getSensorTriggerList());
    }

    /**
     * Returns null for an invalid host. Otherwise the result is whatever the host's center returns
     * for triggerId.
     */
    public SensorTrigger getSensorTrigger(long hostId, int triggerId) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return null;
        DataCenter dataCenter = DataCenter.getInstance(hostId);
        return dataCenter.getSensorTrigger(triggerId);
    }

    /**
     * In multi-host mode favorites are de-duplicated by id. If centers 1 and 2 both hold favorite
     * 7, the map keeps one entry, in center 1's position but holding center 2's object. The cast
     * assumes every favorite id is a Long. Single-host mode concatenates all centers without
     * de-duplication.
     */
    public Collection<Favorite<?>> getFavorites() {
        Collection<Favorite<?>> favorites = new ArrayList<Favorite<?>>();
        Map<Long, Favorite<?>> favoriteMap = new LinkedHashMap<Long, Favorite<?>>();
        if (SDKConfig.MULTI_HOST_SUPPORT) {

            for (DataCenter dataCenter : DataCenter.centers()) {
                for (Favorite<?> fav : dataCenter.getFavoriteList()) {
                    favoriteMap.put((Long) fav.getFavoriteId(), fav);
                }
            }
            favorites.addAll(favoriteMap.values());
        } else {
            for (DataCenter dataCenter : DataCenter.centers()) {
                favorites.addAll(dataCenter.getFavoriteList());
            }
        }

        return favorites;
    }

    /**
     * Returns null for an invalid host. Multi-host mode returns the de-duplicated all-host list
     * from getFavorites().
     */
    public Collection<Favorite<?>> getFavorites(long hostId) {
        Collection<Favorite<?>> favorites = null;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return favorites;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            favorites = getFavorites();
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            favorites = new ArrayList<>(dataCenter.getFavoriteList());
        }
        return favorites;
    }

    /**
     * Only scene favorites in multi-host mode are searched across centers, stopping at the first
     * true. Every other case checks only the resolved host.
     */
    public <T> boolean isFavorited(long hostId, T favoriteId, Favorite.FavoriteType type) {
        boolean result = false;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return result;
        if (SDKConfig.MULTI_HOST_SUPPORT && type == Favorite.FavoriteType.Scene) {
            for (DataCenter dataCenter : DataCenter.centers()) {
                result = dataCenter.isFavorited(favoriteId, type);
                if (result) break;
            }
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            result = dataCenter.isFavorited(favoriteId, type);
        }
        return result;
    }

    /**
     * A scene favorite in multi-host mode is deleted from every center. Other favorites are
     * deleted from the resolved host only.
     */
    public <T> void delFavorite(long hostId, T favoriteId, Favorite.FavoriteType type) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return;
        if (SDKConfig.MULTI_HOST_SUPPORT && type == Favorite.FavoriteType.Scene) {
            for (DataCenter dataCenter : DataCenter.centers()) {
                dataCenter.delFavorite(favoriteId, type);
            }
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            dataCenter.delFavorite(favoriteId, type);
        }

    }

    /**
     * Handles only Room and Scene entities, and any other type is ignored. In multi-host mode the
     * id is removed from every center, not just the given host.
     */
    public void delNotExistDataEntity(long hostId, HostDataEntity dataEntity) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return;
        if (SDKConfig.MULTI_HOST_SUPPORT) {
            for (DataCenter dataCenter : DataCenter.centers()) {
                if (dataEntity instanceof Room) {
                    dataCenter.delRoom(((Room) dataEntity).getRoomId());
                } else if (dataEntity instanceof Scene) {
                    dataCenter.delScene(((Scene) dataEntity).getSceneId());
                }
            }
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            if (dataEntity instanceof Room) {
                dataCenter.delRoom(((Room) dataEntity).getRoomId());
            } else if (dataEntity instanceof Scene) {
                dataCenter.delScene(((Scene) dataEntity).getSceneId());
            }
        }

    }


    /**
     * Returns a copy of the host's users, or an empty list for an invalid host.
     */
    public Collection<User> getUserList(long hostId) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return new ArrayList<>();
        DataCenter dataCenter = DataCenter.getInstance(hostId);
        List<User> users = new ArrayList<>(dataCenter.getUserList());
        return users;
    }

    /**
     * A null name returns null before the host is resolved. Otherwise the host's center looks the
     * user up by name.
     */
    public User getUserList(long hostId, String name) {
        User user = null;
        if (name == null) return user;
        hostId = checkHostBox(hostId);
        if (hostId == -2) return user;
        DataCenter center = DataCenter.getInstance(hostId);
        user = center.getUserList(name);
        return user;
    }

    /**
     * Concatenates the users of each host, so a person known to several hosts appears once per
     * host.
     */
    public Collection<User> getUserList() {
        Collection<User> users = new ArrayList<>();
        for (HostBox host : getHostList()) {
            DataCenter dataCenter = DataCenter.getInstance(host.getHostId());
            users.addAll(dataCenter.getUserList());
        }
        return users;
    }

    /**
     * In demo mode the host is only marked as logged in. Otherwise it needs a non-empty IP and a
     * non-negative port, or IllegalStateException is thrown. The IDClient exists only for this
     * call and starts its own login.
     */
    public void loginIdHost(HostBox idHost, String userName, String password) throws NullPointerException, IllegalStateException {
        if (idHost == null) {
            throw new NullPointerException("idHost is null");
        }
        if (SDKConfig.DEMO_MODE) {
            idHost.setLogined(true);
        } else {
            String hostIp = idHost.getIpAddr();
            int servicePort = idHost.getTcpServicePort();
            if (TextUtils.isEmpty(hostIp)  || servicePort < 0) {
                throw new IllegalStateException("the idHost doesn't have invalide ip address or service port");
            }
            IDClient client = new IDClient(idHost.getHostId(), idHost.getIpAddr(), idHost.getTcpServicePort(), userName, password);
            client.login();
        }

    }

    /**
     * Favorites are applied to DataCenter and persisted locally on the executor. All other
     * entities are turned into frames and sent with resend enabled. An unresolved host returns
     * before the null check, so a null dataInfo is silently ignored in that case.
     */
    public void breedDataEntity(long hostId, HostDataEntity dataInfo) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (dataInfo == null) {
                throw new NullPointerException("the para dataInfo is null");
            }
            // A favorite whose mode is null is neither added nor deleted. In the single-host
            // branch it is still persisted.
            if (dataInfo instanceof Favorite) {
                Favorite<?> fav = (Favorite) dataInfo;
                Favorite.FavoriteType type = fav.getType();
                HostDataEntity.EntityMode mode = fav.getEntityMode();
                // For scene favorites in multi-host mode, only centers that actually hold the
                // scene are changed. The favorite object is re-pointed at each such center's host
                // in turn, and each center queues its own storeFavoriteData.
                if (SDKConfig.MULTI_HOST_SUPPORT && type == Favorite.FavoriteType.Scene) {
                    if (mode != null)
                        for (final DataCenter dataC : DataCenter.centers()) {
                            switch (type) {
                                case Device:
                                    if (dataC.getDevice((Long) fav.getFavoriteId()) != null) {
                                        fav.setHostId(dataC.getHostId());
                                        if (mode == HostDataEntity.EntityMode.Create)
                                            dataC.putFavorite(fav);
                                        else if (mode == HostDataEntity.EntityMode.Del)
                                            dataC.delFavorite(fav);
                                        executeLongRunTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                dataC.storeFavoriteData();
                                            }
                                        });
                                    }
                                    break;
                                case Scene:
                                    if (dataC.getScene((Long) fav.getFavoriteId()) != null) {
                                        fav.setHostId(dataC.getHostId());
                                        if (mode == HostDataEntity.EntityMode.Create)
                                            dataC.putFavorite(fav);
                                        else if (mode == HostDataEntity.EntityMode.Del)
                                            dataC.delFavorite(fav);
                                        executeLongRunTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                dataC.storeFavoriteData();
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                } else {
                    // The favorite is bound to the resolved host before the center is looked up,
                    // so its host id and the center always match.
                    dataInfo.setHostId(hostId);
                    final DataCenter center = DataCenter.getInstance(dataInfo.getHostId());
                    if (mode == HostDataEntity.EntityMode.Create) {
                        center.putFavorite((Favorite) dataInfo);
                    } else if (mode == HostDataEntity.EntityMode.Del) {
                        center.delFavorite((Favorite) dataInfo);
                    }
                    executeLongRunTask(new Runnable() {
                        @Override
                        public void run() {
                            center.storeFavoriteData();
                        }

                    });

                }

            } else {
                // In multi-host mode the factory may return several frames, each already carrying
                // its target host id. A null or empty result sends nothing.
                if (SDKConfig.MULTI_HOST_SUPPORT) {
                    ArrayList<Frame> fs = FrameFactory.produceFrameForMultiHostMode(dataInfo);
                    if (fs != null && !fs.isEmpty()) {
                        for (Frame f : fs) {

                            sendFrame(f.getHostId(), f.setNeedResend(true));
                        }
                    }
                } else {
                    // In single-host mode one frame is built from the resolved host's factory and
                    // sent to that host.
                    sendFrame(hostId, FrameFactory.getInstance(hostId).produceFrame(dataInfo).setNeedResend(true));
                }
            }
        }

    }

    /**
     * The frame is built with the room's own host factory. In multi-host mode a clone goes to
     * every host whose center knows the room id, so each send gets its own frame object. In
     * single-host mode room.getHostId() is used directly, without checkHostBox.
     */
    public void roomExecute(Room room, Cmd cmd) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            if (room == null) {
                throw new NullPointerException("room is null");
            }
            Frame frame = FrameFactory.getInstance(room.getHostId()).produceRoomExecuteFrame(room, cmd);
            if (SDKConfig.MULTI_HOST_SUPPORT) {
                for (HostBox host : DataCenter.getHostBoxList()) {
                    long hostId = host.getHostId();
                    DataCenter data = DataCenter.getInstance(hostId);
                    if (data != null && data.getRoom(room.getRoomId()) != null) {
                        sendFrame(hostId, frame.clone());
                    }
                }
            } else {
                sendFrame(room.getHostId(), frame);
            }
        }

    }

    /**
     * Sends the device's execute frame with no explicit command. The frame is not marked for
     * resend.
     */
    public void deviceExecute(long hostId, Device device) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;

            if (device == null) {
                throw new NullPointerException("device is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceDeviceExecuteFrame(device);
            sendFrame(hostId, frame);
        }

    }

    /**
     * Both the device and the command are required and throw NullPointerException when null. As
     * with the other execute calls, the frame is not marked for resend.
     */
    public void deviceExecute(long hostId, Device device, Cmd cmd) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (device == null) {
                throw new NullPointerException("device is null");
            }
            if (cmd == null) {
                throw new NullPointerException("cmd is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceDeviceExecuteFrame(device, cmd);
            sendFrame(hostId, frame);
        }
    }

    /**
     * Unlike the other execute calls, this one has no demo-mode check. An empty map throws
     * NullPointerException just like a null one.
     */
    public void deviceMultiExecute(long hostId, ArrayMap<Device, Cmd> deviceCmdInfo) {
        hostId = checkHostBox(hostId);
        if (hostId == -2) return;
        if (deviceCmdInfo == null || deviceCmdInfo.size() == 0) {
            throw new NullPointerException("device is null");
        }
        Frame frame = FrameFactory.getInstance(hostId).produceMultiDeviceExecuteFrame(deviceCmdInfo);
        sendFrame(hostId, frame);
    }

    /**
     * Builds a 3-byte payload: byte 0 is a flag sum (1 for percent, 2 for angle), byte 1 is the
     * percent and byte 2 is the angle. For percent 50 with angle 30, the payload is {3, 50, 30}.
     * Angle only gives {2, 0, 30}. Values are cut to a byte, so 300 becomes 44.
     */
    public void deviceExecute(long hostId, Device device, boolean isPrecent, boolean isAngle, int precent, int angle) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (device == null) {
                throw new NullPointerException("device is null");
            }
            byte[] data = new byte[3];
            Cmd cmd = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER;
            if (isPrecent) {
                data[0] += 1;
                data[1] = (byte) precent;
            }
            if (isAngle) {
                data[0] += 2;
                data[2] = (byte) angle;
            }
            cmd.setData(data);
            deviceExecute(hostId, device, cmd);
        }
    }

    /**
     * Uses the same fan-out rule as roomExecute, but with the scene id. In multi-host mode the
     * frame comes from the resolved host's factory, and clones go to each host holding the scene.
     * No resend flag is set.
     */
    public void sceneExecute(long hostId, Scene scene) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (scene == null) {
                throw new NullPointerException("scene is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.SCENE_EXECUTE_REQ,
                    new DataField(Constants.DataKey.SCENE_ID, scene.getSceneIdBytes()));

            if (SDKConfig.MULTI_HOST_SUPPORT) {
                for (HostBox host : DataCenter.getHostBoxList()) {
                    long hostId1 = host.getHostId();
                    DataCenter data = DataCenter.getInstance(hostId1);
                    if (data != null && data.getScene(scene.getSceneId()) != null) {
                        sendFrame(hostId1, frame.clone());
                    }
                }
            } else {
                sendFrame(hostId, frame);
            }
        }
    }

    /**
     * Like sceneExecute, but the frame is marked for resend before cloning, so every clone
     * inherits the flag.
     */
    public void sceneDataRequest(long hostId, Scene scene) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (scene == null) {
                throw new NullPointerException("scene is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.SCENE_DATA_REQ,
                    new DataField(Constants.DataKey.SCENE_ID, scene.getSceneIdBytes())).setNeedResend(true);

            if (SDKConfig.MULTI_HOST_SUPPORT) {
                for (HostBox host : DataCenter.getHostBoxList()) {
                    long hostId1 = host.getHostId();
                    DataCenter data = DataCenter.getInstance(hostId1);
                    if (data != null && data.getScene(scene.getSceneId()) != null) {
                        sendFrame(hostId1, frame.clone());
                    }

                }
            } else {
                sendFrame(hostId, frame);
            }
        }

    }

    /**
     * Re-sends the timer's current on/off state by passing timer.isOn() to the three-argument
     * overload. That overload resolves the host a second time.
     */
    public void timerEnable(long hostId, Timer timer) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (timer == null) {
                throw new NullPointerException("timer is null");
            }
            timerEnable(hostId, timer, timer.isOn());
        }
    }

    /**
     * The mark byte is 1 for enable and 0 for disable. In multi-host mode a SingleScene timer is
     * sent to every host, and a SingleDevice timer goes to each host named in its command list.
     * Any other timer type sends nothing in that mode.
     */
    public void timerEnable(long hostId, Timer timer, boolean enable) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (timer == null) {
                throw new NullPointerException("timer is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.TIMER_ONOFF_EDIT_REQ,
                    new DataField(Constants.DataKey.TIMER_ID, timer.getTimerIdBytes()),
                    new DataField(Constants.DataKey.TIMER_ONOFF_MARK, enable ? 1 : 0))
                    .setNeedResend(true);

            if (SDKConfig.MULTI_HOST_SUPPORT) {
                if (timer.getTimerCmdType() == Timer.TimerCmdType.SingleScene) {
                    for (HostBox host : DataCenter.getHostBoxList()) {
                        sendFrame(host.getHostId(), frame.clone());
                    }
                } else if (timer.getTimerCmdType() == Timer.TimerCmdType.SingleDevice) {
                    // An exception while walking the command list stops the remaining sends and is
                    // only logged as a warning.
                    try {
                        for (Scene.SceneCmd cmd : timer.getSceneCmdList()) {
                            sendFrame(cmd.getHostId(), frame.clone());
                        }
                    } catch (Exception e) {
                        Log.w("hub not exist");
                    }

                }
            } else {
                sendFrame(hostId, frame);
            }
        }


    }


    /**
     * Asks the resolved host for its clock. The frame is marked for resend.
     */
    public void requestHostTime(long hostId) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.HOSTTIME_GET_REQ
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * time must hold at least 6 bytes, or IllegalArgumentException is thrown. Longer arrays are
     * accepted and sent whole.
     */
    public void setHostTime(long hostId, byte[] time) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (time == null || time.length < 6) {
                throw new IllegalArgumentException(String.format("The para time must have %d bytes", 6));
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.HOSTTIME_EDIT_REQ,
                    new DataField(Constants.DataKey.TIME, time)
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * The host is resolved from the cloud device id instead of checkHostBox. An unknown did throws
     * IllegalStateException before the time length is checked.
     */
    public void setHostTime(String did, byte[] time) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            ID2GizDevice device = gizDataManager.getID2GizDeviceByDid(did);
            if (device == null) throw new IllegalStateException(String.format("The GizWifiDevice with did(%s) is not exist", did));
            long hostId = device.getHostId();
            if (time == null || time.length < 6) {
                throw new IllegalArgumentException(String.format("The para time must have %d bytes", 6));
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.HOSTTIME_EDIT_REQ,
                    new DataField(Constants.DataKey.TIME, time)
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * The requested info is selected by the wireless key's value. A null key throws
     * IllegalArgumentException.
     */
    public void requestHostBoxInfo(long hostId, HostBox.WirelessKey key) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (key == null) {
                throw new IllegalArgumentException("The key para is null");
            }
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.READ_HUB_INFO_REQ,
                    new DataField(Constants.DataKey.WIFI_SECRET_KEY, key.value())
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * Requests 14 parameter bytes starting at address 4 for the device's address channel. The
     * frame is marked for resend.
     */
    public void requestDeviceInfo(long hostId, Device device) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;

            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.DEVICE_PARA_REQ,
                    new DataField(Constants.DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()),
                    new DataField(Constants.DataKey.PARA_START_ADDR, 4),
                    new DataField(Constants.DataKey.INNER_PARA_BYTES_COUNT, 14)
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * Sends a device list request to the resolved host. The frame carries no per-device field.
     */
    public void requestDeviceStatus(long hostId, Device device) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.DEVICE_LIST_REQ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * Requests a single parameter byte at address 32 for the device's address channel, with resend
     * enabled.
     */
    public void requestDevicePointStatus(long hostId, Device device) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;

            Frame frame = FrameFactory.getInstance(hostId).produceFrame(
                    Constants.FrameKey.DEVICE_PARA_REQ,
                    new DataField(Constants.DataKey.DEVICE_ADDR_CHANNEL, device.getDeviceAddr()),
                    new DataField(Constants.DataKey.PARA_START_ADDR, 32),
                    new DataField(Constants.DataKey.INNER_PARA_BYTES_COUNT, 1)
            ).setNeedResend(true);
            sendFrame(hostId, frame);
        }
    }

    /**
     * Frames that are null or keyed UNKNOW are dropped silently, after the host check.
     */
    public void sendData(long hostId, Frame frame) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            hostId = checkHostBox(hostId);
            if (hostId == -2) return;
            if (frame == null || frame.getKey() == Constants.FrameKey.UNKNOW) return;
            sendFrame(hostId, frame);
        }

    }

    /**
     * Each account call from here to registerUserByPhone is passed straight to gizDataManager,
     * with no mode check and no validation.
     */
    public void requestSendPhoneSMSCode(String phone) {
        gizDataManager.requestSendPhoneSMSCode(phone);
    }

    public void registerUser(String userName, String password) {
        gizDataManager.registerUser(userName, password);
    }

    public void registerUserByEmail(String email, String password) {
        gizDataManager.registerUserByEmail(email, password);
    }

    public void registerUserByPhone(String phone, String password, String code) {
        gizDataManager.registerUserByPhone(phone, password, code);
    }

    /**
     * Probes reachability with two HTTP GETs. The first usable answer starts the cloud login, with
     * gizLogoutTask as its timeout fallback. Two failures with no response switch to offline
     * login. Cached locations, room values and, if enabled, DataCenter data are restored at once,
     * before any probe answers.
     */
    public void userLogin(final String userName, final String password) {
        if (TextUtils.isEmpty(userName)) throw new IllegalArgumentException("userName is null or empty");
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("password is null or empty");
        // A fresh User replaces the old one on every call. The flags are reset so the new probes
        // can each trigger at most one login path.
        logineUser = new User(userName);
        logineUser.setPassswd(password);
        gizDataManager.setCurrentUser(logineUser);
        endCheckSuccess = false;
        endCheckFail = 0;

        // Runs if the cloud login exceeds GIZ_LOGIN_TIMEOUT. It switches to offline data, blocks
        // further probe-driven logins, and reports a local login on the main thread.
        final Runnable gizLogoutTask = new Runnable() {
            @Override
            public void run() {
                Log.e("giz login timeout,即将离线登录");
                userLoginOffLine();
                endCheckSuccess = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        solmenoId2SdkListner.didUserLogin(true, -1, "The local login");
                    }
                });
            }
        };

        Response.Listener<String> l = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both listeners lock the same User object, so checking and setting
                // endCheckSuccess is atomic across them.
                synchronized (logineUser) {
                    if (!endCheckSuccess) {
                        endCheckSuccess = true;
                        gizDataManager.userLogin(userName, password, SDKConfig.GIZ_LOGIN_TIMEOUT, gizLogoutTask);
                        Log.d("userLogin:name=%s", userName);
                    }
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                //标记无网络，请求本地数据
                synchronized (logineUser) {
                    // A null networkResponse means no HTTP reply arrived. The first such error
                    // only increments the count, and the second (both probes unreachable) triggers
                    // offline login.
                    if (arg0.networkResponse == null) {
                        if (endCheckFail > 0) {
                            userLoginOffLine(); //无网络，取缓存数据
                            endCheckSuccess = true;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    solmenoId2SdkListner.didUserLogin(true, -1, "The local login");
                                }
                            });

                        } else {
                            endCheckFail++;
                        }

                    } else {
                        // Any HTTP error reply still proves the network is reachable, so it starts
                        // the cloud login just as a success would.
                        if (!endCheckSuccess) {
                            endCheckSuccess = true;
                            gizDataManager.userLogin(userName, password, SDKConfig.GIZ_LOGIN_TIMEOUT, gizLogoutTask);
                            Log.d("userLogin:name=%s", userName);
                        }
                    }
                }
            }
        };

        // Two public web hosts are probed, so one reachable host is enough for the cloud path.
        VolleyUtils.downLoadStringForGet(getApplicationContext(), "http://www.google.com", l, el, false);
        VolleyUtils.downLoadStringForGet(getApplicationContext(), "http://www.baidu.com", l, el, false);

        Log.d("读取缓存中的location数据");
        // Each cache is cleared before it is restored for userName, so data from a previous user
        // does not mix in.
        DataCenter.clearLocations();
        DataCenter.restoreLocationsData(userName);

        Log.d("读取缓存中的房间第三行程值数据");
        DataCenter.clearRoomThirdPercent();
        DataCenter.restoreRoomThirdPercent(userName);

        if (SDKConfig.CACHE_ALL_DATA_ENABLE) {
            Log.d("读取数据库缓存中的DataCenter数据");
            DataCenter.clearDataCenters();
            DataCenter.restoreDataCenters(userName);
            //60s后检查DataCenter数据并通知回调
            taskRun = new Runnable() {
                @Override
                public void run() {
                    DataCenter.checkDataCenter();
                    gizDataManager.invokeDOOYAID2SDKCallback(25, true, null, "", true);
                }
            };
            mainHandler.postDelayed(taskRun, 60000);
        }
    }

    /**
     * Requires logineUser to be set. The saved user array is read as pic (index 0), nickname (1),
     * uid (2), token (3) and name (4). With no saved info, the user keeps only its name and
     * password but is still handed to the manager for the offline device fetch.
     */
    public void userLoginOffLine() {
        isLocalLogin = true;
        String[] userInfo = ID2SdkUtils.readCurrentUser(getApplicationContext());
        if (userInfo != null) {
            SDKConfig.LAST_CUR_USER_NAME = userInfo[4];
            logineUser.setPicUri(userInfo[0]);
            logineUser.setNickName(userInfo[1]);
            logineUser.setUid(userInfo[2]);
            logineUser.setToken(userInfo[3]);
            logineUser.setLogined(true);
        }
        gizDataManager.setCurrentUser(logineUser);
        gizDataManager.requestBoundDevicesOffLine();
        gizDataManager.invokeDOOYAID2SDKCallback(18, true, "", "The local login", true);
    }

    /**
     * Any exception is printed and swallowed, so callers such as the activity callbacks never see
     * it.
     */
    public void requestBoundDevices() {
        try {
            if (gizDataManager != null) {
                if (isLocalLogin) {
                    gizDataManager.requestBoundDevicesOffLine();
                } else
                    gizDataManager.requestBoundDevices();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUserPermission(long hostId, String userName, String pwd) {
        gizDataManager.requestUserPermission(hostId, userName, pwd);
    }

    /**
     * Matches the logged-in user by name in the host's user list and returns that user's role. No
     * checkHostBox is done here. Returns UNKNOW when no user is logged in or no name matches.
     */
    public Constants.Role getUserRole(long hostId) {
        if (getCurrentUser() != null) {
            DataCenter center = DataCenter.getInstance(hostId);
            Collection<User> users = new ArrayList<>(center.getUserList());
            for (User user : users) {
                if (logineUser.getName().equals(user.getName())) {
                    return user.getUserRole();
                }
            }
        }
        return Constants.Role.UNKNOW;
    }

    /**
     * With no hosts in the location, the user counts as INSTALLER. Otherwise the loop returns on
     * its first pass, so the first host in iteration order decides the role.
     */
    public Constants.Role getUserRole(String lid) {
        if (getCurrentUser() == null) {
            return Constants.Role.UNKNOW;
        } else {
            Collection<HostBox> hostBoxs = getHostList(lid);
            if (hostBoxs.size() == 0) {
                return Constants.Role.INSTALLER;
            } else {
                for (HostBox box : hostBoxs) {
                    return getUserRole(box.getHostId());
                }
            }
            return Constants.Role.UNKNOW;
        }
    }

    /**
     * A restored user gets no password and no logged-in flag, unlike the one built by
     * userLoginOffLine.
     */
    public User getCurrentUser() {
		/* 逻辑： 如果loginUser当前可用，直接使用；
		 * 如果loginUser为null,但是包含了当前用户信息，重新赋值，否则返回null
		 */
        if (logineUser == null) {
            String[] userInfo = ID2SdkUtils.readCurrentUser(getApplicationContext());
            if (userInfo != null) {
                logineUser = new User(userInfo[4]);
                logineUser.setPicUri(userInfo[0]);
                logineUser.setNickName(userInfo[1]);
                logineUser.setUid(userInfo[2]);
                logineUser.setToken(userInfo[3]);
            }
        }
        return logineUser;
    }

    /**
     * Only in account manager mode. Grants permission by adding the host to the location in the
     * cloud, using the host's MAC and its name as the remark. An unknown host throws
     * IllegalStateException.
     */
    public void addUserPermission(long hostId, String lid, String name, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            HostBox box = DataCenter.getHostBox(hostId);
            if (box == null) {
                throw new IllegalStateException(String.format("The host box with id value %d  dosen't exist", hostId));
            }
            addCloudHubToLocation(lid, box.getMacAddr(), name, box.getName(), true, pwd);
        }
    }

    /**
     * Same as addUserPermission, but also passes the host's did together with the user's email and
     * uid.
     */
    public void addUserPermissionWithAppIdAndProductKey(long hostId, String lid, String email, String uid, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            HostBox box = DataCenter.getHostBox(hostId);
            if (box == null) {
                throw new IllegalStateException(String.format("The host box with id value %d  dosen't exist", hostId));
            }
            addCloudHubToLocationWithAppIdAndProductKey(lid, box.getMacAddr(), box.getDid(), email, uid, box.getName(), true, pwd);
        }
    }

    /**
     * Finds the host through its cloud device id and grants the user the INSTALLER role on it.
     */
    public void addUserMainPermission(String did, String name, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            ID2GizDevice box = gizDataManager.getID2GizDeviceByDid(did);
            if (box == null) {
                throw new IllegalStateException(String.format("The host box with id value %s  dosen't exist", did));
            }
            gizDataManager.addUserPermission(box.getHostId(), name, pwd, Constants.Role.INSTALLER);
        }

    }

    /**
     * Removes the host from the user's location in the cloud with delPermission true. An unknown
     * host throws IllegalStateException.
     */
    public void delUserAdminPermission(long hostId, String lid, String name) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            HostBox box = DataCenter.getHostBox(hostId);
            if (box == null) {
                throw new IllegalStateException(String.format("The host box with id value %d  dosen't exist", hostId));
            }
            delCloudHub(box.getMacAddr(), name, lid, true);
        }
    }

    public void resetUserPasswordByEmail(String email, String newPassword) {
        gizDataManager.resetPasswordByEmail(email, newPassword);
    }

    public void resetUserPasswordByPhone(String phone, String smsCheckCode, String newPassword) {
        gizDataManager.resetPasswordByPhone(phone, smsCheckCode, newPassword);
    }

    /**
     * In demo mode the call does nothing. Otherwise the password change goes to the cloud with the
     * caller's token.
     */
    public void changeUserPassword(String userToken, String oldPassword, String newPassword) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.changeUserPassword(userToken, oldPassword, newPassword);
        }
    }

    public void changeUserEmail(String userToken, String email) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.changeUserEmail(userToken, email);
        }
    }

    public void changeUserPhone(String userToken, String phone, String smsCheckCode) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.changeUserPhone(userToken, phone, smsCheckCode);
        }
    }

    public void changeUserInfo(String userToken, String nickName, String birthday,
                               String address, String remark, User.GenderType gender) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.changeUserInfo(userToken, nickName, birthday, address, remark, gender);
        }
    }

    /**
     * Android reports a named network's SSID wrapped in double quotes, so they are stripped:
     * "\"Home\"" becomes Home. An empty or null SSID makes substring or equals throw, and the
     * result becomes "".
     */
    public String getCurentWifiSSID() {
        // 获取当前Wifi网络
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        try {
            if (ssid.substring(0, 1).equals("\"") && ssid.substring(ssid.length() - 1).equals("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e) {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Only the SSID is validated. The key and timeout are passed to the onboarding call unchanged.
     */
    public void startWifiConfig(String ssid, String key, int timeOut, GizWifiConfigureMode gizWifiConfigureMode) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            if (TextUtils.isEmpty(ssid)) throw new IllegalArgumentException("ssid is null or empty");
            gizDataManager.setDeviceOnboarding(ssid, key, timeOut, gizWifiConfigureMode);
        }
    }

    /**
     * Any empty uid, token or MAC is reported to the listener as a failed bind instead of reaching
     * the cloud.
     */
    public void bindHost(String uid, String userToken, String deviceMac) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(deviceMac)) {
                solmenoId2SdkListner.didBindDevice(false, "", "local login or mac is empty");
            } else {
                gizDataManager.bindDevice(uid, userToken, deviceMac);
            }
        }
    }

    public void unbindHost(String uid, String userToken, String did) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.unbindDevice(uid, userToken, did);
        }
    }

    public void setHostCostomInfo(String did, String alias, String remark) {
        if (SDKConfig.DEMO_MODE) {

        } else {
            gizDataManager.setDeviceCustomInfo(did, alias, remark);
        }
    }

    public int getMinHostboxVersion() {
        return DataCenter.getMinHostboxVersion();
    }

    /**
     * This and most cloud-account methods below do nothing (or return false) unless
     * SDKConfig.ACCOUNT_MANAGER_MODLE is set.
     */
    public void registerCloudUser(String email, String uid, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.registerCloudUser(email, uid, pwd, false);
        }
    }

    /**
     * Mirrors getCurrentHostBox. A saved location id that still exists becomes the only location
     * flagged current, and the result always comes from DataCenter.
     */
    public Location getCurrentLocation() {
        String lid = ID2SdkUtils.readCurrentLocation(getApplicationContext());
        if (lid != null) {
            if (DataCenter.isLocationExist(lid)) {
                for (Location loc : DataCenter.getLocations()) {
                    if (lid.equals(loc.getLocationId()))
                        loc.setCurrentLoc(true);
                    else loc.setCurrentLoc(false);
                }
            }
        }
        return DataCenter.getCurrentLocation();
    }

    /**
     * An empty id is ignored, and so is an id that is already current. The new location is flagged
     * and saved only if it exists.
     */
    public void setCurrentLocation(String lid) {
        if (!TextUtils.isEmpty(lid)) {
            Location loc = getCurrentLocation();
            if (loc != null) {
                if (lid.equals(loc.getLocationId())) return;
                else loc.setCurrentLoc(false);
            }
            loc = getLocation(lid);
            if (loc != null) {
                loc.setCurrentLoc(true);
                ID2SdkUtils.saveCurrentLocationId(getApplicationContext(), loc.getLocationId());
            }
        }
    }

    public void changeCloudUserInfo(String uid, String nickName, String userIconPath) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            // Sends the logged-in user's current nickname alongside the new one, so logineUser
            // must be set.
            gizDataManager.changeCloudUserInfo(logineUser.getNickName(), uid, nickName, userIconPath);
        }

    }

    public void changeCloudUserNickName(String uid, String nickName) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudUserNickName(uid, nickName);
        }

    }

    public void changeCloudUserIcon(String uid, String userIconPath) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            // The path variant passes -1 as the resource, and the resource variant passes an empty
            // path.
            gizDataManager.changeCloudUserIcon(uid, userIconPath, -1);
        }
    }

    public void changeCloudUserIcon(String uid, int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudUserIcon(uid, "", res);
        }

    }

    public void requestCloudAll(String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.requestCloudAll(uid);
        }
    }

    public void addCloudLocation(String uid, String name, String locationPicPath, int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.addCloudLocation(uid, name, locationPicPath, res);
        }
    }

    public void addCloudLocation(String uid, String name, int icon) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.addCloudLocation(uid, name, icon);
        }
    }

    public void changeCloudUserPassword(String uid, String oldPw, String newPw) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudUserPassword(uid, oldPw, newPw);
        }
    }

    public void delCloudLocation(String uid, String lid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.delCloudLocation(uid, lid);
        }

    }

    public void requestClodeLocation(String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.requestClodeLocation(uid);
        }
    }

    /**
     * Like the icon methods, each changeCloudLocationInfo variant fills the unused picture
     * argument with "" or -1.
     */
    public void changeCloudLocationInfo(String uid, String lid, String lName, String locationPic) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudLocationInfo(uid, lid, lName, locationPic, -1);
        }
    }

    public void changeCloudLocationInfo(String uid, String lid, String lName, int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudLocationInfo(uid, lid, lName, "", res);
        }
    }

    public void changeCloudLocationInfoByIconNumber(String uid, String lid, String lName, int iconNumber) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.changeCloudLocationInfo(uid, lid, lName, iconNumber);
        }
    }

    public void checkCloudUser(String email, boolean loginModle) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.checkCloudUser(email, loginModle);
        }
    }

    public void requestClouduserInfo(long hostId, List<String> emails) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            // A hostId of 0 is accepted without an existence check. Any other unknown host throws
            // IllegalStateException.
            if (!DataCenter.isHostBoxExist(hostId) && hostId != 0) {
                throw new IllegalStateException(String.format("The host box with id value %d  dosen't exist", hostId));
            }
            gizDataManager.requestClouduserInfo(hostId, emails);
        }
    }

    public void addCloudHubToLocation(String lid, String mac, String email, String remark, boolean addPermission, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE)
            gizDataManager.addCloudHubToLocation(lid, mac, email, remark, addPermission, pwd);
    }

    public void addCloudHubToLocationWithAppIdAndProductKey(String lid, String mac, String did, String email, String uid, String remark, boolean addPermission, String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE)
            gizDataManager.addCloudHubToLocationWithAppIdAndProductKey(lid, mac, did, email, uid, remark, addPermission, pwd);
    }

    public void editCloudMacRemark(String mac, String uid, String remark, String lid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE)
            gizDataManager.editCloudMacRemark(mac, uid, remark, lid);
    }

    public void delCloudHub(String mac, String email, String lid, boolean delPermission) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.delCloudHub(mac, email, lid, delPermission);
        }
    }

    public void updateUserAppId(String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.updateUserAppId(uid);
        }
    }

    public void updateMacProductKey(String uid, ArrayList<GizWifiDevice> deviceList) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            gizDataManager.updateMacProductKey(uid, deviceList);
        }
    }

    /**
     * Returns false outside account manager mode, without contacting the cloud.
     */
    public boolean checkCloudUserPassword(String eamil, String password) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            return gizDataManager.checkCloudUserPassword(eamil, password);
        }
        return false;
    }

    public void requestAppLatestVersion(String ownerCode, String productLineCode, String versionType) {
        if (dyCloudDataManager != null)
            dyCloudDataManager.requestAppLatestVersion(ownerCode, productLineCode, versionType);
    }

    /**
     * Returns false outside account manager mode, whatever the actual cloud state.
     */
    public boolean isCloudConnect() {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            return gizDataManager.isCloudConnect();
        }
        return false;
    }

    public Collection<Location> getLoctionList() {
        return DataCenter.getLocations();
    }

    public Location getLocation(String lid) {
        return DataCenter.getLocation(lid);
    }

    /**
     * 只有发送指定数据格式的数据通讯报文数据帧的时候，才使用此方法
     */
    private void sendFrame(long hostId, Frame f) {
        // Every command method ends here. Frames that are null or keyed UNKNOW are dropped, and
        // the rest are flagged for failure notification before being written to the host through
        // gizDataManager.
        if (f != null && f.getKey() != Constants.FrameKey.UNKNOW) {
            f.setFailNotify(true);
            gizDataManager.write(hostId, f);
        }

    }

    /**
     * Reset to false by userLogin. The first probe success, HTTP error reply, offline fallback or
     * timeout sets it to true, which blocks any second cloud login.
     */
    boolean endCheckSuccess;

    /**
     * Counts probe errors that got no HTTP response during the current login. Reaching the second
     * one triggers offline login.
     */
    int endCheckFail;

    /**
     * Cleared in onDestroy. This class does not read it anywhere else.
     */
    static boolean sigleDo = false;


    /**
     * 检查HostBox是否存在且其DataCenter已初始化，hostId为0时使用当前主机
     *
     * @return -1[hostId为-1时直接返回]; >0[特定主机], -2[主机不存在或DataCenter未初始化]
     */
    private long checkHostBox(long hostId) {
        // Examples: 0 with current host 5 present returns 5, and 0 with no current host returns
        // -2. -1 returns -1 with no existence check, and an unknown 9 returns -2. Callers treat
        // only -2 as failure, so -1 reaches the DataCenter lookups as is.
        if (hostId == 0) {
            HostBox host = getCurrentHostBox();
            if (host == null) {
                Log.w("The input hostId para is %d , lookup current communication Host error.", hostId);
                return -2;
            }
            hostId = host.getHostId();
        } else if (hostId == -1) {
            return -1;
        }
        if (!DataCenter.isHostBoxExist(hostId)) {
            Log.w(String.format("The host box with id value %d  dosen't exist", hostId));
            hostId = -2;
        } else {
            DataCenter dataCenter = DataCenter.getInstance(hostId);
            if (dataCenter == null) {
                Log.w(String.format("The host box with id value %d exist， but its DataCenter object doesn't initialize.", hostId));
                hostId = -2;
            }
        }
        return hostId;
    }

    /**
     * Negative values skip the sleep. An interruption ends the sleep early and is swallowed.
     */
    private void delayTime(int milliseconds) {
        if (milliseconds >= 0) {
            try {
                Thread.sleep(milliseconds);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The one-thread pool runs queued tasks in submission order. It is rebuilt whenever it is
     * missing or shut down. A null task is ignored.
     */
    private void executeLongRunTask(Runnable run) {
        if (run != null) {
            if (executor == null || executor.isShutdown()) {
                executor = ExecutorFactory.getFixedThreadExecutor(1);
            }
            executor.execute(run);
        }
    }

    // ----------------------------other-----------------

    public Location.Status getHostBoxStatus(long hostId) {
        Location.Status status = Location.Status.UNKNOW;
        for (User user : getUserList(hostId)) {
            if (logineUser == null) continue;
            if (user.getName().equals(logineUser.getName())) {
                status = Location.Status.valueOf(user.getUserRole().value());
                break;
            }

        }
        return status;
    }

    /**
     * The cases, in order: permission checks off gives ALL, a missing location gives UNKNOW, and a
     * default location gives ALL. A cached non-UNKNOW status is returned next. Then the first
     * Control host with a known role decides. Then a local permission record naming the current
     * user first gives ALL. A location with hosts but no match gives UNKNOW, and one with no hosts
     * gives ALL.
     */
    public Location.Status getLocationStatus(String lid) {
        Location.Status status;
        if(!SDKConfig.UI_ACCOUNT_PERMISSION) {
            status = Location.Status.ALL;
        }else {
            status = Location.Status.UNKNOW;
            Location loc = getLocation(lid);
            if(loc!= null)  {
                if (loc.isDefault()) status = Location.Status.ALL;
                else if (loc.getStatus() != Location.Status.UNKNOW) {
                    status = loc.getStatus();
                } else {
                    if (getHostList(lid).size() > 0) {
                        for (HostBox box : getHostList(lid)) {
                            if (box.getHostStatus() == HostBox.HostStatus.Control) {
                                status = getHostBoxStatus(box.getHostId());
                                // The status is cached on the location before it is tested, so a
                                // later call returns a known status straight from the getStatus
                                // branch.
                                loc.setStatus(status);
                                if (status != Location.Status.UNKNOW) {
                                    return status;
                                }
                            }
                        }

                        //根据本地缓存的权限用户判断当前用户是否为主用户
                        for (HostBox box : getHostList(lid)) {
                            // The first email in the locally stored permission list is treated as
                            // the main user for that MAC.
                            List<String> localEmials = queryPermissionUser(box.getMacAddr());
                            if (localEmials.size() >= 1 && !TextUtils.isEmpty(localEmials.get(0))) {
                                if (getCurrentUser().getName().equals(localEmials.get(0))) {
                                    status = Location.Status.ALL;
                                    return status;
                                }
                            }
                        }
                        return status;
                    } else {
                        status = Location.Status.ALL;
                    }
                }
            }
        }
        return status;
    }

    public boolean hostCanbeControl(String did) {
        return gizDataManager.hostCanbeControl(did);
    }

    public String getSoftapOnbordingDeviceMac() {
        return gizDataManager != null ? gizDataManager.getSoftapOnbordingDeviceMac() : null;
    }

    public void doSomeSycGizAndYwy() {
        if (gizDataManager != null)
            gizDataManager.doSomeSycGizAndYwy();
    }

    public boolean storeUserPermission(String mac, String mainEmail, String childEmails) {
        return DataCenter.storeUserPermission(mac, mainEmail, childEmails);
    }

    public boolean deleteUserPermissionDB(String mac) {
        return DataCenter.deleteUserPermissionDB(mac);
    }

    /**
     * Never returns null. A null result, or a failed or interrupted query, gives an empty list,
     * and only a warning is logged.
     */
    public List<String> queryPermissionUser(String mac) {
        List<String> allEmails = new ArrayList<>();
        try {
            List<String> result = DataCenter.queryPermissionUser(mac);
            if (result != null) allEmails.addAll(result);
            Log.w("queryPermissionUser true");
        } catch (ExecutionException e) {
            Log.w("queryPermissionUser false");
        } catch (InterruptedException e) {
            Log.w("queryPermiss   ionUser false");
        }
        return allEmails;
    }

    public GizWifiDeviceNetStatus getGizDeviceStatus(String mac) {
        return gizDataManager.getGizDeviceStatus(mac);
    }

    /**
     * Reports false until gizDataManager has been created in onCreate.
     */
    public boolean isNetworkConnect() {
        return gizDataManager != null ? gizDataManager.isNetworkConnect() : false;
    }

    /**
     * Hands out the service object itself, which works only for clients in the same process.
     */
    public class DataServiceBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }

    /**
     * Created with the service and returned by every onBind, so all clients share one binder.
     */
    private DataServiceBinder dataServiceBinder = new DataServiceBinder();

}
