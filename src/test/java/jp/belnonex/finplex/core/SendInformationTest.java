/*
 * Sets VERFY_DATA to what the earlier screens would leave and opens G0150 directly. It then checks
 * what reaches StandInServer (uploadVideo, saveData) and the FaceTrustResult the host callback
 * gets. readUpToSend first runs a real start to G0020, so the session and signature are live, then
 * fills the shared data. The image type decides whether result images come back as Base64 text or
 * raw bytes. The geolocation flag is ON in the tests that look at location.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0150.SendInformationActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.GpsUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import standin.server.StandInServer;

/**
 * G0150 sends the information and the host gets the result. Each check starts for real (G0010 and
 * generateSign at the stand-in server) and then holds what the camera, face and thickness screens would have
 * left (those screens are behind the face licence).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendInformationTest {

    /**
     * The bytes have no meaning here; the tests only check that the same bytes are uploaded and
     * returned.
     */
    private static final byte[] VIDEO = "thickness video frames".getBytes();

    /**
     * Replaced by each readUpToSend call, so result() and alert() follow the latest check.
     */
    private SdkSession session;
    /**
     * Used by the liveness-limit test as the BaseActivity that reports the failed try.
     */
    private Activity g0020;

    @Before
    public void server() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // a new process: Android kills an app whose location permission changes, so no fix is left from before
        Field last = GpsUtil.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(null, null);
    }

    @Test
    public void grantedSendsLocationVideoAndImagesThenReturnsTheFullResult() throws Exception {
        // Granted up front, unlike the denied test, where G0150 stops to request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681236);
        fix.setLongitude(139.767131);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);

        VERFY_DATA data = readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.ON);
        // With a video set an uploadVideo request goes out; the denied test sets none and sees no
        // upload.
        data.THICKNESS_VIDEO = VIDEO;
        SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        FaceTrustResult result = session.result();

        StandInServer.Received video = StandInServer.last("/service/uploadVideo");
        assertArrayEquals(VIDEO, video.files.get("videoFile"));
        // The upload is tied to the check by its process id, the BIZ_TOKEN set in readUpToSend.
        assertEquals("biz-0001", new JSONObject(video.fields.get("requestParam")).getString("process_id"));
        StandInServer.Received saved = StandInServer.last("/service/saveData");
        JSONObject info = new JSONObject(saved.fields.get("dataInfo"));
        // Coordinates are sent rounded to five decimals: 35.681236 becomes 35.68124 and 139.767131
        // becomes 139.76713.
        assertEquals("35.68124", info.getString("latitude"));
        assertEquals("139.76713", info.getString("longitude"));
        // The era-form birth date is sent as eight digits, the gender cut to one character and the
        // band colour as a code.
        assertEquals("19900102", info.getString("birth"));
        assertEquals("男", info.getString("gender"));
        assertEquals("0", info.getString("band_color"));
        assertTrue(saved.files.containsKey("imgFile1") && saved.files.containsKey("imgFile2"));

        assertEquals("正常", result.SDK_RESULT);
        assertEquals("1", result.RESULT);
        assertEquals("19900102", result.BIRTH);
        assertEquals("20270202", result.EXPIRATION);
        assertEquals("男", result.SEX);
        assertEquals("0", result.BAND_COLOR);
        assertEquals("山田太郎", result.NAME);
        // With JPEG64 the images are Base64 text that decodes to JPEG, and IMAGE_REF2 is the
        // camera's Base64 string unchanged.
        assertTrue(isJpeg(Base64.decode((String) result.IMAGE_REF1, Base64.NO_WRAP)));
        assertEquals(data.CAMERA_IMG, result.IMAGE_REF2);
        assertTrue(isJpeg(Base64.decode((String) result.OBVERSE_IMG_ID, Base64.NO_WRAP)));
        // The video comes back Base64-encoded and decodes to the VIDEO bytes.
        assertArrayEquals(VIDEO, Base64.decode(result.THICKNESS_VIDEO, Base64.DEFAULT));
        assertEquals(Arrays.asList("req-0001"), result.REQUEST_ID_LIST);

        // one fix a provider: after it no GPS or network updates are left running
        shadowOf(lm).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(lm).simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Any listener still registered after the fixes would show in this list.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationStillSendsWithoutALocation() throws Exception {
        readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG, StartConfig.FLG_ENUM.ON);
        Activity g0150 = SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        // Without the permission G0150 asks with request code 200 and sends nothing until it gets
        // the answer.
        assertEquals(200, shadowOf(g0150).getLastRequestedPermission().requestCode);
        assertTrue(StandInServer.received("/service/saveData").isEmpty());

        // The permission callback is called directly with both permissions denied, as after the
        // system dialog.
        g0150.onRequestPermissionsResult(200, shadowOf(g0150).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        FaceTrustResult result = session.result();

        JSONObject info = new JSONObject(StandInServer.last("/service/saveData").fields.get("dataInfo"));
        // A denied location is sent as empty strings, not left out.
        assertEquals("", info.getString("latitude"));
        assertEquals("", info.getString("longitude"));
        assertTrue("no video, no upload", StandInServer.received("/service/uploadVideo").isEmpty());
        assertEquals("正常", result.SDK_RESULT);
        // With plain JPEG the result carries raw JPEG bytes, not Base64 text.
        assertTrue(isJpeg((byte[]) result.IMAGE_REF1));
        assertTrue(isJpeg((byte[]) result.REVERSE_IMG_ID));
    }

    @Test
    public void refusedSaveEndsByTheServersCode() throws Exception {
        // ES00_3002 (the signature has expired): EC00_001, abnormal
        StandInServer.set("sign_valid_seconds", "-60");
        readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.OFF);
        SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        AlertDialog alert = session.alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(CommonUtil.getResource("EC00_001")), SdkSession.message(alert));
        SdkSession.press(alert, 0);
        FaceTrustResult result = session.result();
        assertEquals("異常", result.SDK_RESULT);
        assertEquals("EC00_001", result.ERROR);
        assertTrue(result.ERROR_INFO, result.ERROR_INFO.endsWith("DATA_ES00_3002"));

        // another code (a signature the server did not issue, ES00_3001): IC00_013, retry sends the same data
        StandInServer.reset();
        VERFY_DATA data = readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.OFF);
        data.FACETRUST_SIGNATURE = "not-a-signature";
        SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        alert = session.alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(CommonUtil.getResource("IC00_013")), SdkSession.message(alert));
        // The positive button retries: a second saveData with the same dataInfo goes out and a new
        // alert follows.
        SdkSession.press(alert, 0);
        alert = session.alert();
        List<StandInServer.Received> sent = StandInServer.received("/service/saveData");
        assertEquals(2, sent.size());
        assertEquals(sent.get(0).fields.get("dataInfo"), sent.get(1).fields.get("dataInfo"));
        // then close: interrupted with the server's code
        SdkSession.press(alert, AlertDialog.BUTTON_NEGATIVE);
        result = session.result();
        assertEquals("中断", result.SDK_RESULT);
        assertEquals("IC00_013", result.ERROR);
        assertTrue(result.ERROR_INFO, result.ERROR_INFO.endsWith("ES00_3001"));
    }

    @Test
    public void aSecondCheckSendsNothingLeftFromTheFirst() throws Exception {
        readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.OFF);
        SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        assertEquals("正常", session.result().SDK_RESULT);

        // the next check in the same process read its card by NFC: no document images
        VERFY_DATA data = readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.OFF);
        // An NFC read with no document images; dataInfo must then name no images, so none are
        // carried over from the first check.
        data.GAIN_TYPE = "2";
        data.OBVERSE_IMG = null;
        data.REVERSE_IMG = null;
        SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), SendInformationActivity.class));
        assertEquals("正常", session.result().SDK_RESULT);
        JSONObject info = new JSONObject(StandInServer.last("/service/saveData").fields.get("dataInfo"));
        assertFalse(info.has("obverse_img_name") || info.has("reverse_img_name"));
    }

    @Test
    public void livenessLimitSendsTheShortRecordAndInterrupts() throws Exception {
        readUpToSend(StartConfig.IMAGE_TYPE_ENUM.JPEG64, StartConfig.FLG_ENUM.OFF);
        MainApplication app = MainApplication.getInstance();
        // One below the limit, so this failed try reaches it.
        app.getVerfyData().LIVENESS_ACTION = app.getConfigFileData().LIVENESS_ACTION_LIMIT - 1;
        // the last liveness try fails its check (G0100 hands this to BaseActivity.doFaceIdFinish)
        BaseActivity screen = (BaseActivity) g0020;
        // processFinishOkError builds the failed-verify result, which is passed in here in place
        // of G0100.
        screen.doFaceIdFinish(new ErrorHandle(screen).processFinishOkError(ErrorHandle.FACE_ID_TYPE.VERIFY),
                ErrorHandle.FACE_ID_TYPE.VERIFY);
        AlertDialog alert = session.alert();
        assertEquals(screen.getString(CommonUtil.getResource("IC99_002")), SdkSession.message(alert));
        SdkSession.press(alert, 0);

        FaceTrustResult result = session.result();
        assertEquals("中断", result.SDK_RESULT);
        assertEquals("IC99_002", result.ERROR);
        // Awaited on its own, since the test does not assume the record arrives before the result.
        StandInServer.Received sent = SdkSession.await(() -> StandInServer.last("/service/saveData"), "the over-limit record");
        JSONObject info = new JSONObject(sent.fields.get("dataInfo"));
        assertEquals("9", info.getString("result"));
        assertEquals("req-0001", info.getString("request_id"));
        // The short record has result 9, the request id and three more fields, five in all, and no
        // image files.
        assertEquals(5, info.length());
        assertFalse(sent.files.containsKey("imgFile1"));
    }

    /** A real start up to G0020, then what the document, face and thickness screens leave behind. */
    private VERFY_DATA readUpToSend(StartConfig.IMAGE_TYPE_ENUM imageType, StartConfig.FLG_ENUM geolocation) {
        // A new SdkSession each time, so its screen stack and seen alerts start empty.
        session = new SdkSession();
        StartConfig config = SdkSession.goodConfig();
        config.IMAGE_TYPE = imageType;
        config.GEOLOCATION_FLG = geolocation;
        session.start(config);
        // next() waits for G0020, which opens once the server has accepted the start.
        g0020 = session.next();

        VERFY_DATA data = MainApplication.getInstance().getVerfyData();
        data.DOC_TYPE = "1";
        data.GAIN_TYPE = "1";
        data.NAME = "山田太郎";
        data.BIRTH = "平成2年01月02日";
        data.EXPIRATION = "令和9年02月02日";
        data.GENDER = "男性";
        data.BAND_COLOR = "優良";
        data.OBVERSE_IMG = bitmap(Color.BLUE);
        data.REVERSE_IMG = bitmap(Color.GREEN);
        data.PHOTO_IMG = bitmap(Color.RED);
        // CAMERA_IMG is held as Base64 text, the other images as Bitmaps.
        data.CAMERA_IMG = CommonUtil.bitmapToBase64(bitmap(Color.YELLOW));
        data.BIZ_TOKEN = "biz-0001";
        data.REQUEST_ID = "req-0001";
        data.PROCESS_ID_LIST = new ArrayList<>(Arrays.asList("biz-0001"));
        data.PROCESS_ID_LIST_CURRENT = new ArrayList<>(Arrays.asList("biz-0001"));
        // One id in each list, so the result's REQUEST_ID_LIST comes back as just req-0001.
        data.REQUEST_ID_LIST = new ArrayList<>(Arrays.asList("req-0001"));
        data.REQUEST_ID_LIST_CURRENT = new ArrayList<>(Arrays.asList("req-0001"));
        data.RESULT = "1";
        data.SCORE = "88.5";
        data.FAR = "69.315";
        data.FRR = "0.03";
        return data;
    }

    private static Bitmap bitmap(int color) {
        // The class runs in NATIVE graphics mode, so these small solid bitmaps hold real pixels to
        // encode.
        Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static boolean isJpeg(byte[] b) {
        // Checks the FF D8 start-of-image marker; the mask is needed because bytes are signed, so
        // 0xFF reads as -1 without it.
        return b != null && b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
    }
}
