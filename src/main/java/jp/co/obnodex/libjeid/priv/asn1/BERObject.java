package jp.co.obnodex.libjeid.priv.asn1;

import java.nio.charset.StandardCharsets;

/**
 * One BER TLV: the tag number (class and constructed bits stripped) and the value.
 */
public class BERObject {
    private final int tag;
    private final byte[] value;

    public BERObject(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    /** The value as UTF-8 text. */
    public String getStringValue() {
        return new String(value, StandardCharsets.UTF_8);
    }
}
