package jp.co.obnodex.libjeid.ep;

import java.io.IOException;
import java.util.Arrays;

/**
 * Unwraps the one-byte application tag around an LDS file (EF.COM 0x60, DG1 0x61, ..., SOD 0x77).
 */
class EPTLV {
    /**
     * Returns the V part of the TLV, after checking its tag. Bytes after the TLV are ignored.
     */
    static byte[] getValue(byte[] encoded, int tag) throws IOException {
        if (encoded.length < 2 || (encoded[0] & 0xff) != tag) {
            throw new IOException(String.format("tag %02X expected", tag));
        }
        int pos = 2;
        int len = encoded[1] & 0xff;
        // Long form: the low seven bits count the length bytes that follow (at most four).
        if (len > 0x7f) {
            int n = len & 0x7f;
            if (n == 0 || n > 4 || encoded.length < pos + n) {
                throw new IOException("invalid length");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) + (encoded[pos++] & 0xff);
            }
        }
        if (len < 0 || encoded.length - pos < len) {
            throw new IOException("too short data size");
        }
        return Arrays.copyOfRange(encoded, pos, pos + len);
    }
}
