package jp.belnonex.finplex.portal;

/**
 * 顔認証・真贋判定処理エラークラス
 */
public class FinplexError {

    /**
     * エラーコード
     */
    public String errorCd;

}
