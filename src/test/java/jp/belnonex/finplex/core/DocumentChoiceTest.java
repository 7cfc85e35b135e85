/*
 * Checks where the document choice leads: driver's licence sets DOC_TYPE "1" and residence card
 * "4". The camera method sets GAIN_TYPE "1" and moves to CameraTipActivity, while NFC sets "2" and
 * moves to InputPasswordActivity. With the server flags as reset, SelectReadMethodActivity asks
 * for the method; nfc_enable "0" goes straight to the camera tips, and camera_enable "0" goes
 * straight to the password screen.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0030.SelectReadMethodActivity;
import jp.belnonex.finplex.component.G0070.InputPasswordActivity;
import jp.belnonex.finplex.component.G0170.CameraTipActivity;
import standin.server.StandInServer;

/** The chosen document, then the read method as the server's flags allow, hands on to G0170 or G0070. */
@RunWith(RobolectricTestRunner.class)
public class DocumentChoiceTest {

    @Before
    public void server() {
        StandInServer.start();
        StandInServer.reset();
        // NFC is reported as present so the NFC method can be offered at all.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void bothMethodsAskForTheMethod() {
        Activity g0030 = choose(R.id.lineralayout_driving_license);
        assertTrue(g0030 instanceof SelectReadMethodActivity);
        assertEquals("1", MainApplication.getInstance().getVerfyData().DOC_TYPE);
        SdkSession.tap(g0030, R.id.linearlayout_camera, R.id.btnReadMethod);
        assertNext(CameraTipActivity.class, "1");

        g0030 = choose(R.id.lineralayout_residence_card);
        assertEquals("4", MainApplication.getInstance().getVerfyData().DOC_TYPE);
        // Choosing NFC on the method screen must lead to G0070 with GAIN_TYPE "2".
        SdkSession.tap(g0030, R.id.linearlayout_nfc_reader, R.id.btnReadMethod);
        assertNext(InputPasswordActivity.class, "2");
    }

    @Test
    public void oneMethodGoesStraightToIt() {
        // Flags are set before the next session starts, so they shape its document choice.
        StandInServer.set("nfc_enable", "0");
        SdkSession.tap(new SdkSession().atDocumentChoice(), R.id.lineralayout_driving_license, R.id.btnIdDoc);
        assertNext(CameraTipActivity.class, "1");

        // The server is not reset between the two halves, so nfc_enable is set back to "1" before
        // the camera is turned off.
        StandInServer.set("nfc_enable", "1");
        StandInServer.set("camera_enable", "0");
        SdkSession.tap(new SdkSession().atDocumentChoice(), R.id.lineralayout_residence_card, R.id.btnIdDoc);
        assertNext(InputPasswordActivity.class, "2");
    }

    private static Activity choose(int document) {
        // Each call starts its own session, so earlier choices do not carry over.
        SdkSession session = new SdkSession();
        SdkSession.tap(session.atDocumentChoice(), document, R.id.btnIdDoc);
        return session.next();
    }

    private static void assertNext(Class<?> screen, String gainType) {
        // Only the class of the next started intent is checked; that screen is not launched.
        Intent next = SdkSession.nextIntent();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(gainType, MainApplication.getInstance().getVerfyData().GAIN_TYPE);
    }
}
