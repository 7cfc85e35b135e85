package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG2(顔画像)を読み取ります。
 *
 */
public class EPDataGroup2 {
    /**
     * The file must be one TLV with tag 0x75; any other tag fails here.
     */
    public EPDataGroup2(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x75);
    }
}
