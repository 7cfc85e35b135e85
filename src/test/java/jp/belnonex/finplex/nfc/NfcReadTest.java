/*
 * Exercises the read screen G0080 with a card held to it: a good read behind the progress dialog,
 * a card of the wrong type for the chosen DOC_TYPE, a card lost partway, a phone without NFC or
 * with NFC off, and Cancel. The refusals end with an alert whose button finishes G0080. Cancel
 * finishes only G0080 and leaves G0070 open.
 */
package jp.belnonex.finplex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.ui.NfcProgressDialog;
import standin.nfc.FileApplication;
import standin.nfc.SimCard;
import standin.nfc.StandInCard;

/** G0080 with the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class NfcReadTest {

    @Test
    public void cardIsReadBehindTheProgressDialog() {
        NfcRun.phone(true, true, NfcRun.card(NfcRun.MY_NUMBER_CARD));
        Activity g0080 = NfcRun.readScreen("2", "1234", "").get();
        NfcRun.holdCard(g0080);
        assertTrue(NfcRun.next() instanceof NFCReadResultActivity);
        // After G0090 has started, the latest dialog is still G0080's progress dialog, showing
        // IC01_002 but no longer on screen.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof NfcProgressDialog);
        assertEquals(g0080.getString(R.string.IC01_002),
                ((TextView) progress.findViewById(R.id.text_show)).getText().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cardOfAnotherTypeEndsTheRead() {
        // A card with just these two applications, checked where DOC_TYPE 2 is expected.
        SimCard licence = new SimCard();
        licence.add(new FileApplication("MF", false));
        licence.add(new FileApplication("A00000023101", false));
        assertRefused("2", "1234", licence, R.string.IC01_011);
        // A My Number card is refused for DOC_TYPE 1, and for 4 and 5 where a card number was
        // typed, each with its own code.
        assertRefused("1", "1234", NfcRun.card(NfcRun.MY_NUMBER_CARD), R.string.IC01_010);
        assertRefused("4", "AB12345678CD", NfcRun.card(NfcRun.MY_NUMBER_CARD), R.string.IC01_012);
        assertRefused("5", "AB12345678CD", NfcRun.card(NfcRun.MY_NUMBER_CARD), R.string.IC01_031);
    }

    /**
     * Passes 5678 as pin2 for every DOC_TYPE.
     */
    private static void assertRefused(String docType, String input, SimCard card, int message) {
        NfcRun.phone(true, true, card);
        Activity g0080 = NfcRun.readScreen(docType, input, "5678").get();
        NfcRun.holdCard(g0080);
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(message), NfcRun.message(alert));
        NfcRun.press(alert);
        assertTrue(g0080.isFinishing());
    }

    @Test
    public void cardTakenAwayMidReadAsksToHoldItAgain() {
        NfcRun.phone(true, true, NfcRun.card(NfcRun.MY_NUMBER_CARD));
        Activity g0080 = NfcRun.readScreen("2", "1234", "").get();
        // Makes the card go away partway through the read, so the alert asks for it to be held
        // again.
        StandInCard.loseAfter(4);
        NfcRun.holdCard(g0080);
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.IC01_030), NfcRun.message(alert));
        NfcRun.press(alert);
        assertTrue(g0080.isFinishing());
    }

    @Test
    public void noNfcOrNfcSwitchedOff() {
        NfcRun.phone(true, true, null);
        NfcRun.enter(NfcRun.pinInput("2"), "1234", "");
        // NFC disappears between G0070's Next and the start of G0080, which then alerts IC01_009.
        NfcRun.phone(false, false, null);
        Activity g0080 = NfcRun.next();
        assertEquals(g0080.getString(R.string.IC01_009), NfcRun.message(NfcRun.alert()));

        // With NFC present but off, G0080 alerts IC01_019 and its button opens the NFC settings.
        NfcRun.phone(true, false, null);
        g0080 = NfcRun.readScreen("2", "1234", "").get();
        AlertDialog alert = NfcRun.alert();
        assertEquals(g0080.getString(R.string.IC01_019), NfcRun.message(alert));
        NfcRun.press(alert);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(g0080).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelGoesBackToPinInput() {
        NfcRun.phone(true, true, null);
        Activity g0070 = NfcRun.pinInput("2");
        NfcRun.enter(g0070, "1234", "");
        Activity g0080 = NfcRun.next();
        NfcRun.tap(g0080, R.id.button_cancel);
        assertTrue(g0080.isFinishing());
        // Cancel closes only G0080; G0070 stays under it.
        assertFalse(g0070.isFinishing());
    }
}
