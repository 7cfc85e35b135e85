/*
 * Runs StartDetectFaceActivity (G0100) and StartShootingThicknessActivity (G0130) from a FaceRun
 * session with the "meglive" liveness type. A denied camera permission must show IC01_005 without
 * any grant_access request. A grant_access answered with 403 must show EC99_004 and end the
 * session as abnormal, with an ERROR_INFO that names the screen. G0130, opened after that refusal,
 * must show the same alert and start no screen.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.component.G0130.StartShootingThicknessActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.utils.ExConst;
import standin.server.StandInServer;

/** G0100 and G0130 joined to the face SDK, whose licence stays in force. */
@RunWith(RobolectricTestRunner.class)
public class FaceLicenceTest {

    private FaceRun run;

    @Before
    public void setUp() {
        // Each FaceRun restarts and resets StandInServer, installs StandInCamera when no camera is
        // listed, and clears the FaceAuthManager fields, so no test inherits another's face
        // session.
        run = new FaceRun();
    }

    @Test
    public void nextAsksForTheCameraAndADenialShowsIC01_005() {
        // The denial is set before G0100 opens, so the permission request made by Next is refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity g0100 = run.g0100("meglive");
        SdkSession.tap(g0100, R.id.button_next);

        assertEquals(Manifest.permission.CAMERA, shadowOf(g0100).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request without answering it, so the denial is delivered by hand
        // with request code 100.
        g0100.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(g0100.getString(R.string.IC01_005), SdkSession.message(run.session.alert()));
        // After the denial, no licence request may reach the server.
        assertNull(StandInServer.last("/faceid/v3/sdk/internal/grant_access"));
    }

    @Test
    public void theLicenceServerRefusesAndG0100EndsTheCheckWithEC99_004() {
        Activity g0100 = run.g0100("meglive");
        SdkSession.tap(g0100, R.id.button_next);

        AlertDialog alert = run.session.alert();
        // grant_access must have been answered 403; the alert shown for that refusal is EC99_004.
        assertEquals(403, StandInServer.last("/faceid/v3/sdk/internal/grant_access").code);
        assertEquals(g0100.getString(R.string.EC99_004), SdkSession.message(alert));
        SdkSession.press(alert, 0);
        FaceTrustResult result = run.session.result();
        assertEquals(ExConst.SDK_RESULT_ABNORMAL, result.SDK_RESULT);
        assertEquals("EC99_004", result.ERROR);
        assertEquals("G0100-01_2003", result.ERROR_INFO); // ILLEGAL_PARAMETER: the refusal's 403
    }

    @Test
    public void g0130AfterTheRefusedLicenceIsRefusedTheSameWay() {
        Activity g0100 = run.g0100("meglive");
        SdkSession.tap(g0100, R.id.button_next);
        // The refusal's alert is awaited and left unanswered, so the session has not ended when
        // G0130 opens.
        run.session.alert();

        // G0130 is opened by an explicit intent from G0100 instead of through the flow.
        Activity g0130 = SdkSession.launch(new android.content.Intent(g0100, StartShootingThicknessActivity.class));
        SdkSession.tap(g0130, R.id.button_next);
        // The latest dialog's positive button confirms the shooting start, which runs into the
        // refused licence.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AlertDialog alert = run.session.alert();
        assertEquals(g0130.getString(R.string.EC99_004), SdkSession.message(alert));
        // No screen may have been started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SdkSession.press(alert, 0);
        assertEquals("G0130-01_2001", run.session.result().ERROR_INFO); // AUTHENTICATION_FAIL
    }
}
