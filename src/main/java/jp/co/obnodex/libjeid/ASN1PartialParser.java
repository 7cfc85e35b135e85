/*
 * Reads only the tag and length bytes at the start of a DER TLV, so callers learn how many bytes
 * the whole element takes before reading it. The constructor does all parsing and stores the value
 * offset and value length, and getSize adds them. Callers in this package read a 7-byte header,
 * build this parser, then read getSize() bytes, because 7 covers two tag bytes, one length-form
 * byte and four length bytes.
 */
package jp.co.obnodex.libjeid;

import java.io.IOException;

/**
 * 事前にTLVのT L部分のみを解析し、データ長を取得する(簡易ASN1パーサ)。
 */
class ASN1PartialParser {
    private int mPos;
    private int mLength;

    /**
     * @param data TLVデータの先頭からTLV-V部分のL長さまでの範囲
     * @throws IOException フォーマットエラーの場合
     */
    protected ASN1PartialParser(byte[] data) throws IOException {
        // Tag長さ (2byteのみ対応)
        int pos = 1;
        if ((data[0] & 0x1f) == 0x1f) {
            pos++;
            // 3byte以上のTagは未対応
            if ((data.length < 2) || ((data[1] & 0x80) != 0x00)) {
                throw new IOException("unexpected tag size");
            }
        }

        // Length長さ
        if (data.length < pos + 1) {
            throw new IOException("invalid data size");
        }
        int len = data[pos] & 0xff;
        if (len == 0x80) {
            throw new IOException("indefinite length");
        }

        // Length
        mPos = pos + 1;
        // Long form: the low 7 bits count the length bytes, read big-endian. For example, header
        // 30 82 01 0A gives mPos 4, mLength 0x010A = 266 and getSize 270.
        if (len > 0x7f) {
            len = len & 0x7f;
            mPos += len;
            if (len > 4) {
                throw new IOException("too long length of length");
            }
            if (data.length < pos + len + 1) {
                throw new IOException("too short data size");
            }
            int vlen = 0;
            int i;
            for (i = 0; i < len; i++) {
                vlen = (vlen << 8) + (data[pos + 1 + i] & 0xff);
            }
            len = vlen;
        }
        mLength = len;
    }

    /**
     * TLV構造のL部分の値を取得する。
     * @return L部分の値
     */
    public int getLength() {
        return mLength;
    }

    /**
     * TLV構造のV部分の位置を取得する。
     * @return V部分の位置
     */
    public int getPos() {
        return mPos;
    }

    /**
     * TLV全体のサイズを返す(T L V部分を含む)。
     * @return TLV構造全体のサイズ
     */
    public int getSize() {
        return mPos + mLength;
    }
}
