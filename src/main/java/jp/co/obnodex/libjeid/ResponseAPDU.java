/*
 * Copies a raw card response of at least two bytes: the last two bytes form the status word and
 * the rest is the data, which getData returns as a fresh copy.
 */
package jp.co.obnodex.libjeid;

import java.util.Arrays;

/**
 * カードからの応答APDU(データ部とステータスワード)。
 */
public class ResponseAPDU {
    private final byte[] apdu;

    public ResponseAPDU(byte[] apdu) {
        if (apdu == null || apdu.length < 2) {
            throw new IllegalArgumentException("apdu must be at least 2 bytes long");
        }
        this.apdu = apdu.clone();
    }

    public byte[] getData() {
        return Arrays.copyOf(apdu, apdu.length - 2);
    }

    public int getSw() {
        // SW1 is the high byte, so the bytes 90 00 give 0x9000.
        return ((apdu[apdu.length - 2] & 0xff) << 8) | (apdu[apdu.length - 1] & 0xff);
    }
}
