package jp.belnonex.finplex.utils.faceid;

import jp.belnonex.finplex.com.model.BaseModel;

/**
 * FaceID HttpResultModel
 */

public class ResultModel extends BaseModel {

    //SDKもしくはHTTP通信エラーが発生
    public boolean hasError = false;
    //Retry 0:いいえ 1：はい
    public boolean isRetry = false;
    //Count 0:いいえ 1：はい
    public boolean isCount = false;

    /**
     * Empty means no code was set; some SDK errors keep it empty with hasError true.
     */
    public String errorCode = "";
    public String errorInfo = "";
}
