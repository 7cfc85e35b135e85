/*
 * Parses appended entries into nine lists, one for each kind tag from 0x51 to 0x59, kept in file
 * order. The value of each top-level object is parsed again for the PSC name (0x02) and the text
 * (0x03), and only the text is given the external-character glyphs. changed becomes true once any
 * entry of a known kind is found.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 追記事項 (EF 0004) and 本籍の追記 (EF 0006). Each entry is one object whose tag tells the
 * kind (0x51 新氏名, 0x52 新カナ, 0x53 新住所, 0x54 新条件, 0x55 条件解除, 0x56 備考, 0x57 予備,
 * 0x58 新公安委員会, 0x59 新本籍) and whose value holds 0x02 the PSC name and 0x03 the text.
 */
public class DriverLicenseChangedEntries {
    private static final int FIRST = 0x51;

    private List<List<DriverLicenseChangedEntry>> lists = new ArrayList<List<DriverLicenseChangedEntry>>();

    private boolean changed;

    public DriverLicenseChangedEntries(byte[] encoded, DriverLicenseExternalCharactors extChars)
        throws IOException {
        // All nine lists must exist before parsing, because both the parse and the getters index
        // them by kind.
        for (int i = 0; i < 9; i++)
            lists.add(new ArrayList<DriverLicenseChangedEntry>());
        DriverLicenseParser p = new DriverLicenseParser(encoded);
        DriverLicenseTagObject obj;
        while ((obj = p.readObject()) != null) {
            // For example, tag 0x53 gives kind 2, the new-address list; any other tag is skipped
            // and does not set changed.
            int kind = obj.getTag() - FIRST;
            if (kind < 0 || kind >= lists.size())
                continue;
            // Defaults when a sub-object is absent: empty text and an empty PSC name. When a
            // sub-tag repeats, the last one wins.
            DLString value = new DLString(new byte[0]);
            String psc = "";
            DriverLicenseParser q = new DriverLicenseParser(obj.getValue());
            DriverLicenseTagObject item;
            while ((item = q.readObject()) != null) {
                if (item.getTag() == 0x02)
                    psc = new DLString(item.getValue()).toString();
                else if (item.getTag() == 0x03)
                    value = new DLString(item.getValue(), extChars);
            }
            lists.get(kind).add(new DriverLicenseChangedEntry(value, psc));
            changed = true;
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Each getter returns the stored list itself, not a copy; its index is the tag minus 0x51.
     */
    public List<DriverLicenseChangedEntry> getNewNameList() {
        return lists.get(0);
    }

    public List<DriverLicenseChangedEntry> getNewKanaList() {
        return lists.get(1);
    }

    public List<DriverLicenseChangedEntry> getNewAddrList() {
        return lists.get(2);
    }

    public List<DriverLicenseChangedEntry> getNewConditionList() {
        return lists.get(3);
    }

    public List<DriverLicenseChangedEntry> getConditionCancellationList() {
        return lists.get(4);
    }

    public List<DriverLicenseChangedEntry> getRemarkList() {
        return lists.get(5);
    }

    public List<DriverLicenseChangedEntry> getReserveList() {
        return lists.get(6);
    }

    public List<DriverLicenseChangedEntry> getNewPscNameList() {
        return lists.get(7);
    }

    public List<DriverLicenseChangedEntry> getNewRegisteredDomicileList() {
        return lists.get(8);
    }
}
