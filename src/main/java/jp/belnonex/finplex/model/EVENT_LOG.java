/*
 * Describes one log entry (time, type, level, screen ID and text) and also carries logList, so an
 * instance can collect other EVENT_LOG entries through addLog and hand back that same live list
 * from getLogList.
 */
package jp.belnonex.finplex.model;

import java.util.ArrayList;

import jp.belnonex.finplex.com.model.BaseModel;

public class EVENT_LOG extends BaseModel {
    public ArrayList<EVENT_LOG> logList = new ArrayList<EVENT_LOG>();

    /**
     * 時間
     */
    public String LOG_OUTPUT_TIME = "";

    /**
     * ログ分類
     */
    public String LOG_TYPE = "";

    /**
     * ログレベル
     */
    public String LOG_LEVEL = "";

    /**
     * 処理区分
     */
    public String SCREEN_ID = "";

    /**
     * ログ内容
     */
    public String LOG_TEXT = "";

    public EVENT_LOG() {
    }

    public void addLog(EVENT_LOG log) {
        logList.add(log);
    }

    public ArrayList<EVENT_LOG> getLogList() {
        return this.logList;
    }

    /**
     * Empties the list in place, so any list previously returned by getLogList becomes empty as
     * well.
     */
    public void clearEventLog() {
        this.logList.clear();
    }
}
