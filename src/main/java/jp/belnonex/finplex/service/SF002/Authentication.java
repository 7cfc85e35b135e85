/*
 * Asks the server whether identity verification may start, then prepares the shared app state for
 * it. doSF002 sends the parameters built by getAuthParameters through
 * AppComServerComm.verifyGateWay and handles the reply in a callback. On a success status it
 * stores signatures and flags in the application's VERFY_DATA and CONFIG_FILE_DATA, and
 * mergeReadMethod works out which read methods each document may use. If no usable method is
 * found, or the server reports failure, a one-button alert ends the flow through
 * CommonUtil.doFinish. If the setup completes, SelectNecessaryDocActivity is opened.
 */
package jp.belnonex.finplex.service.SF002;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0020.SelectNecessaryDocActivity;
import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.model.CONFIG_FILE_DATA;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF103.AppComServerComm;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.DeviceInformationUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.WebServiceInfo;

import org.json.JSONObject;

/**
 * 本人確認利用可能性チェック
 */
public class Authentication {
	/**
	 * Static and overwritten by every doSF002 call; the alert sure() callbacks read this and
	 * _screenId only when the user taps, so they see the values from the most recent call.
	 */
	private static Context _context;
	private static String _screenId;

	/**
	 * 本人確認利用可能性チェック
	 * @param context 呼び出し元のコンテキスト
	 * @throws Exception
	 */
    public static void doSF002(final Context context, String screenId) throws Exception {
    	_context = context;
    	_screenId = screenId;

	    // The request runs asynchronously, so doSF002 returns before either callback fires; any
	    // exception it throws comes from building the parameters or from the call itself, not from
	    // the response.
	    AppComServerComm.getInstance().verifyGateWay(context, WebServiceInfo.getGenerateSignUrl(),
                getAuthParameters(), new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                try {

                	JSONObject jo = new JSONObject(response);
                	// optString returns an empty string when a key is missing, so a reply without
                	// "status" matches none of the three branches below and nothing is shown or
                	// started.
                	String status = jo.optString("status");
                	String errorCode = jo.optString("errorCode");
                    if (ExConst.SERVER_RESULT_STATUS_SECCESS.equals(status)) {
                    	VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
                    	// These verification values are written before the read-method check, so
                    	// they stay set even if that check fails and the flow is ended.
                    	verfyData.LAUNCH_TIME = System.currentTimeMillis();
                    	verfyData.FACEID_SIGNATURE = jo.optString("faceid_signature");
                    	verfyData.FACETRUST_SIGNATURE = jo.optString("facetrust_signature");
                    	verfyData.EXPIRATION_DATE = jo.optString("expiration_date");
                    	verfyData.PROCESS_UUID = jo.optString("process_uuid");

                        CONFIG_FILE_DATA configDat = MainApplication.getInstance().getConfigFileData();
                        // optInt yields 0 for a missing or non-numeric field, so a missing flag is
                        // treated like any value other than the ON constant, that is, as disabled.
                        final int camera_enable = jo.optInt("camera_enable");
                        configDat.OCR_ENABLE = jo.optInt("ocr_enable");
                        final int nfc_enable = jo.optInt("nfc_enable");
                        // Must run before SelectNecessaryDocActivity starts, because it fills
                        // CONFIG_FILE_DATA.DOC_ENABLE_METHOD_MAP for the document screens. A
                        // non-null result is the detail text passed to doFinish.
                        final String readMethodErrorInfo = mergeReadMethod(configDat, camera_enable == ExConst.CAMERA_ENABLE_ON, nfc_enable == ExConst.NFC_ENABLE_ON);
                        if (readMethodErrorInfo != null) {
                			ToastUtil.showAlertNormalOneBtn(context,
                    				context.getString(R.string.EC98_026), new AlertListener() {
                    			@Override
                    			public void sure() {
                    				CommonUtil.doFinish(_context, ExConst.SDK_RESULT_ABNORMAL,
                    						"EC98_026", readMethodErrorInfo, false, "本人確認業務の起動", _screenId);
                    			}});
                    		// Returning here skips the remaining config fields and the screen
                    		// start, so SHOOT_THICKNESS_ENABLE, MAIN_ACCOUNT and SAVE_IMAGE_FLG
                    		// keep their earlier values.
                    		return;
                    	}

                        configDat.SHOOT_THICKNESS_ENABLE = jo.optInt("shoot_thickness_enable");

                        configDat.MAIN_ACCOUNT = jo.optString("business_id");
                        configDat.SAVE_IMAGE_FLG = jo.optInt("save_image_flg");

                        Intent intent = new Intent(context, SelectNecessaryDocActivity.class);
                        context.startActivity(intent);
                    } else if (ExConst.SERVER_RESULT_STATUS_FAILED.equals(status)) {
                		ToastUtil.showAlertNormalOneBtn(context,
                				context.getString(R.string.EC99_005), new AlertListener() {
                			@Override
                			public void sure() {
                				CommonUtil.doFinish(_context, ExConst.SDK_RESULT_ABNORMAL,
                						"EC99_005", errorCode, false, "本人確認業務の起動", _screenId);
                			}});
                	} else if (ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE.equals(status)) {
                		String message = jo.optString("msg");
                		// The server's message text is handed on as is, and the alert and finish
                		// handling happen inside CommonUtil.
                		CommonUtil.doServerStatusWithMessage(_context, message, _screenId, "本人確認業務の起動");
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached mainly when the response is not valid JSON, because the optX getters
                    // above do not throw on missing keys.
                    CommonUtil.doException(context, e);
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                try {
            		ToastUtil.showAlertNormalOneBtn(context,
            				context.getString(R.string.EC99_005), new AlertListener() {
            			@Override
            			public void sure() {
            				CommonUtil.doFinish(_context, ExConst.SDK_RESULT_ABNORMAL,
            						"EC99_005", "COMMUNICATION_FAILURE", false, "本人確認業務の起動", _screenId);
            			}});
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.doException(context, e);
                }
            }
        });
    }

    /**
     * 導入サーバー側と利用可能な読み取り方法をチェックして、
     * 書類有り・無しにより、各書類の利用可能な読み取り方法をチェックし、
     * CONFIG_FILE_DATA::DOC_ENABLE_METHOD_MAP
     * にセット
     *
     * @param camera_enable カメラ使うことができるか
     * @param nfc_enable RFIC読取使うことができるか
     * @return エラーの場合、エラー情報をかえす
     */
    private static String mergeReadMethod(CONFIG_FILE_DATA config,
    		boolean camera_enable, boolean nfc_enable) {
    	// Builds a bit mask of the methods the server allows. For example, with only the camera
    	// enabled, method is ALL_BIT_OFF | CAM_BIT_ON, which is CAM_BIT_ON.
    	int method = ExConst.ALL_BIT_OFF;
    	if (camera_enable) {
    		method |= ExConst.CAM_BIT_ON;
    	}
    	if (nfc_enable) {
    		method |= ExConst.NFC_BIT_ON;
    	}
		if (method == ExConst.ALL_BIT_OFF) {
			return "（サーバー）利用可能な読み取り方法なし";
		}
		Map<String, Integer> doc_enable_method_map = new HashMap<>();
		for (Map.Entry<String, Integer> entry : ExConst.DOC_READ_SETTINGS.entrySet()) {
			// Masks each document's supported methods with the server mask. A document that
			// supports only NFC_BIT_ON, while the server allows only the camera, gets tmp = 0.
			int tmp = entry.getValue() & method;
			doc_enable_method_map.put(entry.getKey(), tmp);
			// A zero result is an error only for a document the client has switched ON. For a
			// document that is not ON, the loop continues and its entry stays 0. If several
			// documents fail, the HashMap's iteration order decides which message is returned.
			if (tmp == 0) {
				if ("1".equals(entry.getKey()) && config.IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE == ExConst.IDENTIFICATION_DOCUMENT_ON) {
					return "（クライアント）運転免許証利用可能な読み取り方法なし";
				}
				if ("2".equals(entry.getKey()) && config.IDENTIFICATION_DOCUMENT_MYNUMBER == ExConst.IDENTIFICATION_DOCUMENT_ON) {
					return "（クライアント）マイナンバーカード利用可能な読み取り方法なし";
				}
				if ("4".equals(entry.getKey()) && config.IDENTIFICATION_DOCUMENT_RESIDENCE == ExConst.IDENTIFICATION_DOCUMENT_ON) {
					return "（クライアント）在留カード利用可能な読み取り方法なし";
				}
				if ("5".equals(entry.getKey()) && config.IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE == ExConst.IDENTIFICATION_DOCUMENT_ON) {
					// Keys other than "1", "2", "4" and "5" in DOC_READ_SETTINGS keep their masked
					// value and are never checked for zero.
					return "（クライアント）特別永住者証明書利用可能な読み取り方法なし";
				}
			}
		}

		// 利用しない書類の読み取り方法をクリア
		clearIfNoVisable("1", config.IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE, doc_enable_method_map);
		// Runs after the loop, so a document switched OFF is set to 0 even when the server would
		// allow a method for it. A flag that is neither ON nor OFF keeps its masked value.
		clearIfNoVisable("2", config.IDENTIFICATION_DOCUMENT_MYNUMBER, doc_enable_method_map);
		clearIfNoVisable("4", config.IDENTIFICATION_DOCUMENT_RESIDENCE, doc_enable_method_map);
		clearIfNoVisable("5", config.IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE, doc_enable_method_map);
		// The config map is replaced only on success; on any early return, CONFIG_FILE_DATA keeps
		// the map it already had.
		config.DOC_ENABLE_METHOD_MAP = doc_enable_method_map;
		return null;
	}

	/**
	 * Overwrites the entry with 0 only when the flag equals IDENTIFICATION_DOCUMENT_OFF, and
	 * leaves the map unchanged for any other value.
	 */
	private static void clearIfNoVisable(String key, int visable, Map<String, Integer> doc_enable_method_map) {
		if (visable == ExConst.IDENTIFICATION_DOCUMENT_OFF) {
			doc_enable_method_map.put(key, 0);
		}
	}

    /**
     * 本人確認利用可能性チェックAPIのパラメータを取得
     * @return JSONObject
     * @throws Exception
     */
    public static JSONObject getAuthParameters() throws Exception {
    	Map<String,String> params_map = new HashMap<String, String>();

    	// APPKEY_HEAD6 is stored as characters and converted to a String before it is trimmed.
    	String appkey = CommonUtil.charToString(MainApplication.getInstance().getConfigFileData().APPKEY_HEAD6);

    	if (!CommonUtil.isEmpty(appkey)) {
	    	// Only the first six characters are sent; for example, an 8-character key is cut to
	    	// its first 6. Shorter or empty keys are sent unchanged.
	    	if (appkey.length() > 6) {
	    		appkey = appkey.substring(0, 6);
	    	}
    	}
        params_map.put("api_secret", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().API_SECRET));
        params_map.put("api_key_auth", CommonUtil.nullToEmpty(appkey));
        // Each flag is sent as the text of its toNumber() value, built by string concatenation.
        params_map.put("threholds_level", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL.toNumber() + ""));
        params_map.put("search_key", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().SEARCH_KEY));
        params_map.put("free", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().FREE));
        params_map.put("doc_available", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().DOC_AVAILABLE + ""));
        params_map.put("device_info", CommonUtil.nullToEmpty(DeviceInformationUtil.getDeviceInfo()));
        // The SDK version sent to the server is this fixed literal.
        params_map.put("sdk_version", CommonUtil.nullToEmpty("1.2.1"));
        params_map.put("name_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().NAME_FLG.toNumber() + ""));
        params_map.put("kana_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().KANA_FLG.toNumber() + ""));
        params_map.put("birth_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().BIRTH_FLG.toNumber() + ""));
        params_map.put("address_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().ADDRESS_FLG.toNumber() + ""));
        params_map.put("permanent_address_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().PERMANENT_ADDRESS_FLG.toNumber() + ""));
        params_map.put("issuance_date_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().ISSUANCE_DATE_FLG.toNumber() + ""));
        params_map.put("band_color_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().BAND_COLOR_FLG.toNumber() + ""));
        params_map.put("number_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().NUMBER_FLG.toNumber() + ""));
        params_map.put("expiration_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().EXPIRATION_FLG.toNumber() + ""));
        params_map.put("type_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().TYPE_FLG.toNumber() + ""));
        params_map.put("commission_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().COMMISSION_FLG.toNumber() + ""));
        params_map.put("condition_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().CONDITION_FLG.toNumber() + ""));
        params_map.put("date_nikogen_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().DATE_NIKOGEN_FLG.toNumber() + ""));
        params_map.put("date_other_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().DATE_OTHER_FLG.toNumber() + ""));
        params_map.put("date_second_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().DATE_SECOND_FLG.toNumber() + ""));
        params_map.put("reference_number_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().REFERENCE_NUMBER_FLG.toNumber() + ""));
        params_map.put("type_date_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().TYPE_DATE_FLG.toNumber() + ""));
        params_map.put("sex_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().SEX_FLG.toNumber() + ""));
        params_map.put("nationality_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().NATIONALITY_FLG.toNumber() + ""));
        params_map.put("date_of_expiration_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().DATE_OF_EXPIRATION_FLG.toNumber() + ""));
        params_map.put("permission_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().PERMISSION_FLG.toNumber() + ""));
        params_map.put("update_status_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().UPDATE_STATUS_FLG.toNumber() + ""));
        params_map.put("other_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().OTHER_FLG.toNumber() + ""));
        params_map.put("geolocation_flg", CommonUtil.nullToEmpty(MainApplication.getInstance().getStartParamData().GEOLOCATION_FLG.toNumber() + ""));



        JSONObject ret = new JSONObject();
        try {
        	for (Map.Entry<String, String> entrie : params_map.entrySet()) {
        		// Parameters whose value is an empty string are left out of the request entirely
        		// instead of being sent as empty fields. HashMap gives no fixed key order, so the
        		// JSON key order can vary.
        		if (!entrie.getValue().isEmpty()) {
                    ret.put(entrie.getKey(), entrie.getValue());
        		}
          }
          return ret;
        } catch (Exception e) {
        	e.printStackTrace();
            // The exception is rethrown after logging, so doSF002 fails before any request is
            // sent.
            throw e;
        }
    }

}
