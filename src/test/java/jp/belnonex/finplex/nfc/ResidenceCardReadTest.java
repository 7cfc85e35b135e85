/*
 * Drives the NFC read screen G0080 end to end under Robolectric for document types "4" and "5",
 * with SimCard images loaded from the card files and StandInServer answering the OCR call. read
 * sets up the phone and the screen, tells the server which OCR card kind to return, and then holds
 * the card to the reader. showAndGoOn advances the main looper until G0090 is started, checks its
 * page and its buttons, and returns the stored read result. MainApplication carries the result
 * JSON and VERFY_DATA between screens, so the assertions read them from there once the flow is
 * done.
 */
package jp.belnonex.finplex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import standin.nfc.ResidenceCard;
import standin.nfc.SimCard;
import standin.server.StandInServer;

/** A residence card / special permanent resident certificate read with its card number. */
@RunWith(RobolectricTestRunner.class)
public class ResidenceCardReadTest {
    /**
     * NfcRun.card loads these card files; the passing tests pair RC_CARD with
     * ResidenceCard.RC_NUMBER and SP_CARD with SP_NUMBER.
     */
    static final String RC_CARD = "stubs/run/cards/rc.card";
    static final String SP_CARD = "stubs/run/cards/sp.card";

    /**
     * The order matters: the phone and card come first, then the read screen opened with the
     * number, and the OCR answer is set on the server before holdCard starts the read. Type "4"
     * selects residence_card and any other type special_permanent. G0080 is returned so callers
     * can look at the alerts it shows.
     */
    private static Activity read(String docType, SimCard card, String number) {
        NfcRun.phone(true, true, card);
        Activity g0080 = NfcRun.readScreen(docType, number, "").get();
        StandInServer.set("ocr_card", "4".equals(docType) ? "residence_card" : "special_permanent");
        NfcRun.holdCard(g0080);
        return g0080;
    }

    /** After the read (and the OCR step), G0090 shows the fields and Next goes to the face token. */
    private static JSONObject showAndGoOn(String expectedOnPage) throws Exception {
        // the OCR answer reaches G0080 through a message delayed by 200 ms
        Intent next = NfcRun.await(() -> {
            // Each call advances the main looper clock by the 200 ms delay and then asks for an
            // activity G0080 has started, which is null until one has.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
        assertEquals(NFCReadResultActivity.class.getName(), next.getComponent().getClassName());
        // G0090 is built from the very Intent G0080 sent, so it sees the same extras.
        Activity g0090 = Robolectric.buildActivity(NFCReadResultActivity.class, next).setup().get();
        assertNotNull("the OCR step ran", StandInServer.last("/service/cardinfo"));
        WebView page = g0090.findViewById(R.id.webview_img);
        String url = shadowOf(page).getLastLoadedUrl();
        // The shadow WebView only records the loaded URL, so onPageFinished is called by hand on
        // its client to run the page script; the last evaluated JavaScript must then contain the
        // expected address.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(expectedOnPage));
        // button_check is tapped before button_next, and only then must the next started screen be
        // StartDetectFaceActivity.
        NfcRun.tap(g0090, R.id.button_check, R.id.button_next);
        assertEquals(StartDetectFaceActivity.class.getName(), NfcRun.nextIntent().getComponent().getClassName());
        // The read result is kept on the application as a JSON string, and parsing it lets the
        // tests check its keys.
        return new JSONObject(MainApplication.getInstance().getNfcReadResult());
    }

    /** The front image (TIFF/G4), photo and reverse fields, OCR, G0090, the face token. */
    @Test
    public void residenceCard() throws Exception {
        read("4", NfcRun.card(RC_CARD), ResidenceCard.RC_NUMBER);
        JSONObject read = showAndGoOn("東京都千代田区霞が関１丁目１番１号");
        // In the result the front image is a PNG data URL and the photo is a JPEG data URL.
        assertTrue(read.getString("rc-front-image").startsWith("data:image/png;base64,"));
        assertTrue(read.getString("rc-photo").startsWith("data:image/jpeg;base64,"));
        VERFY_DATA v = MainApplication.getInstance().getVerfyData();
        // The decoded front image must be 340 pixels wide and the photo 96.
        assertEquals(340, v.OBVERSE_IMG.getWidth());
        assertEquals(96, v.PHOTO_IMG.getWidth());
        assertEquals("東京都千代田区霞が関１丁目１番１号", v.REVERSE_ADDRESS);
        assertEquals("許可：原則週２８時間以内・風俗営業等の従事を除く", v.REVERSE_COMPREHENSIVE_PERMISSION);
        assertEquals("許可：翻訳・通訳業務", v.REVERSE_INDIVIDUAL_PERMISSION);
        assertEquals("在", v.REVERSE_UPDATE_STATUS);
    }

    /** The same for a special permanent resident certificate. */
    @Test
    public void specialPermanentResidentCertificate() throws Exception {
        read("5", NfcRun.card(SP_CARD), ResidenceCard.SP_NUMBER);
        JSONObject read = showAndGoOn("大阪府大阪市北区中之島１丁目３番２０号");
        assertTrue(read.getString("rc-front-image").startsWith("data:image/png;base64,"));
        assertEquals("大阪府大阪市北区中之島１丁目３番２０号",
                MainApplication.getInstance().getVerfyData().REVERSE_ADDRESS);
        assertNotNull(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);
    }

    /** A wrong card number fails the mutual authentication. */
    @Test
    public void wrongCardNumber() {
        // A number that does not match the card makes the authentication fail with IC01_024; the
        // alert is pressed away before the second read.
        Activity g0080 = read("4", NfcRun.card(RC_CARD), "AB12345678CE");
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.IC01_024), NfcRun.message(alert));
        NfcRun.press(alert);
        // Reading a special permanent certificate with the residence card's number gives a
        // different message, IC01_032.
        g0080 = read("5", NfcRun.card(SP_CARD), ResidenceCard.RC_NUMBER);
        assertEquals(g0080.getString(R.string.IC01_032), NfcRun.message(NfcRun.alert()));
    }

    /** A card whose signature does not verify: EC00_002, and the SDK ends 異常. */
    @Test
    public void forgedCardEndsTheSdk() {
        SimCard card = NfcRun.card(RC_CARD);
        // forge changes the card so that its signature no longer verifies, and NfcRun.result is
        // set to null first so that only this read's result can satisfy the check.
        ResidenceCard.forge(card);
        NfcRun.result = null;
        DriverLicenseReadTest.endsWithEC00_002(read("4", card, ResidenceCard.RC_NUMBER));
    }
}
