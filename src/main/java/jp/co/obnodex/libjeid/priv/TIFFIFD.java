/*
 * Parses a TIFF byte array into its image file directories. readIFDs checks the byte-order mark
 * and the magic number, follows the chain of directory offsets, reads each entry through entry,
 * and then copies out the strips named by the offset and byte-count tags. Only seven tags are
 * kept, and only from SHORT or LONG entries; missing tags leave the field defaults in place. Every
 * read is bounds-checked and throws IOException when it would leave the array.
 */
package jp.co.obnodex.libjeid.priv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One image file directory of a TIFF file ("II" or "MM"): the tags the card images use.
 */
public class TIFFIFD {
    private long imageWidth;
    private long imageLength;
    /**
     * Defaults for absent tags are compression 1 and fill order 1. RowsPerStrip defaults to 2^32 -
     * 1, so one strip holds the whole image.
     */
    private int compression = 1;
    private int fillOrder = 1;
    private long rowsPerStrip = 0xffffffffL;
    private long[] stripOffsets = new long[0];
    private long[] stripByteCounts = new long[0];
    private final List<byte[]> strips = new ArrayList<byte[]>();

    /** Reads every IFD of the file, in file order. */
    public static List<TIFFIFD> readIFDs(byte[] tiff) throws IOException {
        if (tiff == null || tiff.length < 8)
            throw new IOException("not a TIFF");
        boolean little;
        if (tiff[0] == 'I' && tiff[1] == 'I')
            little = true;
        else if (tiff[0] == 'M' && tiff[1] == 'M')
            little = false;
        else
            throw new IOException("not a TIFF");
        if (read(tiff, 2, 2, little) != 42)
            throw new IOException("not a TIFF");
        List<TIFFIFD> ifds = new ArrayList<TIFFIFD>();
        long pos = read(tiff, 4, 4, little);
        // Follows next-directory offsets until 0, and stops after 64 directories so that an offset
        // chain looping back cannot run forever.
        while (pos != 0 && ifds.size() < 64) {
            TIFFIFD ifd = new TIFFIFD();
            // The entry count is followed by 12-byte entries and then the 4-byte offset of the
            // next directory.
            int n = (int) read(tiff, pos, 2, little);
            for (int i = 0; i < n; i++)
                ifd.entry(tiff, pos + 2 + 12L * i, little);
            // Only offset and count pairs present in both arrays are copied; extra entries without
            // a partner are ignored.
            for (int i = 0; i < ifd.stripOffsets.length && i < ifd.stripByteCounts.length; i++) {
                long off = ifd.stripOffsets[i];
                long end = off + ifd.stripByteCounts[i];
                // The range is checked in long before the int casts, so a strip past the end
                // throws instead of being copied short.
                if (off < 0 || end > tiff.length)
                    throw new IOException("strip out of range");
                ifd.strips.add(Arrays.copyOfRange(tiff, (int) off, (int) end));
            }
            ifds.add(ifd);
            pos = read(tiff, pos + 2 + 12L * n, 4, little);
        }
        return ifds;
    }

    private static long read(byte[] b, long pos, int size, boolean little) throws IOException {
        if (pos < 0 || pos + size > b.length)
            throw new IOException("TIFF truncated");
        long v = 0;
        for (int i = 0; i < size; i++) {
            // Little-endian order takes the bytes last to first: 2A 00 read as two bytes gives 42
            // in "II" files, and 00 2A gives 42 in "MM" files.
            int x = b[(int) pos + (little ? size - 1 - i : i)] & 0xff;
            v = (v << 8) | x;
        }
        return v;
    }

    private void entry(byte[] b, long pos, boolean little) throws IOException {
        int tag = (int) read(b, pos, 2, little);
        int type = (int) read(b, pos + 2, 2, little);
        int count = (int) read(b, pos + 4, 4, little);
        // Type 3 is SHORT with 2 bytes and type 4 is LONG with 4 bytes; entries of any other type
        // are skipped.
        int size = type == 3 ? 2 : type == 4 ? 4 : 0;
        if (size == 0)
            return; // only SHORT and LONG values are used
        // Values totalling four bytes or less sit in the entry itself at pos + 8, while larger
        // ones sit at the offset stored there. One SHORT is inline, but three LONG strip offsets
        // (12 bytes) are read from the offset.
        long at = (long) size * count <= 4 ? pos + 8 : read(b, pos + 8, 4, little);
        // count is read into an int, so a count of 2^31 or more turns negative and is rejected
        // here.
        if (count < 0 || at < 0 || at + (long) size * count > b.length)
            throw new IOException("TIFF truncated");
        long[] v = new long[count];
        for (int i = 0; i < count; i++)
            v[i] = read(b, at + (long) size * i, size, little);
        // An entry with no values leaves its field at the default.
        if (count == 0)
            return;
        // Single-valued tags take only their first value, while the two strip tags keep the whole
        // array. A repeated tag overwrites the earlier one.
        switch (tag) {
        case 256: imageWidth = v[0]; break;
        case 257: imageLength = v[0]; break;
        case 259: compression = (int) v[0]; break;
        case 266: fillOrder = (int) v[0]; break;
        case 273: stripOffsets = v; break;
        case 278: rowsPerStrip = v[0]; break;
        case 279: stripByteCounts = v; break;
        }
    }

    public long getImageWidth() {
        return imageWidth;
    }

    public long getImageLength() {
        return imageLength;
    }

    public int getCompression() {
        return compression;
    }

    /**
     * Bit order inside each data byte: 0 = most significant bit first (FillOrder 1, the default),
     * 1 = least significant bit first (FillOrder 2).
     */
    public int getByteOrder() {
        // FillOrder 2 maps to 1, and every other value, including 1, maps to 0.
        return fillOrder == 2 ? 1 : 0;
    }

    /** Rows in each strip; a single strip (no RowsPerStrip tag) holds every row. */
    public long getRowsPerStrip() {
        // Clamped to the image height, so the default 2^32 - 1 becomes that height; an image of
        // 100 rows with no tag gives 100.
        return Math.min(rowsPerStrip, imageLength);
    }

    public List<byte[]> getStrips() {
        return strips;
    }
}
