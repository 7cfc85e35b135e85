/*
 * Holds one tag number and its value bytes as DriverLicenseParser read them; getValue returns the
 * stored array, not a copy.
 */
package jp.co.obnodex.libjeid.dl;

/**
 * One tag and value read by DriverLicenseParser.
 */
public class DriverLicenseTagObject {
    private int tag;

    private byte[] value;

    public DriverLicenseTagObject(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
