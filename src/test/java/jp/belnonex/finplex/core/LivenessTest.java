/*
 * Runs G0100 into the liveness screens and checks what comes back. A "still" run opens the silent
 * FmpDetectActivity, and a "meglive" run opens the ActionDetectActivity. StandInServer settings
 * choose the verify score or result code, and a system property forces a named failure.
 * StandInCamera can also be pointed at an image file, and tearDown undoes both of those. Tests
 * read the verify upload, the next started screen, the alert text and the error code held in
 * G0100's errorHandle.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.megvii.faceid.meglivepro.sdk.detect.action.ActionDetectActivity;
import com.megvii.faceid.meglivepro.sdk.detect.fmp.FmpDetectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0130.StartShootingThicknessActivity;
import standin.camera.StandInCamera;
import standin.server.StandInServer;

/** The silent and action liveness screens, started behind the licence, and G0100's handling of them. */
@RunWith(RobolectricTestRunner.class)
public class LivenessTest {

    @After
    public void tearDown() {
        // Both settings are process-wide, so they are reset even when a test fails before undoing
        // them.
        System.clearProperty("standin.faceid.failure");
        StandInCamera.setImageFile(null);
    }

    /** A silent check from G0100 that the face API scores with the given setting; returns G0100. */
    private static Activity silentCheck(String... settings) {
        FaceRun run = new FaceRun();
        // Settings come as key, value pairs, so an odd count fails on the last key.
        for (int i = 0; i < settings.length; i += 2) {
            StandInServer.set(settings[i], settings[i + 1]);
        }
        Activity g0100 = run.g0100("still");
        FaceRun.behindLicence(g0100, "liveDetectCallback");
        Activity screen = FaceRun.startLiveness();
        assertTrue(screen instanceof FmpDetectActivity);
        // Waits only until the screen finishes; the next screen or alert that follows is left to
        // the caller.
        FaceRun.runUntil(() -> screen.isFinishing() ? true : null, "the end of the silent check");
        // G0100 is returned because its strings and errorHandle hold the outcome.
        return g0100;
    }

    @Test
    public void silentDeltaIsVerifiedAndTheScoreDecides() {
        silentCheck("verify_confidence", "88.5");
        String delta = new String(StandInServer.last("/faceid/v3/sdk/verify").files.get("meglive_data"),
                StandardCharsets.UTF_8);
        // The verify upload carries the silent delta in its meglive_data file.
        assertTrue(delta, delta.startsWith("{\"standin_delta\":\"silent\""));
        assertEquals(StartShootingThicknessActivity.class.getName(), FaceRun.nextStarted().getComponent().getClassName());
        // A score of 88.5 passes: G0130 starts next and RESULT is "1".
        assertEquals("1", MainApplication.getInstance().getVerfyData().RESULT);

        // Created after the passing run, which shows no alert; each alert() below waits for a
        // dialog not returned before.
        SdkSession alerts = new SdkSession();
        Activity under = silentCheck("verify_confidence", "50.0");
        assertEquals(under.getString(R.string.IC01_025), SdkSession.message(alerts.alert()));

        // Result code 4100 with the attack message gives IC01_026 rather than the low-score
        // IC01_025.
        Activity attack = silentCheck("face_result_code", "4100", "face_result_message", "FAIL_LIVING_FACE_ATTACK");
        assertEquals(attack.getString(R.string.IC01_026), SdkSession.message(alerts.alert()));
    }

    @Test
    public void aCameraThatWillNotOpenEndsTheSilentCheckWith2005() {
        // A missing image file keeps the camera from opening, and the silent check ends with error
        // 2005.
        StandInCamera.setImageFile(new File("no-such-image.jpg"));
        Activity g0100 = silentCheck();
        Object sdkResult = ReflectionHelpers.getField(ReflectionHelpers.getField(g0100, "errorHandle"), "result");
        assertEquals("2005", ReflectionHelpers.getField(sdkResult, "errorInfo"));
    }

    @Test
    public void actionScreenAsksForTheQueuedActionsInTurnThenVerifies() {
        FaceRun run = new FaceRun();
        // Run with 3; the test then expects three prompts in turn and a delta of action[1, 2, 3].
        Activity g0100 = run.g0100("meglive", 3);
        FaceRun.behindLicence(g0100, "liveDetectCallback");
        Activity screen = FaceRun.startLiveness();
        assertTrue(screen instanceof ActionDetectActivity);
        TextView toast = screen.findViewById(R.id.tv_meglive_toast);
        List<String> shown = new ArrayList<>();
        // Each poll records the toast text only when it is visible and differs from the last one
        // recorded, so a prompt held over many polls counts once.
        FaceRun.runUntil(() -> {
            String text = toast.getText().toString();
            if (toast.getVisibility() == View.VISIBLE && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
            return screen.isFinishing() ? true : null;
        }, "the end of the action check");

        List<String> asked = new ArrayList<>();
        for (int id : new int[] {R.string.liveness_home_promptBlink_text, R.string.liveness_home_promptOpenMouth_text,
                R.string.liveness_home_promptShakeHead_text}) {
            asked.add(screen.getString(id));
        }
        // Other toasts are dropped, but a prompt that comes back later or out of order still makes
        // the lists differ.
        shown.retainAll(asked);
        assertEquals(asked, shown);
        String delta = new String(StandInServer.last("/faceid/v3/sdk/verify").files.get("meglive_data"),
                StandardCharsets.UTF_8);
        assertTrue(delta, delta.startsWith("{\"standin_delta\":\"action[1, 2, 3]\""));
        assertEquals(StartShootingThicknessActivity.class.getName(), FaceRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void timeoutEndsWithIC01_007AndCloseQuitsBackToG0100() {
        System.setProperty("standin.faceid.failure", "FaceIDSilentLiveFailedTypeTimeout");
        Activity timedOut = silentCheck();
        assertEquals(timedOut.getString(R.string.IC01_007), SdkSession.message(new SdkSession().alert()));
        // The timeout ends the check before anything is sent, so no verify request is recorded.
        assertNull(StandInServer.last("/faceid/v3/sdk/verify"));
        // Cleared here so the action run below is not forced to fail too.
        System.clearProperty("standin.faceid.failure");

        FaceRun run = new FaceRun();
        Activity g0100 = run.g0100("meglive");
        FaceRun.behindLicence(g0100, "liveDetectCallback");
        Activity screen = FaceRun.startLiveness();
        // Close is tapped only once detection has begun, so the quit dialog comes up mid-check.
        FaceRun.runUntil(() -> ((ActionDetectActivity) screen).getPresenter().isDetecting() ? true : null, "detection");
        SdkSession.tap(screen, R.id.ib_megvii_close);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.megvii_quit_message),
                ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        // Confirming quit finishes only the liveness screen; G0100 stays open with error 5001.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkSession.idle();

        assertTrue(screen.isFinishing());
        assertFalse(g0100.isFinishing());
        Object sdkResult = ReflectionHelpers.getField(ReflectionHelpers.getField(g0100, "errorHandle"), "result");
        assertEquals("5001", ReflectionHelpers.getField(sdkResult, "errorInfo"));
        // LIVENESS_ACTION stays 0, so a quit is not counted as a try.
        assertEquals(0, MainApplication.getInstance().getVerfyData().LIVENESS_ACTION);
    }
}
