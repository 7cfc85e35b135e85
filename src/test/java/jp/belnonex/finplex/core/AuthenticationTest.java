package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.component.G0020.SelectNecessaryDocActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.utils.CommonUtil;
import standin.server.StandInServer;

/** Good parameters go to generateSign; the answer decides G0020's list or the end. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Before
    public void server() {
        StandInServer.start();
        // Settings a previous test set, such as maintenance_msg, would otherwise carry over.
        StandInServer.reset();
    }

    @Test
    public void acceptedStartListsTheAvailableDocuments() throws Exception {
        SdkSession session = new SdkSession();
        session.start(SdkSession.goodConfig());
        Activity g0020 = session.next();
        assertTrue(g0020 instanceof SelectNecessaryDocActivity);
        assertEquals(View.VISIBLE, g0020.findViewById(R.id.lineralayout_driving_license).getVisibility());
        assertEquals(View.VISIBLE, g0020.findViewById(R.id.lineralayout_residence_card).getVisibility());
        assertEquals(View.GONE, g0020.findViewById(R.id.lineralayout_my_number_card).getVisibility());
        assertEquals(View.GONE, g0020.findViewById(R.id.lineralayout_certificate_special_permanent_card).getVisibility());
        // goodConfig enables only the driving licence and the residence card, so the other three
        // rows stay hidden.
        assertEquals(View.GONE, g0020.findViewById(R.id.lineralayout_passport).getVisibility());

        StandInServer.Received sent = StandInServer.last("/service/generateSign");
        JSONObject request = new JSONObject(sent.fields.get("requestParam"));
        // The combined DOC_AVAILABLE flags arrive as a decimal string, and
        // THREHOLDS_LEVEL_ENUM.TWO arrives as "2" under the key spelled as sent.
        assertEquals("5", request.getString("doc_available"));
        assertEquals("2", request.getString("threholds_level"));
    }

    @Test
    public void serverRefusalsEndAsTheCodeSays() {
        // status 1 (unknown api_secret): EC99_005, abnormal, with the server's errorCode
        StartConfig config = SdkSession.goodConfig();
        config.API_SECRET = "not-the-secret";
        FaceTrustResult result = endWithAlert(config, "EC99_005");
        assertEquals("異常", result.SDK_RESULT);
        assertEquals("EC99_005", result.ERROR);
        // The failure message shows the actual ERROR_INFO, which must end with the server's error
        // code.
        assertTrue(result.ERROR_INFO, result.ERROR_INFO.endsWith("_ES00_1001"));

        // status 9: the server's message, interrupted
        StandInServer.set("maintenance_msg", "ただいまメンテナンス中です");
        result = endWithAlert(SdkSession.goodConfig(), "ただいまメンテナンス中です");
        assertEquals("中断", result.SDK_RESULT);
        assertEquals("IC99_004", result.ERROR);

        // the server enables no read method: EC98_026
        StandInServer.reset();
        StandInServer.set("camera_enable", "0");
        StandInServer.set("nfc_enable", "0");
        result = endWithAlert(SdkSession.goodConfig(), "EC98_026");
        assertEquals("異常", result.SDK_RESULT);
        assertEquals("EC98_026", result.ERROR);
    }

    /** The alert shows the text of a message code, or the given text. */
    private static FaceTrustResult endWithAlert(StartConfig config, String codeOrText) {
        SdkSession session = new SdkSession();
        Activity splash = session.start(config);
        AlertDialog alert = session.alert();
        int id = CommonUtil.getResource(codeOrText);
        // getResource gives 0 for plain text such as the maintenance message, which is then
        // compared as it stands.
        assertEquals(id == 0 ? codeOrText : splash.getString(id), SdkSession.message(alert));
        // Index 0 stands for BUTTON_POSITIVE in SdkSession.press, and the result only arrives
        // after this press.
        SdkSession.press(alert, 0);
        return session.result();
    }
}
