package jp.co.obnodex.libjeid.priv.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * Walks the BER TLVs of a byte array, one level deep. Padding (a tag byte 0x00 or 0xFF) ends the
 * data.
 */
public class BERParser {
    private final byte[] data;
    private int pos;

    public BERParser(byte[] data) {
        this.data = data;
    }

    /** The next object, or null at the end of the data. */
    public BERObject readObject() throws IOException {
        if (pos >= data.length || data[pos] == 0x00 || data[pos] == (byte) 0xff)
            return null;
        int tag = data[pos++] & 0x1f;
        if (tag == 0x1f) {
            tag = 0;
            int b;
            do {
                if (pos >= data.length || tag > 0xffffff)
                    throw new IOException("bad tag");
                b = data[pos++] & 0xff;
                tag = (tag << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        if (pos >= data.length)
            throw new IOException("no length");
        int len = data[pos++] & 0xff;
        if (len == 0x80)
            throw new IOException("indefinite length");
        if (len > 0x80) {
            int n = len & 0x7f;
            if (n > 3 || pos + n > data.length)
                throw new IOException("bad length");
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (data[pos++] & 0xff);
        }
        if (pos + len > data.length)
            throw new IOException("value past the end");
        byte[] value = Arrays.copyOfRange(data, pos, pos + len);
        pos += len;
        return new BERObject(tag, value);
    }
}
