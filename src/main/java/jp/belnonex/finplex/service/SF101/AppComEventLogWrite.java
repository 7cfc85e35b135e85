/*
 * Appends operation-type entries to the app-wide event log list and counts them in
 * VERFY_DATA.LOG_OUTPUT. New entries are refused once that count reaches LOG_OUTPUT_LIMIT from the
 * config file. Hitting the limit or failing to append marks the shared verification data as
 * abnormal with an error code, which Finish then reports instead of a normal result.
 */
package jp.belnonex.finplex.service.SF101;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;

public class AppComEventLogWrite {
	/** ログ出力レベル_エラー **/
	public static final String LOG_LEVEL_ERROR = "E";
	/** ログ出力レベル_情報 **/
	public static final String LOG_LEVEL_INFO = "I";
	/** ログ種別_操作 **/
	public static final String LOG_TYPE_OPR = "O";
	/** ログテキスト区切り文字 **/
	public static final String LOG_TEXT_LINE = "-";

	/**
	 * イベントログを追加する
	 *
	 * @param logLevel
	 * @param screenId
	 * @param logText
	 * @return 処理結果
	 */
	public static int createLog(String logLevel,String screenId,String logText){

		//戻り値
		int result = ExConst.LOG_RESULT_SECCESS;

		//イベントログ出力上限チェック
		result = checkMaxCount();

		// An entry is built only when under the limit. The over-limit code from checkMaxCount is
		// returned unchanged.
		if (ExConst.LOG_RESULT_SECCESS.equals(result)){

			//イベントログ
			EVENT_LOG eventLog = new EVENT_LOG();

			eventLog.LOG_OUTPUT_TIME								= CommonUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
			eventLog.LOG_TYPE										= LOG_TYPE_OPR;
			eventLog.LOG_LEVEL										= logLevel;
			eventLog.SCREEN_ID										= screenId;
			// Longer text is cut with substring(0, 10001), so a 12000-character text is stored as
			// 10001 characters.
			eventLog.LOG_TEXT										= (logText.length() > 10000 ? logText.substring(0, 10001) : logText);

			try{
				//イベントログ追加
				MainApplication.getInstance().getEventLogList().add(eventLog);

				//ログ出力数をインクリメント
				MainApplication.getInstance().getVerfyData().LOG_OUTPUT = MainApplication.getInstance().getVerfyData().LOG_OUTPUT + 1;
			}
			catch (Exception e) {
				// If add throws, the increment in the same try is skipped, so the count stays in
				// step with the entries actually stored.
				MainApplication.getInstance().getVerfyData().SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
				MainApplication.getInstance().getVerfyData().ERROR_CODE = "EC99_101";
				MainApplication.getInstance().getVerfyData().ERROR_INFO = "ログ";
				result = ExConst.LOG_RESULT_FAILED;
			}
		}
		return result;
	}

	/**
	 * イベントログ出力上限チェック
	 *
	 * @return チェック結果
	 */
	private static int checkMaxCount(){

		//戻り値
		int result = ExConst.LOG_RESULT_SECCESS;

		//ログ出力数が上限に達しているかどうか
		if(MainApplication.getInstance().getVerfyData().LOG_OUTPUT >= MainApplication.getInstance().getConfigFileData().LOG_OUTPUT_LIMIT){
			// Because the test is >=, with a limit of 100 and 100 entries already counted, this
			// call is rejected and the count never rises past the limit.
			MainApplication.getInstance().getVerfyData().SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
			MainApplication.getInstance().getVerfyData().ERROR_CODE = "EC99_010";
			MainApplication.getInstance().getVerfyData().ERROR_INFO = "";
			result = ExConst.LOG_RESULT_OVER_LIMIT;
		}

		return result;
	}

}
