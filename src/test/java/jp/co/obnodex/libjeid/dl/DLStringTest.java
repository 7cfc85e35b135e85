/*
 * Builds a DLString from raw JIS text bytes and a glyph table made from one EF 0003 record, then
 * checks its plain-text, HTML and JSON forms and the pixels of the rendered glyph. glyphs() builds
 * that record from a G4-encoded 24 x 24 bitmap, and the later asserts expect black at (10,10) and
 * white at (1,1).
 */
package jp.co.obnodex.libjeid.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;

import standin.nfc.CardData;

/** JIS X 0208 text with an external character (glyph from EF 0003) and a missing character. */
public class DLStringTest {

    private static DriverLicenseExternalCharactors glyphs() throws Exception {
        byte[] g4 = CardData.g4(CardData.bitmap(24, 24, new int[]{4, 4, 16, 16}));
        // The record is a tag byte, a single length byte that counts the size byte plus the image,
        // then the size and the G4 data, so the image may be at most 254 bytes.
        byte[] ef3 = new byte[3 + g4.length];
        ef3[0] = 0x48;
        ef3[1] = (byte) (1 + g4.length);
        ef3[2] = 0x24; // 24 dots, written in BCD
        System.arraycopy(g4, 0, ef3, 3, g4.length);
        return new DriverLicenseExternalCharactors(ef3, new byte[0]);
    }

    @Test
    public void externalAndMissingCharacters() throws Exception {
        // 見, external character 1, missing character, JIS 0x215D (minus)
        byte[] text = {0x38, 0x2b, (byte) 0xff, (byte) 0xf1, (byte) 0xff, (byte) 0xfa, 0x21, 0x5d};
        DLString s = new DLString(text, glyphs());

        // The external character becomes a numbered placeholder in toString and the missing
        // character a fixed one, while hasExtChars reports that the text uses an external glyph.
        assertEquals("見【※１】【※欠】\u2212", s.toString());
        assertTrue(s.hasExtChars());
        assertTrue(s.toHTML().startsWith("見<img src=\"data:image/png;base64,"));

        // toJSON gives one entry for each piece in order: text, PNG glyph, missing marker, text.
        JSONArray json = new JSONArray(s.toJSON());
        assertEquals(4, json.length());
        assertEquals("text/plain", json.getJSONObject(0).getString("type"));
        assertEquals("見", json.getJSONObject(0).getString("value"));
        assertEquals("image/png", json.getJSONObject(1).getString("type"));
        assertEquals("image/x-missing", json.getJSONObject(2).getString("type"));
        assertEquals("\u2212", json.getJSONObject(3).getString("value"));

        // the glyph: black square on white, 24 x 24
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(json.getJSONObject(1).getString("value"))));
        assertEquals(24, png.getWidth());
        assertEquals(0x000000, png.getRGB(10, 10) & 0xffffff);
        assertEquals(0xffffff, png.getRGB(1, 1) & 0xffffff);

        // Empty input gives an empty JSON array, and this constructor takes no glyph table.
        assertEquals("[]", new DLString(new byte[0]).toJSON());
    }
}
