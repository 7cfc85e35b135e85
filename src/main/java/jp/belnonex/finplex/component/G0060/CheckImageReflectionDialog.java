/*
 * Shows a captured card image in a fixed-ratio box with three buttons, logging each tap through
 * CommonUtil.writeEventLog and then reporting it to the DialogDismissListener. Recapture calls
 * onSeccessDismiss, return calls onFailDismiss and dismisses, and next calls onCancelDismiss.
 * Recapture and next do not call dismiss here, while a failed log write dismisses without
 * notifying anyone. The recapture button is enabled only when the constructor's canRecapture flag
 * is true, and one isRun flag shared by all three buttons lets only the first accepted tap act.
 */
package jp.belnonex.finplex.component.G0060;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.utils.CommonUtil;

public class CheckImageReflectionDialog extends Dialog {
	protected Context act;
	Bitmap mObverseImg;
	/**
	 * Public, so code outside the dialog can read or reset it; within this class it is only
	 * cleared in onCreate.
	 */
	public boolean isRun = false;
	DialogDismissListener _listener;
	public boolean _canRecapture;
	Button recaptureBtn;
	Button returnBtn;
	ImageView imageViewFrontDialog;
	Button nextBtn;
	
	public CheckImageReflectionDialog(Context context,Bitmap mObverseImg,boolean canRecapture,DialogDismissListener listener) {
        super(context, R.style.FaceTrustDialog);
        this.act = context;
        this.mObverseImg = mObverseImg;
        _listener = listener;
        _canRecapture = canRecapture;
    }
    
    /**
     * Uses recaptureBtn, which is assigned only in onCreate, so this must not run before the
     * dialog is created; calling it again later applies the current _canRecapture value.
     */
    public void setRecaptureBtn(){
	    if(_canRecapture){ 	
			//enable btn
			recaptureBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_white)); //G0050 dialog 3 recapture btn  合わせる
			recaptureBtn.setEnabled(true);
		}else{
			//disable btn
			recaptureBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_white_disabled));//G0050 dialog 3 recapture btn  合わせる
			recaptureBtn.setEnabled(false);
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g0060_layout_check_image_reflection_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCancelable(false);
        imageViewFrontDialog = findViewById(R.id.imageview_img_front_dialog);
        recaptureBtn = findViewById(R.id.button_recapture_front_dialog);
        returnBtn = findViewById(R.id.returnButton);
        nextBtn = findViewById(R.id.nextButton);
        // Enabled here, then setRecaptureBtn below may disable it again depending on
        // _canRecapture.
        recaptureBtn.setEnabled(true);
        returnBtn.setEnabled(true);
        nextBtn.setEnabled(true);
        isRun = false;
        // Must follow the findViewById calls above, since the resize edits imageViewFrontDialog's
        // layout params.
        resizeImageViewDialog();
        
        //画像表示を完成
    	imageViewFrontDialog.setImageBitmap(mObverseImg);
    	setRecaptureBtn();
    	
    	recaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isRun){
	            	isRun = true;
	                boolean blgood = CommonUtil.writeEventLog(act, "再撮影促すポップアップ_再撮影", getScreenId());
	                if(!blgood){
	                	dismiss();
	                	return;
	                }
            		_listener.onSeccessDismiss();
            	}
            }
        });
    	returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isRun){
	            	isRun = true;
	                boolean blgood = CommonUtil.writeEventLog(act, "再撮影促すポップアップ_キャンセル", getScreenId());
	                if(!blgood){
	                	dismiss();
	                	return;
	                }
            		_listener.onFailDismiss();
                	dismiss();
            	}
            }
        });
    	nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isRun){
	            	isRun = true;
	                boolean blgood = CommonUtil.writeEventLog(act, "再撮影促すポップアップ_次へ", getScreenId());
	                if(!blgood){
	                	dismiss();
	                	return;
	                }
            		_listener.onCancelDismiss();
            	}
            }
        });
    	
    }
	
    /**
     * Screen width in pixels minus the left and right base padding twice (content and dialog),
     * minus the left and right base margins, minus 10 more pixels. For example, a 1080 px screen
     * with 32 px paddings and 16 px margins gives 1080 - 64 - 64 - 32 - 10 = 910.
     */
    protected int getImageViewMaxSizeDialog(){
		//AndroidのAPIAPIバージョンの影響は受けないようにここで計算して設定
		int ret = CommonUtil.getScreenWidthPix(act); //画面幅
		int dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_padding_left);//親のCONTENTの左Padding
		ret = ret - dimen;
		dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_padding_right);//親のCONTENTの右Padding
		ret = ret - dimen;
		
		//親のCONTENTはよくて、親のDialogを考えるひつようがある
		dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_padding_left);//親DialogのPadding
		ret = ret - dimen;
		dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_padding_right);//親DialogのPadding
		ret = ret - dimen;
		
		dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_margin_left);
		ret = ret - dimen;
		dimen = (int)act.getResources().getDimension(R.dimen.faceTrust_base_margin_right);
		ret = ret - dimen;
		ret = ret - 10;
		return ret;
	}
	
	private void resizeImageViewDialog(){
		//AndroidのAPIバージョンの影響は受けないようにここで計算して設定
		int maxsizew = getImageViewMaxSizeDialog();
		ViewGroup.LayoutParams lparam = imageViewFrontDialog.getLayoutParams();
		lparam.width = maxsizew;
		// Height keeps a 1014:634 ratio to the width; a 910 px width gives 910 / 1014 * 634 =
		// 568.97, truncated to 568.
		lparam.height = (int)((double)maxsizew/1014.0*634.0);
		
		imageViewFrontDialog.setLayoutParams(lparam);     
		// FIT_XY stretches the bitmap to fill this box exactly, whatever the bitmap's own ratio.
		imageViewFrontDialog.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Screen id passed with each log entry written by the buttons.
	 */
	public String getScreenId() {
		return "G0060-03";
	}
}
