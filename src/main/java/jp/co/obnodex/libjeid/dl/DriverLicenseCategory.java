/*
 * Pairs a licence category tag with its date; the name comes from a table indexed from tag 0x22,
 * and tags outside the table give a null name.
 */
package jp.co.obnodex.libjeid.dl;

/**
 * 免許の種類 (tags 0x22 to 0x33) and the date it was given.
 */
public class DriverLicenseCategory {
    private static final String[] NAMES = {
        "二・小・原", "他", "二種", "大型", "普通", "大特", "大自二", "普自二", "小特",
        "原付", "けん引", "大二", "普二", "大特二", "けん二", "中型", "中二", "準中型"
    };

    private int tag;

    private DLDate date;

    public DriverLicenseCategory(int tag, DLDate date) {
        this.tag = tag;
        this.date = date;
    }

    public int getTag() {
        return tag;
    }

    public String getName() {
        int i = tag - 0x22;
        // For example, tag 0x26 gives index 4, "普通", and 0x33 gives index 17, "準中型".
        return i >= 0 && i < NAMES.length ? NAMES[i] : null;
    }

    public DLDate getDate() {
        return date;
    }

    public boolean isLicensed() {
        // Depends on DLDate printing "なし" for a missing date; date must not be null.
        return !"なし".equals(date.toString());
    }

    @Override
    public String toString() {
        return getName() + ": " + date;
    }
}
