/*
 * Requests a face-ID token and then runs verify or compare calls through AppComServerComm. It
 * reads its inputs from MainApplication's verify data, config and start parameters, and writes
 * results back there. A successful getToken stores BIZ_TOKEN, which verify and compare read and
 * send with the stored signature, so they act on whatever token the last successful getToken left.
 * Each success callback records request_id in a cumulative list and a per-attempt "current" list,
 * then passes code 0 and the raw response text to the listener. Failures pass the status code and
 * body through unchanged; JSON errors go to CommonUtil.doException and the listener is not called.
 */
package jp.belnonex.finplex.service.SF104;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.service.SF103.AppComServerComm;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.WebServiceInfo;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;

import org.json.JSONObject;

public class AppComFaceID {

    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call.
     */
    private static AppComFaceID appComFaceID = new AppComFaceID();
    /**
     * Shared by all calls and replaced on each getToken call; the getBizToken success callback
     * reads it later, so a newer getToken call changes which context that callback uses.
     */
    private static Context _context;
    public static AppComFaceID getInstance(){
        return appComFaceID;
    }

    /**
     * Each constant carries the string sent as the request tag: verify always passes VERIFY's tag
     * and compare always passes COMPARE's tag.
     */
    public enum REQUEST_TAG {
        VERIFY("VERIFY_TAG"),
        COMPARE("COMPARE_TAG");

        public final String tag;
        REQUEST_TAG(String tag) {
            this.tag = tag;
        }
    };

    /**
     * Get FaceID token
     * @param context
     */
    public void getToken(Context context, final FaceIdHttpResult listener, String tag){
        _context = context;
        // The enrolled photo comes from the verify data as a bitmap and is turned into bytes so it
        // can travel in the token request.
        byte[] facePic = CommonUtil.bitmapToByte(MainApplication.getInstance().getVerfyData().PHOTO_IMG);
        getBizToken(facePic,tag,listener);
    }
    /**
     * Get authentication token for verify/compare
     */
    private void getBizToken(byte[] facePic,String tag,final FaceIdHttpResult listener){
        // The arguments below are positional, so their order must match
        // AppComServerComm.getBizToken exactly; "hmac_sha1" names the signing method used with
        // FACEID_SIGNATURE.
        String uuid = MainApplication.getInstance().getStartParamData().UUID;
        // リクエスト
        AppComServerComm.getInstance().getBizToken(_context,
                WebServiceInfo.getFaceIdBizTokenUrl(),
                MainApplication.getInstance().getVerfyData().FACEID_SIGNATURE,
                "hmac_sha1",
                MainApplication.getInstance().getConfigFileData().LIVENESS_TYPE,
                uuid,
                facePic,
                MainApplication.getInstance().getStartParamData().FREE,
                MainApplication.getInstance().getConfigFileData().LIVENESS_TIMEOUT,
                MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_COUNT,
                "1",
                "1",
                String.valueOf(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL.toNumber()),
                 "0",
                 "1",
                String.valueOf(MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_LIMIT),
                 String.valueOf(MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_OK_LIMIT),
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        try{
                            // optString returns an empty string when a key is missing, so a
                            // response without biz_token or request_id parses without error and
                            // only skips the list updates below.
                            JSONObject json = new JSONObject(data);
                            String bizToken=json.optString("biz_token");
                            String requestId=json.optString("request_id");

                            // A new token starts a new attempt, so the current list is replaced
                            // while the cumulative REQUEST_ID_LIST is only created on first use
                            // and keeps growing.
                            MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT = new ArrayList<>();
                            if(MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST == null) MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST = new ArrayList<>();
                            if(!CommonUtil.isEmpty(requestId)) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST.add(requestId);
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT.add(requestId);
                            }
                            // The biz token is recorded as the process ID, with the same split: a
                            // fresh current list each time and a cumulative list created only when
                            // null.
                            MainApplication.getInstance().getVerfyData().PROCESS_ID_LIST_CURRENT = new ArrayList<>();
                            if(MainApplication.getInstance().getVerfyData().PROCESS_ID_LIST == null) MainApplication.getInstance().getVerfyData().PROCESS_ID_LIST = new ArrayList<>();

                            if(!CommonUtil.isEmpty(bizToken)) {
                                MainApplication.getInstance().getVerfyData().PROCESS_ID_LIST.add(bizToken);
                                MainApplication.getInstance().getVerfyData().PROCESS_ID_LIST_CURRENT.add(bizToken);
                            }
                            // Written even when empty, so a response without biz_token clears the
                            // token that verify and compare will send next.
                            MainApplication.getInstance().getVerfyData().BIZ_TOKEN = bizToken;
                            MainApplication.getInstance().getVerfyData().REQUEST_ID = requestId;
                            // Status 0 tells the listener the call succeeded; it receives the
                            // whole response JSON as text.
                            listener.returnResult(0,data);
                        }catch(Exception e) {
                            e.printStackTrace();
                            // Uses the context saved by getToken; the listener receives nothing,
                            // so callers waiting on it must not rely on a reply here.
                            CommonUtil.doException(_context, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        // The HTTP status code and raw body bytes go to the listener as they are,
                        // with no change to verify data.
                        listener.returnResult(statusCode,data);
                    }
                });
    }

    public void verify(Activity context, byte[] facePic, final FaceIdHttpResult listener, String tag){
        //リクエスト
       final String bizToken = MainApplication.getInstance().getVerfyData().BIZ_TOKEN;
       // The token and signature are read when the call starts, so a getToken that finishes
       // afterwards does not affect a request already sent.
       final String  signature = MainApplication.getInstance().getVerfyData().FACEID_SIGNATURE;

        AppComServerComm.getInstance().verify(context,
                WebServiceInfo.getVerifyFaceIdResultUrl(),
                signature,
                "hmac_sha1",
                bizToken,
                facePic,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);

                            String requestId = json.optString("request_id");

                            // Unlike getBizToken, the current list is not reset here, so IDs from
                            // the same attempt build up: token request "A" then verify "B" gives a
                            // current list of [A, B].
                            if (MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST == null) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST = new ArrayList<>();
                            }
                            if (MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT == null) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT = new ArrayList<>();
                            }
                            if (!CommonUtil.isEmpty(requestId)) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST.add(requestId);
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT.add(requestId);
                            }
                            // Same success contract as the token call: code 0 plus the raw
                            // response text.
                            listener.returnResult(0,data);
                        }catch (Exception e) {
                            // The exception is reported against the activity passed to verify, and
                            // the listener is not called.
                            e.printStackTrace();
                            // set FACETRUST FINPLEXC SDK Error Info
                            CommonUtil.doException(context, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        listener.returnResult(statusCode,data);
                    }
                }
                ,REQUEST_TAG.VERIFY.tag);
    }

    /**
     * Follows verify step for step, but uses the compare URL, sends the user's photo and tags the
     * request with COMPARE.
     */
    public void compare(Activity context, byte[] userFacePic, final FaceIdHttpResult listener, String tag){
        //リクエスト
       final String bizToken = MainApplication.getInstance().getVerfyData().BIZ_TOKEN;
       String signature = MainApplication.getInstance().getVerfyData().FACEID_SIGNATURE;

        AppComServerComm.getInstance().compare(context,
                WebServiceInfo.getCompareFaceIdUrl(),
                signature,
                "hmac_sha1",
                bizToken,
                userFacePic,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);

                            String requestId = json.optString("request_id");

                            // Lists are created lazily, and the current list is appended to rather
                            // than reset, as in verify.
                            if (MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST == null) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST = new ArrayList<>();
                            }
                            if (MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT == null) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT = new ArrayList<>();
                            }
                            if (!CommonUtil.isEmpty(requestId)) {
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST.add(requestId);
                                MainApplication.getInstance().getVerfyData().REQUEST_ID_LIST_CURRENT.add(requestId);
                            }
                            listener.returnResult(0,data);
                        }catch (Exception e) {
                            e.printStackTrace();
                            // set FACETRUST FINPLEXC SDK Error Info
                            CommonUtil.doException(context, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        listener.returnResult(statusCode,data);
                    }
                },
                REQUEST_TAG.COMPARE.tag);
    }
}
