/*
 * Builds a whole PNG in memory from a packed bitmap. Every row goes through one deflate stream
 * behind a filter byte, then the signature and the IHDR, IDAT and IEND chunks are written in that
 * order.
 */
package jp.co.obnodex.libjeid.priv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a 1-bit greyscale PNG (bit 1 = white) from rows of (width + 7) / 8 bytes, most
 * significant bit first.
 */
public class Png {

    public static byte[] encode(byte[] bitmap, int width, int height) throws IOException {
        // Width 10 gives 2 bytes per row, with the last 6 bits unused. Bytes beyond height rows
        // are ignored.
        int bwidth = (width + 7) / 8;
        if (bitmap.length < bwidth * height)
            throw new IOException("short bitmap");
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        for (int r = 0; r < height; r++) {
            z.write(0); // filter: none
            z.write(bitmap, r * bwidth, bwidth);
        }
        // close finishes the deflate stream; without it, idat would lack its final block.
        z.close();

        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        // At bit depth 1 in greyscale, a 1 bit shows as white and a 0 bit as black.
        h.write(new byte[]{1, 0, 0, 0, 0}); // bit depth 1, greyscale, deflate, no filter, no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Each chunk is a 4-byte big-endian data length, the type, the data, and a CRC-32 computed
     * over the type and data but not the length.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        // The CRC is an unsigned 32-bit value held in a long; the cast keeps its low 32 bits for
        // writeInt.
        out.writeInt((int) crc.getValue());
    }
}
