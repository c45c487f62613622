/*
 * Connects the app to GizWifiSDK and to a separate account cloud reached over HTTP. Account calls
 * go straight to the SDK. Its answers come back through the two inner listener classes and reach
 * the client callback on the main handler through invokeDOOYAID2SDKCallback, keyed by a numeric
 * job code. Discovered devices are wrapped as ID2GizDevice in a static map keyed by hostId,
 * subscribed, and mirrored as HostBox entries in DataCenter. Outgoing frames go through
 * writeFrameQueue to a daemon that hands them to each device's FrameCenter; incoming binary
 * payloads are decoded on the executor and passed to GizDataRspHandler. init must run before calls
 * that use appContext or mainHandler, and setDOOYAID2SDKCallback before any result is delivered.
 */
package com.solmeno.id2.cloud.giz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.solmeno.data.Constants;
import com.solmeno.data.Constants.DataKey;
import com.solmeno.data.Constants.FrameKey;
import com.solmeno.data.Constants.Role;
import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameCenter;
import com.solmeno.frame.FrameFactory;
import com.solmeno.frame.codec.FrameDecoder;
import com.solmeno.frame.codec.FrameEncoder;
import com.solmeno.frame.handler.giz.GizDataRspHandler;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.DataService;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2.utils.FileUtils;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2.utils.VolleyUtils;
import com.solmeno.id2sdk.R;
import com.solmeno.json.data.YWYJsonData;
import com.solmeno.json.data.YWYJsonLocation;
import com.solmeno.json.data.YWYJsonMac;
import com.solmeno.threading.ExecutorFactory;
import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserGenderType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GizDataManager {
    /**
     * Volatile so the double-checked locking in getSharedInstance never hands another thread a
     * reference to a half-built object; destroy sets it back to null so the next getSharedInstance
     * builds a fresh manager.
     */
    private static volatile GizDataManager sharedInstance;
    private static final Logger Log = LoggerManager.getLogger(GizDataManager.class);
    /**
     * Devices keyed by hostId. MAC-based lookups use the MAC string's hashCode as the key, so a
     * device's hostId must equal that value for getID2GizDeviceByMac to find it. It is static so
     * the static isBind can read it; destroy nulls it and the constructor recreates it.
     */
    private static Map<Long, ID2GizDevice> id2GizDevices = new ConcurrentHashMap<Long, ID2GizDevice>();
    private static int REQUEST_DATA_SN = 1;
    /**
     * Runs both daemon loops, the per-packet decode jobs, the log upload and the multipart HTTP
     * uploads; destroy shuts it down and sets it to null, after which only executeLongRunTask
     * creates a replacement.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * One encode buffer shared by every device, with an initial capacity of 10240 bytes and the
     * byte order from SDKConfig; writeLock guards it, and it is cleared after each send.
     */
    private ByteBuf writeBuf = Unpooled.buffer(10240).order(SDKConfig.DEFAULT_BYTE_ORDER);
    private ReentrantLock writeLock = new ReentrantLock();
    /**
     * Frames waiting for the write daemon; the queue object is also the wait/notify monitor
     * between pushFrame and that daemon.
     */
    private ConcurrentLinkedQueue<Frame> writeFrameQueue = new ConcurrentLinkedQueue<Frame>();
    /**
     * Frames awaiting acknowledgement; the resend daemon scans it under its own monitor, and
     * pushResendFrame/removeResendFrame take the same monitor.
     */
    private ConcurrentLinkedQueue<Frame> resendFrameQueue = new ConcurrentLinkedQueue<Frame>();
    /**
     * A single decoder used for every device; dataReceived serializes its use by locking the
     * device map, while each device keeps its own read buffer.
     */
    private FrameDecoder frameDecode = new FrameDecoder(Frame.ID_DEFAULT_ORDER, SDKConfig.MAX_FRAME_LENGTH, Frame.FRAME_START_DELIMETER_LENGTH,
            2, 0, 0, true, 0);
    private FrameEncoder frameEncoder = new FrameEncoder();
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKCallback();
    private GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceCallback();
    /**
     * Reused for every send: the encoded bytes are stored under the key "binary" and the whole map
     * is passed to GizWifiDevice.write while writeLock is held.
     */
    private ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();
    /**
     * These flags are both the start guard and the loop condition of the two daemons; clearing one
     * lets its loop end after the current pass.
     */
    private boolean isWriteDeamonStart = false;
    private boolean isReWriteDeamonStart = false;
    private Future<?> writeDeamonTaskFuture;
    private Future<?> rewriteDeamonTaskFuture;
    /**
     * SoftAP onboarding state: setDeviceOnboarding raises the flag, didDiscovered fills the MAC
     * whose tail matches the current SSID, and getSoftapOnbordingDeviceMac hands it out once.
     */
    private boolean softapOnboarding;
    private String softapMacAddress;
    /**
     * Values saved between an SDK request and its asynchronous result: the password pair is
     * replayed to the account cloud in didChangeUserPassword, and the register pair in
     * didRegisterUser.
     */
    private String oldPwd, newPwd, registerName, registerPw;
    /**
     * User being granted rights on a host; addUserPermission and the hub-binding listeners set it,
     * and addPermissionSuccess stores it in DataCenter once the host acknowledges.
     */
    private User tempMainPermissionUser;
    /**
     * Most device handling needs this to be set: putID2GizDevice returns early and
     * requestBoundDevices does nothing while it is null.
     */
    private User currentLoginedUser;
    private Context appContext;
    /**
     * Last frame taken by the write daemon; job 10 and a failed didReceiveData report this frame,
     * not the one that failed.
     */
    private Frame curFrame;
    /**
     * Delayed offline-login runner from putTrigger; didUserLogin checks isDone to know whether the
     * offline path already ran, or cancels it if not.
     */
    private Future userLoginTaskFuture = null;
    /**
     * Static so a stop also affects a newly created instance; dataReceived, putID2GizDevice and
     * invokeDOOYAID2SDKCallback ignore work while it is true.
     */
    private static boolean isStop = false;
    private GizDataRspHandler frameHandler;
    private DOOYAID2Sdk.DOOYAID2SdkInterface solmenoId2SdkCallback;
    private static String checkUri = "http://www.baidu.com";
    private Handler mainHandler;
    /**
     * Set by the response to checkNeedUpload and reset to false by destroy and by a request error.
     */
    public static boolean checkNeedUpload = false;
    private GizWifiSDK gizWifiSdk;
    /**
     * Becomes true after a successful requestCloudAll; until then didDiscovered skips the
     * bind/unbind sync and the MAC upload.
     */
    private boolean requestCloudAllComplete = false;

    /**
     * Lazily creates the single manager; the first call also starts both daemons, because the
     * constructor does.
     */
    public static GizDataManager getSharedInstance() {
        if (sharedInstance == null) {
            synchronized (GizDataManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new GizDataManager();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Binds to the SDK singleton and starts both daemon threads at once, so frames can be queued
     * before init is called.
     */
    private GizDataManager() {
        gizWifiSdk = GizWifiSDK.sharedInstance();
        frameHandler = new GizDataRspHandler(this);
        // Resets the static stop flag, because an earlier stop leaves it true and would make the
        // new instance drop incoming data and callbacks.
        isStop = false;
        // destroy sets the static map to null, so an instance created after a stop must rebuild
        // it.
        if (id2GizDevices == null) id2GizDevices = new ConcurrentHashMap<Long, ID2GizDevice>();
        startWriteDeamon();
        startRewriteDeamon();
    }

    /**
     * Must be called before login or onboarding: it stores the application context and main
     * handler used by putTrigger and invokeDOOYAID2SDKCallback, starts the SDK with the app
     * credentials and registers the SDK listener.
     */
    public void init(Context context, Handler mainHadler) {
        if (context == null) throw new IllegalArgumentException("the para context is null");
        if (mainHadler == null) throw new IllegalArgumentException("the para mainHadler is null");
        appContext = context.getApplicationContext();
        this.mainHandler = mainHadler;
        List<String> productKeys = new ArrayList<String>();
        ConcurrentHashMap<String, String> cloudServiceInfo = new ConcurrentHashMap<String, String>();
        // Chooses the cloud service hosts by GIZ_SERVER; when none of the three regions matches,
        // the map is passed to the SDK empty.
        if(GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_US) {
            cloudServiceInfo.put("openAPIInfo", "usapi.gizwits.com");
            cloudServiceInfo.put("siteInfo", "ussite.gizwits.com");
            cloudServiceInfo.put("pushInfo", "uspush.gizwitsapi.com");
        }else if(GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_CN){
            cloudServiceInfo.put("openAPIInfo", "api.gizwits.com");
            cloudServiceInfo.put("siteInfo", "site.gizwits.com");
            cloudServiceInfo.put("pushInfo", "push.gizwitsapi.com");
        }else if(GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_EU){
            cloudServiceInfo.put("openAPIInfo", "euapi.gizwits.com");
            cloudServiceInfo.put("siteInfo", "eusite.gizwits.com");
            cloudServiceInfo.put("pushInfo", "eupush.gizwitsapi.com");
        }
        String appSecret = GizSdkConfig.APP_SECRET;
        productKeys.add(GizSdkConfig.PRODUCT_KEY);
        gizWifiSdk.startWithAppID(context, GizSdkConfig.APP_ID, appSecret, productKeys, cloudServiceInfo, false);
        gizWifiSdk.setListener(gizWifiSDKListener);
        gizWifiSdk.setLogLevel(GizLogPrintLevel.GizLogPrintAll);
        // Prefixes the account-cloud URLs for the chosen region; this runs once per process, since
        // hasSelectServer is static and never reset.
        switchGizServiceToUsServer();
        Log.d("app_id:%s", GizSdkConfig.APP_ID);
    }

    public void setDOOYAID2SDKCallback(DOOYAID2Sdk.DOOYAID2SdkInterface listnener) {
        this.solmenoId2SdkCallback = listnener;
    }

    /**
     * Shares the user with DataCenter; set it before login so the listener can store uid and token
     * on it and the login counter works.
     */
    public void setCurrentUser(User user) {
        currentLoginedUser = user;
        DataCenter.setCurUser(user);
    }

    public void requestSendPhoneSMSCode(String phone) {
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("The para phone is null or empty");
        // The result arrives in didRequestSendPhoneSMSCode and reaches the client as job 5.
        gizWifiSdk.requestSendPhoneSMSCode(GizSdkConfig.APP_SECRET, phone);
    }

    public void registerUser(String userName, String password) {
        if (TextUtils.isEmpty(userName)) throw new IllegalArgumentException("The para userName is null or empty");
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("The para password is null or empty");
        // The name and password are kept so that didRegisterUser can register the same account in
        // the account cloud after the SDK succeeds.
        registerName = userName;
        registerPw = password;
        gizWifiSdk.registerUser(userName, password, null, GizUserAccountType.GizUserNormal);
    }

    public void registerUserByPhone(String phone, String password, String smsCheckCode) {
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("The para phone is null or empty");
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("The para password is null or empty");
        if (TextUtils.isEmpty(smsCheckCode))
            throw new IllegalArgumentException("The para smsCheckCode is null or empty");
        registerName = phone;
        registerPw = password;
        // Phone registration is the only variant that passes an SMS code; the name and email
        // variants pass null.
        gizWifiSdk.registerUser(phone, password, smsCheckCode, GizUserAccountType.GizUserPhone);
    }

    public void registerUserByEmail(String email, String password) {
        if (TextUtils.isEmpty(email)) throw new IllegalArgumentException("The para email is null or empty");
        if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("The para password is null or empty");
        registerName = email;
        registerPw = password;
        gizWifiSdk.registerUser(email, password, null, GizUserAccountType.GizUserEmail);
    }

    public void userLogin(String userName, String password) {
        gizWifiSdk.userLogin(userName, password);
        // The counter limits the automatic retries in didUserLogin to fewer than
        // SDKConfig.GIZ_LOGIN_COUNT_MAX attempts.
        if (currentLoginedUser != null) currentLoginedUser.incLoginCount();
    }

    /**
     * @param timeout       离线登陆任务超时时间
     * @param offLoginTask  离线登陆任务
     */
    public void userLogin(String userName, String password, int timeout, Runnable offLoginTask) {
        gizWifiSdk.userLogin(userName, password);
        if (currentLoginedUser != null) currentLoginedUser.incLoginCount();
        // The returned future is what didUserLogin inspects: done means the offline login already
        // ran on timeout, pending means it is cancelled.
        userLoginTaskFuture = putTrigger(timeout, offLoginTask);
    }

    /**
     * Wraps the runnable in a FutureTask so the caller can test isDone and cancel it, then posts
     * it to the main handler after time milliseconds. With a timeout of 5000 it runs five seconds
     * later unless cancel comes first; a cancelled FutureTask does nothing when the handler runs
     * it. Returns null when there is no runnable or init has not set mainHandler, and didUserLogin
     * then skips its timeout handling.
     */
    private Future putTrigger(int time, Runnable task) {
        FutureTask future = null;
        if (task != null && mainHandler != null) {
            future = new FutureTask(task, null);
            mainHandler.postDelayed(future, time);
        }
        return future;
    }

    /**
     * 	向盒子请求权限
     * @param hostId   盒子id
     * @param userName 用户名
     * @param pwd      密码
     */
    public void requestUserPermission(long hostId, String userName, String pwd){
        // Sends an AUTH_REQ frame with the user name and password to the host box; it throws
        // before building anything when the device is unknown or either credential is empty.
        ID2GizDevice dev = getID2GizDevice(hostId);
        if (dev == null)
            throw new IllegalStateException(String.format("The GizWifiDevice with did hash(%d) is not exist ", hostId));
        if (TextUtils.isEmpty(userName))
            throw new IllegalArgumentException("The para userName is null or empty");
        if (TextUtils.isEmpty(pwd))
            throw new IllegalArgumentException("The para password is null or empty");
        Frame f = FrameFactory.getInstance(hostId).produceFrame(Constants.FrameKey.AUTH_REQ);
        f.putDataField(new DataField(DataKey.USER_NAME, userName), new DataField(DataKey.USER_PASSWD, pwd));
        write(hostId, f);
    }

    /**
     * 无需注册,匿名登录
     */
    public void userLoginAnonymous() {
        // The result arrives in didUserLogin like a normal login.
        gizWifiSdk.userLoginAnonymous();
    }

    public void resetPasswordByPhone(String phone, String smsCheckCode, String newPassword) {
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("The para phone is null or empty");
        if (TextUtils.isEmpty(smsCheckCode))
            throw new IllegalArgumentException("The para smsCheckCode is null or empty");
        if (TextUtils.isEmpty(newPassword))
            throw new IllegalArgumentException("The para newPassword is null or empty");
        // Phone resets need the SMS code; the email variant below passes null for it.
        gizWifiSdk.resetPassword(phone, smsCheckCode, newPassword, GizUserAccountType.GizUserPhone);
    }

    public void resetPasswordByEmail(String email, String newPassword) {
        if (TextUtils.isEmpty(email)) throw new IllegalArgumentException("The para email is null or empty");
        if (TextUtils.isEmpty(newPassword))
            throw new IllegalArgumentException("The para newPassword is null or empty");
        gizWifiSdk.resetPassword(email, null, newPassword, GizUserAccountType.GizUserEmail);
    }

    public void changeUserPassword(String userToken, String oldPassword, String newPassword) {
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        if (TextUtils.isEmpty(oldPassword)) throw new IllegalArgumentException("The para oldPassword is null or empty");
        if (TextUtils.isEmpty(newPassword)) throw new IllegalArgumentException("The para newPassword is null or empty");
        // Saved so that didChangeUserPassword can send the same change to the account cloud once
        // the SDK reports success.
        oldPwd = oldPassword;
        newPwd = newPassword;
        gizWifiSdk.changeUserPassword(userToken, oldPassword, newPassword);
    }

    public void changeUserEmail(String userToken, String email) {
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        if (TextUtils.isEmpty(email)) throw new IllegalArgumentException("The para email is null or empty");
        // Email and phone changes use changeUserInfo with the matching account type and no
        // additional info; profile fields go through the overload below.
        gizWifiSdk.changeUserInfo(userToken, email, null, GizUserAccountType.GizUserEmail, null);
    }

    public void changeUserPhone(String userToken, String phone, String smsCheckCode) {
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        if (TextUtils.isEmpty(phone)) throw new IllegalArgumentException("The para phone is null or empty");
        if (TextUtils.isEmpty(smsCheckCode))
            throw new IllegalArgumentException("The para smsCheckCode is null or empty");
        gizWifiSdk.changeUserInfo(userToken, phone, smsCheckCode, GizUserAccountType.GizUserPhone, null);
    }

    public void changeUserInfo(String userToken, String nickName, String birthday, String address, String remark,
                               User.GenderType gender) {
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        GizUserGenderType gizGender;
        // A null gender, or any value other than male or female, is sent as unknown.
        if (gender == null) {
            gizGender = GizUserGenderType.GizUserGenderUnknown;
        } else {
            switch (gender) {
                case male:
                    gizGender = GizUserGenderType.GizUserGenderMale;
                    break;
                case female:
                    gizGender = GizUserGenderType.GizUserGenderFemale;
                    break;
                default:
                    gizGender = GizUserGenderType.GizUserGenderUnknown;
                    break;
            }
        }
        GizUserInfo additionalInfo = new GizUserInfo();
        additionalInfo.setName(nickName);
        additionalInfo.setUserGender(gizGender);
        additionalInfo.setBirthday(birthday);
        additionalInfo.setAddress(address);
        additionalInfo.setRemark(remark);
        // Contact fields are null here, so only the nickname, gender, birthday, address and remark
        // in additionalInfo are sent.
        gizWifiSdk.changeUserInfo(userToken, null, null, GizUserAccountType.GizUserNormal, additionalInfo);
    }

    public void setDeviceOnboarding(String ssid, String key, int timeOut) {
        // Defaults to AirLink configuration.
        setDeviceOnboarding(ssid, key, timeOut, GizWifiConfigureMode.GizWifiAirLink);
    }

    public void setDeviceOnboarding(final String ssid, final String key, int timeOut, GizWifiConfigureMode gizWifiConfigureMode) {
        if (TextUtils.isEmpty(ssid)) throw new IllegalArgumentException("The para ssid is null or empty");
        // Zero or negative timeouts fall back to GizSdkConfig.ONBORDING_SET_DEFAULT_TIMEOUT.
        if (timeOut <= 0) timeOut = GizSdkConfig.ONBORDING_SET_DEFAULT_TIMEOUT;
        ID2SdkUtils.saveDebugHex(appContext, "setDeviceOnboarding : gizWifiConfigureMode = " + gizWifiConfigureMode + " ,ssid = " + ssid);
        // AirLink broadcasts for ESP and HF agent types; SoftAP sets softapOnboarding and passes
        // the hotspot prefix so the device's AP can be found. Other modes send nothing and never
        // produce a didSetDeviceOnboarding callback.
        if (gizWifiConfigureMode == GizWifiConfigureMode.GizWifiAirLink) { // AirLink Mode
            List<GizWifiGAgentType> types = new ArrayList<GizWifiGAgentType>();
            types.add(GizWifiGAgentType.GizGAgentESP);
            types.add(GizWifiGAgentType.GizGAgentHF);
            gizWifiSdk.setDeviceOnboarding(ssid, key, GizWifiConfigureMode.GizWifiAirLink, null, timeOut, types);
        } else if (gizWifiConfigureMode == GizWifiConfigureMode.GizWifiSoftAP) { //SoftAP Mode
            softapOnboarding = true;
            gizWifiSdk.setDeviceOnboarding(ssid, key, GizWifiConfigureMode.GizWifiSoftAP,
                    GizSdkConfig.HF_GAGENT_HOTSPOT_PREFIX, timeOut, null);
        }
    }

    public void bindDevice(String uid, String userToken, String deviceMac) {
        if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("The para uid is null or empty");
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        if (TextUtils.isEmpty(deviceMac)) throw new IllegalArgumentException("The para deviceMac is null or empty");
        // Binding uses the fixed product key and secret from GizSdkConfig; the result comes back
        // as job 7.
        gizWifiSdk.bindRemoteDevice(uid, userToken, deviceMac, GizSdkConfig.PRODUCT_KEY, GizSdkConfig.PRODUCT_SECRET);
    }

    public void unbindDevice(String uid, String userToken, String did) {
        if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("The para uid is null or empty");
        if (TextUtils.isEmpty(userToken)) throw new IllegalArgumentException("The para userToken is null or empty");
        if (TextUtils.isEmpty(did)) throw new IllegalArgumentException("The para did is null or empty");
        // didUnbindDevice removes the local host only when account-manager mode is off.
        gizWifiSdk.unbindDevice(uid, userToken, did);
    }

    /**
     * Both overloads require a known and bound device and throw IllegalStateException otherwise;
     * note that the SDK is called with remark first, then alias.
     */
    public void setDeviceCustomInfo(long hostId, String alias, String remark) {
        ID2GizDevice dev = getID2GizDevice(hostId);
        if (dev == null)
            throw new IllegalStateException(String.format("The GizWifiDevice with did hash(%d) is not exist ", hostId));
        GizWifiDevice gizDevice = dev.getGizDevice();
        if (!gizDevice.isBind())
            throw new IllegalStateException(String.format("The GizWifiDevice with did hash(%d) is not binded ", hostId));
        gizDevice.setCustomInfo(remark, alias);
    }

    public void setDeviceCustomInfo(String did, String alias, String remark) {
        ID2GizDevice dev = getID2GizDeviceByDid(did);
        if (dev == null) throw new IllegalStateException(String.format("The GizWifiDevice with did(%s) is not exist", did));
        GizWifiDevice gizDevice = dev.getGizDevice();
        if (!gizDevice.isBind()) throw new IllegalStateException(String.format("The GizWifiDevice with did(%s) is not binded ", did));
        gizDevice.setCustomInfo(remark, alias);
    }

    /**
     * Static lookup; an unknown hostId reports false rather than throwing.
     */
    public static boolean isBind(long hostId) {
        ID2GizDevice id2GizDevice = id2GizDevices.get(hostId);
        return id2GizDevice != null ? id2GizDevice.getGizDevice().isBind() : false;
    }

    /**
     * Keeps the send number already stored on the frame, so a frame sent again keeps the number
     * that acknowledgements are matched against.
     */
    public void write(long hostId, Frame frame) {
        if (frame == null || frame.getKey() == FrameKey.UNKNOW) return;
        write(hostId, frame, frame.getGizSendSnNo());
    }

    /**
     * Queues with send number 0; didReceiveData skips the resend-queue removal when the returned
     * sn is 0.
     */
    public void write(ID2GizDevice id2GizDevice, Frame frame) {
        if (id2GizDevice == null || frame == null || frame.getKey() == FrameKey.UNKNOW) return;
        write(id2GizDevice.getHostId(), frame, 0);
    }

    /**
     * Stamps hostId and send number on the frame and queues it, but only for a known device;
     * frames for an unknown host are logged and dropped.
     */
    private void write(long hostId, Frame frame, int sn) {
        if (frame == null || frame.getKey() == FrameKey.UNKNOW) return;
        ID2GizDevice id2Device = getID2GizDevice(hostId);
        if (id2Device == null) {
            Log.w("write data to host(%d),but related id2GizDevice not exist", hostId);
        } else {
            frame.setHostId(hostId);
            frame.setGizSendSnNo(sn);
            pushFrame(frame);
        }
    }

    /**
     * Frames with FrameKey.UNKNOW are rejected; notify is called while holding the queue monitor,
     * as Object.notify requires, to wake the write daemon.
     */
    public void pushFrame(Frame f) {
        if (f == null || f.getKey() == FrameKey.UNKNOW) return;
        synchronized (writeFrameQueue) {
            writeFrameQueue.add(f);
            writeFrameQueue.notify();
        }
    }

    public void pushResendFrame(Frame f) {
        if (f == null || f.getKey() == FrameKey.UNKNOW) return;
        synchronized (resendFrameQueue) {
            resendFrameQueue.add(f);
            resendFrameQueue.notify();
        }
    }

    private void removeResendFrame(Frame f) {
        if (f == null || f.getKey() == FrameKey.UNKNOW) return;
        synchronized (resendFrameQueue) {
            resendFrameQueue.remove(f);
        }
    }

    /**
     * Removes every queued frame matching both hostId and send number, not just the first one.
     */
    private void removeResendFrame(long hostId, int frameNo) {
        synchronized (resendFrameQueue) {
            Iterator<Frame> frameIterator = resendFrameQueue.iterator();
            while (frameIterator.hasNext()) {
                Frame f = frameIterator.next();
                if (hostId == f.getHostId() && frameNo == f.getGizSendSnNo()) frameIterator.remove();
            }
        }
    }

    /**
     * Encodes one frame and hands it to the SDK device with the given send number. Devices in no
     * location get nothing. A device that is not in controlled state does not send;
     * USER_UPLOAD_REQ and ALL_DATA_REQ frames are then cached in that host's DataCenter, with
     * USER_UPLOAD_REQ marked for resend. didDiscovered replays the cache once the device is
     * controlled and subscribed. Any other frame for a non-controlled device is discarded.
     */
    public void write(ID2GizDevice id2GizDevice, Frame frame, int sn) {
        if (id2GizDevice == null || frame == null || frame.getKey() == FrameKey.UNKNOW || id2GizDevice.getGizDevice() == null) return;
        boolean putInLocation = DataCenter.checkoutMacInLocation(id2GizDevice.getMacAddress());
        if (!putInLocation) { // 盒子未加入任何地点
            return;
        }
        GizWifiDevice gizWiFiDevice = id2GizDevice.getGizDevice();
        if (gizWiFiDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
            Log.w("frane key :"+frame.getKey()+"write data to gizDevice(%s),it is not in GizDeviceControlled mode,in %s mode", id2GizDevice.getMacAddress(),
                    gizWiFiDevice.getNetStatus());
            ID2SdkUtils.saveDebugHex(appContext,"frane key :"+frame.getKey()+"write data to gizDevice("+id2GizDevice.getMacAddress()+"),it is not in GizDeviceControlled mode,in "
                    +gizWiFiDevice.getNetStatus()+" mode");
            // Caching needs a HostBox for the host; without one even a USER_UPLOAD_REQ or
            // ALL_DATA_REQ is dropped.
            HostBox box = DataCenter.getHostBox(id2GizDevice.getHostId());
            if (box != null && (frame.getKey() == FrameKey.USER_UPLOAD_REQ ||
                    frame.getKey() == FrameKey.ALL_DATA_REQ) ) {
                DataCenter dataCenter = DataCenter.getInstance(box.getHostId());
                if(frame.getKey()== FrameKey.USER_UPLOAD_REQ){
                    frame.setNeedResend(true);
                }
                dataCenter.putCacheFrame(frame);
            }
        } else {
            // Broadcasts the request-start intent before the all-data request goes out, so
            // listeners learn that loading has begun.
            if (frame.getKey() == FrameKey.ALL_DATA_REQ) {
                Intent intent = new Intent(DOOYAID2Sdk.ACTION_REQUEST_START);
                intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_RESULT, true);
                DataCenter.dataNotify(intent);
            }
            Log.d("write{mac:%s,%s(%d)}", id2GizDevice.getMacAddress(), frame.getKey(), frame.getGizSendSnNo());
            try {
                // The lock covers the shared buffer and commandMap, because the resend daemon and
                // other callers can reach this path concurrently.
                writeLock.lock();
                frameEncoder.encode(frame, writeBuf);
                // If the encoder produced no bytes, nothing is sent.
                int count = writeBuf.readableBytes();
                if (count > 0) {
                    byte[] data = new byte[count];
                    // Copying into a new array means the SDK never holds the pooled buffer;
                    // readBytes also advances the reader index past these bytes.
                    writeBuf.readBytes(data);
                    commandMap.put("binary", data);
                    gizWiFiDevice.write(commandMap, sn);
                    // Resets both indexes so the next encode starts at position 0 and the buffer
                    // does not grow.
                    writeBuf.clear();
                }
            } catch (Exception e) {
                Log.e("write,error = %s", e);
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Public entry by hostId; an unknown host only logs a warning.
     */
    public void writeDataRequest(long hostId){
        ID2GizDevice id2Device = getID2GizDevice(hostId);
        if (id2Device == null) {
            Log.w("hostId(%d) related ID2GizDevice not exist.");
        } else {
           writeDataRequest(id2Device);
        }
    }

    /**
     * Sends the start sequence for a host once per load cycle. It runs only with a logged-in or
     * locally logged-in user, and locks on the device so concurrent calls cannot send it twice.
     * Time is set once, for LAN devices. Then READ_HUB_INFO_REQ, USER_LIST_REQ and ALL_DATA_REQ
     * are queued, the last two marked for resend, and allDataReqSend blocks repeats.
     * resetID2GizDeviceStatsu, destroy, the lost-network path, the offline/online paths in
     * didDiscovered, or giving up an ALL_DATA_REQ resend reopen it.
     */
    private void writeDataRequest(ID2GizDevice id2Device) {
        if (id2Device == null)
            return;
        synchronized (id2Device) {
            if ((currentLoginedUser != null || DataService.isLocalLogin) ) {
                if(!id2Device.isTimeSynchronization() && (id2Device.isDeviceControlMode() || DataService.isLocalLogin )){ //时间校准
                    if(id2Device.getGizDevice().isLAN()){
                        Log.v("小循环时间重置 mac :"+id2Device.getMacAddress());
                        // Time sync only marks itself done when the device is on the LAN, so a
                        // cloud-only device is retried on each later call.
                        DOOYAID2Sdk.getSharedInstance().setHostTime(id2Device.getHostId(), ID2SdkUtils.getCurtentTime(new byte[6]));
                        id2Device.setTimeSynchronization(true);
                    }
                }
                if (!id2Device.isAllDataReqSend() && !id2Device.isDataLoadFinished() && (id2Device.isDeviceControlMode() || DataService.isLocalLogin)) {
                    Log.d("%s:,发送读取HUB信息报文", id2Device.getMacAddress());
                    // The hub-info read carries the wireless key matching SDKConfig.PROTOCOL_TYPE.
                    write(id2Device.getHostId(), FrameFactory.getInstance(id2Device.getHostId())
                            .produceFrame(FrameKey.READ_HUB_INFO_REQ, new DataField(DataKey.WIFI_SECRET_KEY,
                                    HostBox.WirelessKey.valueOf(SDKConfig.PROTOCOL_TYPE).value())));
                    Log.d("%s:,发送用户数据请求报文", id2Device.getMacAddress());
                    write(id2Device.getHostId(),
                            FrameFactory.getInstance(id2Device.getHostId()).produceFrame(FrameKey.USER_LIST_REQ)
                                    .setNeedResend(true));
                    Log.d("%s:,发送所有数据请求报文", id2Device.getMacAddress());
                    write(id2Device.getHostId(),
                            FrameFactory.getInstance(id2Device.getHostId()).produceFrame(FrameKey.ALL_DATA_REQ)
                                    .setNeedResend(true));
                    id2Device.setAllDataReqSend(true);
                }
            }
        }
    }

    /**
     * Only clears the stop flag; it restarts neither the daemons nor a destroyed executor.
     */
    public void start() {
        isStop = false;
        Log.d("gizDataManager start");
    }

    public void stop() {
        // The flag must be set before destroy, which does nothing unless isStop is true.
        isStop = true;
        FrameCenter.stopAllFrameCenter();
        VolleyUtils.stop();
        destroy();
        Log.d("gizDataManager stop");
    }

    /**
     * Tears everything down, but only once stop has set isStop. It stops both daemons, kills the
     * executor, detaches every listener, clears the device map and frame factory, and releases the
     * encode buffer. Clearing sharedInstance means the next getSharedInstance builds a new
     * manager; references to this one stay unusable.
     */
    public void destroy() {
        if (isStop) {
            stopWriteDeamon();
            stopRewriteDeamon();
            if (executorService != null) {
                executorService.shutdown();
                // shutdownNow interrupts the daemon threads blocked in wait or sleep, which lets
                // their loops see the cleared flags.
                executorService.shutdownNow();
                executorService = null;
            }
            if (commandMap != null) {
                commandMap.clear();
                commandMap = null;
            }
            if (id2GizDevices != null) {
                for (ID2GizDevice dev : id2GizDevices.values()) {
                    if (dev != null) {
                        // Resetting the load flags keeps any reference to these device wrappers
                        // from skipping the start sequence later.
                        dev.setAllDataReqSend(false);
                        dev.setDataLoadFinished(false);
                        GizWifiDevice wifiDevice = dev.getGizDevice();
                        if (wifiDevice != null) {
                            // Detaching listeners stops SDK callbacks from reaching this manager
                            // after its fields are nulled.
                            wifiDevice.setListener(null);
                        }
                    }
                }
                gizWifiSdk.setListener(null);
                id2GizDevices.clear();
                id2GizDevices = null;
            }
            FrameFactory.clear();
            frameDecode = null;
            frameEncoder = null;
            frameHandler = null;
            writeBuf.release();
            writeBuf = null;
            gizWifiDeviceListener = null;
            gizWifiSDKListener = null;
            gizWifiSdk = null;
            sharedInstance = null;
            checkNeedUpload = false;
            Log.w("GizDataManager destroyed");
        }
    }

    /**
     * Starts the write loop once. It blocks while the queue is empty, takes a frame, records it in
     * curFrame and hands it to the FrameCenter for that device. Exceptions and interrupts are
     * logged and the loop continues until isWriteDeamonStart turns false.
     */
    private void startWriteDeamon() {
        if (executorService != null && !executorService.isShutdown() && !isWriteDeamonStart) {
            isWriteDeamonStart = true;
            writeDeamonTaskFuture = executorService.submit(new Runnable() {
                public void run() {
                    Log.d("start write deamon,started:%b", isWriteDeamonStart);
                    // Keeps its own reference because stopWriteDeamon nulls the field while this
                    // loop may still be running.
                    ConcurrentLinkedQueue<Frame> writeFrameQueue = GizDataManager.this.writeFrameQueue;
                    while (isWriteDeamonStart) {
                        if (Thread.currentThread().isInterrupted()) {
                            Log.e("write daemon interrupted.");
                        }
                        try {
                            synchronized (writeFrameQueue) {
                                // The wait is entered only when the queue is empty; pushFrame's
                                // notify wakes it, and cancel(true) or shutdownNow interrupts it.
                                if (writeFrameQueue.isEmpty()) {
                                    writeFrameQueue.wait();
                                }
                            }
                            curFrame = writeFrameQueue.poll();
                            long hostId = curFrame.getHostId();
                            ID2GizDevice id2Device = getID2GizDevice(curFrame.getHostId());
                            // Routing goes through FrameCenter.getInstance(appContext, device), so
                            // frames for different hosts go to their own FrameCenter.
                            FrameCenter frameCenter = FrameCenter.getInstance(appContext, id2Device);
                            frameCenter.pushFrame(curFrame);
                        } catch (InterruptedException interupt) {
                            Log.w("write deamon,%s", interupt.toString());
                        } catch (Exception e) {
                            Log.w("write deamon,%s", e.toString());
                        }
                    }
                    // Re-checks the flag after the loop, and only while the flag still reads true
                    // does it try to restart after two seconds.
                    if (isWriteDeamonStart) {
                        Log.d("giz frame write deamon finishing ....  2 seconds later restart");
                        try {
                            Thread.sleep(2000);
                            startWriteDeamon();
                        } catch (Exception e) {
                            Log.e("giz frame write deamon restart. %s", e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void stopWriteDeamon() {
        // The flag is cleared before cancel(true), so the interrupted loop sees false and exits;
        // the queue is then emptied and the field nulled.
        isWriteDeamonStart = false;
        if (writeDeamonTaskFuture != null) {
            writeDeamonTaskFuture.cancel(true);
        }
        if (writeFrameQueue != null) {
            writeFrameQueue.clear();
            writeFrameQueue = null;
        }
        Log.d("stop write deamon,started:%b", isWriteDeamonStart);
    }

    /**
     * Starts the resend loop once. Each pass scans resendFrameQueue under its monitor. A frame
     * whose wait since its last send exceeds the LAN or cloud time span is sent again if the
     * device is controlled, with its send time and count updated. Once the count reaches the limit
     * the frame is dropped. For example, if the limit were 3, three resends happen and the next
     * due pass removes it.
     */
    private void startRewriteDeamon() {
        if (executorService != null && !executorService.isShutdown() && !isReWriteDeamonStart) {
            isReWriteDeamonStart = true;
            rewriteDeamonTaskFuture = executorService.submit(new Runnable() {
                public void run() {
                    Log.d("start resend deamon,started:%b", isReWriteDeamonStart);
                    // The local named writeFrameQueue holds resendFrameQueue, copied because
                    // stopRewriteDeamon nulls the field.
                    ConcurrentLinkedQueue<Frame> writeFrameQueue = GizDataManager.this.resendFrameQueue;
                    while (isReWriteDeamonStart) {
                        if (Thread.currentThread().isInterrupted()) {
                            Log.e("resend  daemon interrupted.");
                        }
                        try {
                            synchronized (writeFrameQueue) {
                                if (writeFrameQueue.isEmpty()) {
                                    writeFrameQueue.wait();
                                }
                            }
                            // The whole scan holds the queue monitor, so pushResendFrame and
                            // removeResendFrame wait until the pass ends. The queue's weakly
                            // consistent iterator tolerates removeResendFrame being called
                            // mid-scan.
                            synchronized (writeFrameQueue) {
                                Iterator<Frame> iterator = writeFrameQueue.iterator();
                                while (iterator.hasNext()) {
                                    Frame frame = iterator.next();
                                    if (frame == null) return;
                                    long hostId = frame.getHostId();
                                    ID2GizDevice id2Device = getID2GizDevice(frame.getHostId());
                                    if (id2Device == null) {
                                        Log.e("resend data to host(%d),but related id2GizDevice not exist", hostId);
                                    } else {
                                        // The interval and the count limit both depend on whether
                                        // the device is on the LAN, using SDKConfig's LAN or CLOUD
                                        // values.
                                        if (System.currentTimeMillis() - frame.getSendTime() > (id2Device.getGizDevice().isLAN()
                                                ? SDKConfig.LAN_DATA_RESEND_TIME_SPAN : SDKConfig.CLOUD_DATA_RESEND_TIME_SPAN)) {
                                            if (frame.getResendCount() < (id2Device.getGizDevice().isLAN()
                                                    ? SDKConfig.LAN_DATA_RESEND_COUNT : SDKConfig.CLOUD_DATA_RESEND_COUNT)) { //小于重发次数
                                                // A device that is not controlled is skipped without
                                                // touching the send time or count, so the frame
                                                // waits without using up a retry.
                                                if (id2Device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
                                                    write(id2Device, frame, frame.getGizSendSnNo());
                                                    frame.setSendTime(System.currentTimeMillis());
                                                    frame.incResendCount();
                                                    Log.w("重发帧{mac:%s,%s(no:%d)}第%d次", id2Device.getMacAddress(), frame.getKey(),
                                                            frame.getGizSendSnNo(), frame.getResendCount());
                                                }
                                            } else {
                                                //重发次数大于指定的次数，失败了
                                                Log.e("已经重发{mac:%s,%s(no:%d)}%d次,放弃重发", id2Device.getMacAddress(), frame.getKey(),
                                                        frame.getGizSendSnNo(), frame.getResendCount());
                                                // Dropping the frame ends retries for it; the client
                                                // learns of no failure here.
                                                removeResendFrame(frame);
                                                // Clearing allDataReqSend for a failed ALL_DATA_REQ
                                                // lets the next writeDataRequest send the whole
                                                // start sequence again.
                                                if (frame.getKey() == FrameKey.ALL_DATA_REQ) {
                                                    updateDataRequestStatus(id2Device.getGizDevice(), false); //重发请求次数超过了指定数，重置盒子的“数据请求状态”为false
                                                    Log.e("HUB{mac:%s} 数据请求已发送重置为false", id2Device.getMacAddress());
                                                }
                                            }
                                        }
                                        // A 10 ms pause after each frame of a known device spaces
                                        // out resends while the monitor is held.
                                        Thread.sleep(10);
                                    }
                                }
                            }
                            // A 50 ms pause between passes bounds how often due frames are
                            // checked.
                            Thread.sleep(50L);
                        } catch (InterruptedException interupt) {
                            Log.w("resend deamon,%s", interupt.toString());
                        } catch (Exception e) {
                            Log.w("resend deamon,%s", e.toString());
                        }
                    }
                    if (isReWriteDeamonStart) {
                        Log.d("giz frame resend deamon finishing ....  2 seconds later restart");
                        try {
                            Thread.sleep(2000);
                            startWriteDeamon();
                        } catch (Exception e) {
                            Log.e("giz frame resend deamon restart. %s", e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void stopRewriteDeamon() {
        // Clears the flag, interrupts the loop through cancel(true), then empties and nulls the
        // queue.
        isReWriteDeamonStart = false;
        if (rewriteDeamonTaskFuture != null) {
            rewriteDeamonTaskFuture.cancel(true);
        }
        if (resendFrameQueue != null) {
            resendFrameQueue.clear();
            resendFrameQueue = null;
        }
        Log.d("stop resend deamon,started:%b", isReWriteDeamonStart);
    }

    /**
     * Chooses the account-cloud API prefix from GIZ_SERVER: a default for CN or any other value,
     * and one each for US and EU. It is applied only once per process because concatenateUrl
     * prepends to static strings in place.
     */
    private void switchGizServiceToUsServer() {
        String prefixUrl = "http://app.cloud.example:10001/Api/";
        if (GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_US) {
            Log.d("protocolType:%s,api_domain:%s", GizSdkConfig.GIZ_SERVER, "usapi.gizwits.com");
            prefixUrl = "http://us.cloud.example/vendor/Api/";
        } else if (GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_EU) {
            Log.d("protocolType:%s,api_domain:%s", GizSdkConfig.GIZ_SERVER, "eusite.gizwits.com");
            prefixUrl = "http://eu.cloud.example:10001/Api/";
        }
        if (!hasSelectServer) {
            hasSelectServer = true;
            concatenateUrl(prefixUrl);
        }
    }
    /**
     * Same region choice as switchGizServiceToUsServer, but returns the base address without its
     * API path.
     */
    public String getFrontUrl() {
        String url = "http://app.cloud.example:10001/";
        if (GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_US) {
            url = "http://us.cloud.example/vendor/";
        } else if (GizSdkConfig.GIZ_SERVER == GizSdkConfig.SERVER_EU) {
            url = "http://eu.cloud.example:10001/";
        }
        return url ;
    }
    /**
     * Static and never reset by destroy, so the URL prefixes survive a stop and restart.
     */
    private static boolean hasSelectServer;
    /**
     * Prepends the prefix to each endpoint path in GizSdkConfig; if URL_REGIST held a path p, it
     * afterwards holds prefix + p. A second run would prefix twice, which the hasSelectServer
     * guard prevents.
     */
    private void concatenateUrl(String prefixUrl) {
        GizSdkConfig.URL_REGIST = prefixUrl + GizSdkConfig.URL_REGIST;
        GizSdkConfig.URL_CHANGER_NICKNAME = prefixUrl + GizSdkConfig.URL_CHANGER_NICKNAME;
        GizSdkConfig.URL_CHANGER_USER_ICON = prefixUrl + GizSdkConfig.URL_CHANGER_USER_ICON;
        GizSdkConfig.URL_REQUEST_USER_ALL = prefixUrl + GizSdkConfig.URL_REQUEST_USER_ALL;
        GizSdkConfig.URL_ADD_LOCATION = prefixUrl + GizSdkConfig.URL_ADD_LOCATION;
        GizSdkConfig.URL_CHANGER_PASSWORD = prefixUrl + GizSdkConfig.URL_CHANGER_PASSWORD;
        GizSdkConfig.URL_DEL_LOCATION = prefixUrl + GizSdkConfig.URL_DEL_LOCATION;
        GizSdkConfig.URL_REQUEST_LOCATION = prefixUrl + GizSdkConfig.URL_REQUEST_LOCATION;
        GizSdkConfig.URL_CHANGER_LOCATION_INFO = prefixUrl + GizSdkConfig.URL_CHANGER_LOCATION_INFO;
        GizSdkConfig.URL_CHECK_USER = prefixUrl + GizSdkConfig.URL_CHECK_USER;
        GizSdkConfig.URL_REQUEST_USER_INFO = prefixUrl + GizSdkConfig.URL_REQUEST_USER_INFO;
        GizSdkConfig.URL_BIND_HUB = prefixUrl + GizSdkConfig.URL_BIND_HUB;
        GizSdkConfig.URL_EDIT_HUB = prefixUrl + GizSdkConfig.URL_EDIT_HUB;
        GizSdkConfig.URL_DEL_HUB = prefixUrl + GizSdkConfig.URL_DEL_HUB;
        GizSdkConfig.URL_CHECK_USER_PASSWORD = prefixUrl + GizSdkConfig.URL_CHECK_USER_PASSWORD;
        GizSdkConfig.URL_IS_CONNECT = prefixUrl + GizSdkConfig.URL_IS_CONNECT;
        GizSdkConfig.URL_UPDATE_INFO = prefixUrl + GizSdkConfig.URL_UPDATE_INFO;
        GizSdkConfig.URL_UPDATE_MAC = prefixUrl + GizSdkConfig.URL_UPDATE_MAC;
        GizSdkConfig.URL_CHECK_UID = prefixUrl + GizSdkConfig.URL_CHECK_UID;
    }



    /**
     * Wraps and mirrors every device the SDK currently knows; called after a successful login.
     */
    private void getDeviceList() {
        List<GizWifiDevice> gizDevs = gizWifiSdk.getDeviceList();
        if (gizDevs != null) {
            for (GizWifiDevice dev : gizDevs) {
                putID2GizDevice(dev);
            }
        }
    }

    /**
     * The result arrives in didDiscovered, which wraps the listed devices.
     */
    public void requestBoundDevices() {
        if (currentLoginedUser != null) {
            gizWifiSdk.getBoundDevices(currentLoginedUser.getUid(), currentLoginedUser.getToken(),
                    Arrays.asList(GizSdkConfig.PRODUCT_KEY));
            Log.d("请求当前登录用户绑定设备表");
        }
    }

    public void requestBoundDevicesOffLine() {
        // Null uid and token ask the SDK for bound devices without a logged-in account.
        gizWifiSdk.getBoundDevices(null, null,
                Arrays.asList(GizSdkConfig.PRODUCT_KEY));
    }

    /**
     * Decodes a received payload off the SDK callback thread. Nothing happens for empty data, demo
     * mode, a stopped manager or a missing or shut-down executor. The map lock serializes decoding
     * across all devices, since frameDecode is shared. The bytes are appended to the device's own
     * read buffer, which persists between deliveries, before decoding; decode errors are only
     * logged.
     */
    private void dataReceived(final GizWifiDevice gizWifiDevice, final byte[] data) {
        if (gizWifiDevice == null || data == null || data.length == 0 || SDKConfig.DEMO_MODE || isStop || executorService == null || executorService.isShutdown()) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (id2GizDevices) {
                    ID2GizDevice id2GizDevice = getID2GizDeviceByMac(gizWifiDevice.getMacAddress());
                    if (id2GizDevice == null) {
                        Log.w("gid2GizDevice mac=s% is null", gizWifiDevice.getMacAddress());
                    } else {
                        ByteBuf readBuf = id2GizDevice.getReadBuffer();
                        readBuf.writeBytes(data);
                        try {
                            frameHandler.handle(id2GizDevice, frameDecode.decode(readBuf));
                        } catch (Exception e) {
                            Log.w("giz data decode, error :%s", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fails fast when no client callback is set, so a missing setDOOYAID2SDKCallback shows up as
     * an exception on the caller's thread.
     */
    private void checkDOOYAID2SDKCallback() {
        if (solmenoId2SdkCallback == null) {
            throw new IllegalStateException("solmenoId2SdkCallback is null ,do you call setDOOYAID2SDKCallback() ? ");
        }
    }

    /**
     * Adds or refreshes the wrapper for an SDK device, then brings it up to date. It attaches the
     * device listener, subscribes where needed, and mirrors the device into a HostBox in
     * DataCenter. It also names the host and asks for its data when the device belongs to a
     * location. It returns early for null devices, stop, demo mode or when no user is logged in.
     */
    private void putID2GizDevice(GizWifiDevice dev) {
        if (dev == null || isStop || SDKConfig.DEMO_MODE || currentLoginedUser == null) return;
        ID2GizDevice id2GizDev = getID2GizDeviceByMac(dev.getMacAddress());
        if (id2GizDev == null) {
            id2GizDev = new ID2GizDevice(dev);
            id2GizDevices.put(id2GizDev.getHostId(), id2GizDev);
        } else {
            // An existing wrapper keeps its hostId and flags and only takes the new SDK device
            // object.
            id2GizDev.setGizDevice(dev);
        }
        GizWifiDevice gizDevice = id2GizDev.getGizDevice();
        // The listener is set only when none is attached, so a device already carrying another
        // listener keeps it.
        if (gizDevice.getListener() == null) {
            gizDevice.setListener(gizWifiDeviceListener);
        }
        Log.v("putDevice : hostBox=%s isSubscribed=%s, isBind=%s， netStatus=%s", gizDevice
                .getMacAddress(), gizDevice.isSubscribed(), gizDevice.isBind(), gizDevice.getNetStatus());
        // A bound but unsubscribed device is subscribed at once. Otherwise only LAN devices that
        // appear in a known location and are still unsubscribed get a subscribe; unbound LAN
        // devices can be reached this way.
        if (!gizDevice.isSubscribed() && gizDevice.isBind()) {
            gizDevice.setSubscribe(GizSdkConfig.PRODUCT_SECRET, true);
        } else {
            List<Location> locations = DataCenter.getLocations();
            for (Location loc : locations) {//此处为了小循环，把局域网的在线下面订阅
                if (loc != null && DataCenter.isInLocation(loc, gizDevice.getMacAddress())) {
                    if (gizDevice.isLAN() && !gizDevice.isSubscribed()) {
                        Log.w("小循环订阅 ：setSubscribe,netStatus=%s", gizDevice.getNetStatus());
                        gizDevice.setSubscribe(GizSdkConfig.PRODUCT_SECRET, true);
                    }
                }
            }
        }
        // A bound, subscribed device that is online but not controlled is subscribed again.
        if (gizDevice.isSubscribed() && gizDevice.isBind() && gizDevice.getNetStatus() ==
                GizWifiDeviceNetStatus.GizDeviceOnline) { //在线的时候重新订阅下
            gizDevice.setSubscribe(GizSdkConfig.PRODUCT_SECRET, true);
        }
        HostBox host = DataCenter.getHostBox(id2GizDev.getHostId());
        // A new HostBox takes the device alias and starts as non-current.
        if (host == null)
            host = new HostBox(id2GizDev.getHostId(), id2GizDev.getAlias(), false);
        // The first controlled device becomes the current host when DataCenter has none; later
        // devices leave the choice alone.
        if (gizDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
            HostBox curHost = DataCenter.getCurrentHostBox();
            if (curHost == null) {
                host.setCurrentHost(true);
                Log.d("CurrentHost is not set,set host(%s) to current", id2GizDev.getMacAddress());
            }
        }
        String remark = dev.getRemark();
        String mac = dev.getMacAddress();
        // Without a remark the name is the last five MAC characters plus a dash: MAC
        // "ACCF23A1B2C3" becomes "1B2C3-". MACs of five characters or fewer keep the empty remark.
        if (TextUtils.isEmpty(remark) && !TextUtils.isEmpty(mac) && mac.length() > 5)
            remark = String.format("%s-", mac.substring(mac.length() - 5));
        String name = DataCenter. getHostboxNameFormYWYMac(mac);
        // A name stored from the account cloud's MAC list takes priority over both the remark and
        // the MAC fallback.
        if (!TextUtils.isEmpty(name)) remark = name;
        host.setName(remark);
        host.setDid(dev.getDid());
        host.setIpAddr(dev.getIPAddress());
        host.setMacAddr(dev.getMacAddress());
        host.setAlias(dev.getAlias());
        // Status mapping goes through getHostStatus below.
        host.setHostStatus(getHostStatus(dev.getNetStatus()));
        DataCenter.putHostBox(host);
        //盒子已加入地点时，请求盒子内的数据
        if(DataCenter.checkoutMacInLocation(dev.getMacAddress())) {
            writeDataRequest(id2GizDev);
        }
    }

    /**
     * Maps SDK net status to HostBox status; null and any value not listed give Unknow.
     */
    private HostBox.HostStatus getHostStatus(GizWifiDeviceNetStatus gizStatus) {
        HostBox.HostStatus ret = HostBox.HostStatus.Unknow;
        if (gizStatus == null) return ret;
        switch (gizStatus) {
            case GizDeviceControlled:
                ret = HostBox.HostStatus.Control;
                break;
            case GizDeviceOffline:
                ret = HostBox.HostStatus.Offline;
                break;
            case GizDeviceOnline:
                ret = HostBox.HostStatus.Online;
                break;
            case GizDeviceUnavailable:
                ret = HostBox.HostStatus.Unavailable;
                break;
            default:
                ret = HostBox.HostStatus.Unknow;
                break;
        }
        return ret;
    }

    public ID2GizDevice getID2GizDevice(long hostId) {
        return id2GizDevices.get(hostId);
    }

    public ID2GizDevice getID2GizDeviceByMac(String mac) {
        // Looks up the entry under Long.valueOf(mac.hashCode()), so a negative hashCode stays a
        // negative key; null or empty MACs return null without a lookup.
        return TextUtils.isEmpty(mac) ? null : id2GizDevices.get(Long.valueOf(mac.hashCode()));
    }

    /**
     * Linear scan of all wrappers; returns the first whose did matches, and null for an empty did.
     */
    public ID2GizDevice getID2GizDeviceByDid(String did) {
        if (!TextUtils.isEmpty(did)) {
            for (ID2GizDevice device : id2GizDevices.values()) {
                if (did.equals(device.getDid())) return device;
            }
        }
        return null;
    }

    /**
     * Clears only the DataCenter host box; the wrapper stays in id2GizDevices unless the caller
     * removes it.
     */
    private void removeHostBox(String did) {
        ID2GizDevice id2Device = getID2GizDeviceByDid(did);
        if (id2Device != null) DataCenter.removeHostBox(id2Device.getHostId());
    }

    /**
     * Clears both load flags on every wrapper, so the next writeDataRequest for each device sends
     * the start sequence again.
     */
    public void resetID2GizDeviceStatsu() {
        for (ID2GizDevice dev : id2GizDevices.values()) {
            dev.setAllDataReqSend(false);
            dev.setDataLoadFinished(false);
        }
    }

    /**
     * Used by the resend daemon; returns the wrapper it changed, or null when the device or
     * wrapper is missing.
     */
    private ID2GizDevice updateDataRequestStatus(GizWifiDevice device, boolean reqSend) {
        if (device == null) return null;
        ID2GizDevice id2Device = getID2GizDeviceByMac(device.getMacAddress());
        if (id2Device != null) id2Device.setAllDataReqSend(reqSend);
        return id2Device;
    }

    /**
     * Sends one USER_UPLOAD_REQ with the name, password and role. The host must exist in
     * DataCenter, or IllegalStateException is thrown. The cached user list is cleared at once; the
     * user is kept in tempMainPermissionUser until addPermissionSuccess sees the host acknowledge.
     */
    public void addUserPermission(long hostId, String name, String pwd, Role userRole) {
        if (!DataCenter.isHostBoxExist(hostId))
            throw new IllegalStateException(String.format("The host box with id value %d  dosen't exist", hostId));
        Frame f = FrameFactory.getInstance(hostId).produceFrame(FrameKey.USER_UPLOAD_REQ,
                new DataField(DataKey.USER_NAME, name), new DataField(DataKey.USER_PASSWD, pwd),
                new DataField(DataKey.USER_ROLE, (short) userRole.value()));
        write(hostId, f);
        DataCenter.getInstance(hostId).getUserList().clear();
        //需要等待盒子返回ack,才添加该主设备
        User user = new User();
        user.setName(name);
        user.setPassswd(pwd);
        user.setUserRole(userRole);
        user.setHostId(hostId);
        tempMainPermissionUser = user;
    }

    /**
     * Adds the pending user only when the acknowledging host matches its hostId; the field is not
     * cleared afterwards, so another ack from the same host stores it again.
     */
    public void addPermissionSuccess(long hostId) {
        if (tempMainPermissionUser != null && tempMainPermissionUser.getHostId() == hostId) {
            Log.d("addUserPermission=%s user=%s hostId=%d", true, tempMainPermissionUser.getName(), hostId);
            DataCenter dataCenter = DataCenter.getInstance(tempMainPermissionUser.getHostId());
            if (dataCenter != null) dataCenter.putUser(tempMainPermissionUser);
        }
    }

    /**
     * Packs every user into one USER_UPLOAD_REQ as repeated triples of name, password and role, in
     * collection order; an empty collection still sends a frame with no fields.
     */
    public void addUserPermission(long hostId, Collection<User> users) {
        Frame f = FrameFactory.getInstance(hostId).produceFrame(FrameKey.USER_UPLOAD_REQ);
        List<DataField<?>> fields = new ArrayList<DataField<?>>();
        for(User user : users){
            DataField<String> filedName = new DataField<String>(DataKey.USER_NAME,user.getName());
            DataField<String> filedPwd = new DataField<String>(DataKey.USER_PASSWD,user.getPassswd());
            DataField<Short> filedRole = new DataField<Short>(DataKey.USER_ROLE,(short)user.getUserRole().value());
            fields.add(filedName);
            fields.add(filedPwd);
            fields.add(filedRole);
        }
        f.putDataField(fields);
        write(hostId,f);
    }

    public void delUserPermission(long hostId, String name) {
        // Only the user name identifies the account to remove.
        Frame f = FrameFactory.getInstance(hostId).produceFrame(FrameKey.USER_DEL_REQ, new DataField(DataKey.USER_NAME, name));
        write(hostId, f);
    }

    /**
     * Asks the log service whether logs should be uploaded for this account. Only status 0 with
     * needUpload 1 sets the flag true. {"status":0,"needUpload":1} gives true; {"status":0} gives
     * false; a missing status reads as 1 and gives false. When true, the crash and SDK log folders
     * are zipped and uploaded on the executor, followed by the general log upload.
     */
    public void checkNeedUpload(final String email) {
        final Listener<JSONObject> l = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                boolean result = false;
                int status = json.optInt("status", 1);
                if (status == 0) {
                    int needUpload = json.optInt("needUpload", 0);
                    if (needUpload == 1)
                        result = true;
                    else
                        result = false;
                }
                checkNeedUpload = result;
                if (checkNeedUpload) {
                    // Zipping and uploading run on the executor, off the thread that delivers the
                    // response.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            String pageName = SDKConfig.PACKAGE_NAME;
                            String bugPath = Environment.getExternalStorageDirectory().getPath() + "/solmeno/" + pageName + "/crash";
                            // Each folder is zipped and uploaded only when FileUtils.dirIsEmpty
                            // returns true for it; an IOException skips that folder's upload but
                            // not the later steps.
                            if (FileUtils.dirIsEmpty(bugPath)) {
                                try {
                                    ID2SdkUtils.writeByApacheZipOutputStream(appContext, email, new String[]{bugPath}, bugPath + "/bug.zip",
                                            "bug");
                                    ID2SdkUtils.uploadCrashLog(appContext, email);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            String genPath = Environment.getExternalStorageDirectory().getPath() + "/GizWifiSDK";
                            if (FileUtils.dirIsEmpty(genPath + "/" + pageName)) {
                                try {
                                    ID2SdkUtils.writeByApacheZipOutputStream(appContext, email, new String[]{genPath + "/" + pageName}, genPath
                                            + "/test.zip", "gizlog");
                                    ID2SdkUtils.uploadGizLog(appContext, email);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The general log upload runs whatever happened to the two zip steps.
                            ID2SdkUtils.uploadLog(appContext, email);
                        }
                    });
                }
            }
        };
        ErrorListener el = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                checkNeedUpload = false;
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("clientID", email);
        params.put("clientType", "rollease");
        JSONObject jsonObject = new JSONObject(params);
        VolleyUtils.downLoadJson(appContext, GizSdkConfig.URL_CHECK_NEED_UPLOAD, jsonObject, l, el);
    }

    //region 业务云接口

    public void registerCloudUser(final String email, final String uid, final String pwd, final
    boolean loginModle) {
        // Account-cloud calls in this region only act in account-manager mode; otherwise nothing
        // is sent and no callback fires. Here a "1" status with loginModle fetches all cloud data
        // for the logged-in user's uid, not the uid argument. Any other status reports a failed
        // login as job 1. Job 11 with the outcome is always sent afterwards.
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //请求登陆注册一体
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.v("registerCloudUser json data : " + json);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    if ("1".equals(status)) {
                        if (loginModle) {
                            requestCloudAll(currentLoginedUser.getUid());
                        }
                    } else {
                        invokeDOOYAID2SDKCallback(1, false, GizWifiErrorCode.GIZ_SDK_SUCCESS.getResult(), info, true);
                    }
                    invokeDOOYAID2SDKCallback(11, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(11, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            params.put("uid", uid);
            params.put("pwd", pwd);
            params.put("appid", GizSdkConfig.APP_ID);
            // The logged copy masks the password, so the real one is only in the request
            // parameters.
            Map<String, String> logParams = new HashMap<String, String>(params);
            logParams.put("pwd", "***");
            Log.v("registerCloudUser json params : " + new JSONObject(logParams).toString());
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_REGIST, l, el, params);
        }
    }

    public void changeCloudUserInfo(final String curNickName, String uid, final String nickName, String userIconPath) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            // The nickname is sent only when it is non-empty and differs from the current one; an
            // icon path, when given, is uploaded with no fallback resource.
            if (nickName != null && !nickName.isEmpty() && !nickName.equals(curNickName)) {
                changeCloudUserNickName(uid, nickName);
            }
            if (userIconPath != null && !userIconPath.isEmpty()) {
                changeCloudUserIcon(uid, userIconPath, -1);
            }
        }
    }

    public void changeCloudUserNickName(String uid, String nickName) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //修改昵称
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    info = "NickName " + info;
                    // Job 12 carries the nickname result in result and false in data; the icon
                    // upload uses the opposite arrangement.
                    invokeDOOYAID2SDKCallback(12, "1".equals(status), false, info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(12, false, false, arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("nickname", nickName);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_CHANGER_NICKNAME, l, el, params);
        }
    }

    /**
     * Uploads a new user icon as multipart on the executor. The file comes from the path of
     * userIconPath parsed as a URI; when the path is empty, the raw resource res is sent as
     * user_icon.png. Results go out as job 12 with result false and the icon outcome in the
     * Boolean data. Network or parse errors report false data with the exception text.
     */
    public void changeCloudUserIcon(final String uid, final String userIconPath, final int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //修改头像
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);
                        HttpPost httppost = new HttpPost(GizSdkConfig.URL_CHANGER_USER_ICON);
                        MultipartEntity mpEntity = new MultipartEntity();
                        ContentBody uidString = new StringBody(uid);
                        mpEntity.addPart("uid", uidString);

                        if (!TextUtils.isEmpty(userIconPath)) {
                            Uri uri = Uri.parse(userIconPath);
                            File file = new File(uri.getPath());
                            ContentBody cbFile = new FileBody(file);
                            mpEntity.addPart("file", cbFile);
                        } else {
                            InputStream in = appContext.getResources().openRawResource(res);
                            ContentBody cbFile = new InputStreamBody(in, "user_icon.png");
                            mpEntity.addPart("file", cbFile);
                        }
                        httppost.setEntity(mpEntity);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        // A response without an entity sends no callback at all.
                        if (resEntity != null) {
                            String json = EntityUtils.toString(resEntity, "utf-8");
                            try {
                                org.json.JSONObject p = new org.json.JSONObject(json);
                                String status = p.getString("status");
                                String info = p.getString("info");
                                if ("1".equals(status)) {
                                    invokeDOOYAID2SDKCallback(12, false, true, info, true);
                                } else {
                                    invokeDOOYAID2SDKCallback(12, false, false, info, true);
                                }
                            } catch (Exception e) {
                                Log.w(e);
                                invokeDOOYAID2SDKCallback(12, false, false, e.toString(), true);
                            }
                        }
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e(e);
                        invokeDOOYAID2SDKCallback(12, false, false, e.toString(), true);
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's profile and locations. On status "1" it parses and applies them, sets
     * requestCloudAllComplete to unlock the sync in didDiscovered, and asks the SDK for bound
     * devices so they can be matched against the new locations. Job 18 carries the raw JSON as its
     * text, and a request error sends null.
     */
    public void requestCloudAll(final String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        YWYJsonData ywyJsonData = parseJson(jsonObject);
                        DataCenter.checkLocationDataCenter();
                        requestCloudAllComplete = true;
                        Log.v("请求location 信息 success");
                        requestBoundDevices();
                        invokeDOOYAID2SDKCallback(18, true, "", json, true);
                    } else {
                        Log.e("请求location 信息 fail");
                        invokeDOOYAID2SDKCallback(18, false, "", json, true);
                    }
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.v("requestCloudAll false, error=%s", arg0.getMessage());
                    invokeDOOYAID2SDKCallback(18, false, "", null, true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_REQUEST_USER_ALL, l, el, params);
        }
    }

    /**
     * Reads the "info" object: profile fields, then each location with its "mac" array. A location
     * counts as default when "default" is "1". A MAC entry with both name and remark renames the
     * matching host in DataCenter; entries for unknown devices are still kept in the location.
     * putValues then applies the result.
     */
    private YWYJsonData parseJson(com.alibaba.fastjson.JSONObject jo) {
        com.alibaba.fastjson.JSONObject jsonObject = jo.getJSONObject("info");
        String mem_id = jsonObject.getString("mem_id");
        String mem_pwd = jsonObject.getString("mem_pwd");
        String u_id = jsonObject.getString("u_id");
        String email = jsonObject.getString("email");
        String nickname = jsonObject.getString("nickname");
        String face = jsonObject.getString("face");
        String pwd = jsonObject.getString("pwd");
        YWYJsonData ywyJsonData = new YWYJsonData(mem_id, mem_pwd, u_id, email, nickname, face, pwd);
        JSONArray array1 = jsonObject.getJSONArray("location");
        if (array1 != null) {
            for (int i = 0; i < array1.size(); i++) {
                com.alibaba.fastjson.JSONObject jsonObject2 = array1.getJSONObject(i);
                String id = jsonObject2.getString("id");
                String idDefalut = jsonObject2.getString("default");
                String location_name = jsonObject2.getString("location_name");
                String location_picture = jsonObject2.getString("location_picture");
                String create_time = jsonObject2.getString("create_time");
                String location_icon = jsonObject2.getString("location_icon");
                YWYJsonLocation jsonLocation = new YWYJsonLocation("1".equals(idDefalut), id, location_name,
                        create_time, location_picture, location_icon);
                JSONArray array2 = jsonObject2.getJSONArray("mac");
                if (array2 != null) {
                    for (int j = 0; j < array2.size(); j++) {
                        com.alibaba.fastjson.JSONObject jsonObject3 = array2.getJSONObject(j);
                        String mac_id = jsonObject3.getString("mac_id");
                        String mac_name = jsonObject3.getString("mac_name");
                        String mac_remark = jsonObject3.getString("mac_remark");
                        if (mac_remark != null && mac_name != null) {
                            ID2GizDevice device = getID2GizDeviceByMac(mac_name);
                            if (device != null)
                                DataCenter.putHostBoxName(device.getHostId(), mac_remark);
                        }
                        YWYJsonMac jsonMac = new YWYJsonMac(mac_id, mac_name, mac_remark);
                        jsonLocation.pusMac(jsonMac);
                    }
                }
                ywyJsonData.pusLocation(jsonLocation);
            }
        }
        putValues(ywyJsonData);
        return ywyJsonData;
    }

    private void putValues(YWYJsonData yjd) {
        // Needs a logged-in user; the nickname and picture are saved through
        // ID2SdkUtils.saveUserInfo before the locations are replaced.
        currentLoginedUser.setNickName(yjd.getNickname());
        currentLoginedUser.setPicUri(yjd.getFace());
        ID2SdkUtils.saveUserInfo(appContext, currentLoginedUser);
        List<YWYJsonLocation> jsonLocations = yjd.getLocation();
        List<Location> locations = new ArrayList<Location>();
        if (jsonLocations != null) {
            for (YWYJsonLocation jsonLocation : jsonLocations) {
                Location loc = new Location(jsonLocation.getId(), jsonLocation.getLocation_picture(),
                        jsonLocation.getLocation_name(), jsonLocation.getMac(), jsonLocation.isDefalut(),
                        jsonLocation.getLocation_icon());
                locations.add(loc);
                if (loc.getmBox() != null && loc.getmBox().size() > 0) {
                }
            }
        }
        // The whole location list in DataCenter is replaced by this one, so locations missing from
        // the response disappear locally.
        DataCenter.updataLocations(locations);
    }

    /**
     * Creates a location through a multipart upload on the executor, validating uid and name first
     * on the caller's thread. The name is sent as UTF-8. The picture comes from locationPicPath,
     * or else from raw resource res; a failure opening that resource only drops the file part.
     * Success adds the location locally with its new lid and reports job 14 with the lid.
     */
    public void addCloudLocation(final String uid, final String name, final String locationPicPath, final int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("uid cannot be empty.");
            if (TextUtils.isEmpty(name))
                throw new IllegalArgumentException("location name cannot be empty.");
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);
                        HttpPost httppost = new HttpPost(GizSdkConfig.URL_ADD_LOCATION);
                        MultipartEntity mpEntity = new MultipartEntity();
                        ContentBody uidString = new StringBody(uid);
                        ContentBody nameString = new StringBody(name, Charset.forName("UTF-8"));
                        mpEntity.addPart("uid", uidString);
                        mpEntity.addPart("name", nameString);

                        if (!TextUtils.isEmpty(locationPicPath)) {
                            Uri uri = Uri.parse(locationPicPath);
                            File file = new File(uri.getPath());
                            ContentBody cbFile = new FileBody(file);
                            mpEntity.addPart("file", cbFile);
                        } else {
                            try {

                                InputStream in = appContext.getResources().openRawResource(res);
                                ContentBody cbFile = new InputStreamBody(in, "location_icon.png");
                                mpEntity.addPart("file", cbFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        httppost.setEntity(mpEntity);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        String info = "";
                        if (resEntity != null) {
                            String json = EntityUtils.toString(resEntity, "utf-8");
                            try {
                                org.json.JSONObject p = new org.json.JSONObject(json);
                                String status = p.getString("status");
                                info = p.getString("info");
                                if ("1".equals(status)) {
                                    String lid = p.getString("lid");
                                    DataCenter.putLocation(new Location(lid, "", name));
                                    invokeDOOYAID2SDKCallback(14, true, lid, info, true);
                                } else {
                                    invokeDOOYAID2SDKCallback(14, false, "", info, true);
                                }
                            } catch (Exception e) {
                                Log.w(e);
                                // A response that cannot be parsed reports the info read so far,
                                // which is still the empty string if parsing failed before it.
                                invokeDOOYAID2SDKCallback(14, false, "", info, true);
                            }
                        }
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e(e);
                        invokeDOOYAID2SDKCallback(14, false, "", e.toString(), true);
                    }
                }
            });
        }
    }

    /**
     * Same as the picture variant, but the icon is sent as its decimal text; icon 3 is sent as "3"
     * and stored on the local location as "3".
     */
    public void addCloudLocation(final String uid, final String name, final int icon) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("uid cannot be empty.");
            if (TextUtils.isEmpty(name))
                throw new IllegalArgumentException("location name cannot be empty.");
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);
                        HttpPost httppost = new HttpPost(GizSdkConfig.URL_ADD_LOCATION);
                        MultipartEntity mpEntity = new MultipartEntity();
                        ContentBody uidString = new StringBody(uid);
                        ContentBody nameString = new StringBody(name, Charset.forName("UTF-8"));
                        mpEntity.addPart("uid", uidString);
                        mpEntity.addPart("name", nameString);
                        mpEntity.addPart("location_icon", new StringBody(icon + ""));
                        httppost.setEntity(mpEntity);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        String info = "";
                        if (resEntity != null) {
                            String json = EntityUtils.toString(resEntity, "utf-8");
                            try {
                                org.json.JSONObject p = new org.json.JSONObject(json);
                                String status = p.getString("status");
                                info = p.getString("info");
                                if ("1".equals(status)) {
                                    String lid = p.getString("lid");
                                    DataCenter.putLocation(new Location(lid, "", name, icon + ""));
                                    invokeDOOYAID2SDKCallback(14, true, lid, info, true);
                                } else {
                                    invokeDOOYAID2SDKCallback(14, false, "", info, true);
                                }
                            } catch (Exception e) {
                                Log.w(e);
                                invokeDOOYAID2SDKCallback(14, false, "", info, true);
                            }
                        }
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e(e);
                        invokeDOOYAID2SDKCallback(14, false, "", e.toString(), true);
                    }
                }
            });
        }
    }

    /**
     * Status "1" reports the "info" text and status "0" the "err" text; any other status sends no
     * callback.
     */
    public void changeCloudUserPassword(String uid, final String oldPw, final String newPw) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        String info = jsonObject.getString("info");
                        invokeDOOYAID2SDKCallback(15, true, "", info, true);
                    } else if ("0".equals(status)) {
                        String err = jsonObject.getString("err");
                        invokeDOOYAID2SDKCallback(15, false, "", err, true);
                    }
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(15, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("old_pwd", oldPw);
            params.put("new_pwd", newPw);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_CHANGER_PASSWORD, l, el, params);
        }
    }

    /**
     * A successful response also removes the location locally; if it is not found there, failure
     * is reported even though the server accepted the delete.
     */
    public void delCloudLocation(String uid, final String lid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    if ("1".equals(status)) {
                        Location l = DataCenter.delLocation(lid);
                        if (l == null) {
                            invokeDOOYAID2SDKCallback(16, false, "", "location is not found", true);
                            return;
                        }
                    }
                    invokeDOOYAID2SDKCallback(16, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(16, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("lid", lid);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_DEL_LOCATION, l, el, params);
        }
    }

    /**
     * Reloads only the locations, from an "info" array whose MAC lists sit under "mac_arr" rather
     * than "mac". Like parseJson it renames known hosts and then replaces all locations in
     * DataCenter. Job 22 reports whether status was "1", with empty text.
     */
    public void requestClodeLocation(String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.d("didRequestLocation response data: " + json);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        JSONArray array1 = jsonObject.getJSONArray("info");
                        List<Location> locations = new ArrayList<Location>();
                        if (array1 != null) {
                            for (int i = 0; i < array1.size(); i++) {
                                com.alibaba.fastjson.JSONObject jsonObject2 = array1
                                        .getJSONObject(i);
                                String id = jsonObject2.getString("id");
                                String idDefalut = jsonObject2.getString("default");
                                String location_name = jsonObject2.getString("location_name");
                                String location_picture = jsonObject2.getString("location_picture");
                                String create_time = jsonObject2.getString("create_time");
                                String location_icon = jsonObject2.getString("location_icon");
                                YWYJsonLocation jsonLocation = new YWYJsonLocation("1".equals(idDefalut), id,
                                        location_name, create_time, location_picture,
                                        location_icon);
                                JSONArray array2 = jsonObject2.getJSONArray("mac_arr");
                                if (array2 != null) {
                                    for (int j = 0; j < array2.size(); j++) {
                                        com.alibaba.fastjson.JSONObject jsonObject3 = array2
                                                .getJSONObject(j);
                                        String mac_id = jsonObject3.getString("mac_id");
                                        String mac_name = jsonObject3.getString("mac_name");
                                        String mac_remark = jsonObject3.getString("mac_remark");
                                        if (mac_remark != null && mac_name != null) {
                                            ID2GizDevice device = getID2GizDeviceByMac(mac_name);
                                            if (device != null)
                                                DataCenter.putHostBoxName(device.getHostId(), mac_remark);
                                        }
                                        YWYJsonMac jsonMac = new YWYJsonMac(mac_id, mac_name, mac_remark);
                                        jsonLocation.pusMac(jsonMac);
                                    }
                                }
                                Location loc = new Location(jsonLocation.getId(), jsonLocation.getLocation_picture(),
                                        jsonLocation.getLocation_name(), jsonLocation.getMac(), jsonLocation.isDefalut(), jsonLocation.getLocation_icon());
                                locations.add(loc);
                            }
                        }
                        DataCenter.updataLocations(locations);
                    } else if ("0".equals(status)) {
                    }
                    Log.d("didRequestLocation : " + ("1".equals(status)));
                    invokeDOOYAID2SDKCallback(22, "1".equals(status), "", "", true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.d("didRequestLocation : false");
                    invokeDOOYAID2SDKCallback(22, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_REQUEST_LOCATION, l, el, params);
        }
    }

    /**
     * Edits a location's name and picture through a multipart upload on the executor; the same
     * picture fallback to res applies. Nothing is changed locally, and only job 19 reports the
     * result.
     */
    public void changeCloudLocationInfo(final String uid, final String lid, final String lName, final
    String locationPic, final int res) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //修改地址信息
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);
                        HttpPost httppost = new HttpPost(GizSdkConfig.URL_CHANGER_LOCATION_INFO);
                        MultipartEntity mpEntity = new MultipartEntity();
                        ContentBody uidString = new StringBody(uid);
                        ContentBody lidString = new StringBody(lid);
                        ContentBody nameString = new StringBody(lName, Charset.forName("UTF-8"));
                        mpEntity.addPart("uid", uidString);
                        mpEntity.addPart("name", nameString);
                        mpEntity.addPart("lid", lidString);
                        if (!TextUtils.isEmpty(locationPic)) {
                            Uri uri = Uri.parse(locationPic);
                            File file = new File(uri.getPath());
                            ContentBody cbFile = new FileBody(file);
                            mpEntity.addPart("file", cbFile);
                        } else {
                            try {

                                InputStream in = appContext.getResources().openRawResource(res);
                                ContentBody cbFile = new InputStreamBody(in,
                                        "location_icon.png");
                                mpEntity.addPart("file", cbFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        httppost.setEntity(mpEntity);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        if (resEntity != null) {
                            String json = EntityUtils.toString(resEntity, "utf-8");
                            try {
                                org.json.JSONObject p = new org.json.JSONObject(json);
                                String status = p.getString("status");
                                String info = p.getString("info");
                                if ("1".equals(status)) {
                                    Log.v("changeCloudLocationInfo success");
                                    invokeDOOYAID2SDKCallback(19, true, "", info, true);
                                } else {
                                    Log.v("changeCloudLocationInfo false");
                                    invokeDOOYAID2SDKCallback(19, false, "", info, true);
                                }
                            } catch (Exception e) {
                                Log.w(e);
                                invokeDOOYAID2SDKCallback(19, false, "", e.toString(), true);
                            }
                        }
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e(e);
                        invokeDOOYAID2SDKCallback(19, false, "", e.toString(), true);
                    }
                }
            });
        }
    }

    public void changeCloudLocationInfo(final String uid, final
    String lid, final String lName, final int icon) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //修改地址信息
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);
                        HttpPost httppost = new HttpPost(GizSdkConfig.URL_CHANGER_LOCATION_INFO);
                        MultipartEntity mpEntity = new MultipartEntity();
                        ContentBody uidString = new StringBody(uid);
                        ContentBody lidString = new StringBody(lid);
                        ContentBody nameString = new StringBody(lName, Charset.forName("UTF-8"));
                        mpEntity.addPart("uid", uidString);
                        mpEntity.addPart("name", nameString);
                        mpEntity.addPart("lid", lidString);
                        // The icon variant sends the number as text instead of a file part.
                        mpEntity.addPart("location_icon", new StringBody(icon + ""));
                        httppost.setEntity(mpEntity);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity resEntity = response.getEntity();
                        if (resEntity != null) {
                            String json = EntityUtils.toString(resEntity, "utf-8");
                            try {
                                org.json.JSONObject p = new org.json.JSONObject(json);
                                String status = p.getString("status");
                                String info = p.getString("info");
                                if ("1".equals(status)) {
                                    Log.v("changeCloudLocationInfo success");
                                    invokeDOOYAID2SDKCallback(19, true, "", info, true);
                                } else {
                                    Log.v("changeCloudLocationInfo false");
                                    invokeDOOYAID2SDKCallback(19, false, "", info, true);
                                }
                            } catch (Exception e) {
                                Log.w(e);
                                invokeDOOYAID2SDKCallback(19, false, "", e.toString(), true);
                            }
                        }
                        httpclient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e(e);
                        invokeDOOYAID2SDKCallback(19, false, "", e.toString(), true);
                    }
                }
            });
        }
    }

    /**
     * Status "1" means the account exists: the "password" field becomes the callback text and,
     * with loginModle, all data is fetched. Status "0" means it does not: "info" is used, and with
     * loginModle the logged-in user is registered. Both read currentLoginedUser, so it must be set
     * when loginModle is true.
     */
    public void checkCloudUser(final String email, final boolean loginModle) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.v("checkCloudUser json data received");
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = null;
                    if ("1".equals(status)) {
                        info = jsonObject.getString("password");
                        if (loginModle) {
                            requestCloudAll(currentLoginedUser.getUid());
                        }
                    } else if ("0".equals(status)) {
                        info = jsonObject.getString("info");
                        if (loginModle) {
                            registerCloudUser(currentLoginedUser.getName(), currentLoginedUser.getUid(),
                                    currentLoginedUser.getPassswd(), loginModle);
                        }
                    }
                    invokeDOOYAID2SDKCallback(13, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(13, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_CHECK_USER, l, el, params);
        }
    }

    public void requestClouduserInfo(final long hostId, List<String> emails) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        String info = jsonObject.getString("info");
                        invokeDOOYAID2SDKCallback(17, false, "", info == null ? "" : info, true);
                    } else {
                        JSONArray array = jsonObject.getJSONArray("info");
                        for (int i = 0; i < array.size(); i++) {
                            com.alibaba.fastjson.JSONObject jb2 = array.getJSONObject(i);
                            String face = jb2.getString("face");
                            String nickName = jb2.getString("nickname");
                            String name = jb2.getString("mem_email");
                            // A hostId of 0 updates the logged-in user from each entry; any other
                            // hostId updates that host's stored users by email.
                            if (hostId != 0) {
                                DataCenter.getInstance(hostId).updataUser(name, nickName, face);
                            } else {
                                currentLoginedUser.setName(name);
                                currentLoginedUser.setNickName(nickName);
                                currentLoginedUser.setPicUri(face);
                            }

                        }

                        invokeDOOYAID2SDKCallback(17, true, "", "", true);
                    }
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(17, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            StringBuffer sb = new StringBuffer();
            for (String s : emails) {
                sb.append(s).append(",");
            }
            String v = sb.toString();
            v = v.substring(0, v.length() - 1);
            params.put("emails", v);
            params.put("appid", GizSdkConfig.APP_ID);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_REQUEST_USER_INFO, l, el, params);
        }
    }

    /**
     * Adds a MAC to a location in the account cloud. The MAC is appended to the local location's
     * list whatever the response status, but only if the location exists locally. On success with
     * addPermisition, an ADMIN user with the given email and password is created. The host's
     * existing users plus this one are then uploaded in one frame. An unknown MAC then throws from
     * inside the listener.
     */
    public void addCloudHubToLocation(final String lid, final String mac, final String email, String remark, final
    boolean addPermisition, final String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    Location loc = DataCenter.getLocation(lid);
                    if (loc != null) {
                        List<YWYJsonMac> macs = loc.getmBox();
                        if (macs == null) macs = new ArrayList<YWYJsonMac>();
                        YWYJsonMac jsonMac = new YWYJsonMac(mac);
                        macs.add(jsonMac);
                        loc.setmBox(macs);
                        DataCenter.putLocation(loc);
                        if (addPermisition && "1".equals(status)) {
                            ID2GizDevice dev = getID2GizDeviceByMac(mac);
                            if (dev == null)
                                throw new IllegalStateException(String.format("The GizWifiDevice with mac(%s) is not exist ", mac));
                            User user = new User();
                            user.setName(email);
                            user.setPassswd(pwd);
                            user.setUserRole(Role.ADMIN);
                            user.setHostId(dev.getHostId());
                            tempMainPermissionUser = user;
                            List<User> users = new ArrayList<User>();
                            // Sending the existing users together with the new admin keeps the
                            // full list in one USER_UPLOAD_REQ.
                            users.addAll(DataCenter.getInstance(dev.getHostId()).getUserList());
                            users.add(user);
                            addUserPermission(dev.getHostId(), users);
                        }
                    }
                    Log.d("didddCloudHubToLocation=%s mac=%s", "1".equals(status), mac);
                    invokeDOOYAID2SDKCallback(20, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(20, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("lid", lid);
            params.put("mac", mac);
            params.put("email", email);
            params.put("remark", remark);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_BIND_HUB, l, el, params);
        }
    }

    /**
     * Same flow as addCloudHubToLocation, but the request also carries the did, the app id, the
     * product key and, when not null, the uid.
     */
    public void addCloudHubToLocationWithAppIdAndProductKey(final String lid, final String mac, final String did,
                                                            final String email, final String uid,
                                                            String remark, final boolean addPermisition, final String pwd) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.i("addCloudHubToLocationWithAppIdAndProductKey url:" + GizSdkConfig.URL_BIND_HUB + " post response:" + json);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    Location loc = DataCenter.getLocation(lid);
                    if (loc != null) {
                        List<YWYJsonMac> macs = loc.getmBox();
                        if (macs == null) macs = new ArrayList<YWYJsonMac>();
                        YWYJsonMac jsonMac = new YWYJsonMac(mac);
                        macs.add(jsonMac);
                        loc.setmBox(macs);
                        DataCenter.putLocation(loc);
                        if (addPermisition && "1".equals(status)) {
                            ID2GizDevice dev = getID2GizDeviceByMac(mac);
                            if (dev == null)
                                throw new IllegalStateException(String.format("The GizWifiDevice with mac(%s) is not exist ", mac));
                            User user = new User();
                            user.setName(email);
                            user.setPassswd(pwd);
                            user.setUserRole(Role.ADMIN);
                            user.setHostId(dev.getHostId());
                            tempMainPermissionUser = user;
                            List<User> users = new ArrayList<User>();
                            users.addAll(DataCenter.getInstance(dev.getHostId()).getUserList());
                            users.add(user);
                            addUserPermission(dev.getHostId(), users);
                        }
                    }
                    Log.d("didddCloudHubToLocation=%s mac=%s", "1".equals(status), mac);
                    invokeDOOYAID2SDKCallback(20, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(20, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("lid", lid);
            params.put("mac", mac);
            params.put("did", did);
            params.put("remark",remark);
            params.put("email",email);
            if(uid != null){
                params.put("uid",uid);
            }
            params.put("appid",GizSdkConfig.APP_ID);
            params.put("product_key", GizSdkConfig.PRODUCT_KEY);
            JSONObject jsonObject = new JSONObject(params);
            Log.i("addCloudHubToLocationWithAppIdAndProductKey url:"+ GizSdkConfig.URL_BIND_HUB + " post param:" + jsonObject.toString());
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_BIND_HUB, l, el, params);
        }
    }

    /**
     * The local host name is updated for a known device whatever the response status; job 23
     * reports the server's result.
     */
    public void editCloudMacRemark(final String mac, String uid, final String remark, final String lid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE && SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //编辑hubRemark
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    ID2GizDevice device = getID2GizDeviceByMac(mac);
                    if (device != null) {
                        HostBox box = DataCenter.getHostBox(device.getHostId());
                        if (box != null) box.setName(remark);
                        DataCenter.putHostBox(box);
                    }
                    invokeDOOYAID2SDKCallback(23, "1".equals(status), "", info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(23, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("mac", mac);
            params.put("uid", uid);
            params.put("remark", remark);
            params.put("lid", lid);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_EDIT_HUB, l, el, params);
        }
    }

    /**
     * On status "1", delPerssion sends a USER_DEL_REQ for the email on that host and throws when
     * the MAC is unknown. Without delPerssion the host is removed locally: its HostBox, its map
     * entry and its MAC in the location. Job 21 carries the email as data.
     */
    public void delCloudHub(final String mac, final String email, final String lid, final boolean delPerssion) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.v("delCloudHub json=%s", json);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    String info = jsonObject.getString("info");
                    if ("1".equals(status)) {
                        ID2GizDevice dev = getID2GizDeviceByMac(mac);
                        if (delPerssion) {
                            if (dev == null) {
                                throw new IllegalStateException(String.format("The GizWifiDevice with mac(%s) is not exist ", mac));
                            }
                            delUserPermission(dev.getHostId(), email);
                        } else {
                            if (dev != null) {
                                // removeHostBox looks the device up by did through the map, so it
                                // must run before the map entry is removed.
                                removeHostBox(dev.getDid());
                                id2GizDevices.remove(dev.getHostId());
                                DataCenter.removeHostBox(dev.getHostId()); //清除缓存数据
                                Location loc = DataCenter.getLocation(lid);
                                if (loc != null) loc.remoewMac(mac);
                            }
                        }
                    }
                    Log.d("delCloudHub=%s mac=%s", "1".equals(status), mac);
                    invokeDOOYAID2SDKCallback(21, "1".equals(status), email, info, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(21, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("lid", lid);
            params.put("mac", mac);
            params.put("email", email);
            params.put("appid", GizSdkConfig.APP_ID);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_DEL_HUB, l, el, params);
        }
    }

    /**
     * Fire-and-forget: the response is only logged and errors are ignored.
     */
    public void updateUserAppId(String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //更新appId
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.v("updateUserAppId json data : " + json);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("appid", GizSdkConfig.APP_ID);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_UPDATE_INFO, l, el, params);
        }
    }

    /**
     * Posts a JSON body with uid and a mac_list of {did, name = MAC, product_key} entries, one per
     * device; a null or empty list sends nothing. The response and errors are only logged.
     */
    public void updateMacProductKey(String uid, ArrayList<GizWifiDevice> deviceList) {
        if (deviceList == null || deviceList.size() == 0) return;
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            //根据下载的Mac列表更新ProductKey
            Listener<JSONObject> l = new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("updateMacProductKey url:" + GizSdkConfig.URL_UPDATE_MAC + " post response:" + response.toString());
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.e("updateMacProductKey post error:" + (arg0 == null ? "" : arg0.toString()));
                }
            };
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", uid);
            ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();
            for (GizWifiDevice device : deviceList) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("did", device.getDid());
                map.put("name", device.getMacAddress());
                map.put("product_key", GizSdkConfig.PRODUCT_KEY);
                array.add(map);
            }
            params.put("mac_list", array);

            JSONObject jsonObject = new JSONObject(params);
            Log.i("updateMacProductKey url:" + GizSdkConfig.URL_UPDATE_MAC + " post param:" + jsonObject.toString());
            VolleyUtils.downLoadJson(appContext, GizSdkConfig.URL_UPDATE_MAC, jsonObject, l, el);
        }
    }

    /**
     * Checks the account by uid. Status "0" registers the logged-in user with loginModle true, so
     * a successful registration fetches all data. Status "1" fetches all data directly. Job 13
     * carries the raw status string as its text.
     */
    public void checkCloudUserByUid(final String uid) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
            Listener<String> l = new Listener<String>() {
                @Override
                public void onResponse(String json) {
                    Log.v("checkCloudUserByUid json data : " + json);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) { //用户没有注册 先注册业务云 然后请求数据
                        registerCloudUser(currentLoginedUser.getName(), currentLoginedUser.getUid(), currentLoginedUser.getPassswd(), true);
                        //用户已经注册
                    } else if ("1".equals(status)) {
                        requestCloudAll(uid);
                    }
                    invokeDOOYAID2SDKCallback(13, "1".equals(status), "", status, true);
                }
            };
            ErrorListener el = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    invokeDOOYAID2SDKCallback(13, false, "", arg0.getMessage(), true);
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            VolleyUtils.downLoadString(appContext, GizSdkConfig.URL_CHECK_UID, l, el, params);
        }
    }

    public boolean checkCloudUserPassword(String eamil, String password) {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
        }
        return false;
    }

    public boolean isCloudConnect() {
        if (SDKConfig.ACCOUNT_MANAGER_MODLE) {
        }
        return false;
    }

    public GizWifiDeviceNetStatus getGizDeviceStatus(String mac) {
        // An unknown MAC reports offline instead of null.
        ID2GizDevice gizDevice = getID2GizDeviceByMac(mac);
        return gizDevice != null ? gizDevice.getGizDevice().getNetStatus() : GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    public void setGizDeviceSubscribe(String mac) {
        ID2GizDevice gizDevice = getID2GizDeviceByMac(mac);
        // Unknown MACs are ignored; the result arrives in didSetSubscribe as job 24.
        if (gizDevice != null) gizDevice.getGizDevice().setSubscribe(GizSdkConfig.PRODUCT_SECRET, true);
    }

    /**
     * 在主线程延时300ms回调客户端，job对应回调接口中的方法
     */
    public void invokeDOOYAID2SDKCallback(final int job, final boolean result, final Object data, final String error,
                                          boolean callbackClient) {
        // Calls are dropped when callbackClient is false or the manager is stopped. A missing
        // client callback throws here, on the caller's thread. Each job casts data to the type its
        // client method expects, for example Integer for 1 and 3, Boolean for 12 and a String lid
        // for 14; a wrong type fails later on the main thread.
        if (!callbackClient || isStop) return;
        checkDOOYAID2SDKCallback();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (job) {
                    case 1:
                        solmenoId2SdkCallback.didUserLogin(result, (Integer) data, error);
                        break;
                    case 2:
                        solmenoId2SdkCallback.didRegisterUser(result, (String) data, error);
                        break;
                    case 3:
                        solmenoId2SdkCallback.didChangeUserPassword(result, (Integer) data, error);
                        break;
                    case 4:
                        solmenoId2SdkCallback.didChangeUserInfo(result, error);
                        break;
                    case 5:
                        solmenoId2SdkCallback.didRequestSendPhoneSMSCode(result, error);
                        break;
                    case 6:
                        solmenoId2SdkCallback.didWifiConfigResult(result, (String) data, error);
                        break;
                    case 7:
                        solmenoId2SdkCallback.didBindDevice(result, (String) data, error);
                        break;
                    case 8:
                        solmenoId2SdkCallback.didUnBindDevice(result, (String) data, error);
                        break;
                    case 9:
                        solmenoId2SdkCallback.didSetDeviceCostumInfo(result, error);
                        break;
                    case 10:
                        // Job 10 ignores data and reads curFrame when the runnable runs, and only
                        // reports it if that frame asks for failure notification.
                        if (curFrame != null && curFrame.isFailNotify()) {
                            solmenoId2SdkCallback.didFrameSendFailed(curFrame.getHostId(), curFrame.getKey().toString(), error);
                        }
                        break;
                    case 11:
                        solmenoId2SdkCallback.didRegistCloudUser(result, error);
                        break;
                    case 12:
                        solmenoId2SdkCallback.didChangeCloudUserInfo(result, (Boolean) data, error);
                        break;
                    case 13:
                        solmenoId2SdkCallback.checkCloudUserResult(result, error);
                        break;
                    case 14:
                        solmenoId2SdkCallback.didAddLocation(result, error, (String) data);
                        break;
                    case 15:
                        solmenoId2SdkCallback.didChangerCloudPassword(result, error);
                        break;
                    case 16:
                        solmenoId2SdkCallback.didDelLocation(result, error);
                        break;
                    case 17:
                        solmenoId2SdkCallback.didRequestClouduserInfo(result, error);
                        break;
                    case 18:
                        solmenoId2SdkCallback.didRequestCloudAll(result, error);
                        break;
                    case 19:
                        solmenoId2SdkCallback.didChangeLocationInfo(result, error);
                        break;
                    case 20:
                        solmenoId2SdkCallback.didAddCloudHubToLocation(result, error);
                        break;
                    case 21:
                        solmenoId2SdkCallback.didDelCloudHub(result, (String) data, error);
                        break;
                    case 22:
                        solmenoId2SdkCallback.didRequestLocation(result, error);
                        break;
                    case 23:
                        solmenoId2SdkCallback.didEditCloudHubRemark(result, error);
                        break;
                    case 24:
                        solmenoId2SdkCallback.didSetDeviceSubscribe(result, (String) data, error);
                        break;
                    case 25:
                        solmenoId2SdkCallback.didiCheckDatas(result);
                        break;
                    case 26:
                        solmenoId2SdkCallback.didNetworkConnectChanged(result);
                        break;
                    default:
                        break;
                }
            }
        }, SDKConfig.SDK_CALLBACK_UI_DELAY_SLOT);
    }

    /**
     * Turns GizWifiSDK account, onboarding and discovery results into client callbacks and
     * follow-up work in the account cloud and DataCenter.
     */
    private class GizWifiSDKCallback extends GizWifiSDKListener {

        @Override
        public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
            } else {
                Log.w("didRequestSendPhoneSMSCode,error=%s", result.name());
            }
            invokeDOOYAID2SDKCallback(5, resultB, null, "", true);
        }

        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                // After SDK registration succeeds, the same name and password are registered in
                // the account cloud without fetching its data.
                registerCloudUser(registerName, uid, registerPw, false); //云端注册二次注册
            } else {
                Log.w("didRegisterUser,error=%s", result.name());
            }
            invokeDOOYAID2SDKCallback(2, resultB, uid, formatErrorMessage(result), true);
        }

        /**
         * Settles a login against the optional offline timer. If the timer already fired, the
         * client is told only about wrong credentials or an unavailable user name, or about
         * success, which clears the offline mark. Other failures retry while the login count is
         * below the maximum. A pending timer is cancelled. Success with a known user stores uid
         * and token, loads devices and starts the cloud checks.
         */
        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            boolean resultB = false;
            boolean isAlreadyOfflineLogin = false;
            boolean isNeedUICall = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                DataService.isLocalLogin = false;
            } else if (currentLoginedUser != null) {
                Log.w("didUserLogin,error=%s", result.name());
            }
            if (userLoginTaskFuture != null) {
                if (userLoginTaskFuture.isDone()) {
                    isAlreadyOfflineLogin = true;
                    Log.e("已经触发超时登录");
                    // Example: timer fired and result is GIZ_OPENAPI_USERNAME_PASSWORD_ERROR →
                    // isNeedUICall true → the client gets a failed login; a timeout error instead
                    // triggers a silent retry.
                    if (!resultB) {
                        if (result == GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR
                                || result == GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE) {
                            isNeedUICall = true;
                        } else {
                            isNeedUICall = false;
                            //如果登录失败 2次登录
                            if (currentLoginedUser != null && currentLoginedUser.getLoginCount() < SDKConfig.GIZ_LOGIN_COUNT_MAX) {
                                // The two-argument userLogin increments the login count, which
                                // bounds these retries by SDKConfig.GIZ_LOGIN_COUNT_MAX.
                                userLogin(currentLoginedUser.getName(), currentLoginedUser.getPassswd());
                                Log.e("网络原因登录失败，重新登录获取信息");
                            }
                        }
                    }
                } else {
                    isAlreadyOfflineLogin = false;
                    userLoginTaskFuture.cancel(true);// 取消离线登录任务
                    Log.d("giz login 未超时，取消掉离线登录任务");
                }
            }
            if (currentLoginedUser != null) {
                currentLoginedUser.setLogined(resultB);
                if (resultB) {
                    isAlreadyOfflineLogin = false;
                    // The order here matters: uid and token are stored before getDeviceList and
                    // the cloud calls, which read them from currentLoginedUser.
                    checkNeedUpload(currentLoginedUser.getName());
                    currentLoginedUser.setUid(uid);
                    currentLoginedUser.setToken(token);
                    getDeviceList();
                    Log.d("用户登录成功.检查业务云 当前登录用户是否注册");
                    checkCloudUserByUid(uid);
                    updateUserAppId(uid);
                    requestBoundDevices();
                }
            }
            if (!isAlreadyOfflineLogin || isNeedUICall) {
                invokeDOOYAID2SDKCallback(1, resultB, result.getResult(), formatErrorMessage(result), true);
            }
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                if (currentLoginedUser != null) {
                    // Replays the passwords saved in changeUserPassword to the account cloud, but
                    // only when a user is logged in.
                    changeCloudUserPassword(currentLoginedUser.getUid(), oldPwd, newPwd);
                }
            } else {
                Log.w("didChangeUserPassword,error=%s", result.name());
            }
            invokeDOOYAID2SDKCallback(3, resultB, result.getResult(), formatErrorMessage(result), true);
        }

        @Override
        public void didChangeUserInfo(GizWifiErrorCode result) {
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
            } else {
                Log.w("didChangeUserInfo,error=%s", result.name());
            }
            invokeDOOYAID2SDKCallback(4, resultB, null, "", true);
        }

        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
            boolean resultB = false;
            // Clearing the flag means getSoftapOnbordingDeviceMac returns null from here until the
            // next SoftAP onboarding starts.
            softapOnboarding = false;
            String error = "";
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                // A reported success without a did is turned into a failure with a localized
                // message.
                if (TextUtils.isEmpty(did)) {
                    resultB = false;
                    error = appContext.getString(R.string.error_device_onbording_did_empty);
                }
            } else {
                error = result.toString();
                Log.w("didSetDeviceOnboarding,error=%s", result.name());
            }
            invokeDOOYAID2SDKCallback(6, resultB, mac, error, true);
        }

        /**
         * Handles each discovery update, for results of success or GIZ_SDK_PARAM_INVALID with a
         * non-null list. After requestCloudAll has completed it syncs bindings and uploads the MAC
         * list. In the background it re-evaluates connectivity. For each device it replays cached
         * frames, matches the SoftAP SSID, wraps devices that have a did and, with
         * CACHE_ALL_DATA_ENABLE, resets per-device data by status.
         */
        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            Log.w("didDiscovered,error=%s", result.name());
            if ((result == GizWifiErrorCode.GIZ_SDK_SUCCESS
                    || result == GizWifiErrorCode.GIZ_SDK_PARAM_INVALID) && deviceList != null) {

                DOOYAID2Sdk sdk = DOOYAID2Sdk.getSharedInstance();
                if(requestCloudAllComplete && sdk != null) {
                    sdk.doSomeSycGizAndYwy();
                    // The cast requires the SDK's list to be an ArrayList.
                    updateMacProductKey(currentLoginedUser.getUid(), (ArrayList<GizWifiDevice>) deviceList);
                }

                boolean isForeground = ID2SdkUtils.isForeground(appContext);
                // Only in the background while marked connected: if the list holds devices but
                // none is controlled, the app is marked disconnected. DataCenter is cleared unless
                // CACHE_ALL_DATA_ENABLE is set, every FrameCenter queue is emptied, load flags are
                // reset and job 26 reports false. An empty list leaves the flag unchanged.
                if (GizSdkConfig.network_connection && !isForeground) {//当前是连接网络状态，检查设备是否可控，如果没有可控数据，则判定网络断开
                    if (deviceList != null && deviceList.size() > 0) {
                        boolean isConnect = false;
                        for (GizWifiDevice gizWifiDevice : deviceList) {
                            if (gizWifiDevice.getNetStatus() ==
                                    GizWifiDeviceNetStatus.GizDeviceControlled) {
                                isConnect = true;
                                break;
                            }
                        }
                        Log.v("isConnect：" + isConnect);
                        GizSdkConfig.network_connection = isConnect;
                    }
                    if (!GizSdkConfig.network_connection) {
                        if(!SDKConfig.CACHE_ALL_DATA_ENABLE) {
                            DataCenter.clear();
                        }
                        if (id2GizDevices != null) {
                            for (ID2GizDevice dev : id2GizDevices.values()) {
                                if (dev != null) {
                                    FrameCenter frameCenter = FrameCenter.getInstance(appContext, dev);
                                    frameCenter.clearWriteFrameQueue();
                                    frameCenter.clearResendFrameQueue();
                                    dev.setAllDataReqSend(false);
                                    dev.setDataLoadFinished(false);
                                }
                            }
                        }
                        invokeDOOYAID2SDKCallback(26, false, null, "", true);
                    }
                }
                for (GizWifiDevice dev : deviceList) {
                    if (dev.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled && dev.isSubscribed()) {
                        // Looks up the host by MAC hashCode, the same key used for hostIds, and
                        // replays every cached frame through the normal queue until the cache is
                        // empty.
                        HostBox box = DataCenter.getHostBox(dev.getMacAddress().hashCode());
                        if (box != null) {
                            DataCenter dataCenter = DataCenter.getInstance(box.getHostId());
                            Frame f;
                            while ((f = dataCenter.pollCachsFrame()) != null) {
                                Log.v("缓存报文数据重发 frameKey："+f.getKey());
                                write(f.getHostId(),f);
                            }
                        }
                    }
                    // Matches the last four SSID characters against the MAC tail; SSID
                    // "Hotspot-A1B2" gives "A1B2", so a device with MAC "...A1B2" becomes the
                    // SoftAP device. SSIDs of four characters or fewer are not used.
                    String ssid = sdk.getCurentWifiSSID();
                    if(!TextUtils.isEmpty(ssid) && ssid.length() > 4) {
                        String macLast4 = ssid.substring(ssid.length() - 4, ssid.length());
                        if (dev != null) {
                            String mac = dev.getMacAddress();
                            if (mac != null) {
                                if (mac.endsWith(macLast4)) {
                                    softapMacAddress = dev.getMacAddress();
                                }
                            }
                        }
                    }
                    // Devices without a did are logged and skipped, so they never get a wrapper.
                    if (TextUtils.isEmpty(dev.getDid())) {
                        Log.w("GizDevice(alias=%s,mac=%s) have empty did.", dev.getAlias(), dev.getMacAddress());
                    } else {
                        putID2GizDevice(dev);
                        if(SDKConfig.CACHE_ALL_DATA_ENABLE) {
                            // An offline device has its cached data emptied and its load flags
                            // reset, so its data is loaded again once it returns.
                            if (dev.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline) {
                                DataCenter dataCenter = DataCenter.getInstance(dev.getMacAddress().hashCode());
                                if (dataCenter != null) {
                                    Log.v("hostBox(mac=%s) is offline clear datacenter", dev.getMacAddress());
                                    dataCenter.emptyAllData();
                                    ID2GizDevice id2GizDevice = getID2GizDeviceByMac(dev.getMacAddress());
                                    if (id2GizDevice != null) {
                                        id2GizDevice.setDataLoadFinished(false);
                                        id2GizDevice.setAllDataReqSend(false);
                                    }
                                }
                            } else if (dev.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline) {
                                ID2GizDevice id2GizDevice = getID2GizDeviceByMac(dev.getMacAddress());
                                if (id2GizDevice != null) {
                                    id2GizDevice.setDataLoadFinished(false);
                                    id2GizDevice.setAllDataReqSend(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            Log.d("didBindDevice:result=%s did=%s", result, did);
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
            }
            invokeDOOYAID2SDKCallback(7, resultB, did, formatErrorMessage(result), true);
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            Log.d("didUnbindDevice:result=%s did=%s", result, did);
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                // In account-manager mode the local host stays, since delCloudHub removes it when
                // the cloud binding is deleted.
                if(!SDKConfig.ACCOUNT_MANAGER_MODLE) { //如果是智云模式 不触发此事件
                    ID2GizDevice dev = getID2GizDeviceByDid(did);
                    removeHostBox(did);
                    if (dev != null) id2GizDevices.remove(dev.getHostId());
                }
            }
            invokeDOOYAID2SDKCallback(8, resultB, did, formatErrorMessage(result), true);
        }

        @Override
        public void didUpdateProduct(GizWifiErrorCode result, String productKey, String productUI) {
            super.didUpdateProduct(result, productKey, productUI);
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                Log.d("%s 下载配置档成功", productKey);
            } else {
                Log.w("%s 下载配置档失败:%s", productKey, result);
            }
        }

        @Override
        public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
            super.didGetCurrentCloudService(result, cloudServiceInfo);
            if (cloudServiceInfo != null) {
                Log.d("didGetCurrentCloudService:result=%s,info=%s", result, cloudServiceInfo.toString());
            }
        }
    }

    /**
     * Handles per-device SDK events: subscription results, net status changes, custom info results
     * and incoming binary data.
     */
    private class GizWifiDeviceCallback extends GizWifiDeviceListener {

        @Override
        public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
            boolean resultB = false;
            String error;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
                error = "mac=" + device.getMacAddress() + " 更新订阅状态成功，订阅状态:" + device.isSubscribed();
                Log.d("mac=%s 更新订阅状态成功，订阅状态:%b", device.getMacAddress(), device.isSubscribed());
                // Only a controlled device is re-wrapped after subscribing, which can trigger its
                // data request; other states just add the status to the message.
                if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
                    putID2GizDevice(device);
                } else {
                    error += " netStatus : " + device.getNetStatus();
                    Log.w("mac=%s netStatus : %s", device.getMacAddress(), device.getNetStatus());
                }
            } else {
                error = "mac=" + device.getMacAddress() + " 更新订阅状态失败，订阅状态:" + device.isSubscribed();
                Log.w("errorcode=%d, mac=%s 更新订阅状态失败,订阅状态:%b", result.getResult(),
                        device.getMacAddress(), device.isSubscribed());
            }
            invokeDOOYAID2SDKCallback(24, resultB, device.getDid(), error, true);
        }

        @Override
        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            super.didUpdateNetStatus(device, netStatus);
            Log.d("didUpdateNetStatus mac=%s,netStatus=%s", device.getMacAddress(),
                    netStatus);
            boolean isForeground = ID2SdkUtils.isForeground(appContext);
            // Only raises the connected flag, only in the foreground and only for a controlled
            // device; the flag is cleared in didDiscovered's background path.
            if (!GizSdkConfig.network_connection && isForeground) {//当前是没有连接网络状态，如果是前台则通知
                if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) { //局域网连接 可以控制
                    GizSdkConfig.network_connection = true;
                    invokeDOOYAID2SDKCallback(26, true, null, "", true);
                }
            }
        }

        @Override
        public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
            Log.d("didSetCustomInfo=%s mac=%s", result, device.getMacAddress());
            boolean resultB = false;
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                resultB = true;
            }
            invokeDOOYAID2SDKCallback(9, resultB, null, formatErrorMessage(result), true);
        }

        @Override

        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                                   ConcurrentHashMap<String, Object> dataMap, int sn) {
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                byte[] binary;
                // A non-zero sn acknowledges a sent frame, and the matching frame is removed from
                // that device's FrameCenter resend queue under hostId = MAC hashCode.
                if (sn != 0) { //从缓存里移除报文
                    ID2GizDevice id2GizDevice = getID2GizDeviceByMac(device.getMacAddress());
                    if (id2GizDevice != null) {
                        FrameCenter frameCenter = FrameCenter.getInstance(appContext, id2GizDevice);
                        frameCenter.removeResendFrame(device.getMacAddress().hashCode(), sn);
                    }
                }
                // Only the "binary" entry is decoded; other data points are ignored apart from the
                // log line.
                if (dataMap.get("binary") != null) {
                    binary = (byte[]) dataMap.get("binary");
                    dataReceived(device, binary);
                    Log.v("didReceiveData, mac %s,binary byte size=%d", device.getMacAddress(), binary.length);
                } else {
                    Log.v("didReceiveData, mac %s,binary byte size=%d", device.getMacAddress(), -1);
                }
            } else {
                // A failed receive reports curFrame through job 10, whatever sn failed.
                invokeDOOYAID2SDKCallback(10, false, curFrame, formatErrorMessage(result), true);
                Log.w("didReceiveData,mac=%s,%s,sn=%d", device.getMacAddress(), result, sn);
            }
        }

        @Override
        public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
                                       ConcurrentHashMap<String, String> hardwareInfo) {
            StringBuilder sb = new StringBuilder();
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                sb.append("Wifi Hardware Version:" + hardwareInfo.get("wifiHardVersion") + "\r\n");
                sb.append("Wifi Software Version:" + hardwareInfo.get("wifiSoftVersion") + "\r\n");
                sb.append("MCU Hardware Version:" + hardwareInfo.get("mcuHardVersion") + "\r\n");
                sb.append("MCU Software Version:" + hardwareInfo.get("mcuSoftVersion") + "\r\n");
                sb.append("Firmware Id:" + hardwareInfo.get("wifiFirmwareId") + "\r\n");
                sb.append("Firmware Version:" + hardwareInfo.get("wifiFirmwareVer") + "\r\n");
                sb.append("Product Key:" + hardwareInfo.get("productKey") + "\r\n");
                sb.append("Device ID:" + device.getDid() + "\r\n");
                sb.append("Device IP:" + device.getIPAddress() + "\r\n");
                sb.append("Device MAC:" + device.getMacAddress() + "\r\n");
            } else {
                sb.append("获取失败，错误号：" + result);
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = sb.toString();
        }
    }

    /**
     * Connection failures map to localized string resources. Other codes keep their name minus the
     * GIZ_OPENAPI_ or GIZ_SDK_ prefix, with underscores turned into spaces.
     * GIZ_OPENAPI_USERNAME_PASSWORD_ERROR gives "USERNAME PASSWORD ERROR" and
     * GIZ_SDK_PARAM_INVALID gives "PARAM INVALID".
     */
    private String formatErrorMessage(GizWifiErrorCode errorCode) {
        String message = null;
        switch (errorCode) {
            case GIZ_SDK_CONNECTION_TIMEOUT:
                message = appContext.getString(R.string.error_connection_timeout);
                break;
            case GIZ_SDK_CONNECTION_ERROR:
                message = appContext.getString(R.string.error_connection_error);
                break;
            case GIZ_SDK_CONNECTION_CLOSED:
                message = appContext.getString(R.string.error_connection_closed);
                break;
            case GIZ_SDK_CONNECTION_REFUSED:
                message = appContext.getString(R.string.error_connection_refused);
                break;
            case GIZ_SDK_SSL_HANDSHAKE_FAILED:
                message = appContext.getString(R.string.error_connection_ssl_failed);
                break;
            case GIZ_SDK_INTERNET_NOT_REACHABLE:
                message = appContext.getString(R.string.error_internet_not_reachable);
                break;
            default:
                message = errorCode.name() == null ? "" : errorCode.name().replace("GIZ_OPENAPI_", "").replace("GIZ_SDK_", "")
                        .replaceAll("_", " ");
                break;
        }
        return message;
    }

    /**
     * Control is judged only by SDK subscription; an unknown did gives false.
     */
    public boolean hostCanbeControl(String did) {
        ID2GizDevice device = getID2GizDeviceByDid(did);
        return device == null ? false : device.getGizDevice().isSubscribed();
    }

    /**
     * Returns the matched SoftAP MAC once, then clears both the MAC and the flag; it returns null
     * unless onboarding is in progress and a match was found.
     */
    public String getSoftapOnbordingDeviceMac() {
        String mac = null;
        if (softapMacAddress != null && softapOnboarding) {
            mac = softapMacAddress;
            softapMacAddress = null;
            softapOnboarding = false;
        }
        return mac;
    }

    /**
     * Aligns SDK bindings with the account cloud's MAC list. Listed MACs not yet bound are bound,
     * and bound devices missing from the list are unbound. A logged-in user is required for uid
     * and token. An empty argument makes bindDevice or unbindDevice throw
     * IllegalArgumentException, which is caught per device so the rest still run.
     */
    public void doSomeSycGizAndYwy() { // 同步绑定解绑 智云和业务云
        List<String> macs = DataCenter.getYwyMacByLocation();
        for (String mac : macs) {
            ID2GizDevice gizDevice = getID2GizDeviceByMac(mac);
            if (gizDevice != null && gizDevice.getGizDevice().isBind()) continue;
            try {
                Log.v("同步绑定机智云：mac=%s", mac);
                bindDevice(currentLoginedUser.getUid(), currentLoginedUser.getToken(), mac);
            } catch (IllegalArgumentException e) {
                Log.e("doSomeSycGizAndYwy error: mac=%s, error=%s", mac, e.getMessage());
            }
            Log.v("同步绑定机智云完成");
        }
        for (ID2GizDevice gizDevice : id2GizDevices.values()) {
            if (macs.contains(gizDevice.getMacAddress())) continue;
            GizWifiDevice device = gizDevice.getGizDevice();
            if (!device.isBind()) continue;
            try {
                Log.v("同步解绑机智云：mac=%s", gizDevice.getMacAddress());
                unbindDevice(currentLoginedUser.getUid(), currentLoginedUser.getToken(), gizDevice.getDid());
            } catch (IllegalArgumentException e) { }
            Log.v("同步解绑机智云完成");
        }
    }

    /**
     * Creates a one-thread executor through ExecutorFactory when the current one is missing or
     * shut down, so work can still run after destroy.
     */
    private void executeLongRunTask(Runnable run) {
        if (run != null) {
            if (executorService == null || executorService.isShutdown()) {
                executorService = ExecutorFactory.getFixedThreadExecutor(1);
            }
            executorService.execute(run);
        }
    }

    public boolean isNetworkConnect() {
        // Reflects the last connectivity state set by didDiscovered or didUpdateNetStatus.
        return GizSdkConfig.network_connection;
    }
}
