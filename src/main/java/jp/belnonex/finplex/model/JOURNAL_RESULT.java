/*
 * Carries a single request ID string, empty until assigned, as a BaseModel subclass.
 */
package jp.belnonex.finplex.model;

import jp.belnonex.finplex.com.model.BaseModel;

public class JOURNAL_RESULT extends BaseModel {
    /**
     * リクエストID
     */
    public String REQUEST_ID = "";

    /**
     * コンストラクタ
     */
    public JOURNAL_RESULT() {
    }
}
