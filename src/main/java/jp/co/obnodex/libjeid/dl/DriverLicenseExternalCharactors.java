/*
 * Collects up to seven external-character glyphs from two card files into fixed slots. Slots 0 and
 * 1 come from tags 0x48 and 0x49 of ef3. Slots 2 to 6 come from tags 0xa1 to 0xa5 of ef5, whose
 * tag 0xa0 sets changed when its first byte is 0x11. Tags that are absent leave their slot null,
 * and get also returns null for out-of-range indexes, so callers looking up a glyph by index must
 * handle null.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 外字一式。
 *
 * 券面記載の情報において外字が使用されている場合に、
 * DriverLicenseEntries, DriverLicenseRegisteredDomicileオブジェクトが
 * 外字情報を参照するのに利用する。
 */
public class DriverLicenseExternalCharactors {
    private byte[] ef3;

    private byte[] ef5;

    private ArrayList<DriverLicenseExternalCharactor> chars;

    private boolean changed;
    
    public DriverLicenseExternalCharactors(byte[] ef3, byte[] ef5)
        throws IOException{
        this.ef3 = ef3;
        this.ef5 = ef5;
        // Seven null placeholders are needed because ArrayList.set only replaces existing
        // elements; without them, set(0, ...) would throw.
        chars = new ArrayList<DriverLicenseExternalCharactor>(Arrays.asList(
                new DriverLicenseExternalCharactor[]{null, null, null, null, null, null, null}));
        decode();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DriverLicenseExternalCharactors:\n");
        // Slots 0 and 1 are always printed; slots 2 to 6 are printed only when changed is true.
        for (int i = 0; i < 2; i++) {
            DriverLicenseExternalCharactor c = chars.get(i);
            if (c != null)
                sb.append(c.toString());
        }            
        sb.append("\n追記の有無: " + changed + "\n");
        if (!changed)
            return sb.toString();
        for (int i = 2; i < 7; i++) {
            DriverLicenseExternalCharactor c = chars.get(i);
            if (c != null)
                sb.append(c.toString());
        }            
        return sb.toString();
    }

    /**
     * 外字が追記されている場合はtrue。
     */
    public boolean isChanged() {
        return changed;
    }

    private void decode() throws IOException {
        DriverLicenseParser p = new DriverLicenseParser(ef3);
        DriverLicenseTagObject obj;
        while ((obj = p.readObject()) != null) {
            int tag = obj.getTag();
            byte[] data = obj.getValue();
            switch (tag) {
            case 0x48:
                chars.set(0, new DriverLicenseExternalCharactor(data));
                break;
            case 0x49:
                chars.set(1, new DriverLicenseExternalCharactor(data));
                break;
            }
        }
        // ef5 is parsed after ef3. A repeated tag replaces the glyph already in its slot.
        p = new DriverLicenseParser(ef5);
        while ((obj = p.readObject()) != null) {
            int tag = obj.getTag();
            byte[] data = obj.getValue();
            switch (tag) {
            case 0xa0:
                // changed is only ever set to true, so a later 0xa0 with another first byte does
                // not clear it.
                if (data.length > 0 && data[0] == 0x11)
                    changed = true;
                break;
            case 0xa1:
                chars.set(2, new DriverLicenseExternalCharactor(data));
                break;
            case 0xa2:
                chars.set(3, new DriverLicenseExternalCharactor(data));
                break;
            case 0xa3:
                chars.set(4, new DriverLicenseExternalCharactor(data));
                break;
            case 0xa4:
                chars.set(5, new DriverLicenseExternalCharactor(data));
                break;
            case 0xa5:
                chars.set(6, new DriverLicenseExternalCharactor(data));
                break;
            }
        }
    }

    /**
     * 外字を取得する。
     *
     * インデックスが有効範囲外の場合はnullを返す。
     *
     * @param i インデックス
     */
    protected DriverLicenseExternalCharactor get(int i) {
        // An index that is negative or 7 and above is caught and gives null rather than an
        // exception; get(7) returns null.
        try {
            return chars.get(i);
        }
        catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
