/*
 * Runs AppComServerComm's calls against StandInServer over HTTPS and checks both the replies and
 * what the server recorded. Each test first signs in through verifyGateWay to get signatures, then
 * calls an SDK method with an Answer callback and blocks in Answer.json until the reply is
 * delivered on the main looper. Requests the SDK would not build are sent with the raw post
 * helper. StandInServer.set changes the server's behaviour within a test, reset in @Before clears
 * those settings, and last and received return recorded requests by path.
 */
package jp.belnonex.finplex.service.SF103;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.http.MultipartEntity;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.security.AESUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.WebServiceInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The SDK's server calls, sent over HTTPS to the hosts written in the code, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppComServerCommTest {

    /**
     * Content type of the raw posts to the signing endpoint and to the face API endpoints.
     */
    private static final String FORM = "application/x-www-form-urlencoded";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppComServerComm comm = AppComServerComm.getInstance();

    @Before
    public void startServer() {
        // reset clears settings such as sign_valid_seconds or down that an earlier test set, so
        // each test starts from the server's defaults.
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void generateSignAnswersSignaturesAndSettingsAndRefusesABadKey() throws Exception {
        // Status "0" means success, and the reply also carries settings such as camera_enable and
        // business_id.
        JSONObject reply = signIn();
        assertEquals("0", reply.getString("status"));
        assertEquals(1, reply.getInt("camera_enable"));
        assertEquals("BIZ-0001", reply.getString("business_id"));
        // The requestParam field recorded by the server parses as JSON and holds the api_secret
        // that signIn sent.
        assertEquals("example-api-secret",
                new JSONObject(StandInServer.last("/service/generateSign").fields.get("requestParam")).getString("api_secret"));

        // A properly sealed requestParam sent with a wrong APIKey header gets ES00_1001.
        assertEquals("{\"status\":\"1\",\"errorCode\":\"ES00_1001\"}", post(WebServiceInfo.getGenerateSignUrl(),
                FORM, ("requestParam=" + URLEncoder.encode(AESUtil.encrypt("{}", aesKey(), aesIv()), "UTF-8")).getBytes(),
                "APIKey", "wrong"));
        // The right key with a value not produced by AESUtil.encrypt gets ES00_2001 instead, so a
        // bad key and a bad parameter get different codes.
        assertEquals("{\"status\":\"1\",\"errorCode\":\"ES00_2001\"}", post(WebServiceInfo.getGenerateSignUrl(),
                FORM, "requestParam=bm90IHNlYWxlZA%3D%3D".getBytes(), "APIKey", CommonUtil.charToString(ExConst.API_KEY)));
    }

    @Test
    public void ocrReturnsTheCardDataSealedAndRefusesWhatIsNoImageOrAnExpiredSign() throws Exception {
        // getOcr uses the facetrust signature from sign-in; ocrResult comes back encrypted with
        // the app's key and IV, so it is decrypted before CARD_TYPE is read.
        Answer ok = new Answer();
        comm.getOcr(context, WebServiceInfo.getOcrAnalysisUrl(), signIn().getString("facetrust_signature"), card(), ok);
        JSONObject card = new JSONObject(AESUtil.decrypt(ok.json().getString("ocrResult"), aesKey(), aesIv()));
        assertEquals("4", card.getString("CARD_TYPE"));
        assertEquals("見本 花子", card.getString("NAME"));

        // A validity of -1 seconds makes the sign issued by the next signIn already expired, so
        // that OCR call answers ES00_3002.
        StandInServer.set("sign_valid_seconds", "-1");
        Answer expired = new Answer();
        comm.getOcr(context, WebServiceInfo.getOcrAnalysisUrl(), signIn().getString("facetrust_signature"), card(), expired);
        assertEquals("ES00_3002", expired.json().getString("errorCode"));

        // reset restores the sign validity before the raw multipart post, whose ocrImage part is
        // three encrypted bytes that do not decode as an image, so the answer is ES08_1001.
        StandInServer.reset();
        MultipartEntity notAnImage = new MultipartEntity();
        notAnImage.addBinaryPart("ocrImage", AESUtil.encryptBytesToBytes(new byte[] {1, 2, 3}, aesKey(), aesIv()));
        assertEquals("{\"status\":\"1\",\"errorCode\":\"ES08_1001\"}", post(WebServiceInfo.getOcrAnalysisUrl(),
                notAnImage.getContentType(), notAnImage.getBody(), "APIKey", CommonUtil.charToString(ExConst.API_KEY),
                "facetrust_sign", signIn().getString("facetrust_signature")));
    }

    @Test
    public void saveDataAndUploadVideoKeepWhatWasSentAndRefuseAMissingPart() throws Exception {
        String sign = signIn().getString("facetrust_signature");
        JSONObject data = new JSONObject().put("request_id", "r-1").put("process_id", "t-1").put("result", "1")
                .put("business_id", "BIZ-0001").put("obverse_img_name", "front-1").put("name", "見本 花子");
        Answer saved = new Answer();
        // The card bitmap is recorded as imgFile1, and the server's copy must still decode as a
        // bitmap.
        comm.sendInfo(context, WebServiceInfo.getSendInfoSaveDataUrl(), data, sign, card(), null, saved);
        assertEquals("0", saved.json().getString("status"));
        StandInServer.Received kept = StandInServer.last("/service/saveData");
        assertEquals("見本 花子", new JSONObject(kept.fields.get("dataInfo")).getString("name"));
        assertNotNull(BitmapFactory.decodeByteArray(kept.files.get("imgFile1"), 0, kept.files.get("imgFile1").length));

        Answer noImage = new Answer();
        // Without the image the answer is ES00_2001, the same code as a requestParam that cannot
        // be read.
        comm.sendInfo(context, WebServiceInfo.getSendInfoSaveDataUrl(), data, sign, null, null, noImage);
        assertEquals("ES00_2001", noImage.json().getString("errorCode"));

        JSONObject video = new JSONObject().put("business_id", "BIZ-0001").put("process_id", "t-1")
                .put("thickness_video", "1").put("thickness_video_name", "v-1");
        Answer uploaded = new Answer();
        // The four-byte body must reach the server unchanged as the videoFile part.
        comm.sentVideo(context, WebServiceInfo.getSendInfoUploadVideoUrl(), video, sign, new byte[] {0, 0, 0, 24}, uploaded);
        assertEquals("0", uploaded.json().getString("status"));
        assertArrayEquals(new byte[] {0, 0, 0, 24}, StandInServer.last("/service/uploadVideo").files.get("videoFile"));

        Answer noVideo = new Answer();
        // A null video also ends in errorCode ES00_2001.
        comm.sentVideo(context, WebServiceInfo.getSendInfoUploadVideoUrl(), video, sign, null, noVideo);
        assertEquals("ES00_2001", noVideo.json().getString("errorCode"));
    }

    @Test
    public void logsAreKeptAndAnUnreachableCallReachesTheMaintenanceProbe() throws Exception {
        EVENT_LOG log = new EVENT_LOG();
        log.LOG_LEVEL = "I";
        log.LOG_TYPE = "O";
        log.SCREEN_ID = "G0010-01";
        log.LOG_TEXT = "起動";
        List<EVENT_LOG> logs = new ArrayList<>();
        logs.add(log);
        Answer sent = new Answer();
        comm.logSend(context, WebServiceInfo.getLogSendUrl(), "p-uuid", "apl-uuid", "", "t-1", null, logs, sent);
        assertEquals("0", sent.json().getString("status"));
        // The log list travels in the body field, which must contain the log text.
        assertTrue(StandInServer.last("/service/addLogs").fields.get("body").contains("起動"));

        // With generateSign marked down, the sign-in reply must carry maintenance_msg as msg, and
        // exactly one request must reach /service/test.
        StandInServer.set("down", "/service/generateSign");
        StandInServer.set("maintenance_msg", "メンテナンス中です");
        assertEquals("メンテナンス中です", signIn().getString("msg"));
        assertEquals(1, StandInServer.received("/service/test").size());
    }

    @Test
    public void faceApiIssuesTokensAnswersScoresAndTheLicenceServerAlwaysRefuses() throws Exception {
        // The face API calls use faceid_signature, not facetrust_signature.
        String sign = signIn().getString("faceid_signature");
        Answer token = new Answer();
        comm.getBizToken(context, WebServiceInfo.getFaceIdBizTokenUrl(), sign, "hmac_sha1", "meglive", "apl-uuid",
                CommonUtil.bitmapToByte(card()), null, "60", 1, "1", "1", "2", "0", "1", "3", "3", token);
        // The biz_token from this reply is reused by verify, compare and the raw form posts below.
        String bizToken = token.json().getString("biz_token");

        Answer verified = new Answer();
        // One byte of data gets result_code 1000 with a confidence of 88.5; with null data the
        // server answers 400, which reaches the callback through onFailure.
        comm.verify(context, WebServiceInfo.getVerifyFaceIdResultUrl(), sign, "hmac_sha1", bizToken, new byte[] {7}, verified, "VERIFY_TAG");
        assertEquals(1000, verified.json().getInt("result_code"));
        assertEquals(88.5, verified.json().getJSONObject("verification").getJSONObject("ref").getDouble("confidence"), 0);
        Answer empty = new Answer();
        comm.verify(context, WebServiceInfo.getVerifyFaceIdResultUrl(), sign, "hmac_sha1", bizToken, null, empty, "VERIFY_TAG");
        assertEquals("BAD_ARGUMENTS: meglive_data", empty.json().getString("error"));
        assertEquals(400, empty.code);

        Answer compared = new Answer();
        // The sign "forged" is refused with 403 AUTHENTICATION_ERROR.
        comm.compare(context, WebServiceInfo.getCompareFaceIdUrl(), "forged", "hmac_sha1", bizToken, new byte[] {7}, compared, "COMPARE_TAG");
        assertEquals("AUTHENTICATION_ERROR", compared.json().getString("error"));
        assertEquals(403, compared.code);

        // The form carries biz_token twice, as its own field and inside the URL-encoded JSON of
        // the data field.
        byte[] form = ("biz_token=" + bizToken + "&data=" + URLEncoder.encode(
                new JSONObject().put("biz_token", bizToken).put("key", "k").toString(), "UTF-8")).getBytes();
        // post prefixes any non-200 answer with its status code, so grant_access must give "403 "
        // followed by the error body; the same form sent to get_liveness_config succeeds.
        String refused = post(ExConst.PREDETECT_CONFIG_HOST_URL + "/faceid/v3/sdk/internal/grant_access", FORM, form);
        assertTrue(refused, refused.startsWith("403 ") && refused.contains("\"AUTHENTICATION_ERROR\""));
        String config = new JSONObject(post(ExConst.PREDETECT_CONFIG_HOST_URL + "/faceid/v3/sdk/get_liveness_config",
                FORM, form)).getString("result");
        // The result field is base64 of JSON, and its liveness_config.liveness_type must be 2.
        assertEquals(2, new JSONObject(new String(Base64.getDecoder().decode(config), StandardCharsets.UTF_8))
                .getJSONObject("liveness_config").getInt("liveness_type"));
    }

    private JSONObject signIn() throws Exception {
        // api_key_auth is the first six characters of APPKEY_HEAD6 turned into a string.
        JSONObject request = new JSONObject().put("api_secret", "example-api-secret").put("api_key_auth",
                        CommonUtil.charToString(ExConst.APPKEY_HEAD6).substring(0, 6))
                .put("threholds_level", "2").put("doc_available", "15").put("sdk_version", "1.2.1")
                .put("device_info", "{\"version\":\"15\"}").put("name_flg", "1");
        Answer answer = new Answer();
        // The reply is parsed even when the gateway is down; in that case it carries msg.
        comm.verifyGateWay(context, WebServiceInfo.getGenerateSignUrl(), request, answer);
        return answer.json();
    }

    private static Bitmap card() {
        // A solid-colour 1014 x 634 ARGB_8888 bitmap serves as the card image for OCR, saveData
        // and the biz token.
        Bitmap card = Bitmap.createBitmap(1014, 634, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.rgb(200, 220, 240));
        return card;
    }

    private static String aesKey() {
        // The key and IV are ExConst char arrays turned into strings; these values also open the
        // ocrResult the server returns.
        return CommonUtil.charToString(ExConst.AES_KEY);
    }

    private static String aesIv() {
        return CommonUtil.charToString(ExConst.AES_IV);
    }

    /** A POST of the caller's own making, for what the SDK never sends (a wrong key, a part that is no image). */
    private static String post(String url, String type, byte[] body, String... headers) throws Exception {
        // The ident header is always set, then the optional headers given as name and value pairs,
        // so their count must be even or headers[i + 1] runs past the array.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.setRequestProperty("ident", CommonUtil.charToString(ExConst.HTTP_HEADER_IDENT));
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        c.getOutputStream().write(body);
        int code = c.getResponseCode();
        // From 400 up the body is read from the error stream, because getInputStream throws for
        // those codes.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only 200 returns the bare body; a 403, for example, comes back as "403 " followed by
            // the body.
            return code == 200 ? text : code + " " + text;
        }
    }

    /** The callback the SDK's calls report to; waits, running the main looper, for Volley's delivery. */
    private static final class Answer implements HttpRequestCallBack {
        /**
         * code stays 0 and body stays null until a callback arrives; json() waits for a non-null
         * body.
         */
        int code;
        String body;

        @Override
        public void onSuccess(String response) {
            code = 200;
            body = response;
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // The error bytes are decoded as UTF-8, so json() parses error bodies as well.
            code = statusCode;
            body = new String(errorResponse, StandardCharsets.UTF_8);
        }

        JSONObject json() throws Exception {
            // Polls up to 500 times with 20 ms sleeps, about 10 s in all, idling the main looper
            // each round so that posted callbacks run; if nothing arrives, the test fails with "no
            // answer".
            for (int i = 0; i < 500 && body == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no answer", body);
            return new JSONObject(body);
        }
    }
}
