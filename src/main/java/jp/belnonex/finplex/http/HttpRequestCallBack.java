/*
 * Reports a request's outcome, either as response text or as a status code with raw error bytes.
 */
package jp.belnonex.finplex.http;

/**
 * サーバ通信の結果通知
 */
public interface HttpRequestCallBack {

    void onSuccess(String response);

    /**
     * @param statusCode HTTPステータス（応答なしは-1）
     */
    void onFailure(int statusCode, byte[] errorResponse);
}
