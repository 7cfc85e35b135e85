/*
 * Collects the captured verification data held by the application singleton, flattens it into one
 * JSON payload and uploads it, first uploading a thickness video when one was captured. Control
 * enters at sendInformation, which stores the activity and screen id. checkGps then decides
 * whether to ask for location permission before sendInfor reads the location and picks the video
 * path or the data path. A successful video upload calls sendInfo, which builds the payload in
 * object, normalises dates, gender and band colour while keeping the originals in
 * objectBeforeChange, logs those originals and calls send. Server replies end the flow through
 * CommonUtil.doFinish or show alerts that offer a retry, while overLimitedSend is a separate
 * fire-and-forget upload of result "9".
 */
package jp.belnonex.finplex.service.SF016;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.BreakListener;
import jp.belnonex.finplex.interfaces.PermissionListener;
import jp.belnonex.finplex.model.CONFIG_FILE_DATA;
import jp.belnonex.finplex.model.START_PARAM;
import jp.belnonex.finplex.model.StartConfig.FLG_ENUM;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.security.ShaUtil;
import jp.belnonex.finplex.service.SF103.AppComServerComm;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.GpsUtil;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.WebServiceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context, activity, screen id and date-field list are static fields, so the most recent call
 * to sendInformation or sendInfor decides which context and screen id every later callback, retry
 * and log entry uses.
 */
public class SendInformation {

	/**
	 * Screen id passed to every error log, event log and finish call. It is set only by
	 * sendInformation, so a direct call to sendInfor keeps the value from the previous
	 * sendInformation call, or null if there has been none.
	 */
	private static String _screenId;
	/**
	 * The single shared instance returned by getInstance.
	 */
	private static SendInformation sendInformation;

	/**
	 * Request body built by sendInfo. send reads this field each time it runs, so the image names
	 * and the timestamps inside them are the ones computed when the body was built, not when it is
	 * sent.
	 */
	JSONObject object = new JSONObject();
	/**
	 * Holds, for each field that a format step changed, the value it had before the change. Only
	 * these originals are written to the event log, so the log entry is "{}" when nothing was
	 * reformatted.
	 */
	JSONObject objectBeforeChange = new JSONObject();
	/**
	 * Activity used by checkGps for the GPS and permission checks, and passed on to sendInfor as
	 * its context.
	 */
	private static Activity _activity;
	/**
	 * Context used by send, sentVideo and every alert and finish call. It is assigned in
	 * sendInfor, so it must be set before either upload runs.
	 */
	private static Context _context;
	/**
	 * Keys of the enabled date fields, in the order sendInfo added them to object. sendInfo
	 * allocates 22 slots, exactly the number of date keys it can add when every flag is ON (7
	 * single dates plus 15 licence-class dates). Slots left unfilled stay null.
	 */
	private static String[] DATE_FIELDS;

	/**
	 * The instance is created lazily and reused. sendInfo rebuilds object and objectBeforeChange
	 * for each check; a retry resends object as it stands.
	 */
	public static SendInformation getInstance() {
		if (sendInformation == null) {
			sendInformation = new SendInformation();
		}
		return sendInformation;
	}

	/**
	 * Stores the activity and screen id in the static fields that checkGps and the log calls read,
	 * then starts the location check that leads to the upload.
	 */
	public void sendInformation(Activity activity, String screenId) {
		_activity = activity;
		_screenId = screenId;
		// checkGps may defer sendInfor to a permission callback, so this method can return before
		// any upload has started.
		checkGps();

	}

	/**
	 * Reads the device location when geolocation is enabled, then chooses the upload order. A
	 * thickness video goes first when the thickness shoot is enabled, GAIN_TYPE is "1" and a video
	 * exists, and in that case sendInfo runs only after the video upload succeeds. Exceptions from
	 * sendInfo propagate to the caller.
	 */
	public void sendInfor(Context con) throws Exception {
		// Set before either upload, because send, sentVideo and their alert callbacks all read the
		// static context.
		_context = con;
		// 端末位置情報フラグ
		if (FLG_ENUM.ON == MainApplication.getInstance().getStartParamData().GEOLOCATION_FLG) {
			// 端末位置情報スタート
			Location location = GpsUtil.getLocation();
			// A null location leaves LATITUDE and LONGITUDE in the shared data as they were, so
			// the payload carries whatever values were already there, or empty strings if there
			// were none.
			if (location != null) {
				// Formatted to five decimal places with half-up rounding; for example, a latitude
				// of 35.681236 becomes "35.68124". Locale.JAPAN keeps the decimal separator a
				// period.
				MainApplication.getInstance().getVerfyData().LATITUDE =
						String.format(Locale.JAPAN, "%.5f", location.getLatitude());
				MainApplication.getInstance().getVerfyData().LONGITUDE =
						String.format(Locale.JAPAN, "%.5f", location.getLongitude());
			}
		}

		// 厚み動画がある場合は動画を先に送信する
		if (1 == MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE
				&& "1".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)
				&& null != MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO) {
			// Video path: the success callback of the video upload calls sendInfo, so the data
			// upload follows the video.
			sentVideo();
		} else {
			// No video to send, so the data payload is built and sent at once.
			sendInfo();
		}
	}
	
	/**
	 * 照合基盤にデータ送信する。
	 * 
	 * @throws Exception
	 */
	private void sendInfo() throws Exception {
		// Every flag-controlled group of keys is always written, with real values when its flag is
		// ON and empty strings when it is OFF, so the set of keys does not depend on the flags.
		// Only obverse_img_name and reverse_img_name are present or absent, depending on whether
		// the images exist. After the body is built, dates, gender and band colour are normalised,
		// the originals are logged and send uploads the result.
		VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
		START_PARAM startParamData = MainApplication.getInstance().getStartParamData();
		CONFIG_FILE_DATA configFileData = MainApplication.getInstance().getConfigFileData();

		// 日付フィールドをリセット
		DATE_FIELDS = new String[22];
		// Fresh objects on every build keep values and logged originals from an earlier run out of
		// this one. The DATE_FIELDS array is likewise replaced, so index fills it from slot 0.
		object = new JSONObject();
		objectBeforeChange = new JSONObject();

		// Any exception while building or logging is printed and rethrown. It reaches sendInfor's
		// caller or, on the video path, sentVideo's success callback, which hands it to
		// doException.
		try {
			object.put("request_id", CommonUtil.nullToEmpty(verfyData.REQUEST_ID));			// リクエストID
			object.put("process_id", CommonUtil.nullToEmpty(verfyData.BIZ_TOKEN));			// プロセスID
			// The list is sent as a JSON array serialised to a string, not as a nested array; a
			// null list gives "[]".
			object.put("process_id_all_list", CommonUtil.nullToEmpty(getProcessIdListString(verfyData.PROCESS_ID_LIST)));    // プロセスID全リスト
			object.put("result", CommonUtil.nullToEmpty(verfyData.RESULT));					// 照合結果
			object.put("gain_type", CommonUtil.nullToEmpty(verfyData.GAIN_TYPE));			// 取得タイプ
			object.put("doc_type", CommonUtil.nullToEmpty(verfyData.DOC_TYPE));				// 書類選択画面
			// Always sent as an empty string.
			object.put("status", "");														// 状態

			// 膜厚のタブの表示及び非表示のフラグ
			int compare_tab_show_flg = 1 == MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE
					&& 1 == MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG ? 1 : 0;
			// "1" only when both the thickness shoot and image saving are enabled in the config,
			// otherwise "0".
			object.put("compare_tab_show_flg", String.valueOf(compare_tab_show_flg));
			// メタ情報タブ表示フラグ（OCR）
			int meta_tab_show_float = ("1".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)
					&& 1 == MainApplication.getInstance().getConfigFileData().OCR_ENABLE)? 1 : 0;
			//			顔認証
			meta_tab_show_float = "2".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE) ? 1 : meta_tab_show_float;
			//			厚みどり取得
			meta_tab_show_float = 1
					== MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE
					&& 1 == MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG ? 1 : meta_tab_show_float;
			//			画像保存フラグ
			meta_tab_show_float = 1 == MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG ? 1 : meta_tab_show_float;
			// Each later assignment can only raise the flag to 1, never reset it to 0. For
			// example, GAIN_TYPE "3" with OCR_ENABLE 1, SAVE_IMAGE_FLG 0 and thickness 0 gives
			// "0". GAIN_TYPE "2" gives "1" whatever the config, and SAVE_IMAGE_FLG 1 alone is
			// enough for "1".
			object.put("meta_tab_show_flg", String.valueOf(meta_tab_show_float));

			// 座標情報フラグがOFF
			if (startParamData.GEOLOCATION_FLG == FLG_ENUM.OFF) {
				// With geolocation OFF the coordinates are blanked even if sendInfor stored values
				// in the shared data.
				object.put("latitude", ""); // 緯度（GPS）
				object.put("longitude", ""); // 経度（GPS）
			} else {
				object.put("latitude", CommonUtil.nullToEmpty(verfyData.LATITUDE)); // 緯度（GPS）
				object.put("longitude", CommonUtil.nullToEmpty(verfyData.LONGITUDE)); // 経度（GPS）
			}
			// 名前フラグがOFF
			if (startParamData.NAME_FLG == FLG_ENUM.OFF) {
				// The name and all eight new-name keys are blanked together; the same ON/OFF
				// pattern repeats for each group below.
				object.put("name", "");												// 氏名
				object.put("new_name_1", "");										// 新・氏名 1
				object.put("new_name_2", "");										// 新・氏名 2
				object.put("new_name_3", "");										// 新・氏名 3
				object.put("new_name_4", "");										// 新・氏名 4
				object.put("new_name_5", "");										// 新・氏名 5
				object.put("new_name_6", "");										// 新・氏名 6
				object.put("new_name_7", "");										// 新・氏名 7
				object.put("new_name_8", "");										// 新・氏名 8
			} else {
				object.put("name", CommonUtil.nullToEmpty(verfyData.NAME));				// 氏名
				object.put("new_name_1", CommonUtil.nullToEmpty(verfyData.NEW_NAME_1));	// 新・氏名 1
				object.put("new_name_2", CommonUtil.nullToEmpty(verfyData.NEW_NAME_2));	// 新・氏名 2
				object.put("new_name_3", CommonUtil.nullToEmpty(verfyData.NEW_NAME_3));	// 新・氏名 3
				object.put("new_name_4", CommonUtil.nullToEmpty(verfyData.NEW_NAME_4));	// 新・氏名 4
				object.put("new_name_5", CommonUtil.nullToEmpty(verfyData.NEW_NAME_5));	// 新・氏名 5
				object.put("new_name_6", CommonUtil.nullToEmpty(verfyData.NEW_NAME_6));	// 新・氏名 6
				object.put("new_name_7", CommonUtil.nullToEmpty(verfyData.NEW_NAME_7));	// 新・氏名 7
				object.put("new_name_8", CommonUtil.nullToEmpty(verfyData.NEW_NAME_8));	// 新・氏名 8
			}
			// カナフラグがOFF
			if (startParamData.KANA_FLG == FLG_ENUM.OFF) {
				object.put("kana", "");												// 氏名（カナ）
				object.put("new_kana_1", "");										// 新・氏名（カナ） 1
				object.put("new_kana_2", "");										// 新・氏名（カナ） 2
				object.put("new_kana_3", "");										// 新・氏名（カナ） 3
				object.put("new_kana_4", "");										// 新・氏名（カナ） 4
				object.put("new_kana_5", "");										// 新・氏名（カナ） 5
				object.put("new_kana_6", "");										// 新・氏名（カナ） 6
				object.put("new_kana_7", "");										// 新・氏名（カナ） 7
				object.put("new_kana_8", "");										// 新・氏名（カナ） 8
			} else {
				object.put("kana", CommonUtil.nullToEmpty(verfyData.KANA));				// 氏名（カナ）
				object.put("new_kana_1", CommonUtil.nullToEmpty(verfyData.NEW_KANA_1));	// 新・氏名（カナ） 1
				object.put("new_kana_2", CommonUtil.nullToEmpty(verfyData.NEW_KANA_2));	// 新・氏名（カナ） 2
				object.put("new_kana_3", CommonUtil.nullToEmpty(verfyData.NEW_KANA_3));	// 新・氏名（カナ） 3
				object.put("new_kana_4", CommonUtil.nullToEmpty(verfyData.NEW_KANA_4));	// 新・氏名（カナ） 4
				object.put("new_kana_5", CommonUtil.nullToEmpty(verfyData.NEW_KANA_5));	// 新・氏名（カナ） 5
				object.put("new_kana_6", CommonUtil.nullToEmpty(verfyData.NEW_KANA_6));	// 新・氏名（カナ） 6
				object.put("new_kana_7", CommonUtil.nullToEmpty(verfyData.NEW_KANA_7));	// 新・氏名（カナ） 7
				object.put("new_kana_8", CommonUtil.nullToEmpty(verfyData.NEW_KANA_8));	// 新・氏名（カナ） 8
			}
			// 生年月日フラグがOFF
			int index = 0;
			// index is the next free slot in DATE_FIELDS. Each enabled date key is appended, so
			// formatData later visits only keys whose values came from the shared data.
			if (startParamData.BIRTH_FLG == FLG_ENUM.OFF) {
				object.put("birth", "");											// 生年月日
			} else {
				object.put("birth", CommonUtil.nullToEmpty(verfyData.BIRTH));			// 生年月日
				// A key is recorded only in the ON branch; in the OFF branch the value is "",
				// which formatData would skip anyway.
				DATE_FIELDS[index] = "birth"; index++;
			}
			// 本籍地フラグがOFF
			if (startParamData.PERMANENT_ADDRESS_FLG == FLG_ENUM.OFF) {
				object.put("permanent_address", "");								// 本籍地
				object.put("new_permanent_address_1", "");							// 新・本籍地 1
				object.put("new_permanent_address_2", "");							// 新・本籍地 2
				object.put("new_permanent_address_3", "");							// 新・本籍地 3
				object.put("new_permanent_address_4", "");							// 新・本籍地 4
				object.put("new_permanent_address_5", "");							// 新・本籍地 5
			} else {
				object.put("permanent_address", CommonUtil.nullToEmpty(verfyData.PERMANENT_ADDRESS));				// 本籍地
				object.put("new_permanent_address_1", CommonUtil.nullToEmpty(verfyData.NEW_PERMANENT_ADDRESS_1));	// 新・本籍地 1
				object.put("new_permanent_address_2", CommonUtil.nullToEmpty(verfyData.NEW_PERMANENT_ADDRESS_2));	// 新・本籍地 2
				object.put("new_permanent_address_3", CommonUtil.nullToEmpty(verfyData.NEW_PERMANENT_ADDRESS_3));	// 新・本籍地 3
				object.put("new_permanent_address_4", CommonUtil.nullToEmpty(verfyData.NEW_PERMANENT_ADDRESS_4));	// 新・本籍地 4
				object.put("new_permanent_address_5", CommonUtil.nullToEmpty(verfyData.NEW_PERMANENT_ADDRESS_5));	// 新・本籍地 5
			}
			// 住所フラグがOFF
			if (startParamData.ADDRESS_FLG == FLG_ENUM.OFF) {
				object.put("address", "");											// 住所
				object.put("reverse_address", "");									// 住所（裏面）
				object.put("new_address_1", "");									// 新・住所 1
				object.put("new_address_2", "");									// 新・住所 2
				object.put("new_address_3", "");									// 新・住所 3
				object.put("new_address_4", "");									// 新・住所 4
				object.put("new_address_5", "");									// 新・住所 5
				object.put("new_address_6", "");									// 新・住所 6
				object.put("new_address_7", "");									// 新・住所 7
				object.put("new_address_8", "");									// 新・住所 8
			} else {
				object.put("address", CommonUtil.nullToEmpty(verfyData.ADDRESS));						// 住所
				object.put("reverse_address", CommonUtil.nullToEmpty(verfyData.REVERSE_ADDRESS));		// 住所（裏面）
				object.put("new_address_1", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_1));			// 新・住所 1
				object.put("new_address_2", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_2));			// 新・住所 2
				object.put("new_address_3", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_3));			// 新・住所 3
				object.put("new_address_4", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_4));			// 新・住所 4
				object.put("new_address_5", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_5));			// 新・住所 5
				object.put("new_address_6", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_6));			// 新・住所 6
				object.put("new_address_7", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_7));			// 新・住所 7
				object.put("new_address_8", CommonUtil.nullToEmpty(verfyData.NEW_ADDRESS_8));			// 新・住所 8
			}
			// 交付日フラグがOFF
			if (startParamData.ISSUANCE_DATE_FLG == FLG_ENUM.OFF) {
				object.put("issuance_date", "");									// 交付日
			} else {
				object.put("issuance_date", CommonUtil.nullToEmpty(verfyData.ISSUANCE_DATE));			// 交付日
				DATE_FIELDS[index] = "issuance_date"; index++;
			}
			// 国フラグがOFF
			if (startParamData.NATIONALITY_FLG == FLG_ENUM.OFF) {
				object.put("nationality_region", "");								// 国籍／地域
			} else {
				object.put("nationality_region", CommonUtil.nullToEmpty(verfyData.NATIONALITY));		// 国籍／地域
			}
			// 有効期限フラグがOFF
			if (startParamData.DATE_OF_EXPIRATION_FLG == FLG_ENUM.OFF) {
				object.put("date_of_expiration", "");								// 有効期限
			} else {
				object.put("date_of_expiration", CommonUtil.nullToEmpty(verfyData.DATE_OF_EXPIRATION));	// 有効期限
				DATE_FIELDS[index] = "date_of_expiration"; index++;
			}
			// 帯の色フラグがOFF
			if (startParamData.BAND_COLOR_FLG == FLG_ENUM.OFF) {
				object.put("band_color", "");										// 帯の色
			} else {
				object.put("band_color", CommonUtil.nullToEmpty(verfyData.BAND_COLOR));					// 帯の色
			}
			// 番号フラグがOFF
			if (startParamData.NUMBER_FLG == FLG_ENUM.OFF) {
				object.put("number", "");											// 番号
			} else {
				object.put("number", CommonUtil.nullToEmpty(verfyData.NUMBER));							// 番号
			}
			// 有効期限フラグがOFF
			if (startParamData.EXPIRATION_FLG == FLG_ENUM.OFF) {
				object.put("expiration", "");										// 有効期限
			} else {
				object.put("expiration", CommonUtil.nullToEmpty(verfyData.EXPIRATION));					// 有効期限
				DATE_FIELDS[index] = "expiration"; index++;
			}
			// 種類フラグがOFF
			if (startParamData.TYPE_FLG == FLG_ENUM.OFF) {
				object.put("type", "");												// 種類
				object.put("type_num", "");											// 種類
			} else {
				object.put("type", CommonUtil.nullToEmpty(verfyData.TYPE));												// 種類
				object.put("type_num", CommonUtil.nullToEmpty(verfyData.TYPE_NUM));										// 種類
			}
			// 交付機関フラグがOFF
			if (startParamData.COMMISSION_FLG == FLG_ENUM.OFF) {
				object.put("commission", "");										// 交付機関
				object.put("new_commission_1",	""); 								// 交付機関  新01
				object.put("new_commission_2",	""); 								// 交付機関  新02
				object.put("new_commission_3",	""); 								// 交付機関  新03
				object.put("new_commission_4",	""); 								// 交付機関  新04
				object.put("new_commission_5",	""); 								// 交付機関  新05
				object.put("new_commission_6",	""); 								// 交付機関  新06
				object.put("new_commission_7",	""); 								// 交付機関  新07
				object.put("new_commission_8",	""); 								// 交付機関  新08
				object.put("new_commission_9",	""); 								// 交付機関  新09
				object.put("new_commission_10", ""); 								// 交付機関  新10
				object.put("new_commission_11", ""); 								// 交付機関  新11
				object.put("new_commission_12", ""); 								// 交付機関  新12
				object.put("new_commission_13", ""); 								// 交付機関  新13
				object.put("new_commission_14", ""); 								// 交付機関  新14
				object.put("new_commission_15", ""); 								// 交付機関  新15
			} else {
				object.put("commission", CommonUtil.nullToEmpty(verfyData.COMMISSION));						// 交付機関
				object.put("new_commission_1",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_1)); 		// 交付機関 新01
				object.put("new_commission_2",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_2)); 		// 交付機関 新02
				object.put("new_commission_3",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_3)); 		// 交付機関 新03
				object.put("new_commission_4",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_4)); 		// 交付機関 新04
				object.put("new_commission_5",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_5)); 		// 交付機関 新05
				object.put("new_commission_6",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_6)); 		// 交付機関 新06
				object.put("new_commission_7",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_7)); 		// 交付機関 新07
				object.put("new_commission_8",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_8)); 		// 交付機関 新08
				object.put("new_commission_9",	CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_9)); 		// 交付機関 新09
				object.put("new_commission_10", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_10));		// 交付機関 新10
				object.put("new_commission_11", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_11));		// 交付機関 新11
				object.put("new_commission_12", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_12));		// 交付機関 新12
				object.put("new_commission_13", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_13));		// 交付機関 新13
				object.put("new_commission_14", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_14));		// 交付機関 新14
				object.put("new_commission_15", CommonUtil.nullToEmpty(verfyData.NEW_COMMISSION_15));		// 交付機関 新15
			}
			// 条件フラグがOFF
			if (startParamData.CONDITION_FLG == FLG_ENUM.OFF) {
				object.put("condition_1", "");										// 条件 1
				object.put("condition_2", "");										// 条件 2
				object.put("condition_3", "");										// 条件 3
				object.put("condition_4", "");										// 条件 4
				object.put("new_condition_1", "");									// 新・条件 1
				object.put("new_condition_2", "");									// 新・条件 2
				object.put("new_condition_3", "");									// 新・条件 3
				object.put("new_condition_4", "");									// 新・条件 4
				object.put("new_condition_5", "");									// 新・条件 5
				object.put("new_condition_6", "");									// 新・条件 6
				object.put("new_condition_7", "");									// 新・条件 7
				object.put("new_condition_8", "");									// 新・条件 8
				object.put("condition_cancel_1", "");								// 条件解除 1
				object.put("condition_cancel_2", "");								// 条件解除 2
				object.put("condition_cancel_3", "");								// 条件解除 3
				object.put("condition_cancel_4", "");								// 条件解除 4
				object.put("condition_cancel_5", "");								// 条件解除 5
				object.put("condition_cancel_6", "");								// 条件解除 6
				object.put("condition_cancel_7", "");								// 条件解除 7
				object.put("condition_cancel_8", "");								// 条件解除 8
			} else {
				object.put("condition_1", CommonUtil.nullToEmpty(verfyData.CONDITION_1));										// 条件 1
				object.put("condition_2", CommonUtil.nullToEmpty(verfyData.CONDITION_2));										// 条件 2
				object.put("condition_3", CommonUtil.nullToEmpty(verfyData.CONDITION_3));										// 条件 3
				object.put("condition_4", CommonUtil.nullToEmpty(verfyData.CONDITION_4));										// 条件 4
				object.put("new_condition_1", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_1));								// 新・条件 1
				object.put("new_condition_2", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_2));								// 新・条件 2
				object.put("new_condition_3", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_3));								// 新・条件 3
				object.put("new_condition_4", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_4));								// 新・条件 4
				object.put("new_condition_5", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_5));								// 新・条件 5
				object.put("new_condition_6", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_6));								// 新・条件 6
				object.put("new_condition_7", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_7));								// 新・条件 7
				object.put("new_condition_8", CommonUtil.nullToEmpty(verfyData.NEW_CONDITION_8));								// 新・条件 8
				object.put("condition_cancel_1", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_1));							// 条件解除 1
				object.put("condition_cancel_2", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_2));							// 条件解除 2
				object.put("condition_cancel_3", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_3));							// 条件解除 3
				object.put("condition_cancel_4", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_4));							// 条件解除 4
				object.put("condition_cancel_5", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_5));							// 条件解除 5
				object.put("condition_cancel_6", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_6));							// 条件解除 6
				object.put("condition_cancel_7", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_7));							// 条件解除 7
				object.put("condition_cancel_8", CommonUtil.nullToEmpty(verfyData.CONDITION_CANCEL_8));							// 条件解除 8
			}
			// 有効期限（二・小・原）フラグがOFF
			if (startParamData.DATE_NIKOGEN_FLG == FLG_ENUM.OFF) {
				object.put("date_nikogen", "");                                     // 有効期限（二・小・原）
			} else {
				object.put("date_nikogen", CommonUtil.nullToEmpty(verfyData.DATE_NIKOGEN));                    // 有効期限（二・小・原）
				DATE_FIELDS[index] = "date_nikogen"; index++;
			}

			// 有効期限（その他）フラグがOFF
			if (startParamData.DATE_OTHER_FLG == FLG_ENUM.OFF) {
				object.put("date_other", "");                                       // 有効期限（その他）
			} else {
				object.put("date_other", CommonUtil.nullToEmpty(verfyData.DATE_OTHER));                        // 有効期限（その他）
				DATE_FIELDS[index] = "date_other"; index++;
			}

			// 有効期限（2次）フラグがOFF
			if (startParamData.DATE_SECOND_FLG == FLG_ENUM.OFF) {
				object.put("date_second", "");                                      // 有効期限（2次）
			} else {
				object.put("date_second", CommonUtil.nullToEmpty(verfyData.DATE_SECOND));                      // 有効期限（2次）
				DATE_FIELDS[index] = "date_second"; index++;
			}

			// 性別フラグがOFF
			if (startParamData.SEX_FLG == FLG_ENUM.OFF) {
				object.put("gender", "");                                           // 性別
			} else {
				object.put("gender", CommonUtil.nullToEmpty(verfyData.GENDER));                               // 性別
			}

			// 許可フラグがOFF
			if (startParamData.PERMISSION_FLG == FLG_ENUM.OFF) {
				object.put("reverse_comprehensive_permission", "");                 // 包括許可（裏面）
				object.put("reverse_individual_permission", "");                    // 個別許可（裏面）
			} else {
				object.put("reverse_comprehensive_permission", CommonUtil.nullToEmpty(verfyData.REVERSE_COMPREHENSIVE_PERMISSION)); // 包括許可（裏面）
				object.put("reverse_individual_permission", CommonUtil.nullToEmpty(verfyData.REVERSE_INDIVIDUAL_PERMISSION));             // 個別許可（裏面）
			}

			// 更新状況フラグがOFF
			if (startParamData.UPDATE_STATUS_FLG == FLG_ENUM.OFF) {
				object.put("reverse_update_status", "");							// 更新状況（裏面）
			} else {
				object.put("reverse_update_status", CommonUtil.nullToEmpty(verfyData.REVERSE_UPDATE_STATUS));					// 更新状況（裏面）
			}

			// 照会番号フラグがOFF
			if (startParamData.REFERENCE_NUMBER_FLG == FLG_ENUM.OFF) {
				object.put("reference_number", "");                                 // 照会番号
			} else {
				// CommonUtil derives the reference number from the raw reference number and the
				// raw ISSUANCE_DATE. Both are read from the shared data, before formatData
				// reformats issuance_date in object.
				object.put("reference_number", CommonUtil.getDLReferenceNumber(CommonUtil.nullToEmpty(verfyData.REFERENCE_NUMBER),
						CommonUtil.nullToEmpty(verfyData.ISSUANCE_DATE)));												// 照会番号
			}

			// 種類別有効期限フラグがOFF
			if (startParamData.TYPE_DATE_FLG == FLG_ENUM.OFF) {
				object.put("date_ogata", "");										// 有効期限（大型）
				object.put("date_futsu", "");                                       // 有効期限（普通）
				object.put("date_otoku", "");                                       // 有効期限（大特）
				object.put("date_daijini", "");                                     // 有効期限（大自二）
				object.put("date_fujini", "");                                      // 有効期限（普自二）
				object.put("date_kotoku", "");                                      // 有効期限（小特）
				object.put("date_gen", "");                                         // 有効期限（原付）
				object.put("date_kein", "");                                        // 有効期限（け引）
				object.put("date_daini", "");                                       // 有効期限（大二）
				object.put("date_funi", "");                                        // 有効期限（普二）
				object.put("date_daitokuni", "");                                   // 有効期限（大特二）
				object.put("date_keinni", "");                                      // 有効期限（け引二）
				object.put("date_chugata", "");                                     // 有効期限（中型）
				object.put("date_chuni", "");                                       // 有効期限（中二）
				object.put("date_junchugata", "");									// 有効期限（準中型）
			} else {
				object.put("date_ogata", CommonUtil.nullToEmpty(verfyData.DATE_OGATA));                // 有効期限（大型）
				// With this flag ON the fifteen licence-class dates take slots index to index+14.
				// When all seven single-date flags are also ON, they fill slots 7 to 21, the last
				// of the 22.
				DATE_FIELDS[index] = "date_ogata"; index++;
				object.put("date_futsu", CommonUtil.nullToEmpty(verfyData.DATE_FUTSU));                // 有効期限（普通）
				DATE_FIELDS[index] = "date_futsu"; index++;
				object.put("date_otoku", CommonUtil.nullToEmpty(verfyData.DATE_OTOKU));                // 有効期限（大特）
				DATE_FIELDS[index] = "date_otoku"; index++;
				object.put("date_daijini", CommonUtil.nullToEmpty(verfyData.DATE_DAIJINI));            // 有効期限（大自二）
				DATE_FIELDS[index] = "date_daijini"; index++;
				object.put("date_fujini", CommonUtil.nullToEmpty(verfyData.DATE_FUJINI));              // 有効期限（普自二）
				DATE_FIELDS[index] = "date_fujini"; index++;
				object.put("date_kotoku", CommonUtil.nullToEmpty(verfyData.DATE_KOTOKU));              // 有効期限（小特）
				DATE_FIELDS[index] = "date_kotoku"; index++;
				object.put("date_gen", CommonUtil.nullToEmpty(verfyData.DATE_GEN));                    // 有効期限（原付）
				DATE_FIELDS[index] = "date_gen"; index++;
				object.put("date_kein", CommonUtil.nullToEmpty(verfyData.DATE_KEIN));                  // 有効期限（け引）
				DATE_FIELDS[index] = "date_kein"; index++;
				object.put("date_daini", CommonUtil.nullToEmpty(verfyData.DATE_DAINI));                // 有効期限（大二）
				DATE_FIELDS[index] = "date_daini"; index++;
				object.put("date_funi", CommonUtil.nullToEmpty(verfyData.DATE_FUNI));                  // 有効期限（普二）
				DATE_FIELDS[index] = "date_funi"; index++;
				object.put("date_daitokuni", CommonUtil.nullToEmpty(verfyData.DATE_DAITOKUNI));        // 有効期限（大特二）
				DATE_FIELDS[index] = "date_daitokuni"; index++;
				object.put("date_keinni", CommonUtil.nullToEmpty(verfyData.DATE_KEINNI));              // 有効期限（け引二）
				DATE_FIELDS[index] = "date_keinni"; index++;
				object.put("date_chugata", CommonUtil.nullToEmpty(verfyData.DATE_CHUGATA));            // 有効期限（中型）
				DATE_FIELDS[index] = "date_chugata"; index++;
				object.put("date_chuni", CommonUtil.nullToEmpty(verfyData.DATE_CHUNI));                // 有効期限（中二）
				DATE_FIELDS[index] = "date_chuni"; index++;
				object.put("date_junchugata", CommonUtil.nullToEmpty(verfyData.DATE_JUNCHUGATA));      // 有効期限（準中型）
				// No increment follows this assignment because no further date key is added after
				// it.
				DATE_FIELDS[index] = "date_junchugata";
			}

			// その他フラグがOFF
			if (startParamData.OTHER_FLG == FLG_ENUM.OFF) {
				object.put("common_name", "");       	// 通称名
				object.put("unify_name", "");        	// 統一名
				object.put("remarks_1", "");       		// 備考 1
				object.put("remarks_2", "");       		// 備考 2
				object.put("remarks_3", "");       		// 備考 3
				object.put("remarks_4", "");       		// 備考 4
				object.put("remarks_5", "");       		// 備考 5
				object.put("remarks_6", "");       		// 備考 6
				object.put("remarks_7", "");       		// 備考 7
				object.put("remarks_8", "");       		// 備考 8
				object.put("reserve_1", "");       		// 予備 1
				object.put("reserve_2", "");       		// 予備 2
				object.put("reserve_3", "");       		// 予備 3
				object.put("reserve_4", "");       		// 予備 4
				object.put("reserve_5", "");       		// 予備 5
				object.put("reserve_6", "");       		// 予備 6
				object.put("reserve_7", "");       		// 予備 7
				object.put("reserve_8", "");       		// 予備 8
				object.put("serial_num", "");          	// シリアル番号
				object.put("issuer", "");          		// 発行者
				object.put("main_person", "");         	// 主たる者
			} else {
				object.put("common_name", CommonUtil.nullToEmpty(verfyData.COMMON_NAME));       	// 通称名
				object.put("unify_name", CommonUtil.nullToEmpty(verfyData.UNIFY_NAME));        	// 統一名
				object.put("remarks_1", CommonUtil.nullToEmpty(verfyData.REMARKS_1));       		// 備考 1
				object.put("remarks_2", CommonUtil.nullToEmpty(verfyData.REMARKS_2));      		// 備考 2
				object.put("remarks_3", CommonUtil.nullToEmpty(verfyData.REMARKS_3));       		// 備考 3
				object.put("remarks_4", CommonUtil.nullToEmpty(verfyData.REMARKS_4));       		// 備考 4
				object.put("remarks_5", CommonUtil.nullToEmpty(verfyData.REMARKS_5));      		// 備考 5
				object.put("remarks_6", CommonUtil.nullToEmpty(verfyData.REMARKS_6));      		// 備考 6
				object.put("remarks_7", CommonUtil.nullToEmpty(verfyData.REMARKS_7));       		// 備考 7
				object.put("remarks_8", CommonUtil.nullToEmpty(verfyData.REMARKS_8));       		// 備考 8
				object.put("reserve_1", CommonUtil.nullToEmpty(verfyData.RESERVE_1));         	// 予備 1
				object.put("reserve_2", CommonUtil.nullToEmpty(verfyData.RESERVE_2));          	// 予備 2
				object.put("reserve_3", CommonUtil.nullToEmpty(verfyData.RESERVE_3));          	// 予備 3
				object.put("reserve_4", CommonUtil.nullToEmpty(verfyData.RESERVE_4));          	// 予備 4
				object.put("reserve_5", CommonUtil.nullToEmpty(verfyData.RESERVE_5));          	// 予備 5
				object.put("reserve_6", CommonUtil.nullToEmpty(verfyData.RESERVE_6));          	// 予備 6
				object.put("reserve_7", CommonUtil.nullToEmpty(verfyData.RESERVE_7));          	// 予備 7
				object.put("reserve_8", CommonUtil.nullToEmpty(verfyData.RESERVE_8));          	// 予備 8
				object.put("serial_num", CommonUtil.nullToEmpty(verfyData.SERIAL_NUM));          // シリアル番号
				object.put("issuer", CommonUtil.nullToEmpty(verfyData.ISSUER));          		// 発行者
				object.put("main_person", CommonUtil.nullToEmpty(verfyData.MAIN_PERSON));          // 主たる者
			}

			// The business id comes from the config file data, not from the verification data.
			object.put("business_id", CommonUtil.nullToEmpty(configFileData.MAIN_ACCOUNT)); 	// 業務ID
			object.put("free", CommonUtil.nullToEmpty(startParamData.FREE)); 					// フリーパラメータ

			// 表面画像名
			if (MainApplication.getInstance().getVerfyData().OBVERSE_IMG != null) {
				// The image name is a SHA-256 of the SHA-256 of the bitmap bytes joined with the
				// current time to the second, so the same image built in a different second gets a
				// different name. Any failure is printed and rethrown, which stops the build
				// before send.
				try {
					String obverse_img_name = ShaUtil.SHA256((ShaUtil.SHA256(CommonUtil.bitmapToByte(MainApplication.getInstance()
							.getVerfyData().OBVERSE_IMG)) + CommonUtil.getCurrentTime("yyyyMMddHHmmss")).getBytes());
					object.put("obverse_img_name", CommonUtil.nullToEmpty(obverse_img_name));	// 表面画像名
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}

			// 裏面画像名
			if (MainApplication.getInstance().getVerfyData().REVERSE_IMG != null) {
				// Same naming scheme as the front image; when there is no reverse image the key is
				// not written at all.
				try {
					String reverse_img_name = ShaUtil.SHA256((ShaUtil.SHA256(CommonUtil.bitmapToByte(MainApplication.getInstance()
							.getVerfyData().REVERSE_IMG)) + CommonUtil.getCurrentTime("yyyyMMddHHmmss")).getBytes());
					object.put("reverse_img_name", CommonUtil.nullToEmpty(reverse_img_name));	// 裏面画像名
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}

			// 非表示にするリクエストIDリスト

			JSONArray jsonArray = new JSONArray();
			// Entries listed here are marked hidden with show_flg "0". Before listing, the last
			// entry is removed from the shared list itself, so each run of sendInfo shortens it
			// again. Example: entries A, B and C produce [{A,"0"},{B,"0"}] and leave the list as A
			// and B.
			if (verfyData.JOURNAL_RESULT_DATA != null) {// NULLの場合はループ不要

				// 0件の場合は削除しない
				if (verfyData.JOURNAL_RESULT_DATA.size() > 0){
					// 最後の要素を削除する
					verfyData.JOURNAL_RESULT_DATA.remove(verfyData.JOURNAL_RESULT_DATA.size()-1);
				}

				// An empty list, or one emptied by the removal above, sends "[]".
				for (int m = 0; m < verfyData.JOURNAL_RESULT_DATA.size(); m++) {
					JSONObject removeReqID = new JSONObject();
					removeReqID.put("request_id", CommonUtil.nullToEmpty(verfyData.JOURNAL_RESULT_DATA.get(m).REQUEST_ID));
					removeReqID.put("show_flg", "0");
					jsonArray.put(removeReqID);
				}
			}
			// Serialised to a string, like process_id_all_list.
			object.put("notdisplay_requestid_list", CommonUtil.nullToEmpty(jsonArray.toString()));

			// 日付フォーマット処理
			formatData();
			// 性別フォーマット処理
			formatGender();

			// 帯の色フォーマット処理
			formatBandColor();

			// The format steps must run before this log, because only they fill
			// objectBeforeChange. The log records just the pre-format values, not the full body.
			CommonUtil.writeEventLog(_context, objectBeforeChange.toString(), _screenId);
			// send reads object through the field, so everything written above, including the
			// formatted values, is what goes out.
			send();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 照合結果データをサーバに送信する。
	 * 
	 */
	private void send() throws Exception {

		// Uploads object with both images and the signature, and the callback chooses the outcome
		// from the reply's status and errorCode. Success finishes with a normal result, and a
		// failed status with ES00_3002 or ES16_4001 shows a one-button alert that finishes
		// abnormally. Any other failed status, and any transport failure, shows a retry/close
		// alert. A status matching none of the known constants takes no action.
		AppComServerComm.getInstance().sendInfo(
				_context,
				WebServiceInfo.getSendInfoSaveDataUrl(),
				object,
				CommonUtil.nullToEmpty(MainApplication.getInstance().getVerfyData().FACETRUST_SIGNATURE),
				MainApplication.getInstance().getVerfyData().OBVERSE_IMG, MainApplication.getInstance()
						.getVerfyData().REVERSE_IMG, new HttpRequestCallBack() {

							@Override
							public void onSuccess(String str) {
								try {
									// A malformed reply body fails to parse here, goes to the
									// catch below and is handed to doException.
									JSONObject jsonObject = new JSONObject(str);
									String status = jsonObject.optString("status");
									String errorCode = jsonObject.optString("errorCode");

									// status is compared with constants from ExConst; a missing
									// status key gives "" from optString and matches none of them.
									if (ExConst.SERVER_RESULT_STATUS_FAILED.equals(status)) {

										// Error codes are compared as exact strings, so an empty
										// errorCode from optString falls through to the retry
										// branch.
										if ("ES00_3002".equals(errorCode)) {
											/** SDK呼び出し契約の設定が異常（EC00-001） */
											ToastUtil.showAlertNormalOneBtn(_context, _context.getString(R.string.EC00_001), new AlertListener() {

														@Override
														public void sure() {
															String event = "処理結果アップロード";
															// If writing the error log fails, the handler
															// returns without finishing and the flow stays where
															// it is.
															if (!CommonUtil.writeErrorLog(_context,
																	event, errorCode, _screenId)) {
																return;
															}
															// The detail code is the server code prefixed with
															// "DATA_", while the video upload below uses
															// "VIDEO_" for the same server code.
															CommonUtil.doFinish(_context, ExConst.SDK_RESULT_ABNORMAL, "EC00_001", "DATA_ES00_3002", false,
																	event, _screenId);
														}
													});
										} 
										else if ("ES16_4001".equals(errorCode)) {
										    // [EC99-101]
										    ToastUtil.showAlertNormalOneBtn(_context, _context.getString(R.string.EC99_101), new AlertListener() {

										                // Same flow as ES00_3002, but with message EC99_101
										                // and detail code "DATA_ES16_4001".
										                @Override
										                public void sure() {
										                    String event = "処理結果アップロード";
										                    if (!CommonUtil.writeErrorLog(_context,
										                            event, errorCode, _screenId)) {
										                        return;
										                    }
										                    CommonUtil.doFinish(_context, ExConst.SDK_RESULT_ABNORMAL, "EC99_101", "DATA_ES16_4001", false,
										                            event, _screenId);
										                }
										            });
										}
										else {
											// [IC00-013]の場合、情報送信に失敗しました
											ToastUtil.showAlertNormalTwoBtn(_context,
													_context.getString(R.string.IC00_013),
													"再試行",
													"閉じる",
													new BreakListener() {
														// Retry calls send again without rebuilding, so the
														// image names from the first build are reused. A new
														// failure shows this same alert again.
														@Override
														public void sure() {
															String event = "処理結果アップロード";
															if (!CommonUtil.writeErrorLog(_context,
																	event, errorCode, _screenId)) {
																return;
															}
															try {
																send();
															} catch (Exception e) {
																e.printStackTrace();
																// 軌跡ログを出力も含む。
																CommonUtil.doException(_context, e);
															}
														}
														@Override
														public void cancel() {
															// Close writes an event log rather than an error
															// log; if that write fails, no finish happens.
															String event = "閉じる";
															if (!CommonUtil.writeEventLog(_context, event, _screenId)) {
																return;
															}
															// Close finishes as interrupted and passes the
															// server's errorCode through as the detail code.
															CommonUtil.doFinish(_context, ExConst.SDK_RESULT_INTERRUPTED, "IC00_013", errorCode, false,
																	"処理結果アップロード", _screenId);
														}
													});
										}
									} else if (ExConst.SERVER_RESULT_STATUS_SECCESS.equals(status)) {
										// The reason code, detail code, event and screen are all
										// empty for the normal finish.
										CommonUtil.doFinish(_context, ExConst.SDK_RESULT_NORMAL, "", "", false, "", "");
									}else if (ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE.equals(status)) {
										// The server's message text is handed on for display; a
										// missing msg becomes "".
										String msg = jsonObject.optString("msg");
										CommonUtil.doServerStatusWithMessage(_context, msg, _screenId, "処理結果アップロード");
									}
								} catch (Exception e) {
									e.printStackTrace();
									// 軌跡ログを出力も含む。
									CommonUtil.doException(_context, e);
								}
							}

							@Override
							public void onFailure(int statusCode, byte[] body) {
								// [IC00-013]の場合、情報送信に失敗しました
								try {
									// Transport failure: the status code and body are not
									// examined, and only the retry/close choice is offered.
									ToastUtil.showAlertNormalTwoBtn(_context,
											_context.getString(R.string.IC00_013),
											"再試行",
											"閉じる",
											new BreakListener() {
												@Override
												public void sure() {
													try {
														String event = "処理結果アップロード";
														if (!CommonUtil.writeErrorLog(_context,
																event, "IC00_013", _screenId)) {
															return;
														}
														// The error log is written before each retry, so
														// retrying three times produces three log entries.
														send();
													} catch (Exception e) {
														e.printStackTrace();
														// 軌跡ログを出力も含む。
														CommonUtil.doException(_context, e);
													}
												}

												@Override
												public void cancel() {
													String event = "中断";
													if (!CommonUtil.writeEventLog(_context, event, _screenId)) {
														return;
													}
													// Finishes with "NetworkError" as the detail code
													// instead of a server code.
													CommonUtil.doFinish(_context, ExConst.SDK_RESULT_INTERRUPTED, "IC00_013", "NetworkError", false,
															"処理結果アップロード", _screenId);
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
									// 軌跡ログを出力も含む。
									CommonUtil.doException(_context, e);
								}
							}
						});
	}

	/**
	 * 厚み動画をサーバに送信する。成功時は照合結果データを送信する。
	 */
	private void sentVideo() {
		// リクエスト情報をContentBodyに追加する。
		JSONObject obj = new JSONObject();
		// Builds a small request naming the business, process and video, uploads the video and, on
		// a success status, hands over to sendInfo. Unlike sendInfo, it catches its own exceptions
		// and passes them to doException, so callers never see them.
		try {
			obj.put("business_id", CommonUtil.nullToEmpty(MainApplication.getInstance().getConfigFileData().MAIN_ACCOUNT));	// 業務ID
			obj.put("process_id", CommonUtil.nullToEmpty(MainApplication.getInstance().getVerfyData().BIZ_TOKEN));		// プロセスID
			// sendInfor calls this method only when SHOOT_THICKNESS_ENABLE is 1, so this value is
			// "1" on that path.
			obj.put("thickness_video", String.valueOf(MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_ENABLE));		// ムービーフラグ
			// 厚みどり動画
			if (null != MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO) {
				try {
					// Same double-hash-plus-timestamp naming as the images. Each retry rebuilds
					// obj, so a retried upload gets a new name once the second has changed.
					String fileName = ShaUtil.SHA256((ShaUtil.SHA256(MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO)
							+ CommonUtil.getCurrentTime("yyyyMMddHHmmss")).getBytes());
					obj.put("thickness_video_name", CommonUtil.nullToEmpty(fileName));				//動画
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}

			AppComServerComm.getInstance()
					.sentVideo(
                            _context,
                            WebServiceInfo.getSendInfoUploadVideoUrl(),
                            obj, CommonUtil.nullToEmpty(MainApplication.getInstance().getVerfyData().FACETRUST_SIGNATURE),
                            MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO,
                            new HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String str) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(str);
                                        String status = jsonObject.optString("status");
                                        String errorCode = jsonObject.optString("errorCode");

                                        // Only ES00_3002 gets a terminal alert here; every other
                                        // failed code, including ES16_4001, goes to retry/close.
                                        if (ExConst.SERVER_RESULT_STATUS_FAILED.equals(status)) {
                                            if ("ES00_3002".equals(errorCode)) {
                                                /** SDK呼び出し契約の設定が異常（EC00-001） */
                                                ToastUtil.showAlertNormalOneBtn(_context,
                                                        _context.getString(R.string.EC00_001),
                                                        new AlertListener() {
                                                            @Override
                                                            public void sure() {
                                                                String event = "処理結果アップロード";
                                                                if (!CommonUtil.writeErrorLog(_context,
                                                                        event, errorCode, _screenId)) {
                                                                    return;
                                                                }
                                                                // The detail code "VIDEO_ES00_3002" tells this case
                                                                // apart from the data upload's "DATA_ES00_3002".
                                                                CommonUtil.doFinish(_context,
                                                                        ExConst.SDK_RESULT_ABNORMAL,
                                                                        "EC00_001",
                                                                        "VIDEO_ES00_3002",
                                                                        false, event,
                                                                        _screenId);
                                                            }
                                                        });
                                            } else {
                                                // [IC00-014]の場合、動画送信に失敗しました
                                                ToastUtil.showAlertNormalTwoBtn(_context,
                                                        _context.getString(R.string.IC00_014),
                                                        "再試行",
                                                        "閉じる",
                                                        new BreakListener() {
                                                            @Override
                                                            public void sure() {
                                                                String event = "処理結果アップロード";
                                                                if (!CommonUtil.writeErrorLog(_context, event, "IC00_014", _screenId)) {
                                                                    return;
                                                                }
                                                                // Retry rebuilds and resends the video request from
                                                                // scratch, unlike send's retry, which reuses object.
                                                                sentVideo();
                                                            }

                                                            @Override
                                                            public void cancel() {
                                                                String event = "閉じる";
                                                                if (!CommonUtil.writeEventLog(_context, event, _screenId)) {
                                                                    return;
                                                                }
                                                                CommonUtil.doFinish(_context, ExConst.SDK_RESULT_INTERRUPTED, "IC00_014", errorCode, false,
                                                                        "処理結果アップロード", _screenId);
                                                            }
                                                        });
                                            }
                                        } else if (ExConst.SERVER_RESULT_STATUS_SECCESS.equals(status)) {
                                            // The data upload starts only here. An exception while
                                            // building the body is caught below and routed to
                                            // doException.
                                            sendInfo();
                                        }else if (ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE.equals(status)) {
											String msg = jsonObject.optString("msg");
											CommonUtil.doServerStatusWithMessage(_context, msg, _screenId, "処理結果アップロード");
										}
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // 軌跡ログを出力も含む。
                                        CommonUtil.doException(_context, e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, byte[] body) {
                                    // [IC00-014]の場合、動画送信に失敗しました
                                    try {
                                        ToastUtil.showAlertNormalTwoBtn(_context,
                                                _context.getString(R.string.IC00_014),
                                                "再試行",
                                                "閉じる",
                                                new BreakListener() {
                                                    @Override
                                                    public void sure() {
                                                        String event = "処理結果アップロード";
                                                        if (!CommonUtil.writeErrorLog(_context,
                                                                event, "IC00_014", _screenId)) {
                                                            return;
                                                        }
                                                        sentVideo();
                                                    }

                                                    @Override
                                                    public void cancel() {
                                                        String event = "中断";
                                                        if (!CommonUtil.writeEventLog(_context, event, _screenId)) {
                                                            return;
                                                        }
                                                        // Same shape as the data upload's network-failure
                                                        // close, with IC00_014 as the reason code.
                                                        CommonUtil.doFinish(_context, ExConst.SDK_RESULT_INTERRUPTED, "IC00_014", "NetworkError", false,
                                                                "処理結果アップロード", _screenId);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // 軌跡ログを出力も含む。
                                        CommonUtil.doException(_context, e);
                                    }
                                }
                    });
		} catch (Exception e) {
			// Failures while building obj or starting the upload end the flow through doException
			// instead of propagating.
			e.printStackTrace();
			CommonUtil.doException(_context, e);
		}
	}

	/**
	 * 回数オーバー時の送信(結果"9"のデータのみをサーバに送る)
	 */
	public void overLimitedSend(final Context context){
		// Sends a minimal record with result "9" and no images on a new thread, and ignores the
		// reply: both callbacks are empty, so success and failure look the same. It uses the
		// context passed in and its own local JSON, leaving object, objectBeforeChange and
		// _context untouched.
		try{
			final VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();

			final JSONObject obj = new JSONObject();
			obj.put("request_id", CommonUtil.nullToEmpty(verfyData.REQUEST_ID));			// リクエストID
			obj.put("process_id", CommonUtil.nullToEmpty(verfyData.BIZ_TOKEN));			// プロセスID
			obj.put("process_id_all_list", CommonUtil.nullToEmpty(getProcessIdListString(verfyData.PROCESS_ID_LIST)));    // プロセスID全リスト
			// Fixed result code; the RESULT value in the shared data is not used here.
			obj.put("result", "9");	// 送信種別
			obj.put("business_id", CommonUtil.nullToEmpty(MainApplication.getInstance().getConfigFileData().MAIN_ACCOUNT)); // 業務ID

			// 画像は送信しない
			new Thread(){
				// Runs on a separate thread, so the caller returns at once; exceptions inside are
				// only printed.
				public void run() {
					try{
						// The signature is still sent, while both image arguments are null.
						AppComServerComm.getInstance()
						.sendInfo(context, WebServiceInfo.getSendInfoSaveDataUrl(), obj, CommonUtil.nullToEmpty(verfyData.FACETRUST_SIGNATURE), null, null, new HttpRequestCallBack() {
							@Override
							public void onSuccess(String str) {
							}

							@Override
							public void onFailure(int statusCode, byte[] body) {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 位置情報フラグON時、フラグOFF時で分岐する
	 */
	protected void checkGps() {
		// With geolocation OFF, or with GPS not enabled on the device, the upload starts straight
		// away without a permission request. Only when both are on does the permission check run;
		// sendInfor is then called from the granted callback, after GPS updates are started.
		if (FLG_ENUM.ON == MainApplication.getInstance().getStartParamData().GEOLOCATION_FLG) {
			boolean gpsOpen = false;
			try {
				// An exception from the GPS check is swallowed and treated as GPS off, so the
				// upload still goes ahead.
				gpsOpen = GpsUtil.isOpen(_activity);
			} catch (Exception e) {
			}
			if (gpsOpen) {
				//位置情報のパーミッション確認
				GpsUtil.checkGpsAuth(_activity, new PermissionListener() {
                    @Override
                    public void granted() {
                        try {
                            // GPS updates are started before sendInfor reads GpsUtil.getLocation;
                            // if no location is returned, the coordinates stay as they were.
                            GpsUtil.startGetGPS(_activity);
                            sendInfor(_activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 軌跡ログを出力も含む。
                            CommonUtil.doException(_activity, e);
                        }
                    }
                });
			} else
				try {
					// Geolocation is ON but GPS is off: sendInfor still asks GpsUtil for a
					// location and writes coordinates only if one is returned.
					sendInfor(_activity);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.doException(_activity, e);
				}
		} else
			try {
				sendInfor(_activity);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.doException(_activity, e);
			}
	}

	/**
	 * 日付フォーマット処理
	 */
	private void formatData() {
		// Visits DATE_FIELDS in order. A null slot, or any lookup or format error, is caught and
		// that entry skipped. Empty values are left alone, which covers every date whose shared
		// value was null or "".
		for (String field : DATE_FIELDS) {
			try {
				String originalData = (String) object.get(field);
				if (!TextUtils.isEmpty(originalData)) {
					String formattedData = CommonUtil.formatDateString(originalData);

					// Only changed values are recorded: if formatDateString returns the same text,
					// neither object nor objectBeforeChange is touched. Example: a changed birth
					// value leaves {"birth": original} in objectBeforeChange and the formatted
					// text in object.
					if (!originalData.equals(formattedData)) {
						objectBeforeChange.put(field, originalData);
						object.put(field, formattedData);
					}
				}
			} catch (Exception e) {
				// フィールドが存在しない場合はスキップ
			}
		}
	}

	/**
	 * 性別フォーマット処理
	 */
	private void formatGender() {
		try {
			// get throws if the key is missing, and the catch treats that as nothing to format.
			// When SEX_FLG is OFF the value is "", so the early return leaves it blank.
			String originalGender = (String) object.get("gender");
			if (TextUtils.isEmpty(originalGender)) {
				return;
			}

			// CommonUtil.getGender maps the captured value; the original is kept in
			// objectBeforeChange only when the mapping changed it.
			String formattedGender = CommonUtil.getGender(originalGender);
			if (!originalGender.equals(formattedGender)) {
				objectBeforeChange.put("gender", originalGender);
				object.put("gender", formattedGender);
			}
		} catch (Exception e) {
			// フィールドが存在しない場合はスキップ
		}
	}

	/**
	 * 帯の色フォーマット処理
	 */
	private void formatBandColor() {
		try {
			// Follows the same rule as gender: with BAND_COLOR_FLG OFF the value is "" and the
			// method returns early, while a value changed by getBandColor is replaced and its
			// original recorded.
			String originalBandColor = (String) object.get("band_color");
			if (TextUtils.isEmpty(originalBandColor)) {
				return;
			}

			String formattedBandColor = CommonUtil.getBandColor(originalBandColor);
			if (!originalBandColor.equals(formattedBandColor)) {
				objectBeforeChange.put("band_color", originalBandColor);
				object.put("band_color", formattedBandColor);
			}
		} catch (Exception e) {
			// フィールドが存在しない場合はスキップ
		}
	}

	/**
	 * プロセスID全リストをJSON配列の文字列に変換する
	 */
	private String getProcessIdListString(ArrayList<String> processIdList){

		// Converts the process id list into the string form of a JSON array, keeping the order. A
		// null list gives "[]", and null elements become "". Example: a list of "p1" and null
		// becomes ["p1",""].
		JSONArray jsonArray = new JSONArray();

		if(processIdList != null) {
			for (int m = 0; m < processIdList.size(); m++) {

				jsonArray.put(CommonUtil.nullToEmpty(processIdList.get(m)));
			}
		}
		return jsonArray.toString();

	}

}
