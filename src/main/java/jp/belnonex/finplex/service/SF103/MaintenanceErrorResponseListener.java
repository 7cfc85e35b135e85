/*
 * Wraps Volley error handling so a request error can trigger one maintenance-status query before
 * it is reported. A subclass implements onErrorResponse to call checkAndProcessMaintenanceStatus
 * while maintenanceChecked is false, and to report the error otherwise. The check sets the flag,
 * and only a NoConnectionError leads to a POST to the maintenance-status URL; every other path
 * calls onErrorResponse on this same listener again with the original error, which now takes the
 * reporting branch.
 */
package jp.belnonex.finplex.service.SF103;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.http.VolleyHelper;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.WebServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メンテナンス判断用ErrorResponse監視クラス
 */
public abstract class MaintenanceErrorResponseListener implements Response.ErrorListener {

    /** メンテナンスチェック済みフラグ */
    boolean maintenanceChecked = false;

    /** MaintenanceErrorResponseListener自身インスタンス */
    MaintenanceErrorResponseListener originListener = this;

    /**
     * メンテナンス状態確認＆適切な処理
     *
     * @param context    Context
     * @param listener
     * @param originError
     */
    protected void checkAndProcessMaintenanceStatus(Context context, final HttpRequestCallBack listener, final VolleyError originError) {

        // The flag is set before any re-entry into onErrorResponse; without it each re-entry would
        // start another check and the error would never be reported.
        maintenanceChecked = true;

        if (originError instanceof NoConnectionError) {
            final String url = WebServiceInfo.getCheckMaintenanceStatusUrl();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (listener != null) {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    String status = jObj.optString("status");
                                    // Only a status equal to
                                    // ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE sends the
                                    // status reply to the caller through onSuccess; any other
                                    // status, unparsable JSON or a failed status request falls
                                    // back to reporting the original error, and with a null
                                    // listener a status reply leads to no callback.
                                    if (ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE.equals(status)) {
                                        listener.onSuccess(response);
                                    } else {
                                        originListener.onErrorResponse(originError);
                                    }
                                } catch (JSONException ex) {
                                    originListener.onErrorResponse(originError);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            originListener.onErrorResponse(originError);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return new HashMap<String, String>();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("APIKey", CommonUtil.charToString(ExConst.API_KEY));
                    headers.put("ident", CommonUtil.charToString(ExConst.HTTP_HEADER_IDENT));
                    return headers;
                }
            };
            VolleyHelper.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            // Other errors, such as a server reply or a timeout, are reported straight away
            // without a status query.
            originListener.onErrorResponse(originError);
        }

    }
}
