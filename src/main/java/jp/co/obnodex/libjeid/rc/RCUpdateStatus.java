package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * 在留期間等更新申請．
 */
public class RCUpdateStatus {
    private String status;
    private byte[] encoded;

    public RCUpdateStatus(byte[] data) throws IOException {
        this.encoded = data;

        // Only the first BER object is read. No object, or an all-blank value, leaves status null.
        BERObject object = new BERParser(encoded).readObject();
        if (object != null) {
            status = object.getStringValue().trim();
            if (status.length() == 0) {
                status = null;
            }
        }
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 更新状態を返します．
     *
     * @return 更新状態
     */
    public String getStatus() {
        return status;
    }
}
