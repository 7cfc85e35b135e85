/*
 * Reads a driver's licence through the PIN screen G0070, the read screen G0080 and the result
 * screen G0090. A good read is checked field by field in VERFY_DATA and in the JSON read result,
 * and then continues to face detection. A missing character on the card shows a warning and hides
 * the check button. Wrong or blocked PINs give their own alert codes, and a forged card ends the
 * SDK 異常 with EC00_002.
 */
package jp.belnonex.finplex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import standin.nfc.DriverLicenseCard;
import standin.nfc.SimCard;
import standin.server.StandInServer;

/** A driver's licence read and checked through G0070, G0080 and G0090 (PIN1 1234, PIN2 5678). */
@RunWith(RobolectricTestRunner.class)
public class DriverLicenseReadTest {
    /**
     * Each call to NfcRun.card loads this file afresh, so changes such as blocked PINs or a forged
     * signature stay within one read.
     */
    static final String CARD = "stubs/run/cards/dl.card";

    /**
     * Turns NFC on with this card in the field, walks a new session to G0080 with the PINs and
     * holds the card to it; the returned screen is used for alert texts.
     */
    private static Activity read(SimCard card, String pin1, String pin2) {
        NfcRun.phone(true, true, card);
        Activity g0080 = NfcRun.readScreen("1", pin1, pin2).get();
        NfcRun.holdCard(g0080);
        return g0080;
    }

    /** Both PINs; the fields reach G0090 with the external character as ■; a 欠字 stops the flow. */
    @Test
    public void readShowsTheLicenceAndGoesOnToTheFaceToken() throws Exception {
        read(NfcRun.card(CARD), "1234", "5678");
        Activity g0090 = NfcRun.next();
        assertTrue(g0090 instanceof NFCReadResultActivity);
        VERFY_DATA v = MainApplication.getInstance().getVerfyData();
        assertEquals("見本　■子", v.NAME);
        assertEquals("ミホン　ハナコ", v.KANA);
        assertEquals("平成02年05月12日", v.BIRTH);
        assertEquals("東京都千代田区霞が関２丁目１番２号", v.ADDRESS);
        assertEquals("令和05年06月20日12345", v.ISSUANCE_DATE);
        assertEquals("令和10年07月12日", v.EXPIRATION);
        assertEquals("優良", v.BAND_COLOR);
        assertEquals("眼鏡等", v.CONDITION_1);
        assertEquals("平成25年09月10日", v.DATE_FUTSU);
        // A category with no date is read as an empty string.
        assertEquals("", v.DATE_OGATA);
        assertEquals("東京都千代田区", v.PERMANENT_ADDRESS);
        assertEquals(96, v.PHOTO_IMG.getWidth());
        assertNotNull("the card image for the result", v.OBVERSE_IMG);
        JSONObject read = new JSONObject(MainApplication.getInstance().getNfcReadResult());
        // The fifth entry of dl-categories is the ordinary licence category.
        assertEquals("普通", read.getJSONArray("dl-categories").getJSONObject(4).getString("name"));
        assertTrue(read.getString("dl-photo").startsWith("data:image/jpeg;base64,"));

        NfcRun.tap(g0090, R.id.button_check, R.id.button_next);
        assertEquals(StartDetectFaceActivity.class.getName(), NfcRun.nextIntent().getComponent().getClassName());
        // Going on to face detection requests the biz token from the server.
        assertNotNull(StandInServer.last("/faceid/v3/sdk/get_biz_token"));

        SimCard card = NfcRun.card(CARD);
        // The second read uses a card altered to hold the missing-character marker; the name still
        // reads with ■, but G0090 shows the warning and no check button.
        DriverLicenseCard.putMissingCharacter(card);
        read(card, "1234", "5678");
        Activity warned = NfcRun.next();
        assertEquals("見本　■子", MainApplication.getInstance().getVerfyData().NAME);
        assertEquals(warned.getString(R.string.G0090_nfc_dl_gaiji),
                ((TextView) warned.findViewById(R.id.testview_loadingmsg)).getText().toString());
        assertEquals(View.INVISIBLE, warned.findViewById(R.id.button_check).getVisibility());
    }

    /** A wrong PIN1 / PIN2, and a blocked one. */
    @Test
    public void wrongAndBlockedPins() {
        // Each row holds PIN1, PIN2, the MF PIN to block (empty for none) and the expected alert
        // code.
        String[][] cases = {{"0000", "5678", "", "IC01_016"}, {"1234", "0000", "", "IC01_017"},
                            {"1234", "5678", "0081", "IC01_013"}, {"1234", "5678", "0082", "IC01_014"}};
        for (String[] c : cases) {
            SimCard card = NfcRun.card(CARD);
            if (!c[2].isEmpty()) {
                // No tries left makes the PIN blocked before the read starts.
                card.getFileApplication("MF").getPin(c[2]).tries = 0;
            }
            Activity g0080 = read(card, c[0], c[1]);
            AlertDialog alert = NfcRun.alert();
            assertEquals(c[3], g0080.getString(CommonUtil.getResource(c[3])), NfcRun.message(alert));
            // Each row then starts a new session through read.
            NfcRun.press(alert);
        }
    }

    /** A card whose signature does not verify: EC00_002, and the SDK ends 異常. */
    @Test
    public void forgedCardEndsTheSdk() throws Exception {
        SimCard card = NfcRun.card(CARD);
        DriverLicenseCard.forge(card);
        // Clears the static result so the await below returns only the result of this run.
        NfcRun.result = null;
        endsWithEC00_002(read(card, "1234", "5678"));
    }

    /** EC00_002 on the read screen; OK ends the SDK 異常 with that code. */
    static void endsWithEC00_002(Activity g0080) {
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.EC00_002), NfcRun.message(alert));
        NfcRun.press(alert);
        // Polls until the host's callback has stored a result.
        FaceTrustResult result = NfcRun.await(() -> NfcRun.result);
        assertEquals(ExConst.SDK_RESULT_ABNORMAL, result.SDK_RESULT);
        assertEquals("EC00_002", result.ERROR);
    }
}
