/*
 * Keeps the PIN setting file's bytes unparsed; getEncoded returns the same array it was given.
 */
package jp.co.obnodex.libjeid.dl;

/**
 * 暗証番号(PIN)設定 (MF EF 000A).
 */
public class DLPinSetting {
    private byte[] encoded;

    public DLPinSetting(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
