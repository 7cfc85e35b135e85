/*
 * Parses the registered-domicile file and keeps the value of tag 0x41 as a DLString decoded with
 * the card's external-character set. The field starts as an empty DLString, so the getters work
 * even when the tag is absent. If the tag repeats, the last value is kept. Every other tag is
 * ignored.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;

public class DriverLicenseRegisteredDomicile {
    private byte[] encoded;

    private DLString registeredDomicile;

    private DriverLicenseExternalCharactors extChars;

    public DriverLicenseRegisteredDomicile(byte[] encoded,
                                           DriverLicenseExternalCharactors extChars)
        throws IOException {
        this.encoded = encoded;
        // extChars must be assigned before decode, which passes it into the DLString constructor.
        this.extChars = extChars;
        registeredDomicile = new DLString(new byte[0]);
        decode();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DriverLicenseRegisteredDomicile:\n");
        sb.append("  本籍: " + registeredDomicile + "\n");
        return sb.toString();
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 本籍を取得する。
     */
    public DLString getRegisteredDomicile() {
        return registeredDomicile;
    }

    /**
     * 本籍をHTML形式で取得する。
     */
    public String getRegisteredDomicileHtml(DriverLicenseExternalCharactors extChars)
        throws IOException {
        // Returns markup only when the domicile holds external characters; otherwise it returns
        // the plain string.
        if (registeredDomicile.hasExtChars())
            return registeredDomicile.toHTML();
        else
            return registeredDomicile.toString();
    }

    public String getRegisteredDomicileJson(DriverLicenseExternalCharactors extChars)
        throws IOException {
        // Always throws; JSON output is produced through the DLString returned by
        // getRegisteredDomicile.
        throw new UnsupportedOperationException("Use getRegisteredDomicile().toJSON(), please.");
    }

    private void decode() throws IOException {
        DriverLicenseParser p = new DriverLicenseParser(encoded);
        DriverLicenseTagObject obj;

        while ((obj = p.readObject()) != null) {
            int tag = obj.getTag();
            byte[] value = obj.getValue();
            switch (tag) {
            case 0x41:
                registeredDomicile = new DLString(value, extChars);
                break;
            }
        }
    }
}
