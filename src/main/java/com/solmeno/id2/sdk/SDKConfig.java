/*
 * Central store of SDK settings: final constants fix frame size, identifier byte lengths, timing
 * values, the UTF-8 charset and little-endian byte order, while the non-final static fields act as
 * process-wide mutable state that any code may reassign.
 */
package com.solmeno.id2.sdk;

import io.netty.util.CharsetUtil;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class SDKConfig {

    /**
     * Evaluates to 10240.
     */
    public static final int MAX_FRAME_LENGTH = 1024 * 10;
    public static final int ROOM_ID_BYTES_LENGTH = 8;
    public static final int SCENE_ID_BYTES_LENGTH = 8;
    public static final int TIMER_ID_BYTES_LENGTH = 8;
    /**
     * Device identifiers take six bytes, two fewer than room, scene and timer identifiers.
     */
    public static final int DEVICE_ID_BYTES_LENGTH = 6;
    public static final int READ_TIME_OUT = 70;
    public static final int WIFI_CONFIG_TIMEOUT = 60;
    public static final int HEART_BEAT_RATE_TIMES = 60;
    /**
     * Evaluates to 20000.
     */
    public static final int DEVICE_DISCONNECT_WAIT_TIME = 1000 * 20;
    public static final String XPG_WIFI_START = "XPG-GAgent-";
    public static final int SDK_CALLBACK_UI_DELAY_SLOT = 300;
    /**
     * Non-final, so a reassignment here changes the value for every reader in the process; no
     * synchronization guards these fields.
     */
    public static boolean USE_DEFALUT_LOCATION = false;
    public static String LAST_CUR_USER_NAME = "";
    public static boolean DEMO_MODE = false;

    public static final Charset DEFAULT_CHARSET = CharsetUtil.UTF_8;
    /**
     * With this order, the int value 0x01020304 is written to a ByteBuffer as bytes 04 03 02 01.
     */
    public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static String TELEPHONE_ID = "";
    public static String PACKAGE_NAME = "";
    public static boolean DEBUG_ENABLE = false;
    public static boolean CACHE_HOST_ENABLE = false;
    public static boolean MULTI_HOST_SUPPORT = false;
    public static boolean CACHE_ALL_DATA_ENABLE = false;

    public static boolean UI_ACCOUNT_PERMISSION = true;
    /**
     * wifi配置模式
     * <p>
     * AirLinkWifiConfigMode:AirLink配置模式
     * <p>
     * SoftApWifiConfigMode:SoftAp配置模式
     */
    public enum WifiConfigMode {
        AirLinkWifiConfigMode,
        SoftApWifiConfigMode
    }
    //协议类型及数据发送/重发参数
    public static int PROTOCOL_TYPE = 0x30;
    /**
     * These send and resend spans, like the resend counts below, are plain mutable ints with no
     * range checks.
     */
    public static int CLOUD_DATA_SEND_TIME_SPAN = 500;
    public static int CLOUD_DATA_RESEND_TIME_SPAN = 5000;
    public static int LAN_DATA_RESEND_TIME_SPAN = 3000;
    public static int CLOUD_DATA_RESEND_COUNT = 3;
    public static int LAN_DATA_RESEND_COUNT = 2;
    public static boolean ACCOUNT_MANAGER_MODLE = false;
    public static int GIZ_LOGIN_TIMEOUT = 3000;
    public static int GIZ_LOGIN_COUNT_MAX = 3;
}
