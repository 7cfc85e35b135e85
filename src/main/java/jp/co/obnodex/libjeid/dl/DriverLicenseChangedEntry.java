package jp.co.obnodex.libjeid.dl;

/**
 * One appended entry: the new text and the public safety commission that wrote it.
 */
public class DriverLicenseChangedEntry {
    private DLString value;

    private String psc;

    public DriverLicenseChangedEntry(DLString value, String psc) {
        this.value = value;
        this.psc = psc;
    }

    public DLString getValue() {
        return value;
    }

    public String getPsc() {
        return psc;
    }

    @Override
    public String toString() {
        return value + " (" + psc + ")";
    }
}
