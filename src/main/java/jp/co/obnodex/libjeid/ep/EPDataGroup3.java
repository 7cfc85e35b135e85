package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG3(指紋)を読み取ります。
 *
 */
public class EPDataGroup3 {
    /**
     * The file must be one TLV with tag 0x63; any other tag fails here.
     */
    public EPDataGroup3(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x63);
    }
}
