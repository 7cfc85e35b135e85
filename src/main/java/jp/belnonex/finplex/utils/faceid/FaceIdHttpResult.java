package jp.belnonex.finplex.utils.faceid;

/**
 * retData is a String or a byte[]; ErrorHandle casts any non-String to byte[].
 */
public interface FaceIdHttpResult {
    //httpStatusCode:-1:サーバーとの接続に失敗 200:Success
    //retData:Datatype:byte[] or String
    void returnResult(final int httpStatusCode, final Object retData);

}
