/*
 * Runs the liveness-detection step of the flow. A tap on the next button checks the attempt count
 * against the configured limit and asks for camera permission. It then initialises the face SDK
 * with the shared token and starts detection. The SDK calls back through onPreFinish,
 * onLiveDetectVerify, onLiveDetectProcess and onLiveDetectFinish; verify sends the best image to
 * the server and releases the SDK once the reply is handled. onLiveDetectFinish parses the reply
 * kept in errorHandle into the shared verify data, then either routes onward through doFinishOk or
 * passes an error result to doFaceIdFinish. The isRun and isPrepareOk flags carry state between
 * these steps.
 */
package jp.belnonex.finplex.component.G0100;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.FaceIDLiveDetectMananger;
import com.megvii.faceid.meglivepro.sdk.callback.LiveDetectCallback;
import com.megvii.faceid.meglivepro.sdk.callback.LiveVerifyCallback;
import com.megvii.faceid.meglivepro.sdk.callback.PreCallback;
import com.megvii.faceid.meglivepro.sdk.config.LiveDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.PreDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.ProcessStep;
import com.megvii.faceid.meglivepro.sdk.config.VerticalCheckType;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0130.StartShootingThicknessActivity;
import jp.belnonex.finplex.component.G0150.SendInformationActivity;
import jp.belnonex.finplex.http.VolleyHelper;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;
import jp.belnonex.finplex.utils.faceid.ResultModel;

import org.json.JSONObject;

/**
 * <div>
 *     画面ID：<br>G0100-01<br>
 *     画面名：自然人検知開始画面
 * </div>
 */
public class StartDetectFaceActivity extends BaseActivity implements LiveDetectCallback, PreCallback {

	// アプリケーション権限許可要求のコード
	private final static int CAMERA_PERMISSION_REQUEST_CODE = 100;
	/**
	 * Request code checked in onRequestPermissionsResult; a grant under this code also leads to
	 * prepareDetect.
	 */
	private final static int EXTERNAL_STORAGE_REQ_WRITE_EXTERNAL_STORAGE_CODE = 101;
	// SDK初期化完了コード
	private final static int PREFINISH_OK = 1002;
	// FaceIDLive
	private FaceIDLiveDetectMananger megLiveManager;
	// faceIDの準備完了フラグ
	private boolean isPrepareOk = false;
	// エラー処理
	private ErrorHandle errorHandle;

	/**
	 * Next button; its listener, set in initComponents, starts the detection flow at most once per
	 * isRun cycle.
	 */
	Button nextBtn;
	@Override
	protected void finalizeBeforeReturn() {

	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.G0100_title);
	}

	@Override
	protected String getCloseMsgId() {
		return "IC00_010";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.g0100_layout_start_detect_face;
	}

	@Override
	protected void initComponents() {
        // isRun guards the next button against repeated taps; it is cleared here on layout setup
        // and again when a permission-denied alert is confirmed.
        isRun = false;
        // When the configured liveness type is "still", the illustration and prompt switch to the
        // no-motion variants; any other value keeps the layout defaults.
        if("still".equals(MainApplication.getInstance().getConfigFileData().LIVENESS_TYPE)){
            // 画像変更
            ImageView imageViewImg = (ImageView) findViewById(R.id.imageview_img);
            imageViewImg.setImageResource(R.drawable.nomotion_illustration);
            // テキスト変更
            TextView textViewMsg = (TextView) findViewById(R.id.testview_msg);
            textViewMsg.setText(getString(R.string.G0100_prompt1));
        }
		nextBtn = findViewById(R.id.button_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isRun) {
					// Set before any other work so a second tap during the running flow is
					// ignored.
					isRun = true;

					if (!CommonUtil.writeEventLog(StartDetectFaceActivity.this,getString(R.string.LOG_NEXT_BTN),getScreenId())) {
						return;
					}
					// エラー処理
					errorHandle = new ErrorHandle(StartDetectFaceActivity.this);
					doNext();
				}
			}
		});

		ProgressBar toolBar = (ProgressBar) findViewById(R.id.toolbar_progressbar);
		toolBar.setProgress(70); // 70%
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception from the base class setup is caught and handed to CommonUtil.doException.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
	}

	//--------------- 次へ ---------------

	/**
	 * 次へ処理（自然人検知処理）
	 */
	private void doNext() {

		// Attempts below the configured limit start detection; a count exactly at the limit shows
		// the over-limit dialog IC99_002. For example, with a limit of 3, counts 0 to 2 proceed
		// and 3 shows the dialog.
		if(MainApplication.getInstance().getVerfyData().LIVENESS_ACTION < MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_LIMIT){
			// faceIDのSDK
			megLiveManager = FaceIDLiveDetectMananger.getInstance();
			requestCameraPerm();
		}else if(MainApplication.getInstance().getVerfyData().LIVENESS_ACTION == MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_LIMIT){
			// 試行回数上限エラー
			faceIdOverLimitErrorDialog("IC99_002","自然人検知","FOOTBUTTON");
		}
	}

	private void requestCameraPerm() {
		// Runtime permission checks apply from API 23 (M) on, where camera permission can be
		// missing; below that it is granted at install, so detection is prepared directly. After a
		// request, the answer arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(
							new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
				}
			} else {
				prepareDetect();
			}
		} else {
			prepareDetect();
		}
	}
	/*
	* 自然人検知準備
	* */
	private void prepareDetect() {
		// The first call initialises the SDK, and its result arrives in onPreFinish, which then
		// starts detection itself. Once isPrepareOk is true, later calls skip initialisation and
		// start detection at once. The flag is set before preDetect runs and is cleared in
		// onPreFinish on failure, so the next attempt initialises again.
		if(!isPrepareOk){
			// 【LOG】LOGを出力する
			if(!CommonUtil.writeEventLog(this,getString(R.string.LOG_FACEID_INIT),getScreenId())) {
				return;
			}
			isPrepareOk = true;
			// 初期化パラメータ設定
			PreDetectConfig preDetectConfig = new PreDetectConfig();
			// The token is read from the shared verify data, so it must be set before this screen
			// starts detection.
			preDetectConfig.setBizToken(MainApplication.getInstance().getVerfyData().BIZ_TOKEN);
			preDetectConfig.setLanguage("ja");
			preDetectConfig.setHostUrl("https://api-jp.faceid.com");
			// SDKの初期化
			megLiveManager.preDetect(this, preDetectConfig, this);
		} else {
			// 【LOG】LOGを出力する
			if(!CommonUtil.writeEventLog(this,getString(R.string.LOG_FACEID_START),getScreenId())) {
				return;
			}
			// 自然人検知設定
			LiveDetectConfig ldCfg = new LiveDetectConfig();
			// Same settings as in onPreFinish: timeout from ExConst and the front vertical check.
			ldCfg.setVerifyTimeOut(ExConst.LIVEDETECT_CONFIG_VERIFY_TIMEOUT);
			ldCfg.setVerticalCheckType(VerticalCheckType.VERITICAL_FRONT);
			// 自然人検知
			megLiveManager.startLiveDetect(ldCfg, this);
		}
	}

	// -----------------------自然人検知リスナー----------------------------------------------------
	/**
	 *SDK初期化 リスナー
	 * @param id
	 * @param result 1002
	 * @param errorMsg
	 */
	@Override
	public void onPreFinish(String id, int result,String errorMsg) {
		try {
			// 1002 is the SDK success code for initialisation. Any other result is logged as the
			// code followed by the message and turned into an error ResultModel.
			if(result == PREFINISH_OK){
				// 【LOG】
				if(!CommonUtil.writeEventLog(this,"自然人検知_「自然人検知SDK」初期化正常",getScreenId())) {
					return;
				}
				// 自然人検知設定
				LiveDetectConfig ldCfg = new LiveDetectConfig();
				ldCfg.setVerifyTimeOut(ExConst.LIVEDETECT_CONFIG_VERIFY_TIMEOUT);
				ldCfg.setVerticalCheckType(VerticalCheckType.VERITICAL_FRONT);
				// 自然人検知
				megLiveManager.startLiveDetect(ldCfg, this);
			} else {
				// 【LOG】
				if(!CommonUtil.writeErrorLog(this,"自然人検知",result + errorMsg,getScreenId())) {
					return;
				}
				// Cleared so the next tap calls preDetect again instead of going straight to
				// startLiveDetect.
				isPrepareOk = false;
				ResultModel resultModel =errorHandle.processSDKError(result,errorMsg);
				doFaceIdFinish(resultModel, ErrorHandle.FACE_ID_TYPE.VERIFY);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
	}

	/**
	 * SDK 終了 リスナー
	 * @param requestId
	 * @param result
	 * @param msg
	 */
	@Override
	public void onLiveDetectFinish(String requestId, int result, String msg) {
		// Cancels any verify request still pending under the VERIFY tag, so no reply is handled
		// after detection has ended.
		VolleyHelper.getInstance(this).cancelRequest(AppComFaceID.REQUEST_TAG.VERIFY.tag);
		try {
			boolean isHttpOK=false;
			//HTTP Responseがある
			if(!CommonUtil.isEmpty(errorHandle._response)){
				String response = errorHandle._response;
				// A failing score stops the flow here only when thickness shooting is enabled
				// (flag 1). With it disabled, editData still stores RESULT "9", and the flow goes
				// on to the SDK result check. Malformed JSON makes editData throw, which lands in
				// the catch below.
				if(!editData(response) && 1 == MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE){
					// 【LOG】
					if(!CommonUtil.writeErrorLog(this,"自然人検知",result + msg,getScreenId())) {
						return;
					}
					ResultModel resultModel = errorHandle.processFinishOkError(ErrorHandle.FACE_ID_TYPE.VERIFY);
					doFaceIdFinish(resultModel,ErrorHandle.FACE_ID_TYPE.VERIFY);
					return;
				}
				isHttpOK=true;
			}
			// The SDK result decides success or failure; when a server reply was parsed, isCount
			// is forced true so the attempt is counted.
			ResultModel resultModel = errorHandle.processSDKError(result,msg);
			if(isHttpOK){
				// HTTP Responseがある場合、カウントする
				resultModel.isCount = true;
			}
			if(!resultModel.hasError){
				// 【LOG】
				if(!CommonUtil.writeEventLog(this,"自然人検知_onLiveDetectVerifyの後に自然人検知処理完了",getScreenId())) {
					return;
				}
				doFinishOk();
			}else{
				// 【LOG】
				if(!CommonUtil.writeErrorLog(this,"自然人検知",result + msg,getScreenId())) {
					return;
				}
				doFaceIdFinish(resultModel,ErrorHandle.FACE_ID_TYPE.VERIFY);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
	}

	@Override
	public void onLiveDetectVerify(String requestId, byte[] bestImage, LiveVerifyCallback liveVerifyCallback) {
		try {
			// Runs when the SDK has captured its best frame; the SDK waits until verify calls
			// onVerifyFinish.
			verify(bestImage,liveVerifyCallback);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
    }

    /**
     * 自然人検知 リスナー
     * @param step
     */
    @Override
    public void onLiveDetectProcess(ProcessStep step) {
		try {
			//活体开始动作
			if (ProcessStep.PROCESS_CHECK_START == step) {
				ExProgressDialog.show(this);
			}
			//活体动作全部结束
			if (ProcessStep.PROCESS_DETECT_END == step) {
				ExProgressDialog.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
    }

	// ---------------------------------------------------------------------------------------------

	/**
	 * SDKのパーミッションが許可されたかどうかを判断する
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// ユーザーが選択後、アプリケーションはこの関数をトリガーします
			// パーミッション要求の返答
			// requestCodeはrequestPermissions功能の第２引数であった
			if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
				// ユーザーが許可を同意するかどうかを判断
				if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// ユーザーが許可に同意した場合、SDKの初期化が実行されます
					prepareDetect();
				} else {
					// On denial, confirming the alert clears isRun so the next button works again.
					ToastUtil.showAlertNormalOneBtn(this, getString(R.string.IC01_005), new AlertListener() {
						@Override
						public void sure() {
							isRun = false;
						}
					});
				}
			} else if (requestCode == EXTERNAL_STORAGE_REQ_WRITE_EXTERNAL_STORAGE_CODE) {
				if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// ユーザーが許可に同意した場合、SDKの初期化が実行されます
					prepareDetect();
				} else {
					// 【LOG】
					if(!CommonUtil.writeErrorLog(this,"自然人検知","IC01_006",getScreenId())) {
						return;
					}
					ToastUtil.showAlertNormalOneBtn(this, getString(R.string.IC01_006), new AlertListener() {
						@Override
						public void sure() {
							isRun = false;
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(this,e);
		}
	}

	//--------------- 自然人検知(verify)処理 ---------------

	/**
	 * 撮影画像をサーバーで認証し、完了をSDKに通知する
	 */
	private void verify(byte[] bestImage,LiveVerifyCallback liveVerifyCallback) {

		// 【LOG】LOG出力する
		if(!CommonUtil.writeEventLog(this,getString(R.string.LOG_FACEID_VERIFY),getScreenId())) {
			return;
		}
		// サーバーとの認証
		AppComFaceID.getInstance().verify(this, bestImage, new FaceIdHttpResult() {
			@Override
			public void returnResult(int code, Object result) {
				ResultModel resultModel = errorHandle.processHTTPError(code, result, ErrorHandle.FACE_ID_TYPE.VERIFY);
				if (!resultModel.hasError) {
					// 【LOG】
					if(!CommonUtil.writeEventLog(StartDetectFaceActivity.this,"自然人検知_verify完了",getScreenId())) {
						return;
					}
				}else{
					// 【LOG】
					if(!CommonUtil.writeErrorLog(StartDetectFaceActivity.this,"自然人検知",code  + (result instanceof byte[] ? new String((byte[]) result) : String.valueOf(result)),getScreenId())) {
						return;
					}
				}
				liveVerifyCallback.onVerifyFinish();
			}
		},getScreenId());
	}

	@Override
	public String getScreenId() {
		return "G0100-01";
	}

	/**
	 * verifyのレスポンスから認証結果（スコア、FAR、FRR、撮影画像）を設定する
	 * @param response
	 * @return スコアがFAR以上の場合true
	 * @throws Exception
	 */
	private boolean editData(String response) throws Exception{
		try {
			VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
			// Expected shape: request_id, verification.ref.confidence,
			// verification.ref.thresholds, FRR and images.image_best. A missing object makes
			// getJSONObject throw, and a missing string gives "", which makes parseFloat throw.
			JSONObject jsonObject = new JSONObject(response);
			verfyData.REQUEST_ID = jsonObject.optString("request_id");
			JSONObject verificationObject = jsonObject.getJSONObject("verification");
			JSONObject refObject = verificationObject.getJSONObject("ref");

			// スコア
			float score = Float.parseFloat(refObject.optString("confidence"));
			JSONObject thresholdsObject = refObject.getJSONObject("thresholds");
			// The threshold level picks the key, from ONE to "1e-3" through FOUR to "1e-6". If no
			// level matches, far stays 0 and any non-negative score passes. Example: level TWO,
			// confidence 72.5 and a "1e-4" threshold of 69.1 give isOK true.
			float far = 0;
			if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.ONE){
				far = Float.parseFloat(thresholdsObject.optString("1e-3"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.TWO){
				far = Float.parseFloat(thresholdsObject.optString("1e-4"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.THREE){
				far = Float.parseFloat(thresholdsObject.optString("1e-5"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.FOUR){
				far = Float.parseFloat(thresholdsObject.optString("1e-6"));
			}

			boolean isOK = score >= far;
			// RESULT is "1" for a pass and "9" for a fail; SCORE and FAR are stored as float
			// strings, so 72.5 becomes "72.5".
			verfyData.RESULT = isOK ? "1" : "9";
			verfyData.SCORE = String.valueOf(score);
			verfyData.FAR = String.valueOf(far);

			JSONObject frrObject = jsonObject.getJSONObject("FRR");
			// Uses the same level-to-key mapping as FAR; with no match, FRR is stored as "0.0".
			float frr = 0;
			if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.ONE){
				frr = Float.parseFloat(frrObject.optString("1e-3"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.TWO){
				frr = Float.parseFloat(frrObject.optString("1e-4"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.THREE){
				frr = Float.parseFloat(frrObject.optString("1e-5"));
			}else if(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL == StartConfig.THREHOLDS_LEVEL_ENUM.FOUR){
				frr = Float.parseFloat(frrObject.optString("1e-6"));
			}
			verfyData.FRR = String.valueOf(frr);

			JSONObject imageObject = jsonObject.getJSONObject("images");
			verfyData.CAMERA_IMG = imageObject.optString("image_best");

			return isOK;
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so the catch in onLiveDetectFinish passes it to doException.
			throw e;
		}
	}

	public void doFinishOk(){
		doImageMask();
		// With thickness shooting on (1), GAIN_TYPE "1" opens the thickness screen and "2" follows
		// the image-save rule; with it off, the image-save rule applies directly. Under that rule,
		// SAVE_IMAGE_FLG 1 opens the send screen, and 0 marks the SDK result normal, clears the
		// error code, sends the log and ends the SDK. Any other value starts nothing.
		if(MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE == 1){
			if("1".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)){
				Intent intent = new Intent(StartDetectFaceActivity.this, StartShootingThicknessActivity.class);
				startActivity(intent);
			}else if("2".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)){
                if(MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG == 1){
                    Intent intent = new Intent(StartDetectFaceActivity.this,SendInformationActivity.class);
                    startActivity(intent);
                }else if(MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG == 0){
                    MainApplication.getInstance().getVerfyData().SDK_RESULT = ExConst.SDK_RESULT_NORMAL;
                    MainApplication.getInstance().getVerfyData().ERROR_CODE = "";
                    // ログを送信する
                    CommonUtil.sendLog(StartDetectFaceActivity.this);
                    CommonUtil.finishSdk(this,getScreenId());
                }
			}
		}else{
            if(MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG == 1){
                Intent intent = new Intent(StartDetectFaceActivity.this,SendInformationActivity.class);
                startActivity(intent);
            }else if(MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG == 0){
                MainApplication.getInstance().getVerfyData().SDK_RESULT = ExConst.SDK_RESULT_NORMAL;
                MainApplication.getInstance().getVerfyData().ERROR_CODE = "";
                // ログを送信する
                CommonUtil.sendLog(StartDetectFaceActivity.this);
                CommonUtil.finishSdk(this,getScreenId());
            }
		}
	}
}
