/*
 * Static helpers shared across the SDK: string and length checks, Base64 and JPEG conversion of
 * images, screen metrics, parsing of dates and card fields read by OCR, and the error and shutdown
 * path. The shutdown path runs through state shared in MainApplication. writeEventLog and
 * writeErrorLog pass the log writer's result to checkLog. On failure, checkLog shows an alert
 * whose confirmation records an error code in the VERFY_DATA and then calls sendLog and finishSdk.
 * doFinish, doException and doServerStatusWithMessage keep the same order: set the result fields,
 * send the logs on a background thread, then end the SDK.
 */
package jp.belnonex.finplex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.ErrorListener;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.portal.FaceTrustManager;
import jp.belnonex.finplex.service.SF016.SendInformation;
import jp.belnonex.finplex.service.SF017.Finish;
import jp.belnonex.finplex.service.SF101.AppComEventLogWrite;
import jp.belnonex.finplex.service.SF101.AppComExceptionLogWrite;
import jp.belnonex.finplex.service.SF102.AppComLogSend;
import jp.belnonex.finplex.ui.ExProgressDialog;

/**
 * 共通クラス
 *
 */
public class CommonUtil {
	/**
	 * Pattern for SimpleDateFormat, as passed to getCurrentTime.
	 */
	public final static String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Packs the time into 17 digits with no separators, for example 20190501123045678.
	 */
	public final static String DATE_FORMAT_2 = "yyyyMMddHHmmssSSS";
	public final static String DATE_FORMAT_3 = "yyyyMMdd";
	public final static String DATE_FORMAT_4 = "yyyyMMddHHmmss";

	public final static String CACHE_DIR_NAME = "FaceTrustManager";

	/**
	 * First Western year of each era, keyed by its two-character era name, so era year N is this
	 * value plus N minus 1.
	 */
	public static final HashMap<String, Integer> gengos = new HashMap<>();

	/**
	 * 定数初期化
	 */
	static{
		gengos.put("明治", 1868);
		gengos.put("大正", 1912);
		gengos.put("昭和", 1926);
		gengos.put("平成", 1989);
		gengos.put("令和", 2019);
	}

	/**
	 * 文字列が空かチェックする
	 *
	 * @param string
	 * @return true empty
	 */
	public static boolean isEmpty(String string) {
		// A null string counts as empty.
		if (string == null) {
			return true;
		}

		// Text made only of spaces or control characters also counts as empty, because trim
		// removes them.
		if ("".equals(string.trim())) {
			return true;
		}

		return false;
	}

	/**
	 * 日付を取得
	 *
	 * @param dateFormat
	 *            日付型
	 * @return
	 */
	public static String getCurrentTime(String dateFormat) {
		// A new formatter is built on each call from the given pattern and the default locale.
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
				Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * Base64 STRTO BYTE $param encode Base64
	 *
	 * @return byte
	 */
	public static byte[] base64ToByte(String encode) {
		// Decodes with the DEFAULT flag, which accepts input that has line breaks in it.
		byte[] decode = android.util.Base64.decode(encode,
				android.util.Base64.DEFAULT);
		return decode;
	}

	/**
	 * Byte Tto Base64
	 */
	public static String byteToBase64(byte[] bytes) {
		// The DEFAULT flag puts line breaks into long output, unlike bitmapToBase64, which uses
		// NO_WRAP.
		String encode = android.util.Base64.encodeToString(bytes,
				android.util.Base64.DEFAULT);
		return encode;
	}

	/**
	 * Bitmap Tto Base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Re-encodes as JPEG at quality 100 before encoding, so the Base64 text holds JPEG bytes,
		// not raw pixels.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		String encode = android.util.Base64.encodeToString(byteArray,
				android.util.Base64.NO_WRAP);
		return encode;
	}

	/**
	 * Bitmap Change to Byte
	 *
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Same JPEG encoding as bitmapToBase64, but without the Base64 step.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	public static Bitmap assetsToBitmap(Context context, String name) throws Exception {
		InputStream is = null;
		AssetManager as = context.getAssets();
		try {
			is = as.open(name);
		} catch (IOException e) {
			e.printStackTrace();
			// An asset that can't be opened is printed and then thrown again to the caller.
			throw e;
		}

		if (is == null) {
			return null;
		}

		try {
			// Assumes the decoded drawable is a BitmapDrawable, so that its bitmap can be
			// returned.
			BitmapDrawable d = (BitmapDrawable) Drawable.createFromStream(is, null);
			return d.getBitmap();
		} finally {
			try {
				// The stream is closed in the finally block whether decoding succeeds or throws.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkRequered(String value) {
		// The reverse of isEmpty: true only for text that has something other than spaces.
		if (value == null) {
			return false;
		}

		if ("".equals(value.trim())) {
			return false;
		}

		return true;
	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkLength(Object value, int length) {
		// Only String and Integer are measured. An Integer is measured by its decimal text, so -5
		// has length 2. Any other type returns false.
		if (value instanceof String) {
			if (((String) value).length() == length) {
				return true;
			} else {
				return false;
			}
		} else if (value instanceof Integer) {
			if (String.valueOf(value).length() == length) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkMaxLength(Object value, int length) {
		// Same rules as checkLength, but accepts any length up to and including the limit.
		if (value instanceof String) {
			if (((String) value).length() <= length) {
				return true;
			} else {
				return false;
			}
		} else if (value instanceof Integer) {
			if (String.valueOf(value).length() <= length) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkEngNum(String value) {
		// matches() must cover the whole value, so one or more ASCII letters or digits and nothing
		// else. The value must not be null.
		Pattern checkPattern = Pattern
				.compile("^[0-9a-zA-Z]+");
		Matcher checkMatcher = checkPattern.matcher(value);

		if (checkMatcher.matches()) {
			return true;
		} else {

			return false;
		}

	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkAngle(String value) {
		// With Android's default charset, UTF-8, only ASCII characters encode to one byte each, so
		// any other character makes the byte count larger than the length.
		return value.getBytes().length == value.length();
	}

	/**
	 * Get the system type of mobile phone
	 */
	public static String getSystem() {
		// Reads the JVM system property, not the Build fields used by the two methods below.
		return System.getProperty("os.name");
	}

	/**
	 * Get system version of mobile phone
	 */
	public static String getSystemVersion() {
		return System.getProperty("os.version");
	}

	/**
	 * Get the model of mobile phone
	 */
	public static String getSystemModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Get the brand of mobile phone
	 */
	public static String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 异常信息字符串
	 *
	 * @param ex
	 * @return
	 */
	public static String getStackTraceString(Throwable ex) {
		if (ex == null) {
			return "";
		}

		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		// Writes the trace of ex, then the trace of each cause in turn, into a single string.
		ex.printStackTrace(writer);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(writer);
			cause = cause.getCause();
		}
		writer.close();
		return stringWriter.toString();
	}

	/**
	 * px convert dp
	 */
	public static int pxTodp(Context context, int value) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value; for example, 150 px at
		// density 2.0 gives 75.5, which becomes 75.
		return (int) (value / scale + 0.5f);
	}

	/**
	 * Get the pixel width of the screen
	 */
	public static int getScreenWidthPix(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * Get the screen width
	 */
	public static int getScreenWidth(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		float density = context.getResources().getDisplayMetrics().density;
		// Converts the pixel width to dp with the same rounding as pxTodp; for example, 1080 px at
		// density 3.0 gives 360.
		return (int) (dm.widthPixels / density + 0.5f);
	}

	public static Bitmap doMask(Bitmap bitmap, ArrayList<String> params) {
		// Draws on a mutable ARGB_8888 copy, so the bitmap passed in is left unchanged.
		Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = b.getWidth();
		int height = b.getHeight();
		Canvas canvas = new Canvas(b);
		Paint paint = new Paint();

		// params holds left, top, width and height as fractions of the image size, and an empty
		// entry counts as 0. At least four entries must be present.
		float x1 = Float.parseFloat(isEmpty(params.get(0)) ? "0" : params.get(0));
		float y1 = Float.parseFloat(isEmpty(params.get(1)) ? "0" : params.get(1));
		float x2 = x1 + Float.parseFloat(isEmpty(params.get(2)) ? "0" : params.get(2));
		float y2 = y1 + Float.parseFloat(isEmpty(params.get(3)) ? "0" : params.get(3));

		//画笔颜色为黑色
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		//画笔粗细
		paint.setStrokeWidth(10f);
		// Example: on a 1000x800 image, params 0.1, 0.2, 0.5, 0.3 fill the black rectangle from
		// (100,160) to (600,400).
		canvas.drawRect(x1 * width, y1 * height, x2 * width, y2 * height, paint);

		return b;
	}

	public static String nullOrInvalidateOcrToEmpty(String str) {
		String s = nullToEmpty(str);
		// If the text contains any of the listed strings, the whole value becomes empty, not just
		// the matching part.
		for (String item : ExConst.INVALIDATE_OCR_STRINGS) {
			if (s.contains(item)) {
				return "";
			}
		}

		return s;
	}

	/**
	 * イベント（警告・異常情報）ログを書き込む。
	 *
	 * @param className クラス名
	 * @param message   内容
	 * @return true 成功 false 失敗
	 */
	public static boolean writeEventLog(Context context, String className, String message) {
		// Logged at level "I", with the class name as its source.
		int log = AppComEventLogWrite.createLog("I", message, className);
		return checkLog(context, log);
	}

	/**
	 * イベント（警告・異常情報）ログを書き込む。
	 *
	 * @param className クラス名
	 * @param methodName メソッド名
	 * @param errorCode エラーコード
	 * @return true 成功 false 失敗
	 */
	public static boolean writeErrorLog(Context context, String className, String methodName, String errorCode) {
		// Logged at level "E", with source "class-method" and the error code as its message.
		int log = AppComEventLogWrite.createLog("E", errorCode, className + "-" + methodName);
		return checkLog(context, log);
	}

	private static boolean checkLog(Context context, int result) {
		// Two results stop the flow. Over limit reports EC99_010, and failure reports EC99_101.
		// Each one closes any progress dialog and shows an alert, and confirming the alert ends
		// the SDK. Any other result returns true.
		if (ExConst.LOG_RESULT_OVER_LIMIT == result) {
			if (ExProgressDialog.isShow()) {
				ExProgressDialog.close();
			}
			ToastUtil.showAlertNormalOneBtn(context, context.getString(R.string.EC99_010), new AlertListener() {
				@Override
				public void sure() {
					VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
					verfyData.SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
					verfyData.ERROR_CODE = "EC99_010";
					verfyData.ERROR_INFO = "";
					sendLog(context);
					finishSdk(context, MainApplication.getInstance().getVerfyData());
				}
			});
			// Returns false at once, without waiting for the alert; callers rely on the alert's
			// confirmation to finish the SDK.
			return false;
		} else if (ExConst.LOG_RESULT_FAILED == result) {
			if (ExProgressDialog.isShow()) {
				ExProgressDialog.close();
			}
			ToastUtil.showAlertNormalOneBtn(context, context.getString(R.string.EC99_101), new AlertListener() {
				@Override
				public void sure() {
					VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
					verfyData.SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
					verfyData.ERROR_CODE = "EC99_101";
					verfyData.ERROR_INFO = "";
					sendLog(context);
					finishSdk(context, MainApplication.getInstance().getVerfyData());
				}
			});
			return false;
		}

		return true;
	}

	public static void sendLog(Context context) {
		// 預先取出參數，變成final型態，類似constance，確保後面不能被改動到。
		final String callId = MainApplication.getInstance().getVerfyData().PROCESS_UUID;
		// UUID comes from the start parameters; the other four values come from the current
		// VERFY_DATA.
		final String uuid = MainApplication.getInstance().getStartParamData().UUID;
		final String requestId = MainApplication.getInstance().getVerfyData().REQUEST_ID;
		final String bizToken = MainApplication.getInstance().getVerfyData().BIZ_TOKEN;
		final String faceSign = MainApplication.getInstance().getVerfyData().FACETRUST_SIGNATURE;
		final Context context_thr = context;
		// ログを送信する。
		Thread t = new Thread() {
			public void run() {
				try {
					AppComLogSend.getInstance().logSend(context_thr,
							callId,
							uuid, requestId,
							bizToken, faceSign,
							new ErrorListener() {
								// AppComLogSend removes the entries it sent, on success and on error
								// alike, so entries are never resent and entries written meanwhile stay.
								@Override
								public void onResponse(int status) {
								}

								@Override
								public void onError(int status, String Url) {
								}
							});
				} catch (Exception e) {
					// A failed send is only printed, and the caller has already gone on.
					e.printStackTrace();
				}
			}
		};

		// Returns at once; sending happens on the new thread, so finishSdk may run before the send
		// completes.
		t.start();
	}

	/**
	 * Finish the SDK
	 *
	 * @param context
	 */
	public static void finishSdk(Context context, VERFY_DATA data) {
		// Exits the app's screens and removes the crash handler before any result is returned.
		AppManager.getAppManager().AppExit();
		// Clear UncaughtExceptionHandler
		FaceTrustUncaughtExceptionHandler.removeFaceTrustHandler();

		if (null == data) {
			// With no data, only the application info is cleared and no result is delivered.
			MainApplication.getInstance().clearApplicationInfo();
		} else {
			//リターン情報作成
			FaceTrustResult result = Finish.excFinish(data);

			// Mainアプリ側に結果をかえす
			MainApplication.getInstance().clearApplicationInfo();
			// The result is built from data first and is delivered only after the application info
			// has been cleared.
			FaceTrustManager.getInstance().returnResult(result);
		}
	}

	/**
	 * Finish the SDK
	 *
	 * @param context
	 */
	public static void finishSdk(Context context, String str) {
		// Clear UncaughtExceptionHandler
		FaceTrustUncaughtExceptionHandler.removeFaceTrustHandler();
		// This overload returns no result; it only broadcasts the finish action for receivers of
		// that intent.
		context.sendBroadcast(
				new Intent("android.intent.action.BROADCAST_FINPLEX_FINISH"));
	}

	/**
	 * use string get id
	 *
	 * @param name
	 * @return
	 */
	public static int getResource(String name) {
		try {
			// Looks up a string resource ID by its field name through reflection; for example,
			// "EC99_101" gives R.string.EC99_101.
			Field field = R.string.class.getField(name);
			// The field is static, so the argument passed to getInt is ignored.
			return field.getInt(name);
		} catch (NoSuchFieldException e) {
			// An unknown name gives 0.
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	public static void doException(Context context, Exception e) {
		// The exception is logged before the alert is shown, and its class name is stored as
		// ERROR_INFO under code EC99_101.
		AppComExceptionLogWrite.errorLog(e);
		final VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
		verfyData.SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
		verfyData.ERROR_CODE = "EC99_101";
		verfyData.ERROR_INFO = e.getClass().getName();
		ToastUtil.showAlertNormalOneBtn(context, context.getString(R.string.EC99_101),
				new AlertListener() {
					public void sure() {
						sendLog(context);
						finishSdk(context, verfyData);
					}
				});
	}

	/**
	 * JOIS日付変換処理
	 *
	 * @param str
	 * @return
	 */
	public static String formatDateString(String str) {
		try {
			// Converts a Japanese-era or Western date, with or without 年/月/日, to yyyyMMdd. Any bad
			// or nonexistent date gives "", and so does any exception.
			String result = "";
			//未設定判定
			if (TextUtils.isEmpty(str)) {
				return "";
			}

			//スペース除去
			str = str.replaceAll(" |　", "");

			// 未設定判定
			if ("なし".equals(str)) {
				return "";
			}
			// Zeroed placeholders such as 00年00月00日 or a trailing 000000 count as not set.
			if (str.endsWith("00年00月00日") || str.endsWith("000000")) {
				return "";
			}

			//和暦⇔西暦
			boolean isWareki = false;

			//和暦判定
			isWareki = isWareki(str);

			//元年チェック(19990426 形式：対象外)
			if (isWareki) {
				// Turns the first era year into 01 so that it can be parsed as a number.
				str = str.replace("元年", "01年");
			}

			//年の有無で分岐
			if (str.indexOf("年") > 0) {
				//"年","月","日処理
				//yyyy年MM月dd日
				//西暦 : 年月日揃っている　
				//元年：年月日が揃っている
				//和暦：年月日が揃っている
				//MM -> 00　dd -> 00は禁止
				if (str.indexOf("月") <= 0 || str.indexOf("日") <= 0) {
					//例外(yyyy年MM月dd日でな枚)
					throw new RuntimeException("フォーマット不正");
				}
				// The trailing 日 leaves an empty last piece, and split drops it, so 2019年5月1日
				// gives three parts.
				String[] parms = str.split("年|月|日");

				//年月日が抜き出されているか
				if (parms.length < 3) {
					//例外(yyyy年MM月dd日でな枚)
					throw new RuntimeException("フォーマット不正");
				}
				//和暦の場合
				if (isWareki) {
					//元号判定と年を抜き出し
					String gengongYear = parms[0];
					//3～4文字以外の場合
					if (gengongYear.length() < 3 || gengongYear.length() > 4) {
						//例外(1文字目以降の桁しくない or 1文字の場合)
						throw new RuntimeException("フォーマット不正");
					}
					// 頭の2文字（元号判定）
					String gengongStr = gengongYear.substring(0, 2);
					// 残り部分（和暦の年）
					String gengongYearNum = gengongYear.substring(2);
					// isWareki matched a two-character era key, so the lookup below always finds a
					// base year.
					boolean isHalfDigitsOnly = isHalfDigitsOnly(gengongYearNum);
					//和暦の年が半角数字のみではない場合
					if (!isHalfDigitsOnly) {
						//例外(1文字目以降の桁しくない or 1文字の場合)
						throw new RuntimeException("フォーマット不正");
					}
					//和暦の先頭0とる場合、元年がなくなる場合
					// 元号の初年値と加算
					Integer baseYear = gengos.get(gengongStr);
					Integer gengo = Integer.parseInt(gengongYearNum);
					// Example: 令和元年5月1日 becomes 令和01, which gives 2019 + 1 - 1 = 2019.
					parms[0] = String.valueOf(baseYear + gengo - 1);
				}
				//MM -> 00　dd -> 00は禁止 (バイト数が足りない場合)
				if (parms[1].length() != 2) {
					// Pads a one-digit month or day; a part that is still not two characters long
					// fails the check that follows.
					parms[1] = "0" + parms[1];
				}
				if (parms[2].length() != 2) {
					parms[2] = "0" + parms[2];
				}
				//チェック
				if (parms[0].length() != 4 || parms[1].length() != 2 || parms[2].length() != 2) {
					//例外(yyyy年MM月dd日でな枚)
					throw new RuntimeException("フォーマット不正");
				}
				//西暦と変換できる
				result = parms[0] + parms[1] + parms[2];
			} else {
				//8バイト以上の半角数字
				//yyyyMMdd
				//西暦の場合
				//元年の場合
				//和暦の場合
				//MM -> 00　dd -> 00は禁止
				if (str.length() < 8) {
					//例外(8文字未満)
					throw new RuntimeException("フォーマット不正");
				}
				//和暦の場合 → 西暦にする
				result = str.substring(0, 8);
				if (isWareki) {
					// Here the first eight characters are an era name plus yyMMdd, for example
					// 平成310426.
					String G = result.substring(0, 2);
					String Y = result.substring(2);
					int gengo = gengos.get(G);
					// Example: 平成 gives (1989 - 1) * 10000 + 310426 = 20190426.
					result = String.valueOf((gengo - 1) * 10000 + Integer.parseInt(Y));
				}
			}
			//チェック 半角数字のみ
			boolean isHalfDigitsOnly = isHalfDigitsOnly(result);
			if (isHalfDigitsOnly) {
				//存在する日付かチェック
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// The lenient parser rolls invalid dates forward, so 20190230 formats back as
				// 20190302, and 20190000 also comes back different. Any date that changes this way
				// is rejected as "".
				String newDate = sdf.format(sdf.parse(result));
				if (!result.equals(newDate)) {
					result = "";
				}
			} else {
				result = "";
			}
			return result;
		} catch (Exception e) {
			//ゴミデータを受け取り
			return "";
		}
	}

	/**
	 * 和暦判定
	 */
	public static boolean isWareki(String date) {
		// A date counts as a Japanese-era date only if it starts with one of the era names in
		// gengos.
		if (date == null) {
			return false;
		}
		for (Map.Entry<String, Integer> entry : gengos.entrySet()) {
			if (date.startsWith(entry.getKey())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 性別判定処理
	 *
	 * @param str
	 * @return
	 */
	public static String getGender(String str) {
		String result = "";
		//Null判定 処理に来ない
		if (str == null) {
			return "";
		}
		//性別判定
		if (str.contains("男")) {
			// 男 is checked first, so text that contains both characters gives 男.
			return "男";
		} else if (str.contains("女")) {
			return "女";
		}
		return result;
	}

	/**
	 * 帯色種別判定処理
	 *
	 * @param str
	 * @return
	 */
	public static String getBandColor(String str) {
		String result = "";
		//Null判定 処理に来ない
		if (str == null) {
			return "";
		}
		//帯色判定
		if (str.contains("優良") || str.contains("金")) {
			// The checks run in order and the first match wins: "0" for gold or excellent, "1" for
			// blue or other, "2" for green or new, and "" when nothing matches.
			return "0";
		} else if (str.contains("その他") || str.contains("青")) {
			return "1";
		} else if (str.contains("新規") || str.contains("緑")) {
			return "2";
		}
		return result;
	}

	/**
	 * 運転免許証番号を判定
	 *
	 * @param cardNum
	 * @param cardNo
	 * @return
	 */
	public static String getDLReferenceNumber(String cardNum, String cardNo) {
		//免許証判定（旧）対象項目抽出
		//1．OCR_CARDNUMBER_STR バリデーションチェックせずそのまま値を設定する
		if (!TextUtils.isEmpty(cardNum)) {
			// A non-empty cardNum is returned unchecked. Otherwise cardNo must not be null.
			return cardNum;
		}

		if (cardNo.length() < 16) {
			return "";
		}

		// Takes the last five characters of a cardNo at least 16 long, and returns them only if
		// they are all digits.
		String result = cardNo.substring(cardNo.length() - 5);

		if (isHalfDigitsOnly(result)) {
			return result;
		}

		return "";
	}

	/**
	 * This method implements the required check
	 */
	public static boolean checkEngNumHyphenUnderline(String value) {
		// Like checkEngNum, but underscores and hyphens are also allowed.
		Pattern checkPattern = Pattern
				.compile("^[0-9A-Za-z_\\-]+");
		Matcher checkMatcher = checkPattern.matcher(value);

		if (checkMatcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In charge foreign custody card number check processing
	 *
	 * @param value
	 * @return
	 */
	public static boolean checkForeignerCardNo(String value) {
		//Length is set to 12 bytes
		if (value == null || value.length() != 12) {
			return false;
		}

		//In charge detection
		//1/2 Numerical
		//1/2 Alphabet capital letters
		//1/4 Alphabetic capital letters
		Pattern checkPattern = Pattern
				.compile("[A-Z]{2}[0-9]{8}[A-Z]{2}$");
		Matcher checkMatcher = checkPattern.matcher(value);

		return checkMatcher.matches();
	}

	/**
	 * Driver's license card number check processing
	 *
	 * @param value
	 * @return
	 */
	public static boolean checkDriversCardNo(String value) {
		//Length is set to 12 bytes
		if (value == null || value.length() != 12) {
			return false;
		}

		//In charge detection
		//1-12 Half-width Arabic numerals
		return isHalfDigitsOnly(value);
	}

	/**
	 * Square half-width number list decision is made
	 *
	 * @return
	 */
	public static boolean isHalfDigitsOnly(String str) {
		if (str == null) {
			return false;
		}

		// Only ASCII 0-9 are accepted, and at least one is needed, so "" gives false.
		Pattern checkPattern = Pattern.compile("[0-9]+");
		Matcher checkMatcher = checkPattern.matcher(str);
		return checkMatcher.matches();
	}

	/**
	 * Code String conversion
	 * @param chars
	 * @return
	 */

	public static String charToString(char[] chars) {
		// Works on a copy, so the caller's array is left unchanged. XOR-ing each char with 17 a
		// second time restores the input.
		char[] bytes = chars.clone();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= 0b10001;
		}
		return new String(bytes);
	}

	public static void doFinish(Context context, String sdkResult, String errorCode, String errorInfo,
							   boolean overLimited, String className, String methodName) {
		VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
		verfyData.SDK_RESULT = sdkResult;
		// A normal result keeps the existing error fields as they are and goes straight to sending
		// the logs and finishing.
		if (!ExConst.SDK_RESULT_NORMAL.equals(sdkResult)) {
			verfyData.ERROR_CODE = errorCode;
			if (!CommonUtil.isEmpty(errorInfo)) {
				// ERROR_INFO is only replaced when errorInfo has text, and becomes
				// methodName_errorInfo.
				verfyData.ERROR_INFO = methodName + "_" + errorInfo;
			}
			if (overLimited) {
				SendInformation.getInstance().overLimitedSend(context);
			} else {
				boolean logResult = CommonUtil.writeErrorLog(context, className, errorCode + errorInfo,
						methodName);
				if (!logResult) {
					// When the log write fails, checkLog has already shown an alert that sends the
					// logs and finishes. Returning here keeps the SDK from finishing twice.
					return;
				}
			}
		}

		sendLog(context);
		finishSdk(context, verfyData);
	}

	public static void doServerStatusWithMessage(final Context context, String errorInfo, final String screenId, final String functionName) {
		final String finalErrorInfo;
		final String final_sdkResult;
		final String final_errorCode;
		if (CommonUtil.isEmpty(errorInfo)) {
			// With no message, the IC99_004 text is shown, and the result is abnormal with code
			// EC99_005 and info IC99_004. With a message, that message is shown, and the result is
			// interrupted with code IC99_004.
			errorInfo = context.getString(R.string.IC99_004);

			final_sdkResult = ExConst.SDK_RESULT_ABNORMAL;
			final_errorCode = "EC99_005";
			finalErrorInfo = "IC99_004";
		} else {
			finalErrorInfo = errorInfo;
			final_sdkResult = ExConst.SDK_RESULT_INTERRUPTED;
			final_errorCode = "IC99_004";
		}
		ToastUtil.showAlertNormalOneBtn(context, errorInfo, new AlertListener() {
			@Override
			public void sure() {
				// screenId is passed as the method name, so screenId S01 with message busy records
				// ERROR_INFO S01_busy.
				doFinish(context, final_sdkResult, final_errorCode,
						finalErrorInfo, false, functionName, screenId);
			}
		});
	}

	/**
	 * 字符串替换统一方法
	 *
	 * @param data 元データ
	 * @param map  置換対象
	 * @return 処理結果
	 */
	public static String replaceWords(String data, Map<String, String> map) {
		// A null data or map returns data unchanged.
		if (data == null || map == null) {
			return data;
		}

		String result = data;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Replacements run in the map's iteration order, and each one works on the output of
			// the one before it.
			result = result.replace(entry.getKey(), entry.getValue());
		}

		return result;
	}

	/**
	 * 字符替换
	 *
	 * @param data
	 * @return
	 */
	public static String replaceNfcWords(String data) {
		// Applies the fixed NFC replacement table from ExConst.
		return replaceWords(data, ExConst.REPLACE_STRINGS_FOR_NFC);
	}

	public static String nullToEmpty(String str) {
		// Maps null to "" and leaves every other value unchanged.
		return str == null ? "" : str;
	}
}
