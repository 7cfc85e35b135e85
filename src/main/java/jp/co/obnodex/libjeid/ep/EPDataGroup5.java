package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

/**
 * DG5(表示用顔写真)を読み取ります。
 *
 */
public class EPDataGroup5 {
    /**
     * The file must be one TLV with tag 0x65; any other tag fails here.
     */
    public EPDataGroup5(byte[] encoded) throws IOException {
        EPTLV.getValue(encoded, 0x65);
    }
}
