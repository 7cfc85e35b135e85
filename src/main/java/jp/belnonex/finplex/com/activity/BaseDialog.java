/*
 * Passes the context and theme resource straight to Dialog and adds no behaviour of its own.
 */
package jp.belnonex.finplex.com.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK画面のダイアログ基底クラス
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
