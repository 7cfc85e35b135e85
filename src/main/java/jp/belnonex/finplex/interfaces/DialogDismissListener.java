/*
 * Three callbacks that tell a dialog closed after success, after failure, or after cancellation.
 */
package jp.belnonex.finplex.interfaces;

public interface DialogDismissListener {

    void onSeccessDismiss();

    void onFailDismiss();

    void onCancelDismiss();
}
