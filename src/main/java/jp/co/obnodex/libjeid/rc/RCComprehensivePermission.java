/*
 * Decodes a BER byte array in the constructor and keeps the trimmed text of its first object as
 * the permission value.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * 包括許可．
 */
public class RCComprehensivePermission {
    private String permission;
    private byte[] encoded;

    public RCComprehensivePermission(byte[] data) throws IOException {
        this.encoded = data;

        decode();
    }

    /**
     * テキスト形式の表現を返します．
     *
     * @return テキスト形式の表現
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("RCComprehensivePermission:\n");
        sb.append("  Permission: " + permission + "\n");

        return sb.toString();
    }

    /**
     * エンコード済みのバイト列を返します．
     *
     * @return エンコード済みのバイト列
     */
    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 包括許可を返します．
     *
     * @return 包括許可
     */
    public String getPermission() {
        return permission;
    }

    private void decode() throws IOException {
        BERParser parser = new BERParser(encoded);
        // Only the first object is read, and its tag is not checked. Any further objects in the
        // array are ignored.
        BERObject object = parser.readObject();
        // Input with no object leaves permission null rather than failing.
        if (object == null) {
            return;
        }

        permission = object.getStringValue().trim();
        // Blank text is also stored as null, so null covers both missing and empty values.
        if (permission.length() == 0) {
            permission = null;
        }
    }

}
