/*
 * Reads a byte array sequentially: pos moves past each tag and value, so readTag and readValue
 * must be called in turn. readNested pairs them to unwrap one outer TLV and collect the TLVs
 * inside it.
 */
package jp.co.obnodex.libjeid.in;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * マイナンバーカードのTLV(BERのタグ規則: 1〜2バイト、定長の長さ)を読む。
 */
class TLVReader {
    private final byte[] data;
    /**
     * Offset of the next unread byte, starting at 0 and never moving backwards.
     */
    private int pos;

    TLVReader(byte[] data) {
        this.data = data;
    }

    /** 次のタグ。データ終端または詰め物(0x00)ならば-1。 */
    int readTag() throws IOException {
        if (pos >= data.length || data[pos] == 0x00) {
            return -1;
        }
        int tag = data[pos++] & 0xff;
        // When the low five bits are all set, the tag takes two bytes; for example 0xDF followed
        // by 0x22 gives 0xDF22. Only one following byte is read, so longer tags are not handled.
        if ((tag & 0x1f) == 0x1f) {
            if (pos >= data.length) {
                throw new IOException("truncated tag");
            }
            tag = (tag << 8) | (data[pos++] & 0xff);
        }
        return tag;
    }

    byte[] readValue() throws IOException {
        if (pos >= data.length) {
            throw new IOException("truncated length");
        }
        // Short form 0x00 to 0x7F is the length itself. In long form, for example 0x82 0x01 0x00
        // means two length bytes giving 256.
        int len = data[pos++] & 0xff;
        if (len > 0x80) {
            int n = len & 0x7f;
            // At most three length bytes keep len below 2^24; 0x80, the indefinite form, is
            // rejected separately below.
            if (n > 3 || pos + n > data.length) {
                throw new IOException("invalid length");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[pos++] & 0xff);
            }
        } else if (len == 0x80) {
            throw new IOException("indefinite length");
        }
        // A value running past the end of the data throws instead of being cut short.
        if (pos + len > data.length) {
            throw new IOException("truncated value");
        }
        byte[] v = Arrays.copyOfRange(data, pos, pos + len);
        pos += len;
        return v;
    }

    /**
     * 外側のTLV(タグouter)の中にある各TLVをタグ順に返す。
     */
    static Map<Integer, byte[]> readNested(byte[] data, int outer) throws IOException {
        TLVReader r = new TLVReader(data);
        if (r.readTag() != outer) {
            throw new IOException(String.format("unexpected tag, expected %X", outer));
        }
        TLVReader in = new TLVReader(r.readValue());
        Map<Integer, byte[]> map = new LinkedHashMap<>();
        int tag;
        // Stops at the end of the inner value or at the first 0x00 padding byte. A repeated tag
        // replaces the earlier value but keeps the first tag's position in the order.
        while ((tag = in.readTag()) != -1) {
            map.put(tag, in.readValue());
        }
        return map;
    }
}
