/*
 * Checks CCITTFaxDecoderStream against G4 data from CardData's TIFF writer. Seeded bilevel images
 * are encoded, the single strip is taken out with TIFFIFD, decoded in both fill orders and
 * compared pixel by pixel with the source. A second test builds a two-strip little-endian TIFF by
 * hand inside a BER element and checks the bitmap RCCardEntries makes from it.
 */
package jp.co.obnodex.libjeid.priv;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import jp.co.obnodex.libjeid.rc.RCCardEntries;

import org.junit.Test;

import standin.nfc.CardData;

/** G4 images written by the JDK's TIFF writer come back pixel for pixel. */
public class CCITTFaxDecoderStreamTest {

    private static BufferedImage image(Random r, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // long runs (make-up codes), short runs and lone pixels
                boolean black = y % 9 == 0 ? x > 5 && x < w - 70 : (x * 7 + y * y) % 23 < 6 || r.nextInt(40) == 0;
                // Every ninth row is a single black run from x = 6 to w - 71, which is empty for
                // narrow widths such as 1 or 24.
                im.setRGB(x, y, black ? 0xff000000 : 0xffffffff);
            }
        }
        return im;
    }

    private static byte[] g4Strip(BufferedImage im) throws Exception {
        TIFFIFD ifd = TIFFIFD.readIFDs(CardData.g4Tiff(im)).get(0);
        assertEquals(1, ifd.getStrips().size());
        return ifd.getStrips().get(0);
    }

    private static boolean black(byte[] rows, int w, int x, int y) {
        // Rows are packed most significant bit first and padded to whole bytes; for w = 200 each
        // row is 25 bytes, so pixel (9,2) is bit 0x40 of byte 51.
        return (rows[(w + 7) / 8 * y + x / 8] & (0x80 >> (x % 8))) != 0;
    }

    @Test
    public void decodesBothFillOrders() throws Exception {
        Random r = new Random(7);
        // The widths cover a one-pixel row, a row of whole bytes, and rows long enough for long
        // runs.
        for (int w : new int[]{1, 24, 200, 1800}) {
            BufferedImage im = image(r, w, 12);
            byte[] g4 = g4Strip(im);
            byte[] reversed = new byte[g4.length];
            for (int i = 0; i < g4.length; i++) {
                // Integer.reverse puts the byte's mirrored bits in the top byte and >>> 24 brings
                // them back down, so 0x01 becomes 0x80; fill order 2 must decode these bytes to
                // the same pixels.
                reversed[i] = (byte) (Integer.reverse(g4[i]) >>> 24);
            }
            for (int fill = 1; fill <= 2; fill++) {
                InputStream in = new CCITTFaxDecoderStream(
                        new ByteArrayInputStream(fill == 1 ? g4 : reversed), w, 4, fill, 0L);
                byte[] rows = in.readAllBytes();
                // The output must be exactly 12 rows of packed bytes, with nothing extra.
                assertEquals(12 * ((w + 7) / 8), rows.length);
                for (int y = 0; y < 12; y++) {
                    for (int x = 0; x < w; x++) {
                        assertEquals("w=" + w + " fill=" + fill + " (" + x + "," + y + ")",
                                (im.getRGB(x, y) & 0xffffff) == 0, black(rows, w, x, y));
                    }
                }
            }
        }
    }

    /** a little-endian TIFF with two strips (StripOffsets as an array): the card image is whole, white = 255 */
    @Test
    public void cardImageFromTwoStrips() throws Exception {
        Random r = new Random(3);
        int w = 90, h = 20;
        BufferedImage im = image(r, w, h);
        byte[] s1 = g4Strip(im.getSubimage(0, 0, w, 10));
        byte[] s2 = g4Strip(im.getSubimage(0, 10, w, 10));
        int n = 8;
        // The IFD comes after the 8-byte header, both strips and 16 bytes holding the two
        // StripOffsets and two StripByteCounts values.
        int ifd = 8 + s1.length + s2.length + 16;
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        le(t, 0x4949, 2); le(t, 42, 2); le(t, ifd, 4);
        t.write(s1); t.write(s2);
        le(t, 8, 4); le(t, 8 + s1.length, 4);             // StripOffsets values
        le(t, s1.length, 4); le(t, s2.length, 4);         // StripByteCounts values
        le(t, n, 2);
        // Eight entries in ascending tag order: width, height, 1 bit per sample, compression 4,
        // photometric 0 (white is zero), StripOffsets as two LONGs stored at an offset, rows per
        // strip 10, and StripByteCounts as two LONGs.
        int[][] entries = {{256, 3, 1, w}, {257, 3, 1, h}, {258, 3, 1, 1}, {259, 3, 1, 4}, {262, 3, 1, 0},
                           {273, 4, 2, 8 + s1.length + s2.length}, {278, 3, 1, 10},
                           {279, 4, 2, 8 + s1.length + s2.length + 8}};
        for (int[] e : entries) {
            // A SHORT value written as four little-endian bytes lands in the first two bytes of
            // the value field.
            le(t, e[0], 2); le(t, e[1], 2); le(t, e[2], 4); le(t, e[3], 4);
        }
        // A next-IFD offset of 0 ends the IFD chain.
        le(t, 0, 4);
        byte[] tiff = t.toByteArray();
        byte[] ber = new byte[4 + tiff.length];
        // The TIFF is wrapped as BER tag 0xD0 with long-form length 0x82 and two length bytes, so
        // it must stay below 65536 bytes.
        ber[0] = (byte) 0xd0; ber[1] = (byte) 0x82; ber[2] = (byte) (tiff.length >> 8); ber[3] = (byte) tiff.length;
        System.arraycopy(tiff, 0, ber, 4, tiff.length);

        int[] pixels = new RCCardEntries(ber).getBitmapARGB().getData();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A black source pixel must give a zero low byte and a white pixel a non-zero one.
                assertEquals((im.getRGB(x, y) & 0xffffff) == 0, (pixels[y * w + x] & 0xff) == 0);
            }
        }
    }

    private static void le(ByteArrayOutputStream out, int v, int size) {
        // Writes the low size bytes of v, least significant first; write keeps only the low 8 bits
        // of each shifted value.
        for (int i = 0; i < size; i++) {
            out.write(v >> (8 * i));
        }
    }
}
