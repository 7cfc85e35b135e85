/*
 * Shows a non-cancelable yes/no confirmation dialog that logs the tapped button through
 * CommonUtil.writeEventLog before reporting it to the DialogDismissListener. Yes calls
 * onSeccessDismiss, no calls onCancelDismiss, and both then dismiss. When the log write fails, the
 * dialog just dismisses and the listener hears nothing. A shared isRun flag lets only the first
 * tap act, and building the dialog sets REVERSE_CHECK_ISSHOWN on the application's verify data.
 */
package jp.belnonex.finplex.component.G0060;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.utils.CommonUtil;

public class AddressChangeConfirmationDialog extends Dialog {
	protected Context act;
	/**
	 * Shared by both buttons; once a tap passes the check it stays true, so later taps on either
	 * button are ignored until onCreate runs again.
	 */
	boolean isRun=false;
	Button positiveBtn;
	Button negativeBtn;
	DialogDismissListener _listener;
	
	public AddressChangeConfirmationDialog(Context context,DialogDismissListener listener) {
        super(context, R.style.FaceTrustDialog);
        this.act = context;
        _listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g0060_layout_address_change_confirmation_dialog);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Back key and outside touches cannot close the dialog, so the two buttons are the only
        // way out.
        setCancelable(false);
        positiveBtn = findViewById(R.id.positiveButton);
        negativeBtn = findViewById(R.id.negativeButton);

        positiveBtn.setEnabled(true);
        negativeBtn.setEnabled(true);
        isRun = false;

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isRun){
	            	isRun = true;
	                boolean blgood = CommonUtil.writeEventLog(act, act.getString(R.string.LOG_YES_BTN), getScreenId());
	                // A failed log write ends the dialog without calling the listener.
	                if(!blgood){
	                	dismiss();
	                	return;
	                }
            		_listener.onSeccessDismiss();
            		dismiss();
            	}
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isRun){
	            	isRun = true;
	                boolean blgood = CommonUtil.writeEventLog(act, act.getString(R.string.LOG_NO_BTN), getScreenId());
	                if(!blgood){
	                	dismiss();
	                	return;
	                }
            		_listener.onCancelDismiss();
                	dismiss();
            	}
            }
        });
        
        // Set every time the content is built; nothing in this class clears it.
        MainApplication.getInstance().getVerfyData().REVERSE_CHECK_ISSHOWN = true;
    }

	/**
	 * Screen id passed with each log entry written by the buttons.
	 */
	public String getScreenId() {
		return "G0060-02";
	}
}
