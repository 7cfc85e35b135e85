/*
 * Drives an SDK session to the document choice screen G0020 and then forces an abnormal end in
 * three ways: a failing click handler, an exception thrown on a plain worker thread, and an event
 * log counter already at its limit. Each case expects SDK_RESULT 異常 with the matching code. The
 * helper end waits for the alert, checks its text and presses its first button before reading the
 * result.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.utils.FaceTrustUncaughtExceptionHandler;
import standin.server.StandInServer;

/**
 * An exception in a screen ends 異常 EC99_101 after its alert (an uncaught one on a worker thread ends so too,
 * without ending the process); an event log past the limit ends EC99_010.
 */
@RunWith(RobolectricTestRunner.class)
public class UnexpectedEndTest {

    @Before
    public void server() {
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void exceptionInAScreenShowsEC99_101ThenEndsAbnormal() {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        // a document with no read method entry: the next button's handler fails (NullPointerException)
        MainApplication.getInstance().getConfigFileData().DOC_ENABLE_METHOD_MAP.remove("1");
        SdkSession.tap(g0020, R.id.lineralayout_driving_license, R.id.btnIdDoc);
        FaceTrustResult result = end(session, g0020.getString(R.string.EC99_101));
        assertEquals("EC99_101", result.ERROR);
        // ERROR_INFO carries the class name of the exception that ended the session.
        assertEquals(NullPointerException.class.getName(), result.ERROR_INFO);
    }

    @Test
    public void uncaughtExceptionOnAWorkerThreadEndsAbnormalAndTheProcessLives() throws Exception {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.start();
        // Joining makes sure the uncaught exception has been handled before the result is read.
        worker.join();
        FaceTrustResult result = session.result();
        assertEquals("異常", result.SDK_RESULT);
        assertEquals("EC99_101", result.ERROR);
        assertEquals(IllegalStateException.class.getName(), result.ERROR_INFO);
        // Runs the main-thread work queued by the handler, so the screen's finish has taken
        // effect.
        SdkSession.idle();
        assertTrue(g0020.isFinishing());
        // The SDK's handler is not left installed as the default after the session ends.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof FaceTrustUncaughtExceptionHandler);
    }

    @Test
    public void eventLogPastItsLimitEndsWithEC99_010() {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        // Puts the log counter at its limit, so the event logged by the next tap goes past it.
        MainApplication.getInstance().getVerfyData().LOG_OUTPUT = MainApplication.getInstance().getConfigFileData().LOG_OUTPUT_LIMIT;
        SdkSession.tap(g0020, R.id.lineralayout_driving_license, R.id.btnIdDoc);
        assertEquals("EC99_010", end(session, g0020.getString(R.string.EC99_010)).ERROR);
    }

    private static FaceTrustResult end(SdkSession session, String message) {
        AlertDialog alert = session.alert();
        assertEquals(message, SdkSession.message(alert));
        SdkSession.press(alert, 0);
        FaceTrustResult result = session.result();
        assertEquals("異常", result.SDK_RESULT);
        return result;
    }
}
