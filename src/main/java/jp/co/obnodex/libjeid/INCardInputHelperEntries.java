package jp.co.obnodex.libjeid;

import java.io.IOException;

import jp.co.obnodex.libjeid.in.INTextAttributes;

/**
 * 券面事項入力補助データ(氏名、住所、生年月日、性別)。
 */
public class INCardInputHelperEntries {
    private final INTextAttributes attrs;

    public INCardInputHelperEntries(byte[] data) throws IOException {
        attrs = new INTextAttributes(data);
    }

    public String getName() {
        return attrs.getName();
    }

    public String getAddr() {
        return attrs.getAddr();
    }

    public String getBirth() {
        return attrs.getBirth();
    }

    /**
     * @return 性別(男性、女性、適用外)。コードが不明な場合は空文字列。
     */
    public String getSexString() {
        switch (attrs.getSex()) {
            case "1": return "男性";
            case "2": return "女性";
            case "3": return "適用外";
            default: return "";
        }
    }
}
