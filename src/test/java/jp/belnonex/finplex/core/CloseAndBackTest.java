/*
 * Checks the title bar's two buttons on the first screens. R.id.right opens a confirm alert whose
 * text is the screen's IC00 code: button 0 ends the session with "中断" and that code as ERROR and
 * finishes the screen, while the negative button keeps both going. R.id.left finishes only the top
 * screen and sets no result.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.utils.CommonUtil;
import standin.server.StandInServer;

/** The title bar's close asks first, then ends 中断 with the screen's IC00 code. Its back returns. */
@RunWith(RobolectricTestRunner.class)
public class CloseAndBackTest {

    @Before
    public void server() {
        // Each test starts from a reset server, so flags set by other tests do not change which
        // screens appear.
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void closeConfirmsThenInterruptsWithTheScreensCode() {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        close(session, g0020, "IC00_002");

        session = new SdkSession();
        SdkSession.tap(session.atDocumentChoice(), R.id.lineralayout_driving_license, R.id.btnIdDoc);
        Activity g0030 = session.next();
        SdkSession.tap(g0030, R.id.right);
        // The negative button leaves no result and the screen running, so the same screen can
        // still be closed afterwards.
        SdkSession.press(session.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(session.result);
        assertFalse(g0030.isFinishing());
        close(session, g0030, "IC00_003");
    }

    /**
     * Taps close, checks the alert text against the code's string resource, confirms with button 0
     * and checks the interrupt result.
     */
    private static void close(SdkSession session, Activity screen, String code) {
        SdkSession.tap(screen, R.id.right);
        AlertDialog confirm = session.alert();
        assertEquals(screen.getString(CommonUtil.getResource(code)), SdkSession.message(confirm));
        SdkSession.press(confirm, 0);
        FaceTrustResult result = session.result();
        assertEquals("中断", result.SDK_RESULT);
        assertEquals(code, result.ERROR);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backReturnsToTheScreenBefore() {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        SdkSession.tap(g0020, R.id.lineralayout_driving_license, R.id.btnIdDoc);
        Activity g0030 = session.next();
        SdkSession.tap(g0030, R.id.linearlayout_camera, R.id.btnReadMethod);
        Activity g0170 = session.next();

        // Back on G0170 finishes it and leaves G0030 running underneath.
        SdkSession.tap(g0170, R.id.left);
        assertTrue(g0170.isFinishing());
        assertFalse(g0030.isFinishing());
        // The session settles after G0170 finishes, before G0030's back is tapped.
        session.settle();
        SdkSession.tap(g0030, R.id.left);
        assertTrue(g0030.isFinishing());
        assertFalse(g0020.isFinishing());
        // Going back never produces a result.
        assertNull(session.result);
    }
}
