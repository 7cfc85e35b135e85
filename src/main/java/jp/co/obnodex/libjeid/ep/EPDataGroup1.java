package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG1(MRZ情報)を読み取ります。
 *
 */
public class EPDataGroup1 {
    /**
     * The file must be one TLV with tag 0x61; any other tag fails here.
     */
    public EPDataGroup1(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x61);
    }
}
