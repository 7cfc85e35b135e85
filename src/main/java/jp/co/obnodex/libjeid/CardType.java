package jp.co.obnodex.libjeid;

/**
 * カード種別。
 */
public enum CardType {
    /** 運転免許証。 */
    DL,
    /** マイナンバーカード。 */
    IN,
    /** 在留カード・特別永住者証明書。 */
    RC,
    /** 不明なカード。 */
    UNKNOWN
}
