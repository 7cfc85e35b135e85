/*
 * Keeps one NFC progress dialog for the whole process, built by createDialog with the custom
 * style, its own layout, centered gravity and an initial message. It cannot be dismissed by back
 * or by an outside touch. Later calls return the same instance and ignore their context and
 * message. close dismisses it and drops it so the next call rebuilds it.
 */
package jp.belnonex.finplex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import jp.belnonex.finplex.R;

public class NfcProgressDialog extends Dialog{
	
	private Context context = null;
	private static NfcProgressDialog customProgressDialog = null;
	
	public NfcProgressDialog(Context context){
		super(context);
		this.context = context;
		setCancelable(false);
	}
	
	public NfcProgressDialog(Context context, int themeResId){
        super(context, themeResId);   
        this.context = context;
        setCancelable(false);
    }  
	
	public static NfcProgressDialog createDialog(Context context, String msg){
		if(customProgressDialog == null){
			customProgressDialog = new NfcProgressDialog(context, R.style.FaceTrustExProgressDialog);
			customProgressDialog.setCanceledOnTouchOutside(false);
			customProgressDialog.setContentView(R.layout.layout_nfcprogress_dialog);
			customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			// The message is applied only when the dialog is created; show or createDialog with a
			// different message while it exists leaves the old text, so call setMessage to change
			// it.
			customProgressDialog.setMessage(msg);
		}
		return customProgressDialog;
	}
 
	public NfcProgressDialog setMessage(String strMessage){
		// Looks up the text view on the shared static dialog, so it needs a live instance created
		// since the last close.
		TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.text_show);
		tvMsg.setText(strMessage);
        
        return customProgressDialog;
    }
    
  
	public static void show(Context context, String msg){
        if(!createDialog(context, msg).isShowing()){
        	// Both createDialog calls return the same instance, so msg matters only when the first
        	// call creates the dialog.
        	createDialog(context, msg).show();
        }
    }
    
    public static boolean isShow(){
    	if(customProgressDialog != null && customProgressDialog.isShowing()){
    		return true;
    	}
    	return false;
    }
   
	public static void close(){
        if(customProgressDialog != null){
        	customProgressDialog.dismiss();
        	// Dropping the reference makes the next show build a new dialog carrying its new
        	// message.
        	customProgressDialog = null;
        }     
    }
    
   public void onWindowFocusChanged(boolean hasFocus){
           
    }    
     
}
