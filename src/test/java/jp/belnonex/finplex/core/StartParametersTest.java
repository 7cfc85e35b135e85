/*
 * Starts the SDK with a good configuration in which exactly one field is spoiled, once per case.
 * For each case it checks that the splash screen shows the alert text for the expected error code,
 * and that pressing the alert's first button ends the session 異常 with that code. It also checks
 * that no request to /service/generateSign was received across all the cases.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.utils.CommonUtil;
import standin.server.StandInServer;

/** Bad start parameters end in their code's alert, then 異常 with that code, before any server call. */
@RunWith(RobolectricTestRunner.class)
public class StartParametersTest {

    @Before
    public void server() {
        StandInServer.start();
        // Clears what StandInServer recorded earlier, so the count at the end reflects only this
        // test's eight starts.
        StandInServer.reset();
    }

    @Test
    public void eachBadParameterShowsItsMessageAndEndsAbnormal() {
        check("EC98_001", c -> c.API_SECRET = "");
        check("EC98_002", c -> c.THREHOLDS_LEVEL = null);
        check("EC98_004", c -> c.UUID = "");
        check("EC98_005", c -> c.IMAGE_TYPE = null);
        // The same code covers a key with spaces and this 34-character key.
        check("EC98_025", c -> c.SEARCH_KEY = "key with spaces");
        check("EC98_025", c -> c.SEARCH_KEY = "k234567890123456789012345678901234");
        check("EC98_026", c -> c.DOC_AVAILABLE = 0);
        check("EC98_026", c -> c.DOC_AVAILABLE = 0x10);
        assertEquals(0, StandInServer.received("/service/generateSign").size());
    }

    private static void check(String code, Consumer<StartConfig> spoil) {
        StartConfig config = SdkSession.goodConfig();
        spoil.accept(config);
        SdkSession session = new SdkSession();
        Activity splash = session.start(config);
        AlertDialog alert = session.alert();
        // The first argument names the code if the texts differ; the expected text is looked up by
        // the code's resource name.
        assertEquals(code, splash.getString(CommonUtil.getResource(code)), SdkSession.message(alert));
        SdkSession.press(alert, 0);
        FaceTrustResult result = session.result();
        assertEquals("異常", result.SDK_RESULT);
        assertEquals(code, result.ERROR);
    }
}
