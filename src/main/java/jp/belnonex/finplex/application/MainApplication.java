/*
 * Holds the state of one identity check in one object shared by the whole process: result data,
 * start parameters, config file data, event logs, the scan helper, the NFC result, trimmed card
 * images, the finish receiver and two recreation flags. Screens read and replace these through the
 * getters and setters. clearApplicationInfo starts a new check by replacing the per-check values,
 * while the event logs, the receiver and the flags stay.
 */
package jp.belnonex.finplex.application;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import jp.belnonex.finplex.model.CONFIG_FILE_DATA;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.model.START_PARAM;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.AppFinishBroadcastReceiver;
import jp.belnonex.finplex.utils.CameraScanUtil;

/**
 * 本人確認1件分の共有状態（全画面が参照する）
 */
public class MainApplication extends Application {

    /**
     * The constructor sets this, so the instance constructed most recently is the one returned.
     */
    private static MainApplication instance;

    private VERFY_DATA verfyData = new VERFY_DATA();
    private START_PARAM startParamData = new START_PARAM();
    private CONFIG_FILE_DATA configFileData = new CONFIG_FILE_DATA();
    private ArrayList<EVENT_LOG> eventLogList = new ArrayList<EVENT_LOG>();
    private CameraScanUtil cameraScanUtil;
    /**
     * The strings start empty rather than null, and clearApplicationInfo resets them to empty.
     */
    private String nfcReadResult = "";
    private String obverseImgTrim = "";
    private String reverseImgTrim = "";
    private AppFinishBroadcastReceiver appFinishBroadcastReceiver;
    // A new process starts as "recreated" until SplashActivity clears it.
    private boolean isRecreatedByAndroid = true;
    /**
     * Also starts true in a new process; only its setter changes it.
     */
    private boolean isRecreatedLogicNotRan = true;

    public MainApplication() {
        instance = this;
    }

    public static synchronized MainApplication getInstance() {
        // The host app may declare its own Application; the state then lives in a plain instance.
        if (instance == null) {
            // An instance made here is not attached to a Context by the system, so it serves only
            // as a holder for these fields.
            instance = new MainApplication();
        }
        return instance;
    }

    /**
     * 本人確認終了時の初期化。イベントログ（送信スレッドが読む）とレシーバ（SplashActivityの破棄時に解除する）は残す。
     */
    public void clearApplicationInfo() {
        // New objects replace the old ones instead of being emptied, so any reference still held
        // elsewhere keeps the old check's values.
        verfyData = new VERFY_DATA();
        startParamData = new START_PARAM();
        configFileData = new CONFIG_FILE_DATA();
        // After a clear, and before the first set, getCameraScanUtil returns null.
        cameraScanUtil = null;
        nfcReadResult = "";
        obverseImgTrim = "";
        reverseImgTrim = "";
    }

    public VERFY_DATA getVerfyData() { return verfyData; }
    public void setVerfyData(VERFY_DATA verfyData) { this.verfyData = verfyData; }

    public START_PARAM getStartParamData() { return startParamData; }
    public void setStartParamData(START_PARAM startParamData) { this.startParamData = startParamData; }

    public CONFIG_FILE_DATA getConfigFileData() { return configFileData; }
    public void setConfigFileData(CONFIG_FILE_DATA configFileData) { this.configFileData = configFileData; }

    public ArrayList<EVENT_LOG> getEventLogList() { return eventLogList; }
    /**
     * The list is copied, so later changes to the argument are not seen here; null throws
     * NullPointerException, and an element that is not EVENT_LOG fails only when it is read as
     * one.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setEventLogList(List eventLogList) { this.eventLogList = new ArrayList<EVENT_LOG>(eventLogList); }

    public CameraScanUtil getCameraScanUtil() { return cameraScanUtil; }
    public void setCameraScanUtil(CameraScanUtil cameraScanUtil) { this.cameraScanUtil = cameraScanUtil; }

    public String getNfcReadResult() { return nfcReadResult; }
    public void setNfcReadResult(String nfcReadResult) { this.nfcReadResult = nfcReadResult; }

    public String getObverseImgTrim() { return obverseImgTrim; }
    public void setObverseImgTrim(String obverseImgTrim) { this.obverseImgTrim = obverseImgTrim; }

    public String getReverseImgTrim() { return reverseImgTrim; }
    public void setReverseImgTrim(String reverseImgTrim) { this.reverseImgTrim = reverseImgTrim; }

    public AppFinishBroadcastReceiver getAppFinishBroadcastReceiver() { return appFinishBroadcastReceiver; }
    public void setAppFinishBroadcastReceiver(AppFinishBroadcastReceiver receiver) { this.appFinishBroadcastReceiver = receiver; }

    public boolean getIsRecreatedByAndroid() { return isRecreatedByAndroid; }
    public void setIsRecreatedByAndroid(boolean isRecreatedByAndroid) { this.isRecreatedByAndroid = isRecreatedByAndroid; }

    public boolean getIsRecreatedLogicNotRan() { return isRecreatedLogicNotRan; }
    public void setIsRecreatedLogicNotRan(boolean isRecreatedLogicNotRan) { this.isRecreatedLogicNotRan = isRecreatedLogicNotRan; }
}
