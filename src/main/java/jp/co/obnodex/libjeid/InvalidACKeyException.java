package jp.co.obnodex.libjeid;

/**
 * アクセス制御の鍵(在留カード等の番号)が正しくない。
 */
public class InvalidACKeyException extends Exception {
    public InvalidACKeyException(String message) {
        super(message);
    }
}
