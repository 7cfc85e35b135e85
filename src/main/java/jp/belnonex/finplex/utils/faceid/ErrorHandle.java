/*
 * Turns FaceID SDK return codes, HTTP responses and exceptions into a ResultModel whose hasError,
 * isRetry and isCount flags and error code tell the caller whether to retry and whether the
 * attempt counts. processHTTPError reads the response as a JSON String or byte array. It sends
 * biz-token types to setBizTokenHTTPError and verify/compare types to setHTTPError or setBusError,
 * then stores the outcome in httpError. processSDKError returns that stored model first when it
 * has an error, so a recorded HTTP failure wins over a later SDK code. Parsing exceptions go to
 * processException, and authentication errors check elapsed time since the verification data's
 * launch time.
 */
package jp.belnonex.finplex.utils.faceid;

import android.content.Context;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF101.AppComExceptionLogWrite;
import jp.belnonex.finplex.utils.ExConst;

import org.json.JSONObject;

/**
 * 錯誤判断ロジックを実装する
 *
 */
public class ErrorHandle {

    /**
     * Selects the branch in processHTTPError (biz-token result calls versus verify/compare). In
     * setHTTPError it picks the "VERIFY_" or "COMPARE_" prefix of errorInfo, and in
     * processFinishOkError it picks the error code.
     */
    public enum FACE_ID_TYPE {
        /**
         * ドキュメント結果取得
         */
        BIZ_TOKEN_DOC_RESULT,

        /**
         * NFC結果取得
         */
        BIZ_TOKEN_NFC_RESULT,

        /**
         * OCR結果取得
         */
        BIZ_TOKEN_OCR_RESULT,

        /**
         * Verify
         */
        VERIFY,

        /**
         * Compare
         */
        COMPARE
    }

    /**
     * Holds the last model built by processHTTPError on its non-exception path, including success
     * models with hasError false, and is read by processSDKError; the exception path returns
     * without replacing it.
     */
    private ResultModel httpError = null;
    /**
     * Replaced with a new instance on each processSDKError call.
     */
    private ResultModel result = new ResultModel();

    /**
     * FaceIDのHTTP通信の結果データ
     */
    public String _response;

    private Context _context;

    public ErrorHandle(Context ctx) {
        _context = ctx;
    }

    /**
     * SDK内部錯誤處理
     *
     * @param code    SDK戻り値コード
     * @param message エラーメッセージ
     * @return エラー情報を返す
     */
    public ResultModel processSDKError(int code, String message) {
        // Until processHTTPError stores a model without an error, every SDK call returns this same
        // stored HTTP error object.
        if (httpError != null && httpError.hasError == true) {
            return httpError;
        }
        //取得SDKエラー結果
        result = new ResultModel();
        // errorInfo keeps the raw code as text, e.g. 2004 gives "2004"; setSDKError then writes
        // flags into the field result, so result must be replaced first.
        result.errorInfo = "" + code;
        setSDKError(code);
        return result;
    }

    /**
     * HTTP通信エラー処理
     *
     * @param statusCode
     * @param response   レスポンス結果データ
     * @param type       呼び出し接口区分
     * @return エラー情報を返す
     */
    public ResultModel processHTTPError(int statusCode, Object response, FACE_ID_TYPE type) {
        ResultModel model = new ResultModel();
        try {
            // A String response is judged by its result_code; any other value is cast to byte[]
            // below, and a failing cast or JSON parse ends in processException.
            if (response instanceof String) {
                String resStr = (String) response;
                JSONObject res = new JSONObject(resStr);
                String result_code = res.optString("result_code");
                String result_message = res.optString("result_message");
                // Biz-token result bodies are not judged by result_code: the model only gets
                // isRetry, with hasError left false.
                if (type == FACE_ID_TYPE.BIZ_TOKEN_DOC_RESULT
                        || type == FACE_ID_TYPE.BIZ_TOKEN_NFC_RESULT
                        || type == FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT) {
                    //Biztoken取得結果はError処理しない
                    model.isRetry = true;
                } else {
                    // For an accepted verify code the body is kept in _response for the caller,
                    // and the model is marked retry and count without an error.
                    if (ExConst.FACE_VERIFY_OK.contains(result_code)) {
                        model.isCount = true;
                        model.isRetry = true;
                        _response = resStr;
                    } else {
                        // Any other result_code is mapped from result_message by setBusError.
                        model = setBusError(result_code, result_message, type);
                    }
                }
            } else {
                byte[] data = (byte[]) response;
                // Per FaceIdHttpResult, -1 means the server connection failed: retry with
                // IC01_101, not counted.
                if (statusCode == -1) {
                    model.hasError = true;
                    model.isRetry = true;
                    model.isCount = false;
                    model.errorCode = "IC01_101";
                    model.errorInfo = "";
                } else {
                    // Decoded with the platform default charset before JSON parsing.
                    String responseJson = new String(data);
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // optString yields "" when the key is missing, so the mappers' contains checks
                    // all fail and they fall back to EC99_004.
                    String error = jsonObject.optString("error");
                    if (type == FACE_ID_TYPE.BIZ_TOKEN_DOC_RESULT
                            || type == FACE_ID_TYPE.BIZ_TOKEN_NFC_RESULT
                            || type == FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT) {
                        model = setBizTokenHTTPError(statusCode, error, type);
                    } else {
                        model = setHTTPError(statusCode, error, type);
                    }
                }
            }
        } catch (Exception e) {
            // httpError is not updated on this path, so processSDKError keeps seeing any earlier
            // stored model.
            return processException(e, statusCode, type);
        }
        httpError = model;
        return model;
    }

    /**
     * Faceapi処理完了後のエラー情報を返す
     *
     * @param type
     * @return
     */
    public ResultModel processFinishOkError(FACE_ID_TYPE type) {
        // Every type gets hasError, isRetry and isCount; only COMPARE and VERIFY get a code, the
        // biz-token types keep errorCode and errorInfo as "".
        ResultModel model = new ResultModel();
        model.hasError = true;
        model.isRetry = true;
        model.isCount = true;
        if (type == FACE_ID_TYPE.COMPARE) {
            model.errorCode = "IC01_027";
            model.errorInfo = "COMPARE_FAIL";
        } else if (type == FACE_ID_TYPE.VERIFY) {
            model.errorCode = "IC01_025";
            model.errorInfo = "VERIFY_FAIL";
        }
        return model;
    }

    /**
     * SDKエラーを対処する
     * 初期値：EC99_004
     *
     * @param code
     */
    private void setSDKError(int code) {
        // 1000 and 1001 mean retry and count without an error; 1002 means retry only.
        if (code == 1000 || code == 1001 || code == 1002) {
            // エラーなしでリトライ
            result.isRetry = true;
            if (code == 1000 || code == 1001) {
                result.isCount = true;
            }
        } else if (code == 2004 || code == 2006 ||
                code == 3000 || code == 3001 || code == 3002 || code == 3003 ||
                code == 4000 || code == 4001 || code == 4002 || code == 4004 ||
                code == 5000 || code == 5001) {
            // Listed codes are retryable errors; e.g. 3000 gives hasError, isRetry, isCount and
            // IC01_007, while 3001 gives IC01_007 without isCount.
            result.hasError = true;
            result.isRetry = true;
            if (code == 3000 || code == 4002 || code == 4004) {
                result.isCount = true;
            }
            if (code == 2004) {
                result.errorCode = "IC01_005";
            } else if (code == 2006) {
                result.errorCode = "IC01_101";
            } else if (code == 3000 || code == 3001 || code == 3002 || code == 3003
                    || code == 4004) {
                result.errorCode = "IC01_007";
            } else if (code == 4000 || code == 4001) {
                result.errorCode = "IC01_008";
            } else if (code == 4002 || code == 5000 || code == 5001) {
                // For 4002, 5000 and 5001 hasError is true but errorCode stays "".
                result.errorCode = "";
            }
        } else {
            // Any unlisted code is an error without retry or count.
            result.hasError = true;
            result.errorCode = "EC99_004";
        }
    }

    /**
     * if errInfo == FAIL_LIVING_FACE_ATTACK return IC01_026 but Retry = 1, Count = 1
     * if errInfo ==  FAIL_EYES_CLOSE_DETECTION return IC01_026 but Retry = 1, Count = 1
     * else: return EC99_004
     *
     * @param code
     * @param errInfo
     * @param type
     * @return
     */
    private ResultModel setBusError(String code, String errInfo, FACE_ID_TYPE type) {
        // These local indexes only choose the branch below. Besides the first two, every index,
        // including unknown messages at -1, ends in EC99_004 without retry.
        final int error_FAIL_LIVING_FACE_ATTACK = 0;
        final int error_FAIL_EYES_CLOSE_DETECTION = 1;
        final int error_FAIL_DATA_WRITE_VERIFY_PASS = 2;
        final int error_FAIL_DATA_WRITE_VERIFY_FAIL = 3;
        final int error_VIDEO_LACK_FRAMES = 4;
        final int error_DEFAULT = -1;
        ResultModel model = new ResultModel();
        if (type == FACE_ID_TYPE.VERIFY) {
            model.errorInfo = "VERIFY_" + errInfo;
        } else {
            model.errorInfo = "COMPARE_" + errInfo;
        }
        model.errorInfo = errInfo;
        model.hasError = true;
        int errorIndex = error_DEFAULT;
        switch (errInfo) {
            case "FAIL_LIVING_FACE_ATTACK":
                errorIndex = error_FAIL_LIVING_FACE_ATTACK;
                break;
            case "FAIL_EYES_CLOSE_DETECTION":
                errorIndex = error_FAIL_EYES_CLOSE_DETECTION;
                break;
            case "FAIL_DATA_WRITE_VERIFY_FAIL":
                errorIndex = error_FAIL_DATA_WRITE_VERIFY_FAIL;
                break;
            case "FAIL_DATA_WRITE_VERIFY_PASS":
                errorIndex = error_FAIL_DATA_WRITE_VERIFY_PASS;
                break;
            case "VIDEO_LACK_FRAMES":
                errorIndex = error_VIDEO_LACK_FRAMES;
                break;
        }
        // e.g. "FAIL_EYES_CLOSE_DETECTION" gives IC01_026 with retry and count;
        // "VIDEO_LACK_FRAMES" gives EC99_004 with neither.
        if (errorIndex == error_FAIL_LIVING_FACE_ATTACK || errorIndex == error_FAIL_EYES_CLOSE_DETECTION) {
            model.isCount = true;
            model.isRetry = true;
            model.errorCode = "IC01_026";
        } else {
            model.errorCode = "EC99_004";
        }
        return model;
    }

    /**
     * システムエラーを対処する
     * 認証エラーは、署名タイムアウトの場合、EC00_001に対応、それ以外：EC99_004に対応
     * {"error":"CONCURRENCY_LIMIT_EXCEEDED"} レスポンスで、IC01_101を対応、HTTPステータスコード429はリトライ
     * 初期値：EC99_004
     *
     * @param statusCode
     * @param errorMessage
     * @param type
     */
    private ResultModel setHTTPError(int statusCode, String errorMessage, FACE_ID_TYPE type) {
        ResultModel model = new ResultModel();
        if (type == FACE_ID_TYPE.VERIFY) {
            model.errorInfo = "VERIFY_" + errorMessage;
        } else {
            model.errorInfo = "COMPARE_" + errorMessage;
        }
        model.hasError = true;
        //レスポンス429
        if (statusCode == 429) {
            if (errorMessage.contains("CONCURRENCY_LIMIT_EXCEEDED")) {
                model.isRetry = true;
                model.errorCode = "IC01_101";
            } else {
                model.errorCode = "EC99_004";
            }
        } else {
            //認証エラー
            if (errorMessage.contains("AUTHENTICATION_ERROR")) {
                // For every status except 429, an authentication error maps to EC00_001 only after
                // the signature window has passed.
                if (checkSignatureTimeout()) {
                    model.errorCode = "EC00_001";
                } else {
                    model.errorCode = "EC99_004";
                }
            } else {
                model.errorCode = "EC99_004";
            }
        }
        return model;
    }

    /**
     * システムエラーを対処する
     * HTTPステータスコード400、IMAGE_ERROR_UNSUPPORTED_FORMAT、NO_FACE_FOUND、INVALID_IMAGE_SIZEの場合は、リトライする
     * HTTPステータスコード403、CONCURRENCY_LIMIT_EXCEEDEDの場合は、リトライする
     * HTTPステータスコード403、AUTHENTICATION_ERROR場合は、署名タイムアウトの場合、EC00_001に対応、それ以外：EC99_004に対応
     * 初期値：EC99_004
     *
     * @param statusCode
     * @param errorMessage
     * @param type
     */
    private ResultModel setBizTokenHTTPError(int statusCode, String errorMessage, FACE_ID_TYPE type) {
        ResultModel model = new ResultModel();
        model.errorInfo = "BIZTOKEN_" + errorMessage;
        model.hasError = true;
        // Image errors are retried, and the code follows what the current document type supports:
        // camera and NFC give IC01_038; NFC only gives IC01_028 or, with no other document
        // available, IC01_036; no NFC gives IC01_029 or IC01_037.
        if (400 == statusCode) { // 400 BAD_REQUEST
            if (errorMessage.contains("IMAGE_ERROR_UNSUPPORTED_FORMAT") || errorMessage.contains("NO_FACE_FOUND") || errorMessage.contains("INVALID_IMAGE_SIZE")) {
                model.isRetry = true;
                VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
                boolean availableCamera = BaseActivity.checkCameraAvailable(verfyData.DOC_TYPE);
                boolean availableNfc = BaseActivity.checkNfcAvailable(verfyData.DOC_TYPE);

                if (availableCamera && availableNfc) {
                    model.errorCode = "IC01_038";
                } else {
                    boolean availableOther = BaseActivity.checkOtherDocAvailable(verfyData.DOC_TYPE);
                    if (availableNfc) {
                        if (availableOther) {
                            model.errorCode = "IC01_028";
                        } else {
                            model.errorCode = "IC01_036";
                        }
                    } else {
                        if (availableOther) {
                            model.errorCode = "IC01_029";
                        } else {
                            model.errorCode = "IC01_037";
                        }
                    }
                }
            } else {
                model.errorCode = "EC99_004";
            }
        } else if (403 == statusCode) { // 403 FORBIDDEN
            if (errorMessage.contains("CONCURRENCY_LIMIT_EXCEEDED")) {
                model.isRetry = true;
                model.errorCode = "IC01_101";
            } else if (errorMessage.contains("AUTHENTICATION_ERROR")) {
                if (checkSignatureTimeout()) {
                    model.errorCode = "EC00_001";
                } else {
                    model.errorCode = "EC99_004";
                }
            } else {
                model.errorCode = "EC99_004";
            }
        } else {
            model.errorCode = "EC99_004";
        }
        return model;
    }

    /**
     * 例外を対処する
     * 初期値：EC99_004
     *
     * @param e
     * @param statusCode
     * @param type
     * @return
     */
    private ResultModel processException(Exception e, int statusCode, FACE_ID_TYPE type) {
        //log出力
        e.printStackTrace();
        // Logs the exception, then returns EC99_004 without retry. errorInfo records type, status
        // and exception class, e.g. VERIFY, 500 and a JSONException give
        // "EXCEPTION_VERIFY_500_org.json.JSONException".
        AppComExceptionLogWrite.errorLog(e);
        ResultModel model = new ResultModel();
        model.hasError = true;
        model.errorCode = "EC99_004";
        model.errorInfo = "EXCEPTION_" + type.toString() + "_" + statusCode + "_" + e.getClass().getName();
        return model;
    }

    /**
     * @return 署名タイムアウトチェック
     */
    private boolean checkSignatureTimeout() {
        VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
        // Elapsed milliseconds since LAUNCH_TIME in the shared verification data; LAUNCH_TIME must
        // be in the same epoch milliseconds.
        long signTimeout = System.currentTimeMillis() - verfyData.LAUNCH_TIME;
        // 1,200,000 ms is 20 minutes; the test is strict, so exactly 20 minutes still counts as
        // not timed out.
        if (signTimeout > 1200000L) { //20分
            return true;
        } else {
            return false;
        }
    }
}
