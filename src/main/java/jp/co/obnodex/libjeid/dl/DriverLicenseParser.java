package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the tag objects of a licence file: a fixed-width tag (1 byte, or 2 after setTagSize(2)),
 * a BER length, then the value. The data ends at its last byte or at padding (0x00 or 0xFF).
 */
public class DriverLicenseParser {
    private byte[] data;

    private int pos;

    private int tagSize = 1;

    public DriverLicenseParser(byte[] data) {
        this.data = data;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
    }

    /**
     * 次のタグを読む。データの終わりではnullを返す。
     */
    public DriverLicenseTagObject readObject() throws IOException {
        if (pos >= data.length || data[pos] == 0x00 || data[pos] == (byte) 0xff)
            return null;
        if (pos + tagSize >= data.length)
            throw new IOException("truncated tag");
        int tag = 0;
        for (int i = 0; i < tagSize; i++)
            tag = (tag << 8) | (data[pos++] & 0xff);
        int len = data[pos++] & 0xff;
        if (len > 0x80) {
            int n = len & 0x7f;
            if (n > 3 || pos + n > data.length)
                throw new IOException("bad length");
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (data[pos++] & 0xff);
        } else if (len == 0x80) {
            throw new IOException("indefinite length");
        }
        if (pos + len > data.length)
            throw new IOException("value past the end");
        byte[] value = Arrays.copyOfRange(data, pos, pos + len);
        pos += len;
        return new DriverLicenseTagObject(tag, value);
    }
}
