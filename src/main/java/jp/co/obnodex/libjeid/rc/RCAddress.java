/*
 * Wraps one BER-encoded byte array and splits it into three optional text values when it is built.
 * The constructor keeps the bytes and immediately runs decode, which fills the fields that the
 * getters and toString read. Malformed input makes the constructor throw IOException, and a built
 * object does not change afterwards.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * 住所．
 */
public class RCAddress {
    private String date;
    private String code;
    private String address;
    private byte[] encoded;

    public RCAddress(byte[] data) throws IOException {
        // The caller's array is stored as is, so getEncoded returns that same array rather than a
        // copy.
        this.encoded = data;

        decode();
    }

    /**
     * テキスト形式の表現を返します．
     *
     * @return テキスト形式の表現
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("RCAddress:\n");
        sb.append("  Date: "    + date    + "\n");
        sb.append("  Code: "    + code    + "\n");
        sb.append("  Address: " + address + "\n");

        return sb.toString();
    }

    /**
     * エンコード済みのバイト列を返します．
     *
     * @return エンコード済みのバイト列
     */
    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 日付を返します．
     *
     * @return 日付
     */
    public String getDate() {
        return date;
    }

    /**
     * コードを返します．
     *
     * @return コード
     */
    public String getCode() {
        return code;
    }

    /**
     * 住所を返します．
     *
     * @return 住所
     */
    public String getAddress() {
        return address;
    }

    private void decode() throws IOException {
        BERParser parser = new BERParser(encoded);
        BERObject object;
        // Objects are read until the parser returns null. Tags other than 18, 19 and 20 are
        // skipped, and a repeated tag overwrites the earlier value.
        while ((object = parser.readObject()) != null) {
            switch (object.getTag()) {
            case 18:
                date = object.getStringValue().trim();
                // Empty or whitespace-only text becomes null, the same as an absent tag, so
                // callers need only one null check per field.
                if (date.length() == 0) {
                    date = null;
                }
                break;
            case 19:
                code = object.getStringValue().trim();
                if (code.length() == 0) {
                    code = null;
                }
                break;
            case 20:
                address = object.getStringValue().trim();
                if (address.length() == 0) {
                    address = null;
                }
                break;
            }
        }
    }

}
