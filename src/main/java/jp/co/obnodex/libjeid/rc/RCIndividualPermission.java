package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * 個別許可．
 */
public class RCIndividualPermission {
    private String permission;
    private byte[] encoded;

    public RCIndividualPermission(byte[] data) throws IOException {
        this.encoded = data;

        // Only the first BER object is read. No object, or an all-blank value, leaves permission
        // null.
        BERObject object = new BERParser(encoded).readObject();
        if (object != null) {
            permission = object.getStringValue().trim();
            if (permission.length() == 0) {
                permission = null;
            }
        }
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 個別許可を返します．
     *
     * @return 個別許可
     */
    public String getPermission() {
        return permission;
    }
}
