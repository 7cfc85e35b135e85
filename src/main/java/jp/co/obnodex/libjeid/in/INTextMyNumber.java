/*
 * Reads the individual-number file: the first TLV must carry tag 0x10 and hold exactly twelve
 * ASCII digits, or an IOException is thrown. INVisualMyNumber shares parseMyNumber.
 */
package jp.co.obnodex.libjeid.in;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 券面事項入力補助AP EF0001: 個人番号(タグ0x10、ASCII数字12桁、以降は詰め物)。
 */
public class INTextMyNumber {
    private final String myNumber;

    public INTextMyNumber(byte[] data) throws IOException {
        myNumber = parseMyNumber(data);
    }

    static String parseMyNumber(byte[] data) throws IOException {
        TLVReader r = new TLVReader(data);
        // readTag returns -1 on empty data or a leading 0x00, and that also fails this check.
        if (r.readTag() != 0x10) {
            throw new IOException("my number not found");
        }
        // The TLV length bounds the string, so padding after it is never read. A value of eleven
        // or thirteen digits fails the pattern.
        String s = new String(r.readValue(), StandardCharsets.US_ASCII);
        if (!s.matches("[0-9]{12}")) {
            throw new IOException("invalid my number");
        }
        return s;
    }

    /** @return 個人番号(12桁)。 */
    public String getMyNumber() {
        return myNumber;
    }
}
