/*
 * Builds and shows alert dialogs on the held activity until release clears that reference.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.megvii.faceid.meglivepro.sdk.R;

public class DialogHelper {
    private Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows title as the dialog message. Each button is added only when its label is non-empty,
     * and both buttons share one listener that can tell them apart by its which argument.
     * back_cancel sets whether the dialog can be cancelled.
     */
    public AlertDialog showDialog(String title, String neg_msg, int accountId, String pot_msg, int typeCode, DialogInterface.OnClickListener listener, boolean back_cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setCancelable(back_cancel);
        builder.setMessage(title);
        if (!TextUtils.isEmpty(neg_msg)) {
            builder.setNegativeButton(neg_msg, listener);
        }
        if (!TextUtils.isEmpty(pot_msg)) {
            builder.setPositiveButton(pot_msg, listener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    public void release() {
        activity = null;
    }
}
