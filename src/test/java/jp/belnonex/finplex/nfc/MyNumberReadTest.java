/*
 * Reads a My Number card through G0070, G0080 and G0090 with one PIN. A good read is checked in
 * the JSON read result, in VERFY_DATA, in the G0090 web page and in the move to face detection.
 * Wrong PINs lower the card's retry counter until it blocks, and an attribute file altered after
 * signing ends the SDK 異常 with EC00_002.
 */
package jp.belnonex.finplex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.utils.ExConst;
import standin.nfc.SimCard;
import standin.server.StandInServer;

/** Reading and checking a My Number card through G0070, G0080 and G0090. */
@RunWith(RobolectricTestRunner.class)
public class MyNumberReadTest {
    /**
     * The application on the card that holds the PIN 0011 and the attribute file 0002 used below.
     */
    private static final String TEXT_AP = "D3921000310001010408";

    private static Activity read(SimCard card, String pin) {
        NfcRun.phone(true, true, card);
        // DOC_TYPE 2 takes only one PIN, so pin2 is empty.
        Activity g0080 = NfcRun.readScreen("2", pin, "").get();
        NfcRun.holdCard(g0080);
        return g0080;
    }

    @Test
    public void readShowsTheCardAndGoesOnToTheFaceToken() throws Exception {
        read(NfcRun.card(NfcRun.MY_NUMBER_CARD), "1234");
        Activity g0090 = NfcRun.next();
        assertTrue(g0090 instanceof NFCReadResultActivity);

        JSONObject read = new JSONObject(MainApplication.getInstance().getNfcReadResult());
        assertEquals("番号　花子", read.getString("cardinfo-name"));
        assertEquals("19900102", read.getString("cardinfo-birth"));
        assertEquals("女性", read.getString("cardinfo-sex"));
        assertEquals("東京都千代田区霞が関２丁目１番２号", read.getString("cardinfo-addr"));
        assertEquals("20350102", read.getString("cardinfo-expire"));
        assertTrue(read.getString("cardinfo-photo").startsWith("data:image/jpeg;base64,"));
        // The certificate expiry keeps the time of day, unlike the card's own expiry date.
        assertEquals("20350101000000", read.getString("cardinfo-cert-expire"));
        // VERFY_DATA keeps the short form of the sex while the JSON has the long form.
        assertEquals("女", MainApplication.getInstance().getVerfyData().GENDER);
        assertNotNull(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);
        assertNotNull(MainApplication.getInstance().getVerfyData().PHOTO_IMG);

        WebView page = g0090.findViewById(R.id.webview_img);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("doc_2.html"));
        // The page is not really loaded here, so its finished callback is called by hand; the
        // screen then fills in the card data with JavaScript.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("番号　花子"));

        NfcRun.tap(g0090, R.id.button_check, R.id.button_next);
        assertEquals(StartDetectFaceActivity.class.getName(), NfcRun.nextIntent().getComponent().getClassName());
        assertNotNull(StandInServer.last("/faceid/v3/sdk/get_biz_token"));
    }

    @Test
    public void wrongPinThenBlockedPin() {
        SimCard card = NfcRun.card(NfcRun.MY_NUMBER_CARD);
        Activity g0080 = read(card, "9999");
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.IC01_018), NfcRun.message(alert));
        // The wrong PIN left the card's counter at 2 tries.
        assertEquals(2, card.getFileApplication(TEXT_AP).getPin("0011").tries);
        NfcRun.press(alert);

        // The same card object keeps its counter, so with one try left this wrong PIN blocks it
        // and gives IC01_015 instead of IC01_018.
        card.getFileApplication(TEXT_AP).getPin("0011").tries = 1;
        g0080 = read(card, "9999");
        assertEquals(g0080.getString(R.string.IC01_015), NfcRun.message(NfcRun.alert()));
    }

    @Test
    public void filesThatDoNotValidateEndTheSdk() throws Exception {
        SimCard card = NfcRun.card(NfcRun.MY_NUMBER_CARD);
        // the attributes changed after signing: the sex code (the last byte) from 2 to 1
        byte[] attributes = Files.readAllBytes(Paths.get("stubs/run/cards/mynumber/text-0002.bin"));
        attributes[attributes.length - 1] = '1';
        // Adds the changed bytes as EF 0002, tied to PIN 0011 of the same application.
        card.getFileApplication(TEXT_AP).addEf("0002", attributes, TEXT_AP + "/0011");
        Activity g0080 = read(card, "1234");
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.EC00_002), NfcRun.message(alert));
        NfcRun.press(alert);
        // Waits for the host callback's result; only SDK_RESULT is checked here.
        FaceTrustResult result = NfcRun.await(() -> NfcRun.result);
        assertEquals(ExConst.SDK_RESULT_ABNORMAL, result.SDK_RESULT);
    }
}
