/*
 * Checks that ending a session uploads its event log. One end comes from the close button on G0020
 * and the other from the server refusing a start with a wrong secret. awaitUpload waits for the
 * n-th upload since the reset in server(), so its count must match the ends so far.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.model.StartConfig;
import standin.server.StandInServer;

/** An end uploads the session's event log (POST /service/addLogs). */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Before
    public void server() {
        // reset() clears the recorded requests, so the upload counts start at zero in each test.
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void closeAndServerErrorEndsUploadTheEventLog() throws Exception {
        SdkSession session = new SdkSession();
        Activity g0020 = session.atDocumentChoice();
        // The upload must be signed with the signature the start obtained, read from
        // generateSign's reply.
        String sign = new JSONObject(StandInServer.last("/service/generateSign").reply).getString("facetrust_signature");
        SdkSession.tap(g0020, R.id.right);
        SdkSession.press(session.alert(), 0);
        JSONObject upload = awaitUpload(1);
        assertEquals(sign, StandInServer.last("/service/addLogs").headers.get("facetrust_sign"));
        assertEquals("test-user-0001", upload.getString("apl_uuid"));
        String log = upload.getString("log");
        assertTrue(log, log.contains("\"screen_id\":\"G0020-01\"") && log.contains(g0020.getString(R.string.LOG_CLOSE_BTN)));

        // an end through the server's refusal (status 1, EC99_005) uploads too
        StartConfig config = SdkSession.goodConfig();
        // A wrong secret makes the server refuse the start; that end's log must record EC99_005.
        config.API_SECRET = "not-the-secret";
        session = new SdkSession();
        session.start(config);
        SdkSession.press(session.alert(), 0);
        assertTrue(awaitUpload(2).getString("log").contains("EC99_005"));
    }

    private static JSONObject awaitUpload(int count) throws Exception {
        // Waits for at least count uploads, then takes the latest; with 2 this skips the close
        // run's upload.
        StandInServer.Received sent = SdkSession.await(() -> StandInServer.received("/service/addLogs").size() >= count
                ? StandInServer.last("/service/addLogs") : null, "an event log upload");
        // The form's body field holds JSON, whose log field is itself a JSON array string that
        // must not be empty.
        JSONObject body = new JSONObject(sent.fields.get("body"));
        assertTrue(new JSONArray(body.getString("log")).length() > 0);
        return body;
    }
}
