/*
 * Writes exception-type, error-level entries into the same event log list from either an Exception
 * or raw error text. Each entry's text is prefixed with bracketed device brand, model, system and
 * version. Unlike AppComEventLogWrite, neither method checks or increments LOG_OUTPUT, so these
 * entries are added even past the limit. A failed append changes only the returned code and leaves
 * VERFY_DATA untouched.
 */
package jp.belnonex.finplex.service.SF101;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;

public class AppComExceptionLogWrite {

	/** 区切り文字（前） **/
	private static final String SEPARATION_BEFORE = "[";
	/** 区切り文字（後） **/
	private static final String SEPARATION_AFTER = "]";

	/** ログ種別_例外 **/
	public static final String LOG_TYPE_EXC = "E";

	/** ログ出力レベル_エラー **/
	public static final String LOG_LEVEL_ERROR = "E";

	/**
	 * 例外をイベントログに追加する
	 *
	 * @param exception
	 * @return 処理結果
	 */
	public static int errorLog(Exception exception) {

		//イベントログ
		EVENT_LOG eventLog = new EVENT_LOG();

		eventLog.LOG_OUTPUT_TIME								= CommonUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
		eventLog.LOG_TYPE										= LOG_TYPE_EXC;
		eventLog.LOG_LEVEL										= LOG_LEVEL_ERROR;
		eventLog.SCREEN_ID										= "";

		String excInfo = getExceptionInfo(exception);
		// Only the exception text is truncated. The device prefix is added afterwards, so the
		// stored text can exceed 10001 characters.
		String logText = (excInfo.length() > 10000 ? excInfo.substring(0, 10001) : excInfo);

		eventLog.LOG_TEXT										= getPhoneInfo() + logText;

		int result = ExConst.LOG_RESULT_SECCESS;

		//イベントログ追加
		try{
			MainApplication.getInstance().getEventLogList().add(eventLog);
		}
		catch (Exception e) {
			result = ExConst.LOG_RESULT_FAILED;
	    }

		return result;
	}

	/**
	 * 端末情報を取得
	 *
	 * @param none
	 * @return 端末情報文字列
	 * @exception none
	 */
	private static String getPhoneInfo() {
		StringBuilder ret = new StringBuilder();
		// Each value is wrapped in its own brackets, giving text like
		// "[brand][model][system][version]" ahead of the error details.
		ret.append( SEPARATION_BEFORE + CommonUtil.getDeviceBrand() + SEPARATION_AFTER );
		ret.append( SEPARATION_BEFORE + CommonUtil.getSystemModel() + SEPARATION_AFTER);
		ret.append( SEPARATION_BEFORE + CommonUtil.getSystem() 		+ SEPARATION_AFTER );
		ret.append( SEPARATION_BEFORE + CommonUtil.getSystemVersion() + SEPARATION_AFTER );
		return ret.toString();
	}

	/**
	 * 例外情報を文字列にする
	 *
	 * @param e
	 * @return 例外情報文字列
	 */
	private static String getExceptionInfo(Exception e) {
		StringBuilder exInfo = new StringBuilder();

		// A null message still concatenates, producing "[null]".
		exInfo.append (SEPARATION_BEFORE + e.getMessage() + SEPARATION_AFTER );

		// The top frame gives where the exception was thrown. File, class and method are joined
		// with no separator, and the line number gets its own brackets.
		if (e.getStackTrace().length > 0)	{
			StackTraceElement cls = e.getStackTrace()[0];
			exInfo.append (SEPARATION_BEFORE + cls.getFileName() + cls.getClassName() + cls.getMethodName() + 		SEPARATION_AFTER );
			exInfo.append (SEPARATION_BEFORE + cls.getLineNumber() + 			SEPARATION_AFTER );
		}

		// The full trace comes last, so the 10001-character cut removes the tail of the trace
		// first.
		exInfo.append (SEPARATION_BEFORE + CommonUtil.getStackTraceString(e) 			+ SEPARATION_AFTER );

		return exInfo.toString();
	}

	/**
	 * 未処理エラーログ出力
	 *
	 * @param errorText
	 * @return 処理結果
	 */
	public static int unCatchErrorLog(String errorText) {

		//イベントログ
		EVENT_LOG eventLog = new EVENT_LOG();

		eventLog.LOG_OUTPUT_TIME								= CommonUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS");
		eventLog.LOG_TYPE										= LOG_TYPE_EXC;
		eventLog.LOG_LEVEL										= LOG_LEVEL_ERROR;
		eventLog.SCREEN_ID										= "";

		// errorText must be non-null, since length() is called outside the try and a null would
		// throw to the caller.
		String logText = (errorText.length() > 10000 ? errorText.substring(0, 10001) : errorText);

		eventLog.LOG_TEXT										= getPhoneInfo() + logText;

		int result = ExConst.LOG_RESULT_SECCESS;

		//イベントログ追加
		try{
			// An append failure yields LOG_RESULT_FAILED with no retry, and the entry is dropped.
			MainApplication.getInstance().getEventLogList().add(eventLog);
		}
		catch (Exception e) {
			result = ExConst.LOG_RESULT_FAILED;
	    }

		return result;
	}
}
