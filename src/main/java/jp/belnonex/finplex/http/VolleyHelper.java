/*
 * Creates one Volley queue for the process on first use, built from the application context so
 * that a passed screen is not kept alive. Every request added through it gets the same timeout and
 * no retries.
 */
package jp.belnonex.finplex.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.belnonex.finplex.utils.ExConst;

/**
 * Volleyのリクエストキュー（アプリで1つ）
 */
public class VolleyHelper {

    private static VolleyHelper instance;

    private final RequestQueue requestQueue;

    private VolleyHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    /**
     * The first policy argument is the timeout in milliseconds; with zero retries, the backoff
     * multiplier of 1 has no effect.
     */
    public <T> void addToRequestQueue(Request<T> req, int... flag) {
        // POSTs are sent once; the callers do their own retries.
        req.setRetryPolicy(new DefaultRetryPolicy(ExConst.ONLINE_DEFAULT_TIME_OUT, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Cancels every request whose tag equals the given one; Volley delivers no response to
     * cancelled requests.
     */
    public void cancelRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
