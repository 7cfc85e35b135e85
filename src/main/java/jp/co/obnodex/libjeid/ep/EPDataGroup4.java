package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG4(虹彩)を読み取ります。
 *
 */
public class EPDataGroup4 {
    /**
     * The file must be one TLV with tag 0x76; any other tag fails here.
     */
    public EPDataGroup4(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x76);
    }
}
