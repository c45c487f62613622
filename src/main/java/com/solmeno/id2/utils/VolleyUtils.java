/*
 * Sends HTTP requests through one lazily built, shared Volley queue. Each method creates the queue
 * from the passed context on first use. It then wraps the call as a string or JSON request, gives
 * it a retry policy and tags it with this class before queuing it. Responses and errors go to the
 * caller's listeners. stop cancels every request carrying that tag, stops the queue and drops it,
 * so the next call builds a fresh one.
 */
package com.solmeno.id2.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

public class VolleyUtils {
    private static RequestQueue mQueue;
    /**
     * Starts with a 3000 ms timeout and allows up to 5 retries. Each retry's timeout grows by
     * itself times 2, so attempts wait 3000, 9000, 27000 ms and so on.
     */
    private static DefaultRetryPolicy requestQueueDefaultRetryPolicy = new DefaultRetryPolicy(3000, 5,
            2f);
    /**
     * A single attempt with a 3000 ms timeout and no retries.
     */
    private static DefaultRetryPolicy onlyOncePolicy = new DefaultRetryPolicy(3000, 0, 0f);

    public static RequestQueue downLoadString(Context context, String url,
                                              final Response.Listener<String> l, Response.ErrorListener errorListener, final Map<String, String> params) {
        // Volley.newRequestQueue also starts the queue, so it can take requests at once. Only the
        // first caller's context is used to build it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        // A POST form request: getParams hands back the caller's map, which Volley encodes as the
        // request body. The shared queue is returned to the caller.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, l, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        stringRequest.setRetryPolicy(requestQueueDefaultRetryPolicy);
        stringRequest.setTag(VolleyUtils.class);

        mQueue.add(stringRequest);
        return mQueue;
    }

    public static void downLoadJson(Context context, String url, JSONObject json, final Response.Listener<JSONObject> l, Response.ErrorListener errorListener) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        // This JsonObjectRequest constructor sends a POST when json is non-null and a GET when
        // json is null.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                url, json, l, errorListener);
        jsonRequest.setRetryPolicy(requestQueueDefaultRetryPolicy);
        jsonRequest.setTag(VolleyUtils.class);
        mQueue.add(jsonRequest);
    }

    public static void downLoadStringForGet(Context context, String url,
                                            final Response.Listener<String> l, Response.ErrorListener errorListener) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, l, errorListener);
        stringRequest.setRetryPolicy(requestQueueDefaultRetryPolicy);
        stringRequest.setTag(VolleyUtils.class);

        mQueue.add(stringRequest);
    }

    public static void downLoadStringForGet(Context context, String url, final Response.Listener<String> l, Response.ErrorListener errorListener, boolean multibleRetry) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, l, errorListener);
        // With multibleRetry false, the request is sent once with no retries.
        stringRequest.setRetryPolicy(multibleRetry ? requestQueueDefaultRetryPolicy : onlyOncePolicy);
        stringRequest.setTag(VolleyUtils.class);

        mQueue.add(stringRequest);
    }

    public static void downLoadString1(Context context, String url, final Response.Listener<JSONObject> l, Response.ErrorListener errorListener, Map<String, Object> params) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        // The params map becomes the JSON body of the POST, with the keys as field names.
        JSONObject jsonObject = new JSONObject(params);
        jsonObject.toString();

        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, l,
                errorListener);
        newMissRequest.setRetryPolicy(requestQueueDefaultRetryPolicy);
        newMissRequest.setTag(VolleyUtils.class);

        mQueue.add(newMissRequest);
    }

    public static void stop() {
        if (mQueue != null) {
            // Cancelling by tag first means pending requests deliver no callbacks; stopping then
            // shuts down the queue's worker threads.
            mQueue.cancelAll(VolleyUtils.class);
            mQueue.stop();
            mQueue = null;
        }
    }
}
