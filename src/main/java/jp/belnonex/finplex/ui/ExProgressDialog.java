/*
 * Keeps one loading dialog for the whole process. createDialog builds it on first use with the
 * custom style, layout and centered gravity, and it cannot be dismissed by back or by an outside
 * touch. Later calls return the same instance and ignore their context. close dismisses it and
 * drops the reference, so the next createDialog builds a fresh one with the caller's context.
 */
package jp.belnonex.finplex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import jp.belnonex.finplex.R;

public class ExProgressDialog extends Dialog{
	
	private Context context = null;
	private static ExProgressDialog customProgressDialog = null;
	
	public ExProgressDialog(Context context){
		super(context);
		this.context = context;
		setCancelable(false);
	}
	
	public ExProgressDialog(Context context, int themeResId){    
        super(context, themeResId);   
        this.context = context;
        setCancelable(false);
    }  
	
	/**
	 * The context is used only when no dialog exists; while one is alive, a different activity's
	 * context has no effect.
	 */
	public static ExProgressDialog createDialog(Context context){
        if(customProgressDialog == null){
        	customProgressDialog = new ExProgressDialog(context, R.style.FaceTrustExProgressDialog);        
        	customProgressDialog.setCanceledOnTouchOutside(false);
        	customProgressDialog.setContentView(R.layout.layout_exprogress_dialog);
        	customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        return customProgressDialog;
    }
 
    public ExProgressDialog setMessage(String strMessage){
        // Works on the shared static dialog rather than this instance, so createDialog must have
        // run since the last close.
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_loadingmsg);
        tvMsg.setText(strMessage);
        
        return customProgressDialog;
    }
    
  
	public static void show(Context context){
        // createDialog returns the existing instance here, so show never opens a second dialog or
        // shows the same one twice.
        if(!createDialog(context).isShowing()){
        	createDialog(context).show();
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
        	// Clearing the field is what lets the next createDialog or show build a new dialog for
        	// the current screen.
        	customProgressDialog = null;
        }     
    }
    
   public void onWindowFocusChanged(boolean hasFocus){
           
    }    
     
}
