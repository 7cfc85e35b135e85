/*
 * Shows blocking confirmation dialogs and long toasts. The dialog helpers build an AlertDialog
 * with a light alert theme and make it non-cancelable, so back presses and outside taps do not
 * close it. Each button press dismisses the dialog and then calls the matching listener method.
 */
package jp.belnonex.finplex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.BreakListener;

public class ToastUtil {
    public static void showAlertNormalOneBtn(Context context, String messageStr, final AlertListener listener){
        // Delegates to the four-argument overload with the fixed button label はい.
        showAlertNormalOneBtn(context,messageStr,"はい",listener);
    }


    public static void showAlertNormalOneBtn(Context context, String messageStr, String button1Name, final AlertListener listener){
        AlertDialog.Builder builder_application = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(messageStr)
                .setPositiveButton(button1Name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is closed before the listener runs. The listener is not
                        // null-checked, so a null one throws on click.
                        dialog.dismiss();
                        listener.sure();
                    }
                });

        // The dialog returned by create() is discarded. show() on the builder creates and displays
        // a fresh dialog from the builder's settings, which is why setCancelable still takes
        // effect after create().
        builder_application.create();
        builder_application.setCancelable(false);
        builder_application.show();
    }

    public static void showAlertNormalTwoBtn(Context context,String messageStr,String sureButton,String cancelButton,final BreakListener listener){
        AlertDialog.Builder builder_application = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder_application.setMessage(messageStr);
        builder_application.setPositiveButton(sureButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.sure();
            }
        });
        // The negative button maps to listener.cancel() and the positive button to
        // listener.sure(); both dismiss first.
        builder_application.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.cancel();
            }
        });
        builder_application.create();
        builder_application.setCancelable(false);
        builder_application.show();
    }

    public static void showNormalToast(Context context, String messageStr) {
        Toast.makeText(context,messageStr,Toast.LENGTH_LONG).show();
    }
}
