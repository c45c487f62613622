/*
 * Holds static settings for the cloud code: credentials that stay null until assigned, base
 * addresses for three regional servers, API domains and ports, a server selector, log-upload
 * endpoints and relative API paths. Nothing here does any work. The mutable public statics are
 * shared across the process, so any assignment is seen by every reader.
 */
package com.solmeno.id2.cloud.giz;

public class GizSdkConfig {
    // 用户appID
    public static String APP_ID;
    // 用户appSecret
    public static String APP_SECRET;

    // 用户产品标识
    public static String PRODUCT_KEY;
    // 用户产品密钥
    public static String PRODUCT_SECRET;

    //三个服务的地址，中国/美国/欧盟
    public final static String PIC_URL_CN = "http://cn.vendor.example:10001/Api/";
    /**
     * Each region has a pair of addresses: one ending in Api/ and the same root without it, both
     * with a trailing slash.
     */
    public final static String PIC_URL_CN_PIC = "http://cn.vendor.example:10001/";
    public final static String PIC_URL_AM = "http://us.vendor.example/app/Api/";
    public final static String PIC_URL_AM_PIC = "http://us.vendor.example/app/";
    public final static String PIC_URL_EU = "http://eu.vendor.example:10001/Api/";
    public final static String PIC_URL_EU_PIC = "http://eu.vendor.example:10001/";

    //百度地址
    public final static String BAIDU_URI = "http://www.baidu.com";
    //谷歌地址
    public final static String GOGLE_URI = "http://www.google.com";

    // 美国云用户 API
    public final static String US_API_DOMAIN = "usapi.gizwits.com";

    /**
     * Port 80 is the default HTTP port, which fits the plain http addresses.
     */
    public final static int US_API_PORT = 80;

    // 美国云用户后台
    public final static String US_SITE_DOMAIN = "ussite.gizwits.com";

    public final static int US_SITE_PORT = 80;

    // 欧盟云用户 API
    public final static String EU_API_DOMAIN = "eusite.gizwits.com";

    public static boolean network_connection = true;


    // HF-GAgent WIFI热点的前缀
    public static String HF_GAGENT_HOTSPOT_PREFIX = "XPG-GAgent-";

    // 0 中国云服务器 1 美国云服务器 2 欧盟云服务器
    public static int GIZ_SERVER = 0;

    // default timeout for SetDeviceOnboading
    public final static int ONBORDING_SET_DEFAULT_TIMEOUT = 60;


    /**
     * These match the 0/1/2 values described for GIZ_SERVER, which starts at SERVER_CN.
     */
    public static final int SERVER_CN = 0;
    public static final int SERVER_US = 1;
    public static final int SERVER_EU = 2;
    // app log上报
    //日志上报地址
    public static String URL_CHECK_NEED_UPLOAD = "http://203.0.113.10:39301/CheckNeedUpload";
    /**
     * Both upload endpoints share one host and port and differ only in the last path segment.
     */
    public static String API_FILEUPLOAD_URL = "http://203.0.113.10:39301/UploadLog";

    /**
     * These are relative paths with no host or leading slash. Their prefixes differ in case, such
     * as Member/edit_pwd and member/add_mac, so they must be kept exactly as written.
     */
    public static String URL_REGIST = "Public/register";
    public static String URL_CHANGER_NICKNAME = "Member/save_nickname";
    public static String URL_CHANGER_USER_ICON = "Member/save_face";
    public static String URL_REQUEST_USER_ALL = "Member/mem_info";
    public static String URL_ADD_LOCATION = "Member/add_location";
    public static String URL_CHANGER_PASSWORD = "Member/edit_pwd";
    public static String URL_DEL_LOCATION = "Member/del_location";
    public static String URL_REQUEST_LOCATION = "Member/get_location";
    public static String URL_CHANGER_LOCATION_INFO = "Member/edit_location";
    public static String URL_CHECK_USER = "Subuser/auth";
    public static String URL_REQUEST_USER_INFO = "Subuser/get_info";
    public static String URL_BIND_HUB = "member/add_mac";
    public static String URL_EDIT_HUB = "member/edit_remark";
    public static String URL_DEL_HUB = "member/del_mac";
    public static String URL_CHECK_USER_PASSWORD = "member/check_user";
    public static String URL_IS_CONNECT = "public/connect_test";
    public static String URL_UPDATE_INFO = "public/update_info";
    public static String URL_UPDATE_MAC = "Public/update_mac_multi";
    public static String URL_CHECK_UID = "Public/check_uid";
}
