// Stand-in for the Gizwits SDK: the result of a call; getResult() gives its number (9005 = no such account).
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS(0),
    GIZ_SDK_PARAM_INVALID(8001),
    GIZ_SDK_CONNECTION_TIMEOUT(8002),
    GIZ_SDK_CONNECTION_ERROR(8003),
    GIZ_SDK_CONNECTION_CLOSED(8004),
    GIZ_SDK_CONNECTION_REFUSED(8005),
    GIZ_SDK_SSL_HANDSHAKE_FAILED(8006),
    GIZ_SDK_INTERNET_NOT_REACHABLE(8007),
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT(8008),
    GIZ_OPENAPI_USERNAME_PASSWORD_ERROR(9001),
    GIZ_OPENAPI_USERNAME_UNAVALIABLE(9002),
    GIZ_OPENAPI_TOKEN_INVALID(9003),
    GIZ_OPENAPI_CODE_INVALID(9004),
    GIZ_OPENAPI_USER_NOT_EXIST(9005),
    GIZ_OPENAPI_DEVICE_NOT_FOUND(9006);

    private final int result;

    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
