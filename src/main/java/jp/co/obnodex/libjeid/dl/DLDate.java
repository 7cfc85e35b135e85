package jp.co.obnodex.libjeid.dl;

import java.io.IOException;

/**
 * A date on the licence: 4 BCD bytes, era code (1 明治, 2 大正, 3 昭和, 4 平成, 5 令和), year
 * of the era, month, day. An empty or all-zero value means no date.
 */
public class DLDate {
    private static final String[] ERAS = {"明治", "大正", "昭和", "平成", "令和"};

    private String text;

    public DLDate(byte[] value) throws IOException {
        if (value.length == 0 || (value.length == 4 && (value[0] | value[1] | value[2] | value[3]) == 0)) {
            text = "なし";
            return;
        }
        if (value.length != 4 || value[0] < 1 || value[0] > ERAS.length)
            throw new IOException("bad date");
        text = ERAS[value[0] - 1]
            + String.format("%02X年%02X月%02X日", value[1], value[2], value[3]);
    }

    /**
     * 例: "平成25年08月09日"。日付がない場合は"なし"。
     */
    @Override
    public String toString() {
        return text;
    }
}
