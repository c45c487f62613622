/*
 * Gives an app one entry point to a bound DataService. init binds the service, and the
 * ServiceConnection then stores the DataService and hands it the app's DOOYAID2SdkInterface
 * callback. Nearly every instance method checks that the service is present and forwards the call
 * to it. Results come back two ways: the service receives the same callback object, and a
 * BroadcastReceiver turns package-prefixed broadcasts into calls on that callback. All state
 * (context, service, callback, started flag, action and extra names) is static and shared by every
 * caller, and the action names exist only after getSharedInstance has run the constructor once
 * init has set the package name.
 */
package com.solmeno.id2.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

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
import com.solmeno.frame.Frame;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton facade whose single instance field is the broadcast receiver; everything else lives in
 * static fields, so the instance methods work on state shared process-wide.
 */
public class DOOYAID2Sdk {

    private static Logger Log = LoggerManager.getLogger(DOOYAID2Sdk.class);

    /**
     * Sent as the msg argument of didWifiConfigResult when a connectivity change turns up a
     * soft-AP onboarding MAC, so the app can tell that report apart from other configuration
     * results.
     */
    public static String SOFT_MAC_DISCOVER = "DISCOVER";

    /**
     * Set by init and used for binding, unbinding, sending the init-result broadcast and
     * registering the receiver; while it is null the register and unregister helpers do nothing.
     */
    private static Context appContext;
    /**
     * Becomes true on onServiceConnected or start(), false on onServiceDisconnected or stop();
     * stop() and unRegistReceiver do nothing while it is false.
     */
    private static boolean isStarted = false;
    /**
     * Broadcast action names, all but ACTION_WIFI_CHANGE formed as package name plus a suffix in
     * the private constructor; until getSharedInstance first runs, those without an initializer
     * are null and the three with one hold an empty string.
     */
    public static String ACTION_DATA_ADDED;
    public static String ACTION_DATA_UPDATED;
    public static String ACTION_DATA_DELETED;
    public static String ACTION_REQUEST_USER_PERMISSION;
    public static String ACTION_REQUEST_POINT_PRECENT;
    public static String ACTION_HOST_FOUND;
    public static String ACTION_HOST_UPDATE;
    public static String ACTION_HOST_LOSE_CONNECTION;
    public static String ACTION_HOST_LOGIN_RESULT;
    public static String ACTION_HOST_FIRMWARE_UPDATE_START = "";
    public static String ACTION_READ_ALL_DATA_FINISHED = "";
    public static String ACTION_DATA_SERVICE_INIT_RESULT;

    /**
     * Keys for the permission result flag, its message and its Constants.Role; EXTRA_KEY_RESULT is
     * also read as a boolean by the request start, request complete and check-data branches of the
     * receiver.
     */
    public static String EXTRA_KEY_RESULT;
    public static String EXTRA_KEY_MSG;
    public static String EXTRA_KEY_ROLE;

    /**
     * Not package-prefixed: it holds Android's system connectivity-change action, which is what
     * lets the receiver react to network changes.
     */
    public static String ACTION_WIFI_CHANGE;
    public static String ACTION_REQUEST_COMPLETE;
    public static String ACTION_REQUEST_START;
    public static String ACTION_CHECK_DATA = "";

    /**
     * Filled only in onServiceConnected from the binder; checkDataService throws
     * IllegalStateException while it is null, which covers the gap between init and the
     * asynchronous connection callback.
     */
    private static DataService dataService;
    /**
     * volatile so that a thread reading a non-null instance in getSharedInstance also sees the
     * static names the constructor wrote.
     */
    private static volatile DOOYAID2Sdk instance;

    // 数据回调接口
    private static DOOYAID2SdkInterface sdkCallback;
    /**
     * Returns the static callback, so every caller of getSharedInstance sees the same one.
     */
    public DOOYAID2SdkInterface getSdkCallback() {
        return sdkCallback;
    }

    /**
     * Stores the callback statically and forwards it at once if the service is already bound.
     * onServiceConnected also forwards the stored one, so the service gets it whether this runs
     * before or after the connection. Passing null clears it, after which receiver branches that
     * call checkCallback throw.
     */
    public void setSdkCallback(DOOYAID2SdkInterface callBack) {
        sdkCallback = callBack;
        if (dataService != null) {
            dataService.setSolmenoId2SdkListner(sdkCallback);
        }
    }

    /**
     * Main payload key. It holds a boolean for the init result, a long host id for login,
     * load-finished and lost-connection broadcasts, and a serialized entity, HostBox or Device
     * otherwise. EXTRA_KEY_DATA2 carries the int login result.
     */
    public static String EXTRA_KEY_DATA;
    public static String EXTRA_KEY_DATA2;

    public static String LOCATION_DATA_ADDED;
    public static String LOCATION_DATA_UPDATED;
    public static String LOCATION_DATA_DELETED;

    /**
     * Builds the names from SDKConfig.PACKAGE_NAME as it stands at this moment; with package
     * "a.b", ACTION_DATA_ADDED becomes "a.b.data.added" and EXTRA_KEY_DATA "a.b.data". init
     * assigns PACKAGE_NAME, so getSharedInstance must first be called after init for the names to
     * match the app package, and the names are not rebuilt later.
     */
    private DOOYAID2Sdk() {
        ACTION_DATA_ADDED = SDKConfig.PACKAGE_NAME + ".data.added";
        ACTION_DATA_UPDATED = SDKConfig.PACKAGE_NAME + ".data.updated";
        ACTION_DATA_DELETED = SDKConfig.PACKAGE_NAME + ".data.deleted";

        ACTION_REQUEST_USER_PERMISSION = SDKConfig.PACKAGE_NAME + ".user.permission";
        ACTION_REQUEST_POINT_PRECENT = SDKConfig.PACKAGE_NAME + ".point_precent";

        ACTION_HOST_FOUND = SDKConfig.PACKAGE_NAME + ".host.found";
        ACTION_HOST_UPDATE = SDKConfig.PACKAGE_NAME + ".host.update";
        ACTION_HOST_LOSE_CONNECTION = SDKConfig.PACKAGE_NAME + ".host.lose_connection";
        ACTION_HOST_LOGIN_RESULT = SDKConfig.PACKAGE_NAME + ".host.login.result";
        ACTION_HOST_FIRMWARE_UPDATE_START = SDKConfig.PACKAGE_NAME + ".host.firmware_update_start";

        ACTION_DATA_SERVICE_INIT_RESULT = SDKConfig.PACKAGE_NAME + ".dataService.init.result";

        ACTION_READ_ALL_DATA_FINISHED = SDKConfig.PACKAGE_NAME + ".read.all.data.finished";

        EXTRA_KEY_DATA = SDKConfig.PACKAGE_NAME + ".data";
        EXTRA_KEY_DATA2 = SDKConfig.PACKAGE_NAME + ".data2";

        EXTRA_KEY_RESULT = SDKConfig.PACKAGE_NAME + ".permission.result";
        EXTRA_KEY_MSG = SDKConfig.PACKAGE_NAME + ".permission.msg";
        EXTRA_KEY_ROLE = SDKConfig.PACKAGE_NAME + ".permission.role";

        ACTION_WIFI_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
        // CLOUD CONMMAND
        ACTION_REQUEST_COMPLETE = SDKConfig.PACKAGE_NAME + ".request_complete";
        ACTION_REQUEST_START = SDKConfig.PACKAGE_NAME + ".request_start";
        ACTION_CHECK_DATA = SDKConfig.PACKAGE_NAME + ".check_data";
    }

    /**
     * Double-checked locking. The unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from building two
     * instances, which would rebuild the names twice.
     */
    public static DOOYAID2Sdk getSharedInstance() {
        if (instance == null) {
            synchronized (DOOYAID2Sdk.class) {
                if (instance == null) {
                    instance = new DOOYAID2Sdk();
                }
            }
        }

        return instance;
    }

    /**
     * 必须初始化，否则无法使用SDK
     *
     * @param context applicationContext
     */
    public static void init(Context context) {
        // Same as the two-argument form with useDefalutLocation false, so
        // SDKConfig.USE_DEFALUT_LOCATION is cleared on every plain init.
        init(context, false);
    }

    /**
     * 必须初始化，否则无法使用SDK
     *
     * @param context applicationContext
     * @param useDefalutLocation 是否使用默认地方
     */
    public static void init(Context context, boolean useDefalutLocation) {
        // A null context raises an Error rather than an exception, so catch (Exception) around
        // init does not catch it.
        if (context == null) {
            throw new Error("you must make the para context to be invalide ApplciationContext object");
        }
        // The config flag, context and package name are stored before the process check, so they
        // are set even in processes where the service is never bound.
        SDKConfig.USE_DEFALUT_LOCATION = useDefalutLocation;

        DOOYAID2Sdk.appContext = context;
        // PACKAGE_NAME feeds every package-prefixed name built in the constructor, and
        // registBroadcastReceiver derives the broadcast permission name from the same package.
        SDKConfig.PACKAGE_NAME = appContext.getPackageName();
        // Binds only when ID2SdkUtils.getPackageNameByPid for this process id returns exactly the
        // package name. For any other result init returns here without a service, and later calls
        // that go through checkDataService throw IllegalStateException in that process.
        if (!context.getPackageName().equals(ID2SdkUtils.getPackageNameByPid(appContext, android.os.Process.myPid()))) {
            return;
        }

        // BIND_AUTO_CREATE creates the service if it is not running; the connection is reported
        // later through mServiceConnection, so dataService is still null when init returns.
        Intent intent = new Intent(context, DataService.class);
        context.bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);

    }

    /**
     * One static connection object is used by both init and start, so stop() can unbind with the
     * same object that was bound.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        // Reports success or failure as a broadcast rather than calling the callback directly; the
        // receiver turns ACTION_DATA_SERVICE_INIT_RESULT into sdkInitResult, so the app hears it
        // only if registReceiver has run.
        private void notifyServiceInitResult(boolean reuslt) {
            Intent intent = new Intent(ACTION_DATA_SERVICE_INIT_RESULT);
            intent.putExtra(EXTRA_KEY_DATA, reuslt);
            appContext.sendBroadcast(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A dropped service is reported as sdkInitResult(false) through the same broadcast
            // path, and the started flag is cleared so stop() will not try to unbind again.
            notifyServiceInitResult(false);
            Log.d("id2DataService disconnect");
            isStarted = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // A binder of any other type is ignored, leaving dataService, isStarted and the init
            // broadcast untouched.
            if (service instanceof DataService.DataServiceBinder) {
                DataService.DataServiceBinder dataServiceBinder = (DataService.DataServiceBinder) service;
                dataService = dataServiceBinder.getService();
                // Hands over whatever callback is stored now, which may be null if setSdkCallback
                // has not run yet; a later setSdkCallback forwards the real one.
                dataService.setSolmenoId2SdkListner(sdkCallback);

                notifyServiceInitResult(true);

                dataService.start();
                Log.d("id2DataService connect");
                isStarted = true;
            }
        }
    };

    /**
     * Package-private entry to register the receiver; unlike unRegistReceiver it does not look at
     * isStarted.
     */
    void registReceiver() {
        registBroadcastReceiver();
    }

    /**
     * Skips unregistering while isStarted is false, for example after stop() or after a service
     * disconnect.
     */
    void unRegistReceiver() {
        if (isStarted) {
            unregistBroadcastReceiver();
        }
    }

    /**
     * Pattern shared by most methods below: checkDataService throws IllegalStateException until
     * the service has connected, then the call and its result pass through unchanged.
     */
    public String getFrontUrl() {
        checkDataService();
        return dataService.getFrontUrl();
    }

    /**
     * Rebinds with the shared connection and sets the started flag at once, before
     * onServiceConnected arrives, so stop() will unbind even if the connection never completed.
     * Unlike init, it does no process check and relies on appContext already set by init.
     */
    public void start() {
        Intent intent = new Intent(DOOYAID2Sdk.appContext, DataService.class);
        appContext.bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);

        isStarted = true;

        Log.d("sdk start called");
    }

    /**
     * Stops the service's work while it is still bound, then unbinds the shared connection. The
     * isStarted guard keeps a repeated stop() from calling unbindService a second time.
     */
    public void stop() {

        if (isStarted) {

            if (null != dataService) {
                dataService.stop();
                Log.d("sdk stop called");
            }

            appContext.unbindService(mServiceConnection);
            isStarted = false;
        }

    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Turns SDK broadcasts into calls on the static sdkCallback; it only hears the actions added
     * in registBroadcastReceiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Dispatches on entity type first and then on the mode onReceive set. For example, a
        // Device in Edit mode goes to deviceUpdated(hostId, device). Favorite has no Edit case, so
        // an updated Favorite produces no call, and an entity of a type not listed produces none
        // either. checkCallback runs first, so a missing callback throws even for such entities.
        private void dealWithDataChangeIntentData(HostDataEntity dataEntity) {
            checkCallback();
            if (dataEntity != null) {
                if (dataEntity instanceof Room) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.roomCreated(dataEntity.getHostId(), (Room) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.roomUpdated(dataEntity.getHostId(), (Room) dataEntity);
                            break;
                        case Del:
                            sdkCallback.roomdDeleted(dataEntity.getHostId(), (Room) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof Device) {

                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.deviceCreated(dataEntity.getHostId(), (Device) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.deviceUpdated(dataEntity.getHostId(), (Device) dataEntity);
                            break;
                        case Del:
                            sdkCallback.deviceDeleted(dataEntity.getHostId(), (Device) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof Scene) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.sceneCreated(dataEntity.getHostId(), (Scene) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.sceneUpdated(dataEntity.getHostId(), (Scene) dataEntity);
                            break;
                        case Del:
                            sdkCallback.sceneDeleted(dataEntity.getHostId(), (Scene) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof Timer) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.timerCreated(dataEntity.getHostId(), (Timer) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.timerUpdated(dataEntity.getHostId(), (Timer) dataEntity);
                            break;
                        case Del:
                            sdkCallback.timerDeleted(dataEntity.getHostId(), (Timer) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof SensorTrigger) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.sensorTriggerCreated(dataEntity.getHostId(), (SensorTrigger) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.sensorTriggerUpdated(dataEntity.getHostId(), (SensorTrigger) dataEntity);
                            break;
                        case Del:
                            sdkCallback.sensorTriggerDeleted(dataEntity.getHostId(), (SensorTrigger) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof Favorite) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.favoriteCreated(dataEntity.getHostId(), (Favorite<?>) dataEntity);
                            break;
                        case Del:
                            sdkCallback.favoriteDeleted(dataEntity.getHostId(), (Favorite<?>) dataEntity);
                            break;
                    }
                } else if (dataEntity instanceof User) {
                    switch (dataEntity.getEntityMode()) {
                        case Create:
                            sdkCallback.userCreated(dataEntity.getHostId(), (User) dataEntity);
                            break;
                        case Edit:
                            sdkCallback.userUpdate(dataEntity.getHostId(), (User) dataEntity);
                            break;
                        case Del:
                            sdkCallback.userDeleted(dataEntity.getHostId(), (User) dataEntity);
                            break;
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Exactly one branch, or none, runs per broadcast; the chain compares the action with
            // each stored name in turn.
            String action = intent.getAction();

            // This branch tests sdkCallback for null instead of calling checkCallback, so a system
            // connectivity change with no callback set is skipped rather than throwing.
            if (ACTION_WIFI_CHANGE.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                NetworkInfo activeInfo = cm.getActiveNetworkInfo();

                if (sdkCallback != null) {
                    // connected is false when there is no Wi-Fi NetworkInfo or it is not
                    // connected, and the type name is empty when no network is active; with no
                    // active network the app gets didWifiChanged(false, "") unless Wi-Fi itself
                    // reports connected.
                    sdkCallback.didWifiChanged((wifiNetInfo == null ? false : wifiNetInfo.isConnected()),
                            activeInfo == null ? "" : activeInfo.getTypeName());

                }

                // With an active network and a bound service, asks the service for a MAC from
                // soft-AP onboarding; a non-null MAC is reported as a successful wifi
                // configuration with SOFT_MAC_DISCOVER as the message.
                if (activeInfo != null) {
                    Log.v("wifi:" + (wifiNetInfo != null && wifiNetInfo.isConnected()) + "\n" + "active:" + activeInfo.getTypeName());
                    if (dataService != null) {

                        String mac = dataService.getSoftapOnbordingDeviceMac();
                        if (mac != null) {
                            if (sdkCallback != null) {
                                sdkCallback.didWifiConfigResult(true, mac, SOFT_MAC_DISCOVER);
                            }
                        }
                    }
                }

            } else if (ACTION_DATA_SERVICE_INIT_RESULT.equals(action)) {
                // checkCallback throws IllegalStateException out of onReceive when no callback is
                // set, so this and every later branch that calls it need setSdkCallback before the
                // broadcast arrives.
                checkCallback();
                // A missing extra reads as false, so an init broadcast without a payload looks
                // like a failure.
                boolean result = intent.getBooleanExtra(EXTRA_KEY_DATA, false);

                sdkCallback.sdkInitResult(result);

            } else if (ACTION_HOST_LOGIN_RESULT.equals(action)) {
                // -1 stands for a missing host id and suppresses the callback; a missing result
                // still reaches idHostLoginResult, as -1.
                long hostId = intent.getLongExtra(EXTRA_KEY_DATA, -1);
                int result = intent.getIntExtra(EXTRA_KEY_DATA2, -1);
                if (hostId != -1) {
                    checkCallback();
                    sdkCallback.idHostLoginResult(hostId, result);
                }
            } else if (ACTION_DATA_ADDED.equals(action) ||
                    ACTION_DATA_UPDATED.equals(action) ||
                    ACTION_DATA_DELETED.equals(action)

                    ) {

                // All three actions share this extra. The action, not the entity, decides the mode
                // and overwrites whatever mode came with the serialized object. A missing extra
                // yields null and is dropped without checking the callback.
                HostDataEntity dataEntity = (HostDataEntity) intent.getSerializableExtra(EXTRA_KEY_DATA);
                if (null != dataEntity) {
                    if (ACTION_DATA_ADDED.equals(action)) {
                        dataEntity.setEntityMode(HostDataEntity.EntityMode.Create);
                    }
                    if (ACTION_DATA_UPDATED.equals(action)) {
                        dataEntity.setEntityMode(HostDataEntity.EntityMode.Edit);
                    }
                    if (ACTION_DATA_DELETED.equals(action)) {
                        dataEntity.setEntityMode(HostDataEntity.EntityMode.Del);
                    }

                    dealWithDataChangeIntentData(dataEntity);
                }

            } else if (ACTION_HOST_FOUND.equals(action)) {
                // The callback is checked before the extra is read; a broadcast without the extra
                // passes null to hostFound, and the same holds for hostUpdate below.
                checkCallback();
                HostBox hostBox = (HostBox) intent.getSerializableExtra(EXTRA_KEY_DATA);

                sdkCallback.hostFound(hostBox);

            } else if (ACTION_HOST_UPDATE.equals(action)) {
                checkCallback();
                HostBox hostBox = (HostBox) intent.getSerializableExtra(EXTRA_KEY_DATA);

                sdkCallback.hostUpdate(hostBox);

            } else if (ACTION_READ_ALL_DATA_FINISHED.equals(action)) {

                // -1 marks a missing host id, and no callback is made for it.
                long hostId = intent.getLongExtra(EXTRA_KEY_DATA, -1);
                if (hostId != -1) {
                    checkCallback();
                    sdkCallback.hostDataLoadFinish(hostId);
                }
            } else if (ACTION_HOST_LOSE_CONNECTION.equals(action)) {
                // Here the callback check comes before the id test, and only positive ids are
                // reported, so both 0 and a missing id (-1) are ignored.
                checkCallback();
                long hostId = intent.getLongExtra(EXTRA_KEY_DATA, -1);
                if (hostId > 0) {
                    sdkCallback.idHostLoseTcpConnection(hostId);
                }
            } else if (ACTION_REQUEST_USER_PERMISSION.equals(action)) {
                checkCallback();
                boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
                String msg = intent.getStringExtra(EXTRA_KEY_MSG);
                // The role travels as a Serializable and is null when absent; a missing result
                // flag reads as false and a missing message as null.
                Constants.Role role = (Constants.Role) intent.getSerializableExtra(EXTRA_KEY_ROLE);

                sdkCallback.didRequestUserPermission(result, msg, role);

            } else if (ACTION_REQUEST_POINT_PRECENT.equals(action)) {
                checkCallback();
                // The Device arrives with its open/close state already inside it, as serialized by
                // the sender; null if the extra is missing.
                Device device = (Device) intent.getSerializableExtra(EXTRA_KEY_DATA);

                sdkCallback.didRequestDevicePointStatus(device);

            } else if (ACTION_REQUEST_COMPLETE.equals(action)) {
                checkCallback();
                // The request-complete, request-start and check-data branches each read
                // EXTRA_KEY_RESULT with false as the default.
                boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
                sdkCallback.didCheckRequestComplete(result);
            } else if (ACTION_REQUEST_START.equals(action)) {
                checkCallback();
                boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
                sdkCallback.didCheckRequestStart(result);
            } else if (ACTION_CHECK_DATA.equals(action)) {
                checkCallback();
                boolean result = intent.getBooleanExtra(EXTRA_KEY_RESULT, false);
                sdkCallback.didiCheckDatas(result);
            }
        }
    };

    /**
     * Reads the build-time flag in SDKConfig; setDemoMode below leaves it unchanged.
     */
    public static boolean isDemoMode() {
        return SDKConfig.DEMO_MODE;
    }

    /**
     *  以下开关已经无效
     */
    @Deprecated
    public static void setDemoMode(boolean demo) {
    }

    public static boolean isMultiHostMode() {
        return SDKConfig.MULTI_HOST_SUPPORT;
    }

    /**
     * Enum.valueOf needs SDKConfig.PROTOCOL_TYPE to match a WirelessKey constant name exactly; any
     * other string throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static HostBox.WirelessKey getProtocolType() {
        return HostBox.WirelessKey.valueOf(SDKConfig.PROTOCOL_TYPE);
    }

    /**
     * The list order is handed to the service as given; this facade does not sort or check it.
     */
    public void putOrderedHostDataEntity(List<HostDataEntity> datas) {
        checkDataService();
        dataService.putOrderedHostDataEntity(datas);
    }

    /**
     * @param datas
     */
    public void putOrderedHostDataEntityInRoom(List<HostDataEntity> datas) {
        checkDataService();
        dataService.putOrderedHostDataEntityInRoom(datas);
    }

    /**
     * 获取current location 下的所有IDHOST
     *
     * @return
     */
    public ArrayList<HostBox> getHostList() {
        // Wraps the service's list in a new ArrayList, so adding or removing items in the result
        // leaves the service's list alone; the HostBox objects themselves are shared.
        checkDataService();
        return new ArrayList<>(dataService.getHostList());
    }

    /**
     * Same copy as the no-argument form, but for the location whose id is lid.
     */
    public ArrayList<HostBox> getHostList(String lid) {
        checkDataService();
        return new ArrayList<HostBox>(dataService.getHostList(lid));
    }

    /**
     * 根据hostId获取一个hostBox
     *
     * @param hostId
     * @return
     */

    public HostBox getHostBox(long hostId) {
        checkDataService();
        return dataService.getHostBox(hostId);
    }

    /**
     * 返回当前的HostBox，用来做全局使用的hostbox
     *
     * @return
     */
    public HostBox getCurrentHostBox() {
        checkDataService();
        return dataService.getCurrentHostBox();
    }

    /**
     * 设置当前使用的hostbox，用来做全局使用的hostbox
     *
     * @param hostId
     */
    public void setCurrentHostBox(long hostId) {
        checkDataService();
        dataService.setCurrentHostBox(hostId);
    }

    /**
     * 设置CX或百分比
     *
     * @param hostId
     * @param device
     * @param favoriteCXPercent
     */
    public void setDeviceFavoriteXCPercent(long hostId, Device device, int favoriteCXPercent) {
        checkDataService();
        dataService.setDeviceFavoriteXCPercent(hostId, device, favoriteCXPercent);
    }

    /**
     * 获取CX或百分比
     *
     * @param hostId
     * @param device
     */
    public int getDeviceFavoriteXCPercent(long hostId, Device device) {
        checkDataService();
        return dataService.getDeviceFavoriteXCPercent(hostId, device);
    }

    /**
     * 得到Current Location下的所有房间
     *
     * @return
     */
    public ArrayList<Room> getRoomList() {
        checkDataService();
        // Copies, as getHostList does, so the caller may change the returned list freely.
        return new ArrayList<Room>(dataService.getRoomList());
    }

    public ArrayList<Room> getRoomList(String lid) {
        checkDataService();
        return new ArrayList<Room>(dataService.getRoomList(lid));
    }

    /**
     * 获取指定HostBox下的所有房间
     *
     * @param hostId
     * @return
     */
    public ArrayList<Room> getRoomList(long hostId) {
        // Casts instead of copying: the service must return an ArrayList, or the cast throws
        // ClassCastException, and the caller receives that same list object, so changes to it
        // reach the service's list.
        checkDataService();
        return (ArrayList<Room>) dataService.getRoomList(hostId);
    }

    /**
     * 通过地址Id和HostId 得到某个确认的房间对象
     *
     * @param hostId
     * @param roomId
     * @return
     */
    public Room getRoom(long hostId, long roomId) {
        checkDataService();
        return dataService.getRoom(hostId, roomId);
    }

    public ArrayList<Device> getDeviceList() {
        checkDataService();
        // Same cast-and-share behaviour as getRoomList(long); the other device, scene, timer,
        // favorite, sensor-trigger, user and location getters that cast work the same way.
        return (ArrayList<Device>) dataService.getDeviceList();
    }

    /**
     * 获取某hostBox 下的所有device
     *
     * @param hostId
     * @return
     */
    public ArrayList<Device> getDeviceList(long hostId) {
        checkDataService();
        return (ArrayList<Device>) dataService.getDeviceList(hostId);
    }

    public ArrayList<Device> getDeviceList(String lid) {
        checkDataService();
        return (ArrayList<Device>) dataService.getDeviceList(lid);
    }

    /**
     * 某hostBox 下的某房间下的device
     *
     * @param hostId
     * @param roomId
     * @return
     */
    public ArrayList<Device> getDeviceList(long hostId, long roomId) {
        checkDataService();
        return (ArrayList<Device>) dataService.getDeviceList(hostId, roomId);
    }

    public Device getDevice(long hostId, long deviceId) {
        checkDataService();
        return dataService.getDevice(hostId, deviceId);
    }

    public ArrayList<Device> getDeviceListForTDBU(long tdbuId) {
        checkDataService();
        return dataService.getDeviceListForTDBU(tdbuId);
    }

    public ArrayList<Scene> getSceneList() {
        checkDataService();
        return (ArrayList<Scene>) dataService.getSceneList();
    }

    /**
     * 根据某个hostBox的Id获得所有Scene
     *
     * @param hostId
     * @return
     */
    public ArrayList<Scene> getSceneList(long hostId) {
        checkDataService();
        // Copied rather than cast, unlike the no-argument and lid overloads of getSceneList.
        return new ArrayList<Scene>(dataService.getSceneList(hostId));
    }

    public ArrayList<Scene> getSceneList(String lid) {
        checkDataService();
        return (ArrayList<Scene>) dataService.getSceneList(lid);
    }

    /**
     * 返回某hostBox下的某个scene对象
     *
     * @param hostId
     * @param sceneId
     * @return
     */
    public Scene getScene(long hostId, long sceneId) {
        checkDataService();
        return dataService.getScene(hostId, sceneId);
    }

    public ArrayList<Timer> getTimerList() {
        checkDataService();
        return (ArrayList<Timer>) dataService.getTimerList();
    }

    /**
     * 根据某个hostBoxId获得所有Timer
     *
     * @param hostId
     * @return
     */
    public ArrayList<Timer> getTimerList(long hostId) {
        checkDataService();
        return new ArrayList<Timer>(dataService.getTimerList(hostId));
    }

    public ArrayList<Timer> getTimerList(String lid) {
        checkDataService();
        return (ArrayList<Timer>) dataService.getTimerList(lid);
    }

    /**
     * 获取某hostBox的某个Timer对象
     *
     * @param hostId
     * @param timerId
     * @return
     */
    public Timer getTimer(long hostId, long timerId) {
        checkDataService();
        return dataService.getTimer(hostId, timerId);
    }

    public ArrayList<Favorite<?>> getFavoriteList() {
        checkDataService();
        return (ArrayList<Favorite<?>>) dataService.getFavorites();
    }

    public ArrayList<Favorite<?>> getFavoriteList(long hostId) {
        checkDataService();
        return new ArrayList<Favorite<?>>(dataService.getFavorites(hostId));
    }

    /**
     * The id's type is not checked here; the id and its Favorite.FavoriteType go to the service
     * together, and delFavorite below passes the same pair.
     */
    public <T> boolean isFavorited(long hostId, T favoriteId, Favorite.FavoriteType type) {
        checkDataService();
        return dataService.isFavorited(hostId, favoriteId, type);
    }

    public <T> void delFavorite(long hostId, T favoriteId, Favorite.FavoriteType type) {
        checkDataService();
        dataService.delFavorite(hostId, favoriteId, type);
    }

    /**
     * 获取所有SensorTrigger
     *
     * @param hostId
     * @return
     * @deprecated
     */
    @Deprecated
    public ArrayList<SensorTrigger> getSensorTriggerList(long hostId) {
        checkDataService();
        return new ArrayList<SensorTrigger>(dataService.getSensorTriggerList(hostId));
    }

    /**
     * 获取所有SensorTrigger
     *
     * @return
     * @deprecated
     */
    @Deprecated
    public ArrayList<SensorTrigger> getSensorTriggerList() {
        checkDataService();
        return (ArrayList<SensorTrigger>) dataService.getSensorTriggerList();
    }

    public ArrayList<User> getUserList(long hostId) {
        checkDataService();
        return (ArrayList<User>) dataService.getUserList(hostId);
    }

    /**
     * Returns a single User matched by name within the host, not a list, despite sharing the
     * getUserList name.
     */
    public User getUserList(long hostId, String name) {
        checkDataService();
        return dataService.getUserList(hostId, name);
    }

    public ArrayList<User> getUserList() {
        checkDataService();
        return (ArrayList<User>) dataService.getUserList();
    }

    public void breedDataEntity(long hostId, HostDataEntity dataInfo) {
        checkDataService();
        dataService.breedDataEntity(hostId, dataInfo);
    }

    /**
     * 设置房间全开全关
     *
     * @param room
     * @param cmd
     */
    public void roomExecute(Room room, Cmd cmd) {
        checkDataService();
        // A Room and a Cmd are enough; no host id is passed, so the service has to work out the
        // host from the Room.
        dataService.roomExecute(room, cmd);
    }

    public void deviceExecute(long hostId, Device device) {
        checkDataService();
        dataService.deviceExecute(hostId, device);
    }

    public void deviceExecute(long hostId, Device device, Cmd cmd) {
        checkDataService();
        dataService.deviceExecute(hostId, device, cmd);
    }

    /**
     * The support-library ArrayMap pairs each Device with the Cmd to send to it, so several
     * devices on one host are handed over in a single call.
     */
    public void deviceMultiExecute(long hostId, ArrayMap<Device ,Cmd> deviceCmdInfo){
        checkDataService();
        dataService.deviceMultiExecute(hostId,  deviceCmdInfo);
    }

    public void deviceExecute(long hostId, Device device, boolean isPrecent, boolean isAngle, int precent, int angle) {
        checkDataService();
        dataService.deviceExecute(hostId, device, isPrecent, isAngle, precent, angle);
    }

    public void sceneExecute(long hostId, Scene scene) {
        checkDataService();
        dataService.sceneExecute(hostId, scene);
    }

    public void sceneDataRequest(long hostId, Scene scene) {
        checkDataService();
        dataService.sceneDataRequest(hostId, scene);
    }

    /**
     * @param hostId
     * @param timer
     * @deprecated
     */
    @Deprecated
    public void timerEnable(long hostId, Timer timer) {
        checkDataService();
        dataService.timerEnable(hostId, timer);
    }

    // 启用或禁用timer
    public void timerEnable(long hostId, Timer timer, boolean enable) {
        checkDataService();
        dataService.timerEnable(hostId, timer, enable);
    }

    public void requestHostTime(long hostId) {
        checkDataService();
        dataService.requestHostTime(hostId);
    }

    /**
     * The time is passed as raw bytes and not checked or converted here; the String overload below
     * addresses the host by did instead of by numeric id.
     */
    public void setHostTime(long hostId, byte[] time) {
        checkDataService();
        dataService.setHostTime(hostId, time);
    }

    public void setHostTime(String did, byte[] time) {
        checkDataService();
        dataService.setHostTime(did, time);
    }

    public void requestHostBoxInfo(long hostId, HostBox.WirelessKey key) {
        checkDataService();
        dataService.requestHostBoxInfo(hostId, key);
    }

    /**
     * 请求某个设备的开合百分比，结果在 didRequestDevicePointStatus 中回调
     *
     * @param hostId
     * @param device
     */
    public void requestDevicePointStatus(long hostId, Device device) {
        // The receiver's ACTION_REQUEST_POINT_PRECENT branch is the path through which such a
        // Device reaches didRequestDevicePointStatus.
        checkDataService();
        dataService.requestDevicePointStatus(hostId, device);
    }

    public void requestDeviceInfo(long hostId, Device device) {
        checkDataService();
        dataService.requestDeviceInfo(hostId, device);
    }

    public void requestDeviceStatus(long hostId, Device device) {
        checkDataService();
        dataService.requestDeviceStatus(hostId, device);
    }

    public void sendData(long hostId, Frame frame) {
        checkDataService();
        dataService.sendData(hostId, frame);
    }

    public String getCurentWifiSSID() {
        checkDataService();
        return dataService.getCurentWifiSSID();
    }

    /**
     * @return 返回当前用户对象；可能为null，应用需要自己处理
     */
    public User getCurrentUser() {
        checkDataService();
        return dataService.getCurrentUser();
    }

    /**
     * 此接口已经废弃
     * @param hostId
     * @param lid
     * @param name
     * @param pwd
     * @deprecated
     */
    @Deprecated
    public void addUserAdminPermission(long hostId, String lid, String name, String pwd) {
        checkDataService();
        // A null password is replaced with an empty string before it reaches the service; the two
        // permission methods below do the same.
        dataService.addUserPermission(hostId, lid, name, pwd == null ? "" : pwd);
    }

    public void addUserAdminPermissionWithAppIdAndProductKey(long hostId, String lid, String email, String uid, String pwd) {
        checkDataService();
        dataService.addUserPermissionWithAppIdAndProductKey(hostId, lid, email, uid, pwd == null ? "" : pwd);
    }

    public void addUserMainPermission(String did, String userName, String pwd) {
        checkDataService();
        dataService.addUserMainPermission(did, userName, pwd == null ? "" : pwd);
    }

    public void delUserAdminPermission(long hostId, String lid, String userName) {
        checkDataService();
        dataService.delUserAdminPermission(hostId, lid, userName);
    }

    public void requestSendPhoneSMSCode(String phone) {
        checkDataService();
        dataService.requestSendPhoneSMSCode(phone);
    }

    public void registerUser(String name, String password) {
        checkDataService();
        dataService.registerUser(name, password);
    }

    public void registerUserByEmail(String email, String password) {
        checkDataService();
        dataService.registerUserByEmail(email, password);
    }

    public void registerUserByPhone(String phone, String password, String smsCheckCode) {
        checkDataService();
        dataService.registerUserByPhone(phone, password, smsCheckCode);
    }

    public void resetUserPasswordByEmail(String email, String newPassword) {
        checkDataService();
        dataService.resetUserPasswordByEmail(email, newPassword);
    }

    public void resetUserPasswordByPhone(String phone, String smsCheckCode, String newPassword) {
        checkDataService();
        dataService.resetUserPasswordByPhone(phone, smsCheckCode, newPassword);
    }

    public void changeUserPassword(String userToken, String oldPassword, String newPassword) {
        checkDataService();
        dataService.changeUserPassword(userToken, oldPassword, newPassword);
    }

    public void changeUserEmail(String userToken, String email) {
        checkDataService();
        dataService.changeUserEmail(userToken, email);
    }

    public void changeUserPhone(String userToken, String phone, String smsCheckcode) {
        checkDataService();
        dataService.changeUserPhone(userToken, phone, smsCheckcode);
    }

    public void changeUserInfo(String userToken, String nickName, String birthday, String address, String remark, User.GenderType gender) {
        checkDataService();
        dataService.changeUserInfo(userToken, nickName, birthday, address, remark, gender);
    }

    @Deprecated
    public void loginIdHost(HostBox idHost, String userName, String userPassword) throws NullPointerException {
        checkDataService();
        dataService.loginIdHost(idHost, userName, userPassword);
    }



    public void userLogin(String userName, String userPassword) {
        checkDataService();
        dataService.userLogin(userName, userPassword);
    }

    public void requestBoundDevices() {
        checkDataService();
        dataService.requestBoundDevices();
    }

    /**
     * Static and free of checkDataService, so it can be read before the service connects; it
     * reports DataService.isLocalLogin as stored in that class.
     */
    public static boolean isLocalLogin() {
        return DataService.isLocalLogin;
    }

    public void requestUserPermission(long hostId, String userName, String pwd) {
        checkDataService();
        dataService.requestUserPermission(hostId, userName, pwd);
    }

    /**
     * 获取用户角色，已废弃，改为用户列表中获取用户角色
     * @param hostId
     * @deprecated
     * @return
     */
    @Deprecated
    public Constants.Role getUserRole(long hostId){
        checkDataService();
        return dataService.getUserRole(hostId);
    }
    /**
     * 此接口废弃
     * @param lid
     * @deprecated
     * @return
     */
    @Deprecated
    public Constants.Role getUserRole(String lid){
        checkDataService();
        return dataService.getUserRole(lid);
    }

    /**
     * wifi 配置
     * @param ssid
     * @param key
     * @param timeOut
     */
    public void startWifiConfig(String ssid, String key, int timeOut) {
        // Defaults to the Gizwits AirLink mode.
        checkDataService();
        dataService.startWifiConfig(ssid, key, timeOut, GizWifiConfigureMode.GizWifiAirLink);
    }

    /**
     * wifi 配置
     * @param ssid
     * @param key
     * @param timeOut
     * @param wifiMode
     */
    public void startWifiConfig(String ssid, String key, int timeOut, SDKConfig.WifiConfigMode wifiMode) {
        checkDataService();
        // AirLinkWifiConfigMode maps to GizWifiAirLink, and every other value, null included, maps
        // to GizWifiSoftAP.
        dataService.startWifiConfig(ssid, key, timeOut, wifiMode == SDKConfig.WifiConfigMode.AirLinkWifiConfigMode? GizWifiConfigureMode.GizWifiAirLink : GizWifiConfigureMode.GizWifiSoftAP);
    }

    /**
     * 绑定设备
     * @param hostMac
     */
    public void bindHost(String userName, String token, String hostMac) {
        checkDataService();
        dataService.bindHost(userName, token, hostMac);
    }


    /**
     * 解除主机绑定
     * @param uid 用户Id
     * @param userToken 登录后需要使用的一个Token
     * @param did 主机did
     */
    public void unbindHost(String uid, String userToken, String did){
        checkDataService();
        dataService.unbindHost(uid, userToken, did);
    }

    /**
     * 设置主机定制信息
     * @param did 主机did
     * @param alias hostbox显示名称
     * @param remark hostbox备注
     */
    public void setHostCostomInfo(String did, String alias, String remark){
        checkDataService();
        dataService.setHostCostomInfo(did, alias, remark);
    }

    /**
     * 获取主机允许的最小版本码
     * @return
     */
    public int getMinHostboxVersion(){
        checkDataService();
        return dataService.getMinHostboxVersion();
    }

    /**
     * Guard behind nearly every instance method. It throws while the static service is null:
     * before onServiceConnected has run, or in a process where init returned without binding.
     */
    private void checkDataService() {
        if (DOOYAID2Sdk.dataService == null) {
            throw new IllegalStateException("DataService doesn.t  initialized , do you call DOOYAID2Sdk.init(Context)");
        }
    }

    /**
     * Guard for code that calls sdkCallback directly; it throws IllegalStateException when no
     * callback has been set.
     */
    private void checkCallback() {
        if (DOOYAID2Sdk.sdkCallback == null) {
            throw new IllegalStateException("sdkCallback doesn.t  initialized");
        }
    }

    /**
     * Registers fifteen actions, with a broadcast permission named after the package plus
     * ".permission.SDK_BROADCAST", so only senders holding that permission get their broadcasts
     * delivered. As an instance method it runs after the constructor has filled in the action
     * names. It does nothing when appContext is null.
     */
    private void registBroadcastReceiver() {

        if (appContext != null) {
            // 注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_REQUEST_POINT_PRECENT);
            intentFilter.addAction(ACTION_REQUEST_USER_PERMISSION);
            intentFilter.addAction(ACTION_DATA_ADDED);
            intentFilter.addAction(ACTION_DATA_UPDATED);
            intentFilter.addAction(ACTION_DATA_DELETED);
            intentFilter.addAction(ACTION_DATA_SERVICE_INIT_RESULT);
            intentFilter.addAction(ACTION_HOST_FOUND);
            intentFilter.addAction(ACTION_HOST_UPDATE);
            intentFilter.addAction(ACTION_HOST_LOSE_CONNECTION);
            intentFilter.addAction(ACTION_HOST_LOGIN_RESULT);
            intentFilter.addAction(ACTION_READ_ALL_DATA_FINISHED);
            intentFilter.addAction(ACTION_WIFI_CHANGE);
            intentFilter.addAction(ACTION_REQUEST_COMPLETE);
            intentFilter.addAction(ACTION_REQUEST_START);
            intentFilter.addAction(ACTION_CHECK_DATA);

            appContext.registerReceiver(mBroadcastReceiver, intentFilter,
                    appContext.getPackageName() + ".permission.SDK_BROADCAST", null);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so each call must follow a registBroadcastReceiver.
     */
    private void unregistBroadcastReceiver() {
        if (appContext != null) {
            appContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Callback contract for the app. Within this file the receiver calls the data-change, host
     * found/update/login/load/lost-connection, sdkInitResult, permission, point-status, wifi and
     * request-check methods. The whole object also goes to the service through
     * setSolmenoId2SdkListner, and no other method here calls it.
     */
    public static interface DOOYAID2SdkInterface {
        public void didRegisterUser(boolean result, String userName, String message);

        /**
         * Reached from dealWithDataChangeIntentData when an ACTION_DATA_ADDED broadcast carries a
         * User.
         */
        public void userCreated(long hostId, User user);

        public void userUpdate(long hostId, User user);

        public void userDeleted(long hostId, User user);

        /**
         * Reached when an ACTION_DATA_UPDATED broadcast carries a Device; the create and delete
         * methods below map to the added and deleted actions the same way.
         */
        public void deviceUpdated(long hostId, Device device);

        public void deviceCreated(long hostId, Device device);

        public void deviceDeleted(long hostId, Device device);

        public void sceneDeleted(long hostId, Scene scene);

        public void sceneUpdated(long hostId, Scene scene);

        public void sceneCreated(long hostId, Scene scene);

        public void timerCreated(long hostId, Timer timer);

        public void timerUpdated(long hostId, Timer timer);

        public void timerDeleted(long hostId, Timer timer);

        /**
         * 此接口无用
         * @param hostId
         * @param trigger
         */
        @Deprecated
        public void sensorTriggerCreated(long hostId, SensorTrigger trigger);

        /**
         * 此接口无用
         * @param hostId
         * @param trigger
         */
        @Deprecated
        public void sensorTriggerUpdated(long hostId, SensorTrigger trigger);

        /**
         * 此接口无用
         *
         * @param hostId
         * @param trigger
         * @deprecated
         */
        @Deprecated
        public void sensorTriggerDeleted(long hostId, SensorTrigger trigger);

        /**
         * Favorites arrive here and in favoriteDeleted only; an updated Favorite gets no callback.
         */
        public void favoriteCreated(long hostId, Favorite<?> favorite);

        public void favoriteDeleted(long hostId, Favorite<?> favorite);

        public void roomCreated(long hostId, Room room);

        public void roomUpdated(long hostId, Room room);

        /**
         * Receives Room entities from ACTION_DATA_DELETED broadcasts.
         */
        public void roomdDeleted(long hostId, Room room);

        /**
         * May be given null when the found-host broadcast lacks its payload; hostUpdate is in the
         * same position.
         */
        public void hostFound(HostBox hostBox);

        public void hostUpdate(HostBox hostBox);

        /**
         * 根据用户名获取到用户信息
         * <p/>
         * 此接口已经废弃
         * @param result 结果
         * @param errorMsg 错误信息
         * @param user 用户对象
         * @deprecated
         */
        @Deprecated
        public void didGetUserInfo(boolean result, String errorMsg, User user);

        /**
         * 用户登录信息
         *
         * @param result 结果
         * @param statusCode 结果码
         * @param message 对应结果码
         */
        public void didUserLogin(boolean result, int statusCode, String message);

        /**
         * 此接口已经废弃
         *
         * @param result
         * @param accountName
         * @deprecated
         */
        @Deprecated
        public void didUserLogout(boolean result, String accountName);

        /**
         * 此接口废弃
         *
         * @param result
         * @param verifyCodeBytes 验证字节数据
         * @param id 验证码Id
         * @param url 图片链接
         * @param errorMsg 错误信息
         * @deprecated
         */
        @Deprecated
        public void didGetCaptchaCode(boolean result, String verifyCodeBytes, String id, String url, String errorMsg);

        /**
         * @param result
         * @param email
         * @deprecated
         */
        @Deprecated
        public void didRequestSendVerifyCode(boolean result, String email);

        public void didRequestSendPhoneSMSCode(boolean result, String phone);

        /**
         * 此接口无用
         * @param result
         * @param email
         */
        @Deprecated
        public void didVerifyPhoneSMSCode(boolean result, String email);

        /**
         * 授权回调
         * @param result
         * @param message
         * @param role
         */
        public void didRequestUserPermission(boolean result, String message, Constants.Role role);

        public void didAddUserPermission(boolean result, Object data);

        /**
         * 获取开合百分比
         * @param device 开合信息将更新到设备实例中
         */
        public void didRequestDevicePointStatus(Device device);

        /**
         * wifi配置结果回调
         *
         * @param result
         * @param mac 设备Mac
         * @param msg 附加信息
         */
        public void didWifiConfigResult(boolean result, String mac, String msg);

        /**
         * 此接口废弃
         * @param hostMac
         * @deprecated
         */
        @Deprecated
        public void didDiscoveredBySoftap(String hostMac);

        public void didFrameSendFailed(long hostId, String desc, String frame);

        public void didOperatorFailed(Constants.Error errorCode);

        /**
         * 绑定设备结果回调
         * @param success
         * @param mac 设备的Mac
         * @param did 设备Id
         */
        public void didBindDevice(boolean success, String mac, String did);

        /**
         * 解绑定设备结果回调
         * @param success
         * @param mac 设备的Mac
         * @param did 设备Id
         */
        public void didUnBindDevice(boolean success, String mac, String did);

        /**
         * 订阅信息返回接口
         * @param success
         * @param mac 设备的Mac
         * @param msg 订阅信息
         */
        public void didSetDeviceSubscribe(boolean success, String mac, String msg);

        /**
         * 设置主机信息结果回调
         * @param success
         * @param mac 设备的mac
         */
        public void didSetDeviceCostumInfo(boolean success, String mac);

        public void didSetHostTime(boolean success, String msg);

        /**
         * 监听Wifi状态
         * @param connected wifi是否已连接
         * @param typename 当前活动网络的类型名
         */
        public void didWifiChanged(boolean connected, String typename);

        /**
         * 此接口废弃
         * @param hostId
         * @param msg
         * @deprecated
         */
        @Deprecated
        public void frameWriteFail(long hostId, String msg);

        /**
         * id2 host已经登录回调
         * @param hostId
         * @param result
         */
        public void idHostLoginResult(long hostId, int result);

        /**
         * id2 host读取数据列表完成
         * @param hostId
         */
        public void hostDataLoadFinish(long hostId);

        /**
         * id2 host连接断开
         * @param hostId
         */
        public void idHostLoseTcpConnection(long hostId);

        /**
         * sdk启动完成
         * @param result
         */
        public void sdkInitResult(boolean result);

        /**
         * The location and cloud result methods from here down are not called in this file; any
         * calls reach the app through the object handed to the service.
         */
        public void didAddLocation(boolean result, String locationId, String locationName);

        public void didRequestLocation(boolean result, String locationId);

        public void didDelLocation(boolean result, String locationId);

        public void didChangerCloudPassword(boolean success, String errorMsg);

        public void didRegistCloudUser(boolean success, String errorMsg);

        public void didChangeCloudUserInfo(boolean success, boolean icon, String errorMsg);

        public void didChangeLocationInfo(boolean result, String errorMsg);

        public void checkCloudUserResult(boolean result, String errorMsg);

        public void didRequestCloudAll(boolean success, String errorMsg);

        public void didRequestClouduserInfo(boolean result, String errorMsg);

        public void didAddCloudHubToLocation(boolean success, String errorMsg);

        public void didEditCloudHubRemark(boolean success, String errorMsg);

        public void didDelCloudHub(boolean success, String email, String errorMsg);

        /**
         * 此接口已经废除
         * @param result
         * @param userName
         * @deprecated
         */
        @Deprecated
        public void didChangeUserEmail(boolean result, String userName);

        /**
         * 此接口已经废除
         * @param result
         * @param userName
         * @deprecated
         */
        @Deprecated
        public void didChangeUserPhone(boolean result, String userName);

        /**
         * 获取服务器APP最新版本信息
         */
        public void didRequestAppLatestVersion(boolean isSuccess, String ownerName, String productName, String appName, String newestVersion, String downLoadPath);

        public void didNetworkConnectChanged(boolean isConnected);

        public void didChangeUserInfo(boolean result, String cuid);

        public void didChangeUserPassword(boolean result, int statusCode, String message);

        /**
         * Called by the ACTION_REQUEST_COMPLETE branch with the EXTRA_KEY_RESULT flag, false when
         * that extra is missing.
         */
        public void didCheckRequestComplete(boolean result);

        public void didCheckRequestStart(boolean result);

        /**
         * Called by the ACTION_CHECK_DATA branch with the EXTRA_KEY_RESULT flag.
         */
        public void didiCheckDatas(boolean result);


    }

    public Location getCurrentLocation() {
        checkDataService();
        return dataService.getCurrentLocation();
    }

    /**
     * The no-argument getHostList and getRoomList are documented as working on the current
     * location that this sets in the service.
     */
    public void setCurrentLocation(String lid) {
        checkDataService();
        dataService.setCurrentLocation(lid);
    }

    @Deprecated
    public static boolean isAccountManagerModle() {
        return SDKConfig.ACCOUNT_MANAGER_MODLE;
    }

    public void registerCloudUser(String email, String uid, String pwd) {
        checkDataService();
        dataService.registerCloudUser(email, uid, pwd);
    }

    public void changeCloudUserInfo(String uid, String nickName, String iconPathOrResourceIdStr) {
        checkDataService();
        dataService.changeCloudUserInfo(uid, nickName, iconPathOrResourceIdStr);
    }

    public void changeCloudUserNickName(String uid, String nickname) {
        checkDataService();
        dataService.changeCloudUserNickName(uid, nickname);
    }

    public void changeCloudUserIcon(String uid, String iconPathOrResourceIdStr) {
        checkDataService();
        dataService.changeCloudUserIcon(uid, iconPathOrResourceIdStr);
    }

    public void changeCloudUserIcon(String uid, int iconres) {
        checkDataService();
        dataService.changeCloudUserIcon(uid, iconres);
    }

    public void requestCloudAll(String uid) {
        checkDataService();
        dataService.requestCloudAll(uid);
    }

    public void addCloudLocation(String uid, String locaitonName, String iconPathOrResourceIdStr) {
        checkDataService();
        // When the icon is given as a path or resource-id string, -1 goes in the int icon slot;
        // the int overload below passes an empty string for the path instead.
        dataService.addCloudLocation(uid, locaitonName, iconPathOrResourceIdStr, -1);
    }

    public void addCloudLocation(String uid, String locaitonName, int iconres) {
        checkDataService();
        dataService.addCloudLocation(uid, locaitonName, "", iconres);
    }

    public void addCloudLocationByIconNumber(String uid, String locaitonName, int iconNumber) {
        checkDataService();
        // Uses a separate three-argument service method for icon numbers, distinct from the
        // path-or-resource form above.
        dataService.addCloudLocation(uid, locaitonName, iconNumber);
    }

    public void changeCloudUserPassword(String uid, String oldPwd, String newPwd) {
        checkDataService();
        dataService.changeCloudUserPassword(uid, oldPwd, newPwd);
    }

    public void delCloudLocation(String uid, String lid) {
        checkDataService();
        dataService.delCloudLocation(uid, lid);
    }

    public void requestCloudLocation(String uid) {
        checkDataService();
        dataService.requestClodeLocation(uid);
    }

    public void changeCloudLocationInfo(String uid, String lid, String name, String iconPathOrResourceIdStr) {
        checkDataService();
        dataService.changeCloudLocationInfo(uid, lid, name, iconPathOrResourceIdStr);
    }

    public void changeCloudLocationInfo(String uid, String lid, String name, int iconres) {
        checkDataService();
        dataService.changeCloudLocationInfo(uid, lid, name, iconres);
    }

    public void changeCloudLocationInfoByIconNumber(String uid, String lid, String name, int iconNumber) {
        checkDataService();
        dataService.changeCloudLocationInfoByIconNumber(uid, lid, name, iconNumber);
    }

    public void checkCloudUser(String email) {
        checkDataService();
        // Always passes false for the service's extra flag.
        dataService.checkCloudUser(email, false);
    }

    public void requestClouduserInfo(long hostId, List<String> emailList) {
        checkDataService();
        // A null or empty email list is skipped without calling the service, so no result is
        // produced for it.
        if (null != emailList && emailList.size() > 0)
            dataService.requestClouduserInfo(hostId, emailList);

    }

    @Deprecated
    public void addCloudHubToLocation(String lid, String hubMac, String email, String remark) {
        checkDataService();
        // Fills the service's two extra arguments with false and an empty string; the
        // AppId/ProductKey variant below does the same.
        dataService.addCloudHubToLocation(lid, hubMac, email, remark, false, "");
    }

    public void addCloudHubToLocationWithAppIdAndProductKey(String lid, String hubMac, String did, String email, String uid, String remark) {
        checkDataService();
        dataService.addCloudHubToLocationWithAppIdAndProductKey(lid, hubMac, did, email, uid, remark, false, "");
    }

    public void editCloudHubRemark(String hubMac, String uid, String remark, String lid) {
        checkDataService();
        dataService.editCloudMacRemark(hubMac, uid, remark, lid);
    }

    public void delCloudHub(String hubMac, String email, String lid) {
        checkDataService();
        // Passes false for the service's extra flag.
        dataService.delCloudHub(hubMac, email, lid, false);
    }

    public void updateUserAppId(String uid) {
        checkDataService();
        dataService.updateUserAppId(uid);
    }

    public void updateMacProductKey(String uid, ArrayList<GizWifiDevice> gizDevices) {
        checkDataService();
        dataService.updateMacProductKey(uid, gizDevices);
    }

    public boolean checkCloudUserPassword(String email, String pwd) {
        checkDataService();
        return dataService.checkCloudUserPassword(email, pwd);
    }

    public void requestAppLatestVersion(String ownerName, String productName, String appName) {
        // Checks the callback before the service, so with no callback set it throws even when the
        // service is bound.
        checkCallback();
        checkDataService();
        dataService.requestAppLatestVersion(ownerName, productName, appName);
    }

    public boolean isCloudConnect() {
        checkDataService();
        return dataService.isCloudConnect();
    }

    public List<Location> getLocationList() {
        checkDataService();
        // The service's list is cast to ArrayList and returned as a List without copying.
        return (ArrayList<Location>) dataService.getLoctionList();
    }

    public Location getLocation(String lid) {
        checkDataService();
        return dataService.getLocation(lid);
    }

    @Deprecated
    public Location.Status getHostBoxStatus(long hostId) {
        checkDataService();
        return dataService.getHostBoxStatus(hostId);
    }

    public Location.Status getLocationStatus(String lid) {
        checkDataService();
        return dataService.getLocationStatus(lid);
    }

    public boolean hostCanbeControl(String did) {
        checkDataService();
        return dataService.hostCanbeControl(did);
    }

    /**
     * id2Callback 如果没有注册，执行此方法没有效果
     */
    @Deprecated
    public void doSomeSycGizAndYwy() {
        // Returns without doing anything if there is no callback, no service, the run flag
        // DataService.sigleDo is already set, or SDKConfig.ACCOUNT_MANAGER_MODLE is off.
        if (sdkCallback == null || dataService == null || DataService.sigleDo || !SDKConfig.ACCOUNT_MANAGER_MODLE) {
            return;
        }
        // The flag is set before the service call, so repeated calls return early at the guard
        // above.
        DataService.sigleDo = true;
        dataService.doSomeSycGizAndYwy();
    }

    /**
     * 保存用户管理内容
     * @param host5LMac 主机Mac
     * @param manager 主用用户
     * @param childUsers 子用户列表
     * @return
     */
    public boolean storeUserPermission(String host5LMac, User manager, List<User> childUsers) {
        checkDataService();
        // Joins the child names with a trailing comma; users "a" and "b" give "a,b,", and a null
        // or empty list gives "".
        String childstr = "";
        if (null != childUsers) {
            for (User user : childUsers) {
                childstr = childstr + user.getName() + ",";
            }
        }
        // A null manager is stored as an empty name; the service returns whether the store
        // succeeded.
        return dataService.storeUserPermission(host5LMac, manager == null ? "" : manager.getName(), childstr);
    }

    public boolean deleteUserPermissionDB(String host5LMac) {
        checkDataService();
        return dataService.deleteUserPermissionDB(host5LMac);
    }

    public List<String> queryPermissionUser(String host5LMac) {
        checkDataService();
        return dataService.queryPermissionUser(host5LMac);
    }


    public GizWifiDeviceNetStatus getGizDeviceStatus(String mac) {
        checkDataService();
        return dataService.getGizDeviceStatus(mac);
    }

    /**
     * Forwards the service's own view of network connectivity, which is separate from the Wi-Fi
     * state the receiver reports.
     */
    public boolean isNetworkConnect(){
        checkDataService();
        return dataService.isNetworkConnect();
    }
}
