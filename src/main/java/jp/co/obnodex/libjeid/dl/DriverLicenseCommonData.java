/*
 * Keeps the common data file's bytes unparsed; getEncoded returns the same array it was given.
 */
package jp.co.obnodex.libjeid.dl;

/**
 * 共通データ要素 (MF EF 2F01).
 */
public class DriverLicenseCommonData {
    private byte[] encoded;

    public DriverLicenseCommonData(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
