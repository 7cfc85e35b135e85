package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * 共通データ要素(EF.COM)を読み取ります。
 *
 */
public class EPCommonData {
    /**
     * The file must be one TLV with tag 0x60; any other tag fails here.
     */
    public EPCommonData(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x60);
    }
}
