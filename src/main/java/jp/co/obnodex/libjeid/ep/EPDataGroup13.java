package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG13(任意詳細)を読み取ります。
 *
 */
public class EPDataGroup13 {
    /**
     * The file must be one TLV with tag 0x6D; any other tag fails here.
     */
    public EPDataGroup13(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x6D);
    }
}
