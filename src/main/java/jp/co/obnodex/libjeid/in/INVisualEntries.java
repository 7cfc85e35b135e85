/*
 * Parses the visual-face file by unwrapping the FF40 container into a tag map. The birth and
 * expiry dates are decoded as UTF-8 text, while the name, address and photo images are kept as raw
 * bytes for separate decoding. A missing required tag makes the constructor throw.
 */
package jp.co.obnodex.libjeid.in;

import java.io.IOException;
import java.util.Map;

/**
 * 券面AP EF0002: 券面事項。
 * FF40 { DF41 ヘッダ, DF42 生年月日(yyyyMMdd), DF43 性別, DF44 有効期限(yyyyMMdd), DF45 氏名画像(PNG),
 * DF46 住所画像(PNG), DF47 顔写真(JPEG2000) }。
 */
public class INVisualEntries {
    private final String birth;
    private final String expire;
    private final byte[] name;
    private final byte[] addr;
    private final byte[] photo;

    public INVisualEntries(byte[] data) throws IOException {
        // The DF41 header and DF43 sex values are in the map but are not stored on this object.
        Map<Integer, byte[]> map = TLVReader.readNested(data, 0xFF40);
        birth = INTextAttributes.text(map, 0xDF42);
        expire = INTextAttributes.text(map, 0xDF44);
        name = bytes(map, 0xDF45);
        addr = bytes(map, 0xDF46);
        photo = bytes(map, 0xDF47);
    }

    private static byte[] bytes(Map<Integer, byte[]> map, int tag) throws IOException {
        byte[] v = map.get(tag);
        if (v == null) {
            throw new IOException(String.format("tag %X not found", tag));
        }
        // The getters return this same array, not a copy, so a caller that changes it changes what
        // this object returns afterwards.
        return v;
    }

    public String getBirth() {
        return birth;
    }

    public String getExpire() {
        return expire;
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getAddr() {
        return addr;
    }

    public byte[] getPhoto() {
        return photo;
    }
}
