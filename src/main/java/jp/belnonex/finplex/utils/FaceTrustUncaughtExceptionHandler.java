/*
 * Installs itself as the process-wide default handler and remembers the handler it replaced, so
 * remove can restore it. On an uncaught exception it records the error in the shared verify data
 * and, when setActivity has registered a screen, sends the logs and ends the SDK from that screen.
 */
package jp.belnonex.finplex.utils;

import android.app.Activity;
import android.os.Looper;

import java.lang.ref.WeakReference;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF101.AppComExceptionLogWrite;

/**
 * 未処理例外：ログに残し、異常（EC99_101）で本人確認を終了する。プロセスは終了しない。
 */
public class FaceTrustUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Held weakly so a closed screen is not kept in memory; get returns null until a screen is set
	 * or after it is collected.
	 */
	private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

	public static synchronized void registFaceTrustHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check makes repeat registration harmless and keeps the earlier handler in
		// previousHandler instead of overwriting it with this class.
		if (!(current instanceof FaceTrustUncaughtExceptionHandler)) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(new FaceTrustUncaughtExceptionHandler());
		}
	}

	/**
	 * If another handler has replaced this one since, nothing is changed.
	 */
	public static synchronized void removeFaceTrustHandler() {
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof FaceTrustUncaughtExceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
			previousHandler = null;
		}
	}

	public static void setActivity(Activity activity) {
		currentActivity = new WeakReference<>(activity);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try {
			AppComExceptionLogWrite.unCatchErrorLog(thread.getName() + " " + CommonUtil.getStackTraceString(ex));
			// getInstance never returns null here, since it creates an instance when none exists.
			VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
			verfyData.SDK_RESULT = ExConst.SDK_RESULT_ABNORMAL;
			verfyData.ERROR_CODE = "EC99_101";
			verfyData.ERROR_INFO = ex.getClass().getName();
			Activity activity = currentActivity.get();
			if (activity != null) {
				CommonUtil.sendLog(activity);
				CommonUtil.finishSdk(activity, verfyData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Threads other than the main thread simply end after the handler returns.
		if (thread == Looper.getMainLooper().getThread()) {
			// メインスレッドのメッセージ処理を再開し、終了要求を実行させる
			Looper.loop();
		}
	}
}
