/*
 * Parses the four-attribute text file by unwrapping the FF20 container into a tag map and decoding
 * four inner values as UTF-8 strings. If any of the four tags is missing, the constructor throws,
 * so a built object always holds all four strings.
 */
package jp.co.obnodex.libjeid.in;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 券面事項入力補助AP EF0002: 基本4情報。
 * FF20 { DF21 ヘッダ, DF22 氏名, DF23 住所, DF24 生年月日(yyyyMMdd), DF25 性別(1:男性 2:女性 3:適用外) }、文字列はUTF-8。
 */
public class INTextAttributes {
    private final String name;
    private final String addr;
    private final String birth;
    private final String sex;

    public INTextAttributes(byte[] data) throws IOException {
        // Tags other than DF22 to DF25, such as the DF21 header, stay in the map unused. A
        // repeated tag keeps its last value, because map.put overwrites the earlier entry.
        Map<Integer, byte[]> map = TLVReader.readNested(data, 0xFF20);
        name = text(map, 0xDF22);
        addr = text(map, 0xDF23);
        birth = text(map, 0xDF24);
        sex = text(map, 0xDF25);
    }

    /**
     * INVisualEntries also uses this for its date fields. The bytes are decoded exactly as stored,
     * with no trimming or padding removal.
     */
    static String text(Map<Integer, byte[]> map, int tag) throws IOException {
        byte[] v = map.get(tag);
        if (v == null) {
            throw new IOException(String.format("tag %X not found", tag));
        }
        return new String(v, StandardCharsets.UTF_8);
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getBirth() {
        return birth;
    }

    /** @return 性別コード(1:男性 2:女性 3:適用外)。 */
    public String getSex() {
        return sex;
    }
}
