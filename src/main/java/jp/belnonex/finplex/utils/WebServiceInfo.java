/*
 * Builds the endpoint addresses the app calls. Most are relative paths appended to a root joined
 * from a scheme, host, WEBSERVICE_NAME and a fixed suffix. The face comparison, detection, token
 * and verification endpoints are absolute constants returned unchanged. Each address comes from a
 * static getter, so the root is rebuilt on every call.
 */
package jp.belnonex.finplex.utils;

public class WebServiceInfo {
    private static final String WEBSERVICE_NAME = "";

    /*  カメラ画像に対するOCR解析URL  */
    private static final String URL_OCR_ANALYSIS = "/cardinfo";
    /**
     * Uses getNetWebServiceRoot rather than getWebServiceRoot. Both join the same pieces in the
     * same order, so changing only one would send OCR requests to a different root from the other
     * calls.
     */
    public static String getOcrAnalysisUrl() {
        return getNetWebServiceRoot() + URL_OCR_ANALYSIS;
    }

    /*  所有者と本人の顔比較URL  */
    private static final String URL_FACEID_COMPARE = "https://api-jp.faceid.com/faceid/v3/sdk/compare";
    public static String getCompareFaceIdUrl() {
        return URL_FACEID_COMPARE;
    }

    /*  画像から顔を検知するURL  */
    private static final String URL_FACEID_DETECT = "https://api-jp.faceid.com/faceid/v3/detect";
    public static String getDetectFaceIdUrl() {
        return URL_FACEID_DETECT;
    }

    /*  認証用のbizTokenの発行URL  */
    private static final String URL_FACEID_GETBIZTOKEN = "https://api-jp.faceid.com/faceid/v3/sdk/get_biz_token";
    public static String getFaceIdBizTokenUrl() {
        return URL_FACEID_GETBIZTOKEN;
    }

    /*  生体情報確認URL  */
    private static final String URL_FACEID_VERIFY = "https://api-jp.faceid.com/faceid/v3/sdk/verify";
    public static String getVerifyFaceIdResultUrl() {
        return URL_FACEID_VERIFY;
    }

    /*  ログ送信URL  */
    private static final String URL_OCR_LOG_SEND = "/addLogs";
    public static String getLogSendUrl() {
        return getWebServiceRoot() + URL_OCR_LOG_SEND;
    }

    /*  ホームページの接続URL  */
    public static String getWebServiceRoot() {
        // A new builder is made per call and the parts are joined with no separators added, so
        // WEBSERVICE_NAME is inserted directly between the host and /service and must supply its
        // own slash.
        StringBuilder url = new StringBuilder();
        url.append("https://");
        url.append("www.service-host.example");
        url.append(WEBSERVICE_NAME);
        url.append("/service");
        return url.toString();
    }

    private static final String URL_GENERATE_SIGN = "/generateSign";
    public static String getGenerateSignUrl() {
        return getWebServiceRoot() + URL_GENERATE_SIGN;
    }

    /*  ネットワークの接続URL  */
    public static String getNetWebServiceRoot() {
        StringBuilder url = new StringBuilder();
        url.append("https://");
        url.append("www.service-host.example");
        url.append(WEBSERVICE_NAME);
        url.append("/service");
        return url.toString();
    }

    private static final String URL_SENDINFO_SAVE_DATA_INFO = "/saveData";
    /**
     * saveData, uploadVideo, generateSign, addLogs and the maintenance check all build on
     * getWebServiceRoot, so changing the host there moves every one of them.
     */
    public static String getSendInfoSaveDataUrl() {
        return getWebServiceRoot() + URL_SENDINFO_SAVE_DATA_INFO;
    }

    private static final String URL_SENDINFO_UPLOAD_VIDEO = "/uploadVideo";
    public static String getSendInfoUploadVideoUrl() {
        return getWebServiceRoot() + URL_SENDINFO_UPLOAD_VIDEO;
    }

    private static final String URL_CHECK_MAINTENANCE_STATUS = "/test";
    public static String getCheckMaintenanceStatusUrl() {
        return getWebServiceRoot() + URL_CHECK_MAINTENANCE_STATUS;
    }
}
