/*
 * Shows a modal dialog asking the user to photograph one side of the identity document and runs
 * the camera scan through CameraScanUtil. onCreate builds the window with both buttons disabled.
 * It fills the prompt and sample image from the document type's system code row, using OTHER2 for
 * the first capture and OTHER3 for later ones. The first window-focus event enables the buttons,
 * or, when the caller reports a failed camera init, shows an alert that ends the flow. A
 * successful scan stores the image and crop result in shared state as obverse or reverse,
 * depending on scanCount. DialogDismissListener then tells the caller how the dialog ended.
 */
package jp.belnonex.finplex.component.G0040;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScanError;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanErrorCode;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogInfo;
import com.belnonex.pfu.pdlcamerascan.PDLDocInfo;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.CameraCaptureListener;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.model.SYSTEM_CODE;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.SystemCodeUtil;
import jp.belnonex.finplex.utils.ToastUtil;

/**
 * 撮影開始Dialog
 */
public class StartShootingNecessaryDocDialog extends Dialog {
	protected Context act;
	DialogDismissListener _listener;
	CameraScanUtil _cameraScanUtil;
	int scanCount;
	/**
	 * Camera init result given by the caller. When it is false, only No is enabled and the error
	 * alert is shown.
	 */
	boolean _initRs;
	/**
	 * Window focus can change many times, so this flag makes the button setup and alert run only
	 * on the first event.
	 */
	boolean isInitFinish = false;
	TextView msg;

	ImageView photo;
	Button positiveBtn;
	Button negativeBtn;
	/**
	 * Blocks repeated Yes taps while a scan is running. Only the scan-cancel callback clears it.
	 */
	boolean isRun = false;
	
	public StartShootingNecessaryDocDialog(Context context, CameraScanUtil cameraScanUtil, int scanCount,boolean rs,DialogDismissListener listener) {
		super(context,R.style.FaceTrustDialog);
		act = context;
		_cameraScanUtil = cameraScanUtil;
		this.scanCount = scanCount;
		_listener = listener;
		_initRs = rs;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			super.onWindowFocusChanged(hasFocus);
			if(this.isInitFinish){
				return;
			}
			//カメラ初期化成功の場合
			if(_initRs){
				positiveBtn.setEnabled(true);
				positiveBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_white));
				negativeBtn.setEnabled(true);
				negativeBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_red));
			}else{ //カメラ初期化失敗の場合
				negativeBtn.setEnabled(true);
				negativeBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_red));
				ToastUtil.showAlertNormalOneBtn(act, act.getString(R.string.EC99_002), new AlertListener() {
					
					@Override
					public void sure() {
						// 画面終了
	                    CommonUtil.doFinish(act, ExConst.SDK_RESULT_ABNORMAL, "EC99_002", "INIT", false,act.getString(R.string.MSG_CAMERA_START),getScreenId());
					}
				});
			}
			isInitFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(act, e);
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.g0040_layout_start_shooting_necessary_doc);
			Window Win = getWindow();
			if(Win != null) {
				Win.setBackgroundDrawable(new ColorDrawable(0));
				Win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			
			// Back and outside touches cannot close the dialog, so it ends only through No or a
			// scan outcome.
			setCancelable(false);	
			
			photo = findViewById(R.id.imageview_photo);
			msg = findViewById(R.id.textview_msg);
			positiveBtn = findViewById(R.id.positiveButton);
			negativeBtn = findViewById(R.id.negativeButton);
			
			// Both buttons stay disabled until onWindowFocusChanged checks the camera init result.
			positiveBtn.setEnabled(false);
			positiveBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_white_disabled));
			negativeBtn.setEnabled(false);
			negativeBtn.setBackground(ContextCompat.getDrawable(act, R.drawable.btn_border_line_red_disabled));
			
			this.isRun = false;
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isRun){
						return;
					}
					isRun = true;
					try {
						// If either log write fails, the dialog is dismissed and no listener
						// callback is made.
						boolean rslt = CommonUtil.writeEventLog(act, act.getString(R.string.LOG_YES_BTN), getScreenId());
						if (!rslt){
							StartShootingNecessaryDocDialog.this.dismiss();
							return;
						}
						rslt = CommonUtil.writeEventLog(act, act.getString(R.string.LOG_CAMERA_START), getScreenId());
						if (!rslt){
							StartShootingNecessaryDocDialog.this.dismiss();
							return;
						}
						// startCameraScan returns an error code right away when the scan cannot
						// start. The listener reports results later.
						PDLCameraScanErrorCode error = _cameraScanUtil.startCameraScan(new CameraCaptureListener() {
							@Override
							public void didScanSuccess(PDLDocInfo docInfo) {
								// scanCount 0 saves the front image; any later capture overwrites
								// the reverse image. The crop result is stored as the string form
								// of its number.
								if (scanCount == 0) {
									MainApplication.getInstance().getVerfyData().setOBVERSE_IMG_OCR(docInfo.getImage());
									MainApplication.getInstance().setObverseImgTrim(String.valueOf(docInfo.getCropResult().toNumber()));
								} else {
									MainApplication.getInstance().getVerfyData().setREVERSE_IMG_OCR(docInfo.getImage());
									MainApplication.getInstance().setReverseImgTrim(String.valueOf(docInfo.getCropResult().toNumber()));
								}
								// The dialog is dismissed before the listener is notified, so the
								// caller can open the next dialog cleanly.
								StartShootingNecessaryDocDialog.this.dismiss();
								_listener.onSeccessDismiss();
							}
							@Override
							public void didScanFailure(PDLCameraScanError scanError) {
								// The fatal alert appears only when the error has a code, but
								// onFailDismiss is called either way.
								if(scanError.getCode() != null){
									ToastUtil.showAlertNormalOneBtn(act, act.getString(R.string.EC99_002), new AlertListener() {
										@Override
										public void sure() {
											// 画面終了
											CommonUtil.doFinish(act, ExConst.SDK_RESULT_ABNORMAL, "EC99_002",
													"RUN_" + scanError.getCode(), false,act.getString(R.string.LOG_CAMERA_START),getScreenId());
										}
									});
								}
								_listener.onFailDismiss();
							}

							@Override
							public void getLogData(PDLCameraScanLogInfo logInfo, String methodName, int position, String logText) {}

							@Override
							public void didScanCancel() {
								// Cancelling the scan keeps the dialog open and lets Yes be
								// pressed again.
								isRun = false;
							}

						});

						// A non-null code means no scan started. The alert finishes the flow with
						// the code prefixed CONFIG_, and isRun stays true.
						if(error != null){
							ToastUtil.showAlertNormalOneBtn(act, act.getString(R.string.EC99_002), new AlertListener() {
								@Override
								public void sure() {
									// 画面終了
									CommonUtil.doFinish(act, ExConst.SDK_RESULT_ABNORMAL, "EC99_002", "CONFIG_"+error, false,act.getString(R.string.MSG_CAMERA_START),getScreenId());
								}
							});
						}
					}  catch (Exception e) {
						e.printStackTrace();
						CommonUtil.doException(act, e);
					}

				}
			});
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean rslt = CommonUtil.writeEventLog(act, act.getString(R.string.LOG_NO_BTN), getScreenId());
					if (!rslt){
						StartShootingNecessaryDocDialog.this.dismiss();
						return;
					}
					// No releases the camera resources before the dialog is dismissed and the
					// caller is told of the cancel.
					if(_cameraScanUtil != null){//NO 押下の場合リソース解放処理を行う。
						try {
							_cameraScanUtil.deinitResource();
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtil.doException(act, e);
						}
					}
					StartShootingNecessaryDocDialog.this.dismiss();
					_listener.onCancelDismiss();
				}
			});
			init();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(act, e);
		}
	}
	
	/**
	 * Builds the prompt from the row's MSY followed by prompt1 or prompt2. If the row is null, the
	 * text and image keep their layout defaults.
	 */
	private void init() throws Exception{
		if (scanCount == 0) {
			SYSTEM_CODE docInfo = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN, 
					String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE));
			if (docInfo != null) {
				msg.setText(docInfo.MSY + act.getResources().getText(R.string.G0040_prompt1));
				Bitmap bitmap = CommonUtil.assetsToBitmap(act, docInfo.OTHER2);
				if (bitmap != null) {
					photo.setImageBitmap(bitmap);
				} else {
					photo.setImageBitmap(null);
				}
			}
		} else {
			SYSTEM_CODE docInfo = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN,
					String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE));
			if (docInfo != null) {
				msg.setText(docInfo.MSY + act.getResources().getText(R.string.G0040_prompt2));
				Bitmap bitmap = CommonUtil.assetsToBitmap(act, docInfo.OTHER3);
				if (bitmap != null) {
					photo.setImageBitmap(bitmap);
				} else {
					photo.setImageBitmap(null);
				}
			}
		}
	}
	
	/**
	 * Screen id written into event logs and passed to doFinish.
	 */
	public String getScreenId() {
		return "G0040-01";
	}
}
