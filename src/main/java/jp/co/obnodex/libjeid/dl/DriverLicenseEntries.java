/*
 * Decodes the license's main entries file, a tag-length-value byte array read through
 * DriverLicenseParser, into typed fields with getters. The constructor stores the bytes and the
 * external-character set, sets empty defaults, then calls decode. decode walks each tag object and
 * writes the matching field. Name, alias and address are built as DLStrings with extChars; kana,
 * call name, color class, conditions and commission name are built without it. Fields whose tag
 * never appears keep their defaults: null for plain strings and dates, and 0 for the year.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriverLicenseEntries {
    private byte[] encoded;

    /**
     * Holds the first byte of tag 0x11 as an unsigned value from 0 to 255; toString prints it as
     * two hex digits, so 15 prints as "0f".
     */
    private int jisx0208year;

    private DLString name;

    private String kana;

    private DLString aliasName;

    private String callName;

    private DLDate birthDate;

    private DLString addr;

    private DLDate issueDate;

    private String refNumber;

    private String colorClass;

    private DLDate expireDate;

    /**
     * Gets one string for each non-empty value of tags 0x1c to 0x1f, in the order the tags are
     * read.
     */
    private List<String> conditions;

    private String pscName;

    private String licenseNumber;

    /**
     * Gets one entry for each object with a tag from 0x22 to 0x33, pairing the tag with the date
     * decoded from its value.
     */
    private ArrayList<DriverLicenseCategory> categories;

    private DriverLicenseExternalCharactors extChars;

    public DriverLicenseEntries(byte[] encoded,
                                DriverLicenseExternalCharactors extChars)
        throws IOException {
        this.encoded = encoded;
        // Empty defaults keep these fields non-null even when the file lacks their tag, so the
        // HTML getters below can call hasExtChars safely.
        name = new DLString(new byte[0]);
        aliasName = new DLString(new byte[0]);
        addr = new DLString(new byte[0]);
        conditions = new ArrayList<String>();
        categories = new ArrayList<DriverLicenseCategory>();
        // extChars must be assigned before decode runs, because decode passes it into the DLString
        // constructors.
        this.extChars = extChars;
        decode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DriverLicenseEntries:\n");
        sb.append("  JIS X 0208 制定年番号: "
                  + String.format("%02x", getJISX0208Year())
                  + "\n");
        sb.append("  氏名: " + getName() + "\n");
        sb.append("  呼び名(カナ): " + getKana() + "\n");
        sb.append("  通称名: " + getAliasName() + "\n");
        sb.append("  統一氏名(カナ): " + getCallName() + "\n");
        sb.append("  生年月日: " + getBirthDate() + "\n");
        sb.append("  住所: " + getAddr() + "\n");
        sb.append("  交付年月日: " + getIssueDate() + "\n");
        sb.append("  照会番号: " + getRefNumber() + "\n");
        sb.append("  免許証の色区分: " + getColorClass() + "\n");
        sb.append("  有効期間の末日: " + getExpireDate() + "\n");
        for (String s : getConditions()) {
            sb.append("  免許の条件: " + s + "\n");
        }
        sb.append("  公安委員会名: " + getPscName() + "\n");
        sb.append("  免許証の番号: " + getLicenseNumber() + "\n");
        for (DriverLicenseCategory c : getCategories()) {
            sb.append("  " + c.toString() + "\n");
        }
        return sb.toString();
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public int getJISX0208Year() {
        return jisx0208year;
    }

    public DLString getName() {
        return name;
    }

    /**
     * Returns markup only when the name holds external characters; otherwise it returns the plain
     * string form.
     */
    public String getNameHtml(DriverLicenseExternalCharactors extChars)
        throws IOException {
        if (name.hasExtChars())
            return name.toHTML();
        else
            return name.toString();
    }

    public String getNameJson(DriverLicenseExternalCharactors extChars)
        throws IOException {
        // Always throws; JSON output is produced through the DLString returned by getName.
        throw new UnsupportedOperationException("Use getName().toJSON(), please.");
    }

    public String getKana() {
        return kana;
    }

    public DLString getAliasName() {
        return aliasName;
    }

    public String getCallName() {
        return callName;
    }

    public DLDate getBirthDate() {
        return birthDate;
    }

    public DLString getAddr() {
        return addr;
    }

    public String getAddrHtml(DriverLicenseExternalCharactors extChars)
        throws IOException {
        // Same choice as for the name: HTML only when the address holds external characters,
        // otherwise plain text.
        if (addr.hasExtChars())
            return addr.toHTML();
        else
            return addr.toString();
    }
    
    public String getAddrJson(DriverLicenseExternalCharactors extChars)
        throws IOException {
        // Always throws; JSON output is produced through the DLString returned by getAddr.
        throw new UnsupportedOperationException("Use getAddr().toJSON(), please.");
    }
    
    public DLDate getIssueDate() {
        return issueDate;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getColorClass() {
        return colorClass;
    }

    public DLDate getExpireDate() {
        return expireDate;
    }

    public List<String> getConditions() {
        return conditions;
    }

    public String getPscName() {
        return pscName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public List<DriverLicenseCategory> getCategories() {
        return categories;
    }

    /**
     * Scans in insertion order and returns the first category whose tag matches, or null if none
     * does; getCategory(0x22) finds the entry built from tag 0x22.
     */
    public DriverLicenseCategory getCategory(int tag) {
        for (DriverLicenseCategory c : getCategories()) {
            if (c.getTag() == tag)
                return c;
        }
        return null;
    }

    private void decode() throws IOException {
        DriverLicenseParser p = new DriverLicenseParser(encoded);
        DriverLicenseTagObject obj;

        // readObject returns null at the end of data. A repeated tag for a single-value field
        // overwrites the earlier value.
        while ((obj = p.readObject()) != null) {
            int tag = obj.getTag();
            byte[] value = obj.getValue();
            switch (tag) {
            case 0x11:
                // Masking turns the signed byte into 0 to 255, so a byte of -1 becomes 255; the
                // value needs at least one byte.
                jisx0208year = value[0] & 0xff;
                break;
            case 0x12:
                name = new DLString(value, extChars);
                break;
            case 0x13:
                kana = new DLString(value).toString();
                break;
            case 0x14:
                aliasName = new DLString(value, extChars);
                break;
            case 0x15:
                callName = new DLString(value).toString();
                break;
            case 0x16:
                birthDate = new DLDate(value);
                break;
            case 0x17:
                addr = new DLString(value, extChars);
                break;
            case 0x18:
                issueDate = new DLDate(value);
                break;
            case 0x19:
                // The reference number and license number are built from raw bytes with the
                // platform default charset, not through DLString.
                refNumber = new String(value);
                break;
            case 0x1a:
                colorClass = new DLString(value).toString();
                break;
            case 0x1b:
                expireDate = new DLDate(value);
                break;
            case 0x1c:
            case 0x1d:
            case 0x1e:
            case 0x1f:
                // Empty condition values are skipped, so the list can be shorter than the number
                // of condition tags.
                if (value.length > 0)
                    conditions.add(new DLString(value).toString());
                break;
            case 0x20:
                pscName = new DLString(value).toString();
                break;
            case 0x21:
                licenseNumber = new String(value);
                break;
            case 0x22:
            case 0x23:
            case 0x24:
            case 0x25:
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
            case 0x2a:
            case 0x2b:
            case 0x2c:
            case 0x2d:
            case 0x2e:
            case 0x2f:
            case 0x30:
            case 0x31:
            case 0x32:
            case 0x33:
                // Each of the eighteen tags 0x22 to 0x33 becomes a category with its date. Tags
                // outside every case are ignored.
                DLDate date = new DLDate(value);
                categories.add(new DriverLicenseCategory(tag, date));
            }
        }
    }
}
