/*
 * Sends one POST to a fixed version-check endpoint through a Volley queue and hands the outcome to
 * a single SDK listener on the UI thread. getInstance builds the one shared manager, which holds
 * the application context, the UI handler, the queue and a retry policy; setSolmenoIt2SdkListner
 * stores the listener. requestAppLatestVersion validates its three arguments and posts them as
 * form fields. Both the success and the error listener turn a reply into a
 * didRequestAppLatestVersion call posted through notifyMainUI. The listener must be set before a
 * reply arrives, since each callback path calls it directly.
 */
package com.solmeno.id2.cloud.giz;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2sdk.R;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.HashMap;
import java.util.Map;

public class DyCloudDataManager {
    /**
     * Public and non-final, so it can be reassigned; each request reads it when its StringRequest
     * is built.
     */
    public static String CLOUD_GET_VERSION = "http://update.vendor.example:8081/userCenter/commonService/recentVersion";

    private static final Logger Log = LoggerManager.getLogger(DyCloudDataManager.class);
    private static volatile DyCloudDataManager instance;
    private Context appContext;
    private Handler mainHandler;
    private RequestQueue httpRequestQueue;
    private DefaultRetryPolicy requestQueueDefaultRetryPolicy;
    /**
     * Static although set through an instance method, so whichever listener was set last receives
     * every later callback.
     */
    private static DOOYAID2Sdk.DOOYAID2SdkInterface dooyaid2SdkInterface;

    /**
     * {@code DyCloudDataManager} 的实例获取函数
     *
     * @param appContext     {@code ApplicationContext} 应用程序上下文对象
     * @param uiMainHandler  {@code Handler} 主界面线程Handler
     * @return  {@code DyCloudDataManager} 实例
     * @throws NullPointerException appContext参数 为null
     */
    public static DyCloudDataManager getInstance(Context appContext, Handler uiMainHandler) {
        // The null check runs on every call, but only the first call's context and handler are
        // stored; later arguments are ignored once the instance exists.
        if(appContext == null)
            throw new NullPointerException("appContext is null");

        if(instance == null) {
            synchronized (DyCloudDataManager.class) {
                if(instance == null)
                    instance = new DyCloudDataManager(appContext, uiMainHandler);
            }
        }

        return instance;
    }

    private DyCloudDataManager(Context appContext, Handler uiMainHandler) {
        this.appContext = appContext;
        this.mainHandler = uiMainHandler;

        httpRequestQueue = Volley.newRequestQueue(appContext);
        // 500*10 gives a 5000 ms timeout. Zero retries and a zero backoff multiplier mean each
        // request is tried once, so a slow server ends in a TimeoutError.
        requestQueueDefaultRetryPolicy
                = new DefaultRetryPolicy(500*10, 0, 0);
    }

    public void requestAppLatestVersion(final String ownCode, final String productLineCode, final String versionType){

        // An empty or null argument throws before anything is queued, so no callback fires for it.
        if(TextUtils.isEmpty(ownCode)) {
            throw new NullPointerException("ownerCode is empty");
        }
        if(TextUtils.isEmpty(productLineCode)) {
            throw new NullPointerException("productLineCode is empty");
        }
        if(TextUtils.isEmpty(versionType)) {
            throw new NullPointerException("versionType is empty");
        }

        StringRequest post = new StringRequest(StringRequest.Method.POST
                , CLOUD_GET_VERSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("requestAppLatestVersion post response:" + response);
                try {
                    // A reply that is not a JSON object, or a null retCode value, throws inside
                    // this try and is reported with the generic network error string.
                    JSONObject JSON = (JSONObject) JSONObject.parse(response);
                    if (JSON.containsKey("retCode")) {
                        // Only the exact string "0000" takes the success path. When retCode is
                        // absent, neither branch runs and the listener is never called for this
                        // request.
                        if (JSON.getString("retCode").equals("0000")) {
                            final String md5  = JSON.getString("md5");
                            final String version  = JSON.getString("lastVersion");
                            final String url  = JSON.getString("url");
                            // This local shadows the method parameter, so the check below uses the
                            // server's versionType, not the one sent. getIntValue yields 0 when
                            // the key is missing.
                            final int versionType = JSON.getIntValue("versionType");
                            final String description = JSON.getString("description");     //升级描述
                            notifyMainUI(new Runnable() {
                                @Override
                                public void run() {
                                    // A value of 1 reports true with description, version, md5 and
                                    // url. Any other value, including 0 from a missing key,
                                    // reports false with all strings empty.
                                    if(versionType == 1){
                                        dooyaid2SdkInterface.didRequestAppLatestVersion(
                                                true
                                                , ""
                                                , description
                                                , version
                                                , md5
                                                , url);
                                    } else {
                                        dooyaid2SdkInterface.didRequestAppLatestVersion(
                                                false, "", "", "", "", "");
                                    }
                                }
                            });
                        } else {
                            // The server's retMsg becomes the error text; it is null if the key is
                            // absent.
                            final String error = JSON.getString("retMsg");
                            notifyMainUI(new Runnable() {
                                @Override
                                public void run() {
                                    dooyaid2SdkInterface.didRequestAppLatestVersion(
                                            false,
                                            error,
                                            "",
                                            "",
                                            "",
                                            "");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.w(e.toString());
                    final String errorS = DyCloudDataManager.this.appContext.getString(R.string.error_network);
                    notifyMainUI(new Runnable() {
                        @Override
                        public void run() {
                            dooyaid2SdkInterface.didRequestAppLatestVersion(false, errorS, "", "", "", "");
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errStr;
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first or it would get the connection-exception text.
                if (error instanceof NoConnectionError) {
                    errStr = DyCloudDataManager.this.appContext.getString(R.string.error_cannot_conn);
                } else if (error instanceof NetworkError) {
                    errStr = DyCloudDataManager.this.appContext.getString(R.string.error_conn_exception);
                } else if (error instanceof TimeoutError) {
                    errStr = DyCloudDataManager.this.appContext.getString(R.string.error_conn_time);
                } else {
                    errStr = DyCloudDataManager.this.appContext.getString(R.string.error_network);
                }

                final String errorS = errStr;

                notifyMainUI(new Runnable() {
                    @Override
                    public void run() {
                        dooyaid2SdkInterface.didRequestAppLatestVersion(false, errorS, "", "", "","");
                    }
                });
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The parameter ownCode goes out under the key ownerCode, and msgId is always "2".
                params.put("versionType", versionType);
                params.put("ownerCode", ownCode);
                params.put("productLineCode", productLineCode);
                params.put("msgId", "2");

                // The org.json copy only feeds the debug log; Volley encodes the plain map as the
                // form body.
                org.json.JSONObject PARAM = new org.json.JSONObject(params);
                Log.d("requestAppLatestVersion post param:" + PARAM.toString());
                return params;
            }
        };

        post.setRetryPolicy(requestQueueDefaultRetryPolicy);
        // Adding to the queue returns at once. The listeners above run later, when Volley delivers
        // the result, and re-post through mainHandler.
        httpRequestQueue.add(post);


    }
    public void setSolmenoIt2SdkListner(DOOYAID2Sdk.DOOYAID2SdkInterface SolmenoId2InterFace){
        this.dooyaid2SdkInterface = SolmenoId2InterFace;
    }

    /**
     * Silently drops the event when no handler was given or the event is null. Otherwise it runs
     * the event on the handler's thread after SDK_CALLBACK_UI_DELAY_SLOT milliseconds.
     */
    public void notifyMainUI(final Runnable event) {
        if(mainHandler != null && event != null)
            mainHandler.postDelayed(event, SDKConfig.SDK_CALLBACK_UI_DELAY_SLOT);
    }
}
