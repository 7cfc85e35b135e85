/*
 * Posts form requests for access grants and for the liveness configuration through one lazily
 * created Volley queue, which is shared by the single instance.
 */
package com.megvii.faceid.meglivepro.sdk.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.megvii.faceid.meglivepro.sdk.listener.DataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's own requests to the face API: a form POST of biz_token and the encoded data.
 * Volley hands the answers to the listener on the main thread: a 2xx body to onMessage, any
 * other to onImageData with its status (-1 when no response came).
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    private RequestQueue queue;

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * The two public calls differ only in the URL that ApiPaths builds from hostUrl.
     */
    public void requestAccess(Context context, String hostUrl, String bizToken, String data, DataListener listener) {
        post(context, ApiPaths.grantAccessUrl(hostUrl), bizToken, data, listener);
    }

    public void fetchLivenessConfig(Context context, String hostUrl, String bizToken, String data, DataListener listener) {
        post(context, ApiPaths.livenessConfigUrl(hostUrl), bizToken, data, listener);
    }

    /**
     * Synchronized so that two first calls cannot both create the queue. The application context
     * keeps the long-lived queue from holding the calling activity.
     */
    private synchronized void post(Context context, String url, final String bizToken, final String data,
                                   final DataListener listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> listener.onMessage(response),
                error -> {
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        // With no response, as on a timeout or a lost connection, the listener
                        // still gets a call, with status -1 and an empty array.
                        listener.onImageData(-1, new byte[0]);
                    } else {
                        listener.onImageData(response.statusCode, response.data);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("biz_token", bizToken);
                params.put("data", data);
                return params;
            }
        };
        // Allows one attempt only: a 10000 ms timeout, 0 retries and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Caching is off, so a repeated call always reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }
}
