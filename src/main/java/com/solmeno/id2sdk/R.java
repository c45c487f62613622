package com.solmeno.id2sdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f07012a;
    }
    public static final class integer {
        public static final int protocol_server_am=0x7f090004;
        public static final int protocol_server_cn=0x7f090005;
        public static final int protocol_server_eu=0x7f090006;
        public static final int protocol_type_1126=0x7f090008;
        public static final int protocol_type_1138=0x7f090009;
        public static final int protocol_type_1284=0x7f09000a;
        public static final int protocol_type_538=0x7f09000b;
        public static final int protocol_type_dy=0x7f09000c;
    }
    public static final class string {
        public static final int app_name=0x7f0c0039;
        public static final int error_cannot_conn=0x7f0c00b4;
        public static final int error_conn_exception=0x7f0c00b5;
        public static final int error_conn_time=0x7f0c00b6;
        public static final int error_connection_closed=0x7f0c00b7;
        public static final int error_connection_error=0x7f0c00b8;
        public static final int error_connection_refused=0x7f0c00b9;
        public static final int error_connection_ssl_failed=0x7f0c00ba;
        public static final int error_connection_timeout=0x7f0c00bb;
        public static final int error_device_onbording_did_empty=0x7f0c00bc;
        public static final int error_internet_not_reachable=0x7f0c00bf;
        public static final int error_network=0x7f0c00c0;
        public static final int id2_538_app_id=0x7f0c00e5;
        public static final int id2_538_app_secret=0x7f0c00e6;
        public static final int id2_538_product_key=0x7f0c00e7;
        public static final int id2_538_product_secret=0x7f0c00e8;
        public static final int id2_am_app_id=0x7f0c00e9;
        public static final int id2_am_app_secret=0x7f0c00ea;
        public static final int id2_am_product_key=0x7f0c00eb;
        public static final int id2_am_product_secret=0x7f0c00ec;
        public static final int id2_amn_app_id=0x7f0c00ed;
        public static final int id2_amn_app_secret=0x7f0c00ee;
        public static final int id2_amn_product_key=0x7f0c00ef;
        public static final int id2_amn_product_secret=0x7f0c00f0;
        public static final int id2_dy_app_id=0x7f0c00f1;
        public static final int id2_dy_app_secret=0x7f0c00f2;
        public static final int id2_dy_product_key=0x7f0c00f3;
        public static final int id2_dy_product_secret=0x7f0c00f4;
        public static final int id2_eu_app_id=0x7f0c00f5;
        public static final int id2_eu_app_secret=0x7f0c00f6;
        public static final int id2_eu_product_key=0x7f0c00f7;
        public static final int id2_eu_product_secret=0x7f0c00f8;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0008;

        public static final int AppTheme=0x7f0d0009;
    }
}
