// Stands in for: the user typing the card's PINs, or its card number, on the PIN screen G0070 (shared by the start
// command and the NFC tests).
package standin.nfc;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.util.ReflectionHelpers;

import jp.belnonex.finplex.R;

public final class PinEntry {

    private PinEntry() {
    }

    /** PIN 1 and 2 into their fields, or (residence / special permanent: the number cells shown) pin1 on the screen's keyboard */
    public static void type(Activity g0070, String pin1, String pin2) {
        LinearLayout cells = g0070.findViewById(R.id.input_no);
        if (cells.getVisibility() == View.VISIBLE) {
            KeyboardView keyboard = g0070.findViewById(R.id.keyboard_view);
            cells.getChildAt(0).performClick();
            KeyboardView.OnKeyboardActionListener keys =
                    ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
            for (char c : pin1.toCharArray()) {
                keys.onKey(c, null);
            }
        } else {
            ((EditText) g0070.findViewById(R.id.editText_password1)).setText(pin1);
            ((EditText) g0070.findViewById(R.id.editText_password2)).setText(pin2);
        }
    }
}
