/*
 * Decodes a BER byte array in the constructor and keeps the text of the object tagged 0 as the
 * version, which getVersion returns and toString shows.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;

/**
 * 共通データ構造．
 */
public class RCCommonData {
    private String version;
    private byte[] encoded;

    public RCCommonData(byte[] data) throws IOException {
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

        sb.append("RCCommonData:\n");
        sb.append("  Version: " + version + "\n");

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
     * 共通データ構造のバージョンを返します．
     *
     * @return バージョン
     */
    public String getVersion() {
        return version;
    }

    private void decode() throws IOException {
        BERParser parser = new BERParser(encoded);
        BERObject object;
        // All top-level objects are scanned and other tags are ignored. A repeated tag 0 keeps the
        // last value, the text is not trimmed, and version stays null when no tag 0 exists.
        while ((object = parser.readObject()) != null) {
            switch (object.getTag()) {
            case 0:
                version = object.getStringValue();
                break;
            }
        }
    }

}
