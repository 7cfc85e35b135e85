/*
 * Decodes licence text held as big-endian 2-byte codes. A code from 0xFFF1 to 0xFFF7 is an
 * external character, 0xFFFA is a missing character, and every other code is treated as JIS X 0208
 * and decoded through EUC-JP. toString writes markers for the special codes. toHTML and toJSON use
 * the glyph from DriverLicenseExternalCharactors when a table is given and has an entry, and
 * otherwise fall back to the marker or a missing placeholder.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.nio.charset.Charset;

import jp.co.obnodex.libjeid.priv.json.JsonObject;

/**
 * Text of the licence: 2-byte JIS X 0208 codes. 0xFFF1 to 0xFFF7 are the external characters 1
 * to 7 (glyphs in DriverLicenseExternalCharactors), 0xFFFA a missing character (欠字).
 */
public class DLString {
    private static final int EXT_FIRST = 0xfff1;

    private static final int EXT_LAST = 0xfff7;

    private static final int MISSING = 0xfffa;

    private static final Charset EUC_JP = Charset.forName("EUC-JP");

    private byte[] encoded;

    private DriverLicenseExternalCharactors extChars;

    public DLString(byte[] encoded) {
        this(encoded, null);
    }

    public DLString(byte[] encoded, DriverLicenseExternalCharactors extChars) {
        this.encoded = encoded;
        this.extChars = extChars;
    }

    private int length() {
        // An odd trailing byte is ignored.
        return encoded.length / 2;
    }

    private int code(int i) {
        // The first byte is the high byte, so 30 21 gives 0x3021.
        return ((encoded[2 * i] & 0xff) << 8) | (encoded[2 * i + 1] & 0xff);
    }

    private static boolean isExt(int code) {
        return code >= EXT_FIRST && code <= EXT_LAST;
    }

    /** One JIS X 0208 character (EUC-JP is JIS X 0208 with the high bits set). */
    private static String decode(int code) {
        // Setting the high bit of both bytes gives the EUC-JP form; for example 0x3021 becomes B0
        // A1.
        byte[] b = {(byte) ((code >> 8) | 0x80), (byte) (code | 0x80)};
        return new String(b, EUC_JP);
    }

    private static String marker(int code) {
        if (code == MISSING)
            return "【※欠】";
        // A full-width digit is counted from the first external code, so 0xFFF1 gives 【※１】 and
        // 0xFFF7 gives 【※７】.
        return "【※" + (char) ('０' + code - EXT_FIRST + 1) + "】";
    }

    private DriverLicenseExternalCharactor glyph(int code) {
        // The glyph index starts at 0 for 0xFFF1; without a table the result is null, so callers
        // fall back to markers.
        return extChars == null ? null : extChars.get(code - EXT_FIRST);
    }

    public boolean hasExtChars() {
        for (int i = 0; i < length(); i++) {
            if (isExt(code(i)))
                return true;
        }
        return false;
    }

    /**
     * 外字は【※１】から【※７】、欠字は【※欠】で表す。
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length(); i++) {
            int c = code(i);
            sb.append(isExt(c) || c == MISSING ? marker(c) : decode(c));
        }
        return sb.toString();
    }

    /**
     * 外字を画像(img要素)として埋め込んだHTML。
     */
    public String toHTML() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length(); i++) {
            int c = code(i);
            DriverLicenseExternalCharactor g = isExt(c) ? glyph(c) : null;
            // Glyph HTML is appended as it is, while text is escaped. & is replaced first so the
            // entities made for < and > are not escaped again.
            if (g != null)
                sb.append(g.toHTML());
            else
                sb.append((isExt(c) || c == MISSING ? marker(c) : decode(c))
                          .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return sb.toString();
    }

    /**
     * 1文字ごとのJSON配列: {"type":"text/plain","value":文字}, {"type":"image/png","value":Base64},
     * {"type":"image/x-missing","value":""}。
     */
    public String toJSON() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < length(); i++) {
            int c = code(i);
            JsonObject obj = null;
            DriverLicenseExternalCharactor g = isExt(c) ? glyph(c) : null;
            if (g != null) {
                try {
                    obj = g.toJsonObject();
                } catch (IOException e) {
                    // A glyph that fails to convert falls back to the missing placeholder below.
                    obj = null;
                }
            }
            if (obj == null) {
                obj = new JsonObject();
                // An external character with no glyph is also reported as image/x-missing with an
                // empty value.
                if (c == MISSING || isExt(c)) {
                    obj.add("type", "image/x-missing");
                    obj.add("value", "");
                } else {
                    obj.add("type", "text/plain");
                    obj.add("value", decode(c));
                }
            }
            if (i > 0)
                sb.append(',');
            sb.append(obj.toString());
        }
        return sb.append(']').toString();
    }
}
