/*
 * Decodes a BER byte array in the constructor and keeps the text of the object tagged 1 as the
 * type, which getType and toString read.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * カード種別．
 */
public class RCCardType {
    private String type;
    private byte[] encoded;

    public RCCardType(byte[] data) throws IOException {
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

        sb.append("RCCardType:\n");
        sb.append("  Type: " + type + "\n");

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
     * カード種別を返します．
     *
     * @return カード種別
     */
    public String getType() {
        return type;
    }

    private void decode() throws IOException {
        BERParser parser = new BERParser(encoded);
        BERObject object;
        // Every top-level object is read, but only tag 1 is kept. A later tag-1 object replaces an
        // earlier one, the value is not trimmed, and type stays null if no such object appears.
        while ((object = parser.readObject()) != null) {
            switch (object.getTag()) {
            case 1:
                type = object.getStringValue();
                break;
            }
        }
    }

}
