/*
 * Shows the shooting instructions for the current document type and, on Next, runs a chain of
 * shooting dialogs before opening the result confirmation screen. maxCount comes from the OTHER1
 * value of the document type's system code and is reloaded on create and on every resume.
 * cameraScanCount counts completed shots against it. The isRun flag shared with BaseActivity
 * blocks repeat taps after Next until a dialog is cancelled, and back handling and onDestroy both
 * release the camera utility if one was taken.
 */
package jp.belnonex.finplex.component.G0170;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0020.SelectNecessaryDocActivity;
import jp.belnonex.finplex.component.G0030.SelectReadMethodActivity;
import jp.belnonex.finplex.component.G0040.StartShootingNecessaryDocDialog;
import jp.belnonex.finplex.component.G0060.ConfirmNecessaryDocResultActivity;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.HtmlShowUtil;
import jp.belnonex.finplex.utils.SystemCodeUtil;

/**
 * カメラ操作説明画面
 *
 */
public class CameraTipActivity extends BaseActivity implements View.OnClickListener{

	WebView webView;
	Button nextBtn;

	CameraScanUtil _caScanUtil;//カメラ撮影ユーティリティ

	//カメラ撮影回数
	int cameraScanCount = 0;

	//最大撮影回数
	int maxCount = 0;

	boolean isDialoging = false;


	@Override
	protected int getContentLayoutId() {
		return R.layout.g0170_layout_camera_tip;
	}

	@Override
	protected int getTitleBarId() {
		return -1;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.G0170_title);
	}

	@Override
	protected void initComponents() {

		webView = (WebView)findViewById(R.id.webview_img);

		//説明htmlを表示する
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		HtmlShowUtil.showIntroductionHtml(webView, getScale(), MainApplication.getInstance().getVerfyData().DOC_TYPE);

		nextBtn = (Button)findViewById(R.id.button_next);
		nextBtn.setOnClickListener(this);

		//長押しを無効化
		webView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the web view's default long-press
				// handling does not run.
				return true;
			}
		});

		ProgressBar pb = (ProgressBar)findViewById(R.id.toolbar_progressbar);
		pb.setProgress(30);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			init();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this, e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			init();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this, e);
		}
	}

	@Override
	protected void finalizeBeforeReturn() {
		try{
			// A failed event log write stops back handling entirely, leaving the camera utility
			// and the activity stack untouched.
			if(!CommonUtil.writeEventLog(this, getString(R.string.LOG_RETURN_BTN), getScreenId())){
				return ;
			}
			if (_caScanUtil != null) {
				_caScanUtil.deinitResource();
			}
			// The NFC check for the document type picks the screen passed on: the read-method
			// selection screen when it passes, otherwise the document selection screen.
			if(checkNfcAvailable(MainApplication.getInstance().getVerfyData().DOC_TYPE)){
				AppManager.getAppManager().exitPreActivity(SelectReadMethodActivity.class.getName());
			}else {
				AppManager.getAppManager().exitPreActivity(SelectNecessaryDocActivity.class.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this, e);
		}
	}

	/**
	 * 最大撮影回数を設定
	 */
	private void setMaxCameraCount(){
		try {
			// Parsing throws when OTHER1 is not an integer; the exception is rethrown to onCreate
			// or onResume, which hand it to doException.
			maxCount = Integer.parseInt(SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN,"" + MainApplication.getInstance().getVerfyData().DOC_TYPE).OTHER1);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * 初期表示処理
	 */
	private void init(){
		setMaxCameraCount();
	}

	@Override
	protected void onDestroy() {
		try{
			if (_caScanUtil != null) {
				// The camera utility is released before the superclass teardown, and exceptions
				// here are only printed, not passed to doException.
				_caScanUtil.deinitResource();
			}
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

        //画面遷移を実行中の場合はここで処理終了する。
		if(super.isRun){
			return;
		}

		if(!CommonUtil.writeEventLog(this, getString(R.string.LOG_NEXT_BTN), getScreenId())){
			return ;
		}

		try{
			switch(v.getId()) {
				//次へボタン
				case R.id.button_next:
			        super.isRun = true;
					transferToNextActivity();
					break;
			}

		}catch(Exception e){
			e.printStackTrace();

			CommonUtil.doException(this, e);
		}
	}

	/**
	 * 次画面へ遷移
	 * @throws Exception
	 */
	private void transferToNextActivity() throws Exception{
		boolean isInited = initCameraScanUtil();

		// Images and trimmed-image strings from an earlier attempt are cleared before shooting
		// starts, whether or not the camera initialised.
		MainApplication.getInstance().getVerfyData().OBVERSE_IMG = null;
		MainApplication.getInstance().getVerfyData().REVERSE_IMG = null;
		MainApplication.getInstance().setReverseImgTrim("");
		MainApplication.getInstance().setObverseImgTrim("");

		if(isInited){
			//カメラ撮影画面へ遷移
			cameraScanCount = 0;
			isDialoging = true;
			_caScanUtil = MainApplication.getInstance().getCameraScanUtil();
			showStartShootingNecessaryDoc(true);
		}else{
			// When initialisation fails, the dialog still opens, with the failure flag and
			// whatever _caScanUtil currently holds.
			showStartShootingNecessaryDoc(false);
		}
	}

	/**
	* 撮影前説明ダイアログを表示
	*/
	private void showStartShootingNecessaryDoc(boolean bSuccessFlag) {

		StartShootingNecessaryDocDialog dialog = new StartShootingNecessaryDocDialog(CameraTipActivity.this, _caScanUtil, cameraScanCount, bSuccessFlag, new DialogDismissListener() {
			@Override
			public void onSeccessDismiss() {
				//次へボタンを押した場合
				cameraScanCount++;

				// With maxCount 2, the first success gives 1 and reopens the dialog for the next
				// shot, and the second gives 2 and opens the confirmation screen. A count beyond
				// maxCount, such as 1 when maxCount is 0, also goes to confirmation.
				if (cameraScanCount == maxCount) {
					//最後の撮影を完了した場合

					 isDialoging = false;

					 //撮影結果確認画面へ遷移
					 Intent intent = new Intent(CameraTipActivity.this, ConfirmNecessaryDocResultActivity.class);
					 startActivity(intent);
				 } else if (cameraScanCount < maxCount) {
					 //最後の撮影完了ではない場合
					 showStartShootingNecessaryDoc(true);
				 } else {
					isDialoging = false;

					 //撮影結果確認画面へ遷移
					 Intent intent = new Intent(CameraTipActivity.this, ConfirmNecessaryDocResultActivity.class);
					 startActivity(intent);
				 }
			}

			@Override
			public void onFailDismiss() {
				isDialoging = false;
			}

			@Override
			public void onCancelDismiss() {
				// isRun is cleared so the Next button works again; cameraScanCount stays as it is
				// until the next successful init resets it to 0.
				isRun = false;//キャンセルの場合、連打防止フラグを倒す
			}
		});
		dialog.show();
	}

	@Override
	protected String getCloseMsgId() {
				return "IC00_004";
	}

	@Override
	public String getScreenId() {
		return("G0170-01");
	}



}
