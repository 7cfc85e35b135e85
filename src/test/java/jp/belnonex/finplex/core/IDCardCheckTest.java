/*
 * Drives the card thickness check under Robolectric. Each run goes through G0100 with a meglive
 * liveness pass and seeds the shared VERFY_DATA and the liveness store. It then opens G0130 and
 * starts the card-check screen itself, idling until that screen ends or shows its playback
 * controls. StandInServer settings and a system property decide how compare or face detection
 * turns out. The assertions read the alert text, the compare upload, the SDK error code and the
 * try counter in VERFY_DATA.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.megvii.faceid.meglivepro.sdk.config.FaceDetectLevel;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;
import com.megvii.faceid.meglivepro.sdk.detect.idcardcheck.IDCardCheckActivity;
import com.megvii.faceid.meglivepro.sdk.extras.ConfigKeys;
import com.megvii.faceid.meglivepro.sdk.util.LivenessConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0130.StartShootingThicknessActivity;
import jp.belnonex.finplex.component.G0150.SendInformationActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.ExConst;
import standin.server.StandInServer;

/** The ID-card thickness check with video and compare, started behind the licence from G0130. */
@RunWith(RobolectricTestRunner.class)
public class IDCardCheckTest {

    /**
     * Kept across the runs of a test only for alert(): its seen set makes each call wait for a
     * dialog it has not returned before, so a later run cannot match an earlier run's alert.
     */
    private final SdkSession alerts = new SdkSession();
    private Activity g0130;
    private Activity check;

    @After
    public void tearDown() {
        // Clearing the forced failure here keeps it out of later tests even when the test that set
        // it fails first.
        System.clearProperty("standin.faceid.failure");
    }

    /**
     * G0130 after a passed liveness check, and the card check the SDK would start from its Next (the config G0130
     * builds on a first try, the liveness config the face API gave), run until it shows its result or ends.
     */
    private FaceRun cardCheck(int earlierOks, String... settings) throws Exception {
        FaceRun run = new FaceRun();
        // Settings come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < settings.length; i += 2) {
            StandInServer.set(settings[i], settings[i + 1]);
        }
        run.g0100("meglive");
        VERFY_DATA data = MainApplication.getInstance().getVerfyData();
        // Seeds the counter before G0130 opens; with 2, the next failed compare is the third.
        data.SHOOT_THICKNESS_OK = earlierOks;
        // The liveness config and the biz token from the G0100 run are stored before G0130 and the
        // card check open.
        LivenessConfigStore.setConfig(RuntimeEnvironment.getApplication(),
                "{\"liveness_type\":2,\"liveness_timeout\":60,\"liveness_action_count\":1,\"liveness_action_queue\":[1]}");
        LivenessConfigStore.setBizToken(RuntimeEnvironment.getApplication(), data.BIZ_TOKEN);
        g0130 = SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), StartShootingThicknessActivity.class));
        FaceRun.behindLicence(g0130, "idCardCheckCallback");

        IDCardCheckConfig config = new IDCardCheckConfig();
        config.setCompareTimeout(10);
        config.setFaceDetectContinueTime(2);
        config.setFaceDetectMaxContinueTime(10);
        config.setFaceDetectLevel(FaceDetectLevel.FaceDetectLevelNormal);
        config.setFaceDetectTimeout(60);
        config.setCardCheckGuidance(1);
        config.setVideoTime(MainApplication.getInstance().getConfigFileData().TAKE_VIDEO_TIME);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not an activity.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                IDCardCheckActivity.class).putExtra(ConfigKeys.cardCheckConfigKey, config)
                .putExtra(ConfigKeys.languageKey, "ja").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        check = FaceRun.detectScreen();
        // The ternary binds looser than ||, so this reads (finishing || controls visible) ? true :
        // null, and null keeps the wait going.
        FaceRun.runUntil(() -> check.isFinishing()
                || check.findViewById(R.id.rl_megvii_play_control).getVisibility() == View.VISIBLE ? true : null,
                "the card check's result");
        return run;
    }

    @Test
    public void comparedAndRecordedVideoGoesBackToG0130AndOnToG0150() throws Exception {
        cardCheck(0);
        // The compare upload carries the delta in its verify_data file; the idcard prefix shows
        // card-check data reached the server.
        String delta = new String(StandInServer.last("/faceid/v3/sdk/compare").files.get("verify_data"),
                StandardCharsets.UTF_8);
        assertTrue(delta, delta.startsWith("{\"standin_delta\":\"idcard {"));
        // Read before Next is tapped, so the bytes compared come from the screen's own recorded
        // file.
        File video = (File) ReflectionHelpers.getField(check, "recordedVideoFile");
        byte[] recorded = Files.readAllBytes(video.toPath());

        SdkSession.tap(check, R.id.bt_megvii_next);
        assertArrayEquals(recorded, MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO);
        assertEquals(SendInformationActivity.class.getName(), FaceRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedCompareShowsIC01_027RetryIs4002AndTheThirdFailureEndsWithIC99_003() throws Exception {
        // A compare confidence of 10.0 fails: the screen finishes itself, shows IC01_027 and the
        // counter goes from 0 to 1.
        cardCheck(0, "compare_confidence1", "10.0");
        assertTrue(check.isFinishing());
        assertEquals(g0130.getString(R.string.IC01_027), SdkSession.message(alerts.alert()));
        assertEquals(1, MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK);

        cardCheck(0);
        // Retry on the result screen ends with error 4002 and also leaves the counter at 1,
        // counting one try.
        SdkSession.tap(check, R.id.bt_megvii_retry);
        Object sdkResult = ReflectionHelpers.getField(ReflectionHelpers.getField(g0130, "errorHandle"), "result");
        assertEquals("4002", ReflectionHelpers.getField(sdkResult, "errorInfo"));
        assertEquals(1, MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK);

        // Two earlier tries plus this failed compare make three, so IC99_003 appears, and
        // confirming it ends the session as interrupted.
        FaceRun last = cardCheck(2, "compare_confidence2", "10.0");
        android.app.AlertDialog limit = alerts.alert();
        assertEquals(g0130.getString(R.string.IC99_003), SdkSession.message(limit));
        SdkSession.press(limit, 0);
        assertEquals(ExConst.SDK_RESULT_INTERRUPTED, last.session.result().SDK_RESULT);
    }

    @Test
    public void noFaceInTimeIs4000AndShowsIC01_008() throws Exception {
        // This failure stops the check at face detection, so no compare request reaches the
        // server.
        System.setProperty("standin.faceid.failure", "MegFaceIDFujitsuCardDetectFailedTypeFaceTimeout");
        cardCheck(0);
        assertTrue(check.isFinishing());
        assertEquals(g0130.getString(R.string.IC01_008), SdkSession.message(alerts.alert()));
        assertNull(StandInServer.last("/faceid/v3/sdk/compare"));
    }
}
