/*
 * Launch screen that reads the caller's start parameters from the intent, resets the shared state
 * held in MainApplication, and validates those parameters before anything else runs. If validation
 * fails, it records an abnormal result in the verify data, logs it and shows a one-button alert
 * whose confirmation ends the SDK with that result. Otherwise it stores a defaulted copy of the
 * parameters, switches on the allowed document types in the config data, registers a finish
 * receiver and starts authentication. onDestroy unregisters that receiver through the reference
 * kept in MainApplication.
 */
package jp.belnonex.finplex.component.G0010;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.model.CONFIG_FILE_DATA;
import jp.belnonex.finplex.model.START_PARAM;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.portal.FinplexError;
import jp.belnonex.finplex.portal.StartParamChecker;
import jp.belnonex.finplex.service.SF002.Authentication;
import jp.belnonex.finplex.utils.AppFinishBroadcastReceiver;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.DeviceInformationUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.ToastUtil;

/**
 * スプラッシュ画面
 *
 */
public class SplashActivity extends BaseActivity {

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#getContentLayoutId()
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.g0010_layout_splash;
	}

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#initComponents()
	 */
	@Override
	protected void initComponents() {
		// Uses INVISIBLE rather than GONE, so the two inherited views keep their space in the
		// layout.
		this.left.setVisibility(View.INVISIBLE);
		this.right.setVisibility(View.INVISIBLE);
	}

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This flag handling runs before super.onCreate is called.
		if(MainApplication.getInstance().getIsRecreatedLogicNotRan()) {
			MainApplication.getInstance().setIsRecreatedByAndroid(false);
		}
		
		// Exceptions from super.onCreate, the parameter conversion and init all end up in
		// CommonUtil.doException.
		try {
			super.onCreate(savedInstanceState);
			START_PARAM startParam = new START_PARAM();
			//	利用者からのintentを取得
			Bundle bundle = getIntent().getExtras();

			// With no extras, startParam stays a freshly constructed START_PARAM, and the checker
			// validates that object.
			if (bundle != null) {
				StartConfig startConfig = (StartConfig)bundle.getSerializable("startParam");
				startParam = startParam.tranceferFromConfigToStartParam(startConfig);
			}
			this.init(startParam);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommonUtil.doException(this, ex);
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 画面新規の処理
	 * @param startParam
	 * @throws Exception 
	 */
	private void init(START_PARAM startParam) throws Exception {
		// Every shared value is replaced with a fresh object or an empty value, so nothing from an
		// earlier run survives into this one.
		MainApplication.getInstance().setStartParamData(new START_PARAM());
		MainApplication.getInstance().setConfigFileData(new CONFIG_FILE_DATA());
		MainApplication.getInstance().setVerfyData(new VERFY_DATA());
		MainApplication.getInstance().setEventLogList(new ArrayList<String>());

		MainApplication.getInstance().setCameraScanUtil(null);

		MainApplication.getInstance().setNfcReadResult("");
		MainApplication.getInstance().setObverseImgTrim("");
		MainApplication.getInstance().setReverseImgTrim("");


		// This filled config replaces the blank one set just above. setDocAvailable later edits
		// this same instance.
		CONFIG_FILE_DATA configInfo = new CONFIG_FILE_DATA();
		//	初期値をMODELオブジェクトに設定する。
		configInfo.putDataFromMap();

		MainApplication.getInstance().setConfigFileData(configInfo);

		//	本人確認デバイス情報をログファイル出力する
		String deviceInfo = DeviceInformationUtil.getDeviceInfo();
		// If the log write fails, init stops here. No validation, no receiver and no
		// authentication happen, and the error reaction is left to CommonUtil.
		if (!CommonUtil.writeEventLog(this, "Device info : " + deviceInfo, this.getScreenId())) {
			return;
		}
		//	パラメータのチェック
		StartParamChecker paramChecker = new StartParamChecker();
		// An empty errorCd means the parameters passed. Any other code takes the abnormal path.
		final FinplexError error = paramChecker.check(startParam);
		if (!CommonUtil.isEmpty(error.errorCd)) {
			final VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
			// The error code and an empty ERROR_INFO are written into the shared verify data,
			// which finishSdk later receives.
			verfyData.SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
			verfyData.ERROR_CODE = error.errorCd;
			verfyData.ERROR_INFO = "";
			//  本人確認業務の起動に失敗する。次の処理に実施してください。<br>
			if (!CommonUtil.writeErrorLog(this, "本人確認業務の起動", error.errorCd, this.getScreenId())) {
				return;
			}
			// The alert text is resolved from the error code. finishSdk runs only when the user
			// confirms, using the verifyData captured as final for the anonymous listener.
			ToastUtil.showAlertNormalOneBtn(this, getString(CommonUtil.getResource(error.errorCd)), new AlertListener() {
				@Override
				public void sure() {
					CommonUtil.finishSdk(SplashActivity.this, verfyData);
				}
			});
			// Returning here means no receiver is registered on the error path, which is why
			// onDestroy tolerates unregister failures.
			return;
		} else {
			//	パラメータをMainApplicationに設定する。
			setStartParamDataFromStartParam(startParam);

			//	本画面を閉じるためのブロードキャストレシーバを登録する。
			setDocAvailable(MainApplication.getInstance().getStartParamData().DOC_AVAILABLE);
			// The receiver is kept in MainApplication so that onDestroy can unregister the same
			// instance.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.BROADCAST_FINPLEX_FINISH");
			AppFinishBroadcastReceiver receiver = new AppFinishBroadcastReceiver();
			// Registered without export flags. The action string must match what senders
			// broadcast.
			this.registerReceiver(receiver, filter);
			MainApplication.getInstance().setAppFinishBroadcastReceiver(receiver);

			//	アプリ起動ログファイルを出力する
			if (!CommonUtil.writeEventLog(this, this.getString(R.string.LOG_G0010_1), this.getScreenId())) {
				return;
			}

			// 認証を行う
			Authentication.doSF002(this, getScreenId());


			
		}
	}

	/**
	 * 初期起動パラメータを設定する
	 *
	 * @param startParam 初期起動パラメータ
	 */
	private void setStartParamDataFromStartParam(START_PARAM startParam){
		//	パラメータをMainApplicationに設定する。
		START_PARAM param = new START_PARAM();
		// Builds a fresh START_PARAM and copies the fields across. Every *_FLG the caller left
		// null defaults to ON, and a non-null value is kept as given. For example, SEX_FLG null
		// becomes ON, while any supplied SEX_FLG passes through unchanged.
		param.API_SECRET = startParam.API_SECRET;
		param.THREHOLDS_LEVEL = startParam.THREHOLDS_LEVEL;
		param.UUID = startParam.UUID;
		param.IMAGE_TYPE = startParam.IMAGE_TYPE;
		if(null==startParam.NAME_FLG){
			param.NAME_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.NAME_FLG = startParam.NAME_FLG;
		}
		if(null==startParam.KANA_FLG){
			param.KANA_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.KANA_FLG = startParam.KANA_FLG;
		}
		if(null==startParam.BIRTH_FLG){
			param.BIRTH_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.BIRTH_FLG = startParam.BIRTH_FLG;
		}
		if(null==startParam.PERMANENT_ADDRESS_FLG){
			param.PERMANENT_ADDRESS_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.PERMANENT_ADDRESS_FLG = startParam.PERMANENT_ADDRESS_FLG;
		}
		if(null==startParam.ADDRESS_FLG){
			param.ADDRESS_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.ADDRESS_FLG = startParam.ADDRESS_FLG;
		}
		if(null==startParam.ISSUANCE_DATE_FLG){
			param.ISSUANCE_DATE_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.ISSUANCE_DATE_FLG = startParam.ISSUANCE_DATE_FLG;
		}
		if(null==startParam.BAND_COLOR_FLG){
			param.BAND_COLOR_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.BAND_COLOR_FLG = startParam.BAND_COLOR_FLG;
		}
		if(null==startParam.NUMBER_FLG){
			param.NUMBER_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.NUMBER_FLG = startParam.NUMBER_FLG;
		}
		if(null==startParam.EXPIRATION_FLG){
			param.EXPIRATION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.EXPIRATION_FLG = startParam.EXPIRATION_FLG;
		}
		if(null==startParam.NATIONALITY_FLG){
			param.NATIONALITY_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.NATIONALITY_FLG = startParam.NATIONALITY_FLG;
		}
		if(null==startParam.DATE_OF_EXPIRATION_FLG){
			param.DATE_OF_EXPIRATION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.DATE_OF_EXPIRATION_FLG = startParam.DATE_OF_EXPIRATION_FLG;
		}
		if(null==startParam.TYPE_FLG){
			param.TYPE_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.TYPE_FLG = startParam.TYPE_FLG;
		}
		if(null==startParam.COMMISSION_FLG){
			param.COMMISSION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.COMMISSION_FLG = startParam.COMMISSION_FLG;
		}
		if(null==startParam.CONDITION_FLG){
			param.CONDITION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.CONDITION_FLG = startParam.CONDITION_FLG;
		}
		if(null==startParam.DATE_NIKOGEN_FLG){
			param.DATE_NIKOGEN_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.DATE_NIKOGEN_FLG = startParam.DATE_NIKOGEN_FLG;
		}
		if(null==startParam.DATE_OTHER_FLG){
			param.DATE_OTHER_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.DATE_OTHER_FLG = startParam.DATE_OTHER_FLG;
		}
		if(null==startParam.DATE_SECOND_FLG){
			param.DATE_SECOND_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.DATE_SECOND_FLG = startParam.DATE_SECOND_FLG;
		}
		if(null==startParam.SEX_FLG){
			param.SEX_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.SEX_FLG = startParam.SEX_FLG;
		}
		if(null==startParam.OTHER_FLG){
			param.OTHER_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.OTHER_FLG = startParam.OTHER_FLG;
		}
		if(null==startParam.PERMISSION_FLG){
			param.PERMISSION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.PERMISSION_FLG = startParam.PERMISSION_FLG;
		}
		if(null==startParam.UPDATE_STATUS_FLG){
			param.UPDATE_STATUS_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.UPDATE_STATUS_FLG = startParam.UPDATE_STATUS_FLG;
		}
		if(null==startParam.REFERENCE_NUMBER_FLG){
			param.REFERENCE_NUMBER_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.REFERENCE_NUMBER_FLG = startParam.REFERENCE_NUMBER_FLG;
		}
		if(null==startParam.TYPE_DATE_FLG){
			param.TYPE_DATE_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.TYPE_DATE_FLG = startParam.TYPE_DATE_FLG;
		}
		if(null==startParam.GEOLOCATION_FLG){
			param.GEOLOCATION_FLG = StartConfig.FLG_ENUM.ON;
		}else{
			param.GEOLOCATION_FLG = startParam.GEOLOCATION_FLG;
		}

		// These three fields are copied as they are, with no defaulting, so a missing
		// DOC_AVAILABLE enables no document types in setDocAvailable.
		param.FREE =  startParam.FREE;
		param.SEARCH_KEY =  startParam.SEARCH_KEY;
		param.DOC_AVAILABLE = startParam.DOC_AVAILABLE;

		// setDocAvailable in init reads DOC_AVAILABLE back from this stored copy, so this call
		// must come first.
		MainApplication.getInstance().setStartParamData(param);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, for example when init
		// returned early. Any such exception is swallowed, so destruction always completes.
		super.onDestroy();
		try {
			this.unregisterReceiver(MainApplication.getInstance().getAppFinishBroadcastReceiver());
		} catch (Exception ex) {
		}
	}

	// 利用可能な本人確認書類のビットフラグを設定ファイルデータに反映する
	private void setDocAvailable(int docAvaliable) {
		// Each document type is tested as a single bit. For example, if only the
		// DRIVERS_LICENCE_ON and RESIDENCE_CARD_ON bits are set, just those two fields become ON.
		// Fields are only ever switched on here, so the others keep whatever putDataFromMap gave
		// them.
		CONFIG_FILE_DATA configFileData = MainApplication.getInstance().getConfigFileData();

		if ((docAvaliable & ExConst.DRIVERS_LICENCE_ON) > 0) {
			configFileData.IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE = ExConst.IDENTIFICATION_DOCUMENT_ON;
		}
		if ((docAvaliable & ExConst.MY_NUMBER_CARD_ON) > 0) {
			configFileData.IDENTIFICATION_DOCUMENT_MYNUMBER = ExConst.IDENTIFICATION_DOCUMENT_ON;
		}
		if ((docAvaliable & ExConst.RESIDENCE_CARD_ON) > 0) {
			configFileData.IDENTIFICATION_DOCUMENT_RESIDENCE = ExConst.IDENTIFICATION_DOCUMENT_ON;
		}
		if ((docAvaliable & ExConst.SPECIAL_PERMANENT_RESIDENT_CERTIFICATE_ON) > 0) {
			configFileData.IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE = ExConst.IDENTIFICATION_DOCUMENT_ON;
		}
	}

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#getTitleBarId()
	 */
	@Override
	protected int getTitleBarId() {
		// Returns -1 instead of a resource id for the title bar.
		return -1;
	}

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#getActivityTitle()
	 */
	@Override
	protected String getActivityTitle() {
		return "";
	}

	@Override
	protected String getCloseMsgId() {
		// Message id "IC00_001" is returned to the base class as this screen's close message.
		return "IC00_001";
	}

	/* (非 Javadoc)
	 * @see jp.belnonex.finplex.com.activity.BaseActivity#getScreenId()
	 */
	@Override
	public String getScreenId() {
		// This id is passed as the screen tag to every log write and to Authentication.doSF002 in
		// init.
		return "G0010-01";
	}
}
