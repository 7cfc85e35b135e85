/*
 * Shows a guidance dialog before the thickness video capture starts and reports the user's yes or
 * no choice to the DialogDismissListener passed to the constructor. The intro text is chosen from
 * the document type. The dialog cannot be cancelled by tapping outside it, so it closes only
 * through its two buttons. Each button first writes an event log; if that logging fails, the
 * dialog closes without calling the listener. One isRun flag, reset in onCreate, lets only the
 * first tap on either button take effect.
 */
package jp.belnonex.finplex.component.G0130;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.utils.CommonUtil;

/**
 * 厚み動画機能開始ガイダンス
 */
public class ShootingThicknessIntroductionDialog extends Dialog {

    /**
     * Set by the first tap on either button, so any later tap returns early; it is cleared again
     * only when onCreate runs.
     */
    boolean isRun = false;
    protected Context act;
    TextView intro1;
    Button positiveBtn;
    Button negativeBtn;

    /**
     * constuctor
     * @param activity
     * @param listener
     */
    public ShootingThicknessIntroductionDialog(Context activity,DialogDismissListener listener) {
        super(activity,R.style.FaceTrustDialog);
        this.act =activity;
        // The listener must not be null, because both click handlers call it without checking.
        this._listener = listener;
    }

    // アクティビティ遷移
    DialogDismissListener _listener = null;

    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ダイアログのレイアウトを設定
        setContentView(R.layout.g0130_layout_shooting_thickness_introduction_dialog);
        // ダイアグラムの背景透明化、横幅Max,高さはwarp_contentに対応する
        Window window = this.getWindow();
        // getWindow can return null, and then the transparent background and full-width layout are
        // simply not applied.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        //背景が押さえても消えない
        this.setCancelable(false);

        //テキストフィールドにメッセージを表示
        intro1 = findViewById(R.id.text_view_intro1);
        // A DOC_TYPE of "2" selects the half-turn text; any other value, including null, selects
        // the full-turn text.
        if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            intro1.setText(R.string.G0130_02_intro1_half_turn);

        } else {
            intro1.setText(R.string.G0130_02_intro1_full_turn);
        }

        positiveBtn = findViewById(R.id.positiveButton);
        negativeBtn = findViewById(R.id.negativeButton);
        positiveBtn.setEnabled(true);
        negativeBtn.setEnabled(true);
        // Clears the flag so a freshly created dialog accepts one tap.
        isRun = false;
        // 「はい」ボタン押下
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 連続タップ禁止処理
                if (isRun) {
                    return;
                }
                isRun = true;

                // If the event log cannot be written, the dialog closes without notifying the
                // listener, so the caller's yes handling never runs.
                if (!CommonUtil.writeEventLog(act,
                        act.getString(R.string.LOG_YES_BTN),
                        getScreenId())){
                    dismiss();
                    return;
                }
                // 画面遷移、onSeccessDismissを呼び出す
                _listener.onSeccessDismiss();
                dismiss();
            }
        });

        //NO button press
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 連続タップ禁止処理
                if (isRun) {
                    return;
                }
                isRun = true;

                // As with the yes button, a failed log closes the dialog silently and the caller's
                // no handling is skipped.
                if (!CommonUtil.writeEventLog(act,
                        act.getString(R.string.LOG_NO_BTN),
                        getScreenId())){
                    dismiss();
                    return;
                }
                _listener.onCancelDismiss();
                dismiss();
            }
        });
    }

    /**
     * @return screen id
     */
    public String getScreenId() {
        // This screen id tags the event logs written by both buttons.
        return "G0130-02";
    }
}
