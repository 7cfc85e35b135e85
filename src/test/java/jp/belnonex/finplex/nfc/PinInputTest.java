/*
 * Walks a new session to G0070 for DOC_TYPE 1, 2 and 4 and checks when Next becomes enabled. The
 * licence needs both four-digit PINs, and My Number needs one, with the second field gone.
 * DOC_TYPE 4 needs all twelve cells of the card number typed on the custom keyboard. It also
 * checks what Next hands on: the PIN extras for G0080 and the card number in VERFY_DATA.
 */
package jp.belnonex.finplex.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;

/** G0070's inputs per document; Next stays disabled until they are complete. */
@RunWith(RobolectricTestRunner.class)
public class PinInputTest {

    @Test
    public void nextWaitsForEveryVisibleInput() {
        // No card is needed, since no read is started.
        NfcRun.phone(true, true, null);

        Activity g0070 = NfcRun.pinInput("1");
        Button next = g0070.findViewById(R.id.button_next);
        type(g0070, R.id.editText_password1, "1234");
        assertFalse(next.isEnabled());
        // Three digits are not enough for PIN2.
        type(g0070, R.id.editText_password2, "567");
        assertFalse(next.isEnabled());
        type(g0070, R.id.editText_password2, "5678");
        assertTrue(next.isEnabled());
        NfcRun.tap(g0070, R.id.button_next);
        Intent read = NfcRun.nextIntent();
        assertEquals(NFCReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1234", read.getStringExtra("password1"));
        assertEquals("5678", read.getStringExtra("password2"));

        g0070 = NfcRun.pinInput("2");
        next = g0070.findViewById(R.id.button_next);
        assertEquals(View.GONE, g0070.findViewById(R.id.editText_password2).getVisibility());
        type(g0070, R.id.editText_password1, "123");
        assertFalse(next.isEnabled());
        type(g0070, R.id.editText_password1, "1234");
        assertTrue(next.isEnabled());

        g0070 = NfcRun.pinInput("4");
        next = g0070.findViewById(R.id.button_next);
        LinearLayout cells = g0070.findViewById(R.id.input_no);
        KeyboardView keyboard = g0070.findViewById(R.id.keyboard_view);
        assertEquals(12, cells.getChildCount());
        cells.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // KeyboardView's listener getter is protected, so it is called by reflection to press keys
        // directly.
        KeyboardView.OnKeyboardActionListener keys =
                ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        // the blank keys (220 on letter cells, 210 on digit cells) type nothing
        for (int code : new int[]{'A', 220, 'B', '1', 210, '2', '3', '4', '5', '6', '7', '8', 'C'}) {
            // Eleven characters reach the cells (A, B, 1 to 8, C), one short of twelve, so Next
            // stays disabled until D.
            keys.onKey(code, null);
        }
        assertFalse(next.isEnabled());
        keys.onKey('D', null);
        assertTrue(next.isEnabled());
        NfcRun.tap(g0070, R.id.button_next);
        NfcRun.nextIntent();
        // Tapping Next stores the typed letters and digits as the card number.
        assertEquals("AB12345678CD", MainApplication.getInstance().getVerfyData().NUMBER);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Idles the main looper so any work posted by the text change has run before the button is
        // checked.
        NfcRun.idle();
    }
}
