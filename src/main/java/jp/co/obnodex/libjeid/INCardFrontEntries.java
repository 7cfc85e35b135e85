package jp.co.obnodex.libjeid;

import java.io.IOException;

import jp.co.obnodex.libjeid.in.INVisualEntries;
import jp.co.obnodex.libjeid.priv.JJ2000Decoder;
import jp.co.obnodex.libjeid.util.BitmapARGB;

/**
 * 券面表面のデータ(生年月日、有効期限、氏名・住所の画像、顔写真)。
 */
public class INCardFrontEntries {
    private final INVisualEntries entries;

    public INCardFrontEntries(byte[] data) throws IOException {
        entries = new INVisualEntries(data);
    }

    public String getBirth() {
        return entries.getBirth();
    }

    public String getExpire() {
        return entries.getExpire();
    }

    /** @return 氏名の画像(PNG)。 */
    public byte[] getName() {
        return entries.getName();
    }

    /** @return 住所の画像(PNG)。 */
    public byte[] getAddr() {
        return entries.getAddr();
    }

    /** @return 顔写真(JPEG2000を復号したもの)。 */
    public BitmapARGB getPhotoBitmapARGB() throws IOException {
        return new BitmapARGB(JJ2000Decoder.decode(entries.getPhoto()));
    }
}
