/*
 * Builds and queues the app's HTTP calls to its servers through Volley. Public methods assemble
 * form fields, a JSON body or multipart parts, often AES-encrypting payloads and images with the
 * key and IV from ExConst, then pass them to one of three private senders. Each sender adds the
 * APIKey and ident headers, plus facetrust_sign where a signature is supplied, and queues the
 * request through VolleyHelper. Every error goes first through a MaintenanceErrorResponseListener,
 * which may run one maintenance-status query before the error is reported. Results reach the
 * caller only through HttpRequestCallBack: onSuccess with the body text, or onFailure with an HTTP
 * status and body, or with -1 and the bytes of "timeout exception" when no reply arrived.
 */
package jp.belnonex.finplex.service.SF103;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.http.MultipartEntity;
import jp.belnonex.finplex.http.MultipartRequest;
import jp.belnonex.finplex.http.VolleyHelper;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.security.AESUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppComServerComm {

    private static AppComServerComm instance;

    /**
     * Creates the shared instance on the first call; later calls return that same object, and the
     * class keeps no per-request fields, so one instance serves every caller.
     */
    public static AppComServerComm getInstance() {
        if (instance == null) {
            instance = new AppComServerComm();
        }
        return instance;
    }

    /**
     * サーバへPOSTリクエスト
     *
     * @param url         url
     * @param params      params
     * @param headers     headers
     * @param listener    listener
     * @param tag         tag
     */
    private void sendPostRequest(final Context context, final String url, final Map<String, String> params, Map<String, String> headers, final HttpRequestCallBack listener, int... tag) {
        // Volley's StringRequest encodes the map returned by getParams as the form body of this
        // POST and hands the raw response text to onResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new MaintenanceErrorResponseListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first error on this request triggers a single maintenance check;
                        // that check sets maintenanceChecked and then calls this same method again
                        // with the original error, which then falls into the else branch, so each
                        // error is reported once, after at most one extra status request.
                        if (!maintenanceChecked) {
                            checkAndProcessMaintenanceStatus(context, listener, error);
                        } else {
                            // A null VolleyError or a missing networkResponse means no HTTP reply
                            // was received, so the caller gets status -1 and the bytes of "timeout
                            // exception" instead of a server body.
                            if (error == null) {
                                if (listener != null) {
                                    listener.onFailure(-1, "timeout exception".getBytes());
                                }
                            } else if (error.networkResponse == null) {
                                if (listener != null) {
                                    listener.onFailure(-1, "timeout exception".getBytes());
                                }
                            } else {
                                // A real HTTP reply, for example status 500, is passed on as that
                                // status code together with the raw response bytes.
                                if (listener != null) {
                                    listener.onFailure(error.networkResponse.statusCode, error.networkResponse.data);
                                }
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map is built on each call; this request carries only APIKey and ident,
                // both turned into strings by CommonUtil.charToString from ExConst constants.
                Map<String, String> headers = new HashMap<>();
                headers.put("APIKey", CommonUtil.charToString(ExConst.API_KEY));
                headers.put("ident", CommonUtil.charToString(ExConst.HTTP_HEADER_IDENT));
                return headers;
            }
        };
        // With no tag the one-argument addToRequestQueue is used; any int values given are
        // forwarded unchanged to the two-argument overload.
        if (tag == null || tag.length == 0) {
            VolleyHelper.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            VolleyHelper.getInstance(context).addToRequestQueue(stringRequest, tag);
        }
    }

    /**
     * サーバへJSONリクエスト
     *
     * @param url            url
     * @param param          param
     * @param sign           sign
     * @param listener       listener
     * @param tag            tag
     */
    private void sendJsonRequest(final Context context, String url, JSONObject param, final String sign, final HttpRequestCallBack listener, int... tag) {

        // JsonObjectRequest posts param serialized as the JSON body and parses the reply as a JSON
        // object, which onResponse turns back into text for onSuccess.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess(response.toString());
                        }
                    }
                },
                new MaintenanceErrorResponseListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same flow as in sendPostRequest: one maintenance check per request,
                        // after which the re-entered call takes the reporting branch.
                        if (!maintenanceChecked) {
                            checkAndProcessMaintenanceStatus(context, listener, error);
                        } else {
                            if (error == null) {
                                if (listener != null) {
                                    listener.onFailure(-1, "timeout exception".getBytes());
                                }
                            } else if (error.networkResponse == null) {
                                if (listener != null) {
                                    listener.onFailure(-1, "timeout exception".getBytes());
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure(error.networkResponse.statusCode, error.networkResponse.data);
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("APIKey", CommonUtil.charToString(ExConst.API_KEY));
                // The sign argument becomes the facetrust_sign header on every JSON request; for
                // log sending it is the signature passed to logSend.
                headers.put("facetrust_sign", sign);
                headers.put("ident", CommonUtil.charToString(ExConst.HTTP_HEADER_IDENT));
                return headers;
            }
        };

        if (tag == null || tag.length == 0) {
            VolleyHelper.getInstance(context).addToRequestQueue(jsonObjectRequest);
        } else {
            VolleyHelper.getInstance(context).addToRequestQueue(jsonObjectRequest, tag);
        }
    }

    /**
     * サーバへMultipartリクエスト
     *
     * @param url            url
     * @param entity         entity
     * @param headers        headers
     * @param listener       listener
     * @param tag            tag
     * @param flag           flag
     */
    private void sendMultipartRequest(final Context context, String url, MultipartEntity entity, final Map<String,String> headers, final HttpRequestCallBack listener, Object tag, int... flag) {
        // Unlike the other two senders, the listener is called here without a null check, so every
        // caller of this method passes a non-null HttpRequestCallBack.
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new MaintenanceErrorResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!maintenanceChecked) {
                    checkAndProcessMaintenanceStatus(context, listener, error);
                } else {
                    if (error == null) {
                        listener.onFailure(-1, "timeout exception".getBytes());
                    } else if (error.networkResponse == null) {
                        listener.onFailure(-1, "timeout exception".getBytes());
                    } else {
                        listener.onFailure(error.networkResponse.statusCode, error.networkResponse.data);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("APIKey", CommonUtil.charToString(ExConst.API_KEY));
                // facetrust_sign is copied only when the caller's map is non-empty and its value
                // is non-empty; verify, compare and getBizToken pass an empty map, so their
                // requests carry only APIKey and ident, while sendInfo, sentVideo and getOcr put
                // the sign in the map.
                if (!headers.isEmpty()) {
                    if (!headers.get("facetrust_sign").isEmpty()) {
                        headerMap.put("facetrust_sign", headers.get("facetrust_sign"));
				    }
                }
                headerMap.put("ident", CommonUtil.charToString(ExConst.HTTP_HEADER_IDENT));
                return headerMap;
            }
        };

        // The Object tag is set on the request through Volley's setTag, which lets queued requests
        // be matched later, for example by cancelAll(tag); flag is the separate int varargs
        // forwarded to VolleyHelper.
        if (tag != null){
            multipartRequest.setTag(tag);
        }

        // The entity is attached before the request is queued, so the multipart body is in place
        // when Volley sends it.
        multipartRequest.setmMultiPartEntity(entity);

        if (flag == null || flag.length == 0){
            VolleyHelper.getInstance(context).addToRequestQueue(multipartRequest);
        } else {
            VolleyHelper.getInstance(context).addToRequestQueue(multipartRequest, flag);
        }

    }

    /**
     * Verify
     *
     * @param url          URL
     * @param sign         sign
     * @param signVersion  sign_version
     * @param bizToken     biz_token
     * @param data         meglive_data
     * @param callBack     callBack
     * @param tag          tag
     */
    public void verify(final Context context, final String url, final String sign, final String signVersion, final String bizToken, final byte[] data, final HttpRequestCallBack callBack, Object tag) {
        // MultipartEntity設定
        MultipartEntity reqEntity = new MultipartEntity();
        // Null sign, version and token become empty strings through nullToEmpty, so each named
        // part is always present in the body.
        reqEntity.addStringPart("sign", CommonUtil.nullToEmpty(sign));
        reqEntity.addStringPart("sign_version", CommonUtil.nullToEmpty(signVersion));
        reqEntity.addStringPart("biz_token", CommonUtil.nullToEmpty(bizToken));

        // With no data, a new one-byte array is sent, so the meglive_data part is still included.
        if (data == null){
            byte[] nullByte = new byte[1];
            reqEntity.addBinaryPart("meglive_data", nullByte);
        }else{
            reqEntity.addBinaryPart("meglive_data", data);
        }

        // header
        Map<String, String> headers = new HashMap<>();
        // The empty header map means no facetrust_sign header is added; the sign travels only as
        // the form part above, and tag goes in as the Object tag with no int flags.
        sendMultipartRequest(context, url, reqEntity, headers, callBack, tag);
    }


    /**
     * Compare
     *
     * @param url          URL
     * @param sign         sign
     * @param signVersion  sign_version
     * @param bizToken     biz_token
     * @param data         verify_data
     * @param callBack     callBack
     * @param tag          tag
     */
    public void compare(final Context context, final String url, final String sign, final String signVersion, final String bizToken, final byte[] data, final HttpRequestCallBack callBack, Object tag) {
        // MultipartEntity設定
        MultipartEntity reqEntity = new MultipartEntity();
        // The same parts as verify are built, but the binary field is named verify_data.
        reqEntity.addStringPart("sign", CommonUtil.nullToEmpty(sign));
        reqEntity.addStringPart("sign_version", CommonUtil.nullToEmpty(signVersion));
        reqEntity.addStringPart("biz_token", CommonUtil.nullToEmpty(bizToken));

        if (data == null){
            byte[] nullByte = new byte[1];
            reqEntity.addBinaryPart("verify_data", nullByte);
        }else{
            reqEntity.addBinaryPart("verify_data", data);
        }

        // header
        Map<String, String> headers = new HashMap<>();
        sendMultipartRequest(context, url, reqEntity, headers, callBack, tag);
    }

    /**
     * Get Livess Verify BizToken
     *
     * @param url                          URL
     * @param sign
     * @param signVersion
     * @param livenessType                 活体检测类型
     * @param uuid                         标识请求的唯一id
     * @param imageRef                     image_ref
     * @param reserved                     未使用
     * @param livenessTimeout              操作超时时间
     * @param livenessActionCount          活体检测动作序列的个数
     * @param eyesCloseDetection           是否开启睁闭眼判断
     * @param VERBOSE                      返回详细结果
     * @param securityLevel                安全级别
     * @param forceCompare                 force_compare
     * @param multiOrientedDetection
     * @param livenessTryTimes
     * @param cardVideoTryTimes
     * @param callBack                     callBack
     */
    public void getBizToken(final Context context,
                            final String url,
                            final String sign,
                            final String signVersion,
                            String livenessType,
                            String uuid,
                            byte[] imageRef,
                            String reserved,
                            String livenessTimeout,
                            int livenessActionCount,
                            String eyesCloseDetection,
                            String VERBOSE,
                            String securityLevel,
                            String forceCompare,
                            String multiOrientedDetection,
                            String livenessTryTimes,
                            String cardVideoTryTimes,
                            final HttpRequestCallBack callBack
                            ) {

        // MultipartEntity設定
        MultipartEntity reqEntity = new MultipartEntity();
        // Every string parameter is made non-null with nullToEmpty; livenessActionCount is an int,
        // so a count of 3 is sent as the text "3".
        reqEntity.addStringPart("sign", CommonUtil.nullToEmpty(sign));
        reqEntity.addStringPart("sign_version", CommonUtil.nullToEmpty(signVersion));
        reqEntity.addStringPart("liveness_type", CommonUtil.nullToEmpty(livenessType));
        reqEntity.addStringPart("uuid", CommonUtil.nullToEmpty(uuid));


        // A null imageRef is replaced by a one-byte array so the image_ref part is always sent.
        if (imageRef == null){
            byte[] nullByte = new byte[1];
            reqEntity.addBinaryPart("image_ref", nullByte);
        }else{
            reqEntity.addBinaryPart("image_ref", imageRef);
        }

        reqEntity.addStringPart("liveness_timeout", CommonUtil.nullToEmpty(livenessTimeout));
        reqEntity.addStringPart("liveness_action_count", String.valueOf(livenessActionCount));
        reqEntity.addStringPart("eyes_close_detection", CommonUtil.nullToEmpty(eyesCloseDetection));
        reqEntity.addStringPart("verbose", CommonUtil.nullToEmpty(VERBOSE));
        reqEntity.addStringPart("security_level", CommonUtil.nullToEmpty(securityLevel));
        reqEntity.addStringPart("force_compare", CommonUtil.nullToEmpty(forceCompare));
        reqEntity.addStringPart("multi_oriented_detection", CommonUtil.nullToEmpty(multiOrientedDetection));
        reqEntity.addStringPart("liveness_try_times", CommonUtil.nullToEmpty(livenessTryTimes));
        reqEntity.addStringPart("card_video_try_times", CommonUtil.nullToEmpty(cardVideoTryTimes));

        // header
        Map<String, String> headers = new HashMap<>();
        // The tag is null here, so sendMultipartRequest skips setTag and queues through the
        // one-argument call.
        sendMultipartRequest(context, url, reqEntity, headers, callBack, null);
    }

    /**
     * ゲートウェイ認証
     *
     * @param url             URL
     * @param requestObject   requestObject
     * @param callBack        callBack
     * @throws Exception
     */
    public void verifyGateWay(final Context context, String url, JSONObject requestObject, final HttpRequestCallBack callBack) throws Exception {
        String encryptData;
        try {
            // The whole request object is serialized and AES-encrypted as one string; a failure is
            // printed and rethrown, so no request is queued.
            encryptData = AESUtil.encrypt(requestObject.toString(), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        Map<String, String> param = new HashMap<>();
        // The cipher text travels as the single form field requestParam of a form POST.
        param.put("requestParam", CommonUtil.nullToEmpty(encryptData));

        // header
        Map<String, String> headers = new HashMap<>();
        sendPostRequest(context, url, param, headers, callBack);
    }

    /**
     * ログ送信
     *
     * @param url             URL
     * @param processUuid     プロセスUUID
     * @param aplUuid         アプリUUID
     * @param requestId       Request Id
     * @param processId       プロセスID
     * @param signature       サイン
     * @param list            ログ一覧
     * @param callBack        callBack
     * @throws Exception
     */
    public void logSend(final Context context, final String url, String processUuid, String aplUuid, String requestId,
                        String processId, String signature, List<EVENT_LOG> list, final HttpRequestCallBack callBack) throws Exception {

        // AppComLogSend.send calls this with callId, uuid, requestId, bizToken and faceSign in
        // that order, so callId becomes process_uuid, uuid becomes apl_uuid and bizToken becomes
        // process_id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("process_uuid", CommonUtil.nullToEmpty(processUuid));
            jsonObject.put("apl_uuid", CommonUtil.nullToEmpty(aplUuid));
            jsonObject.put("process_id", CommonUtil.nullToEmpty(processId));

            JSONArray arrayList = new JSONArray();
            // Each EVENT_LOG becomes one object with five fields, nulls replaced by empty strings;
            // LOG_OUTPUT_TIME is sent under the name event_time.
            for(int i = 0;i < list.size();i++) {
                JSONObject child = new JSONObject();
                EVENT_LOG data = list.get(i);
                child.put("log_level", CommonUtil.nullToEmpty(data.LOG_LEVEL));
                child.put("event_time", CommonUtil.nullToEmpty(data.LOG_OUTPUT_TIME));
                child.put("log_type", CommonUtil.nullToEmpty(data.LOG_TYPE));
                child.put("screen_id", CommonUtil.nullToEmpty(data.SCREEN_ID));
                child.put("log_text", CommonUtil.nullToEmpty(data.LOG_TEXT));
                arrayList.put(child);
            }
            // The array is stored as its serialized text rather than as a nested array, so two
            // logs give "log":"[{...},{...}]" and the receiver must parse that string again.
            jsonObject.put("log", CommonUtil.nullToEmpty(arrayList.toString()));

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        Map<String, String> param = new HashMap<>();
        param.put("log_data", CommonUtil.nullToEmpty(jsonObject.toString()));

        // The JSON object itself is the request body and signature becomes the facetrust_sign
        // header; no tag is passed, so the one-argument queue call is used.
        sendJsonRequest(context, url, jsonObject, signature, callBack);

    }

    /**
     * 画像送信
     *
     * @param url             URL
     * @param params          送信情報
     * @param signStr         サイン
     * @param byteFront       表面画像
     * @param byteBack        裏面画像
     * @param listener        リスナー
     * @throws Exception
     */
    public void sendInfo(final Context context, final String url, JSONObject params, String signStr, Bitmap byteFront, Bitmap byteBack ,
                         final HttpRequestCallBack listener) throws Exception {

        Map<String, String> headers = new HashMap<>();
        // facetrust_sign is placed in the map so sendMultipartRequest copies it into the request
        // headers when it is non-empty.
        headers.put("facetrust_sign", signStr);

        String encryptData;
        try {
            // The JSON params are encrypted as one string into the dataInfo part; any failure is
            // rethrown before the request is built.
            encryptData = AESUtil.encrypt(params.toString(), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addStringPart("dataInfo", CommonUtil.nullToEmpty(encryptData) );


        //表面写真
        byte[] encryptByte;
        // Each bitmap is converted to bytes with CommonUtil.bitmapToByte and then AES-encrypted; a
        // null side is left out entirely, so sending only a front image yields the parts dataInfo
        // and imgFile1.
        if (byteFront != null) {
            try {
                encryptByte = AESUtil.encryptBytesToBytes(CommonUtil.bitmapToByte(byteFront), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            reqEntity.addBinaryPart("imgFile1", encryptByte);
        }
        //裏写真
        byte[] encryptByte1;
        if (byteBack != null) {
            try {
                encryptByte1 = AESUtil.encryptBytesToBytes(CommonUtil.bitmapToByte(byteBack), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            reqEntity.addBinaryPart("imgFile2", encryptByte1);
        }
        sendMultipartRequest(context, url, reqEntity, headers, listener, null);
    }


    /**
     * ビデオ送信
     *
     * @param url                URL
     * @param params             送信情報
     * @param signStr            サイン
     * @param videoData          ビデオデータ
     * @param listener           リスナー
     * @throws Exception
     */
    public void sentVideo(final Context context, final String url, JSONObject params, final String signStr, final byte[] videoData,
                          final HttpRequestCallBack listener) throws Exception {

        Map<String, String> headers = new HashMap<>();
        headers.put("facetrust_sign", signStr);

        String encryptData;
        try {
            // Here the encrypted params go into a part named requestParam rather than dataInfo.
            encryptData = AESUtil.encrypt(params.toString(), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addStringPart("requestParam", CommonUtil.nullToEmpty(encryptData));

        // A null video still yields a videoFile part, as an unencrypted one-byte array; real video
        // bytes are encrypted with the same key and IV as the params.
        if (videoData == null) {
            byte[] nullByte = new byte[1];
            reqEntity.addBinaryPart("videoFile", nullByte);
        } else {
            byte[] encryptByte;
            try {
                encryptByte = AESUtil.encryptBytesToBytes(videoData, CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            reqEntity.addBinaryPart("videoFile", encryptByte);
        }


        sendMultipartRequest(context, url, reqEntity, headers, listener, null);
    }

    /**
     * サービス群ＯＣＲ
     *
     * @param url                URL
     * @param signStr            サイン
     * @param byteFront          画像
     * @param listener           リスナー
     * @throws Exception
     */
    public void getOcr(final Context context, final String url, final String signStr, Bitmap byteFront,
                       final HttpRequestCallBack listener) throws Exception {

        Map<String, String> headers = new HashMap<>();
        headers.put("facetrust_sign", signStr);

        MultipartEntity reqEntity = new MultipartEntity();
        //表面写真
        byte[] encryptByte;
        // Only the image is sent, with no JSON params; a null bitmap leaves the entity with no
        // parts, and the request is still queued.
        if (byteFront != null) {
            try {
                encryptByte = AESUtil.encryptBytesToBytes(CommonUtil.bitmapToByte(byteFront), CommonUtil.charToString(ExConst.AES_KEY), CommonUtil.charToString(ExConst.AES_IV));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            reqEntity.addBinaryPart("ocrImage", encryptByte);
        }
        sendMultipartRequest(context, url, reqEntity, headers, listener, null);
    }


}
