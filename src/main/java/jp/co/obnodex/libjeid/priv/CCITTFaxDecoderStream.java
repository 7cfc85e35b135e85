/*
 * Decodes CCITT Group 4 (T.6) data as a stream. The bit method pulls input bits one at a time, and
 * decodeRow turns them into one row of pixels by reading each row's codes against the changing
 * elements of the row above. read then hands out that row until it is used up, and only then
 * decodes the next one. The changing positions of each decoded row become the reference line for
 * the next row, starting from an empty reference, which acts as an all-white line. Decoding stops
 * at the end of input, at an end-of-block or unsupported mode code, and stays stopped afterwards.
 */
package jp.co.obnodex.libjeid.priv;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * CCITT Group 4 (T.6) decoder. Reads the coded data and gives the image as rows of
 * (columns + 7) / 8 bytes, most significant bit first, 1 = black.
 */
public class CCITTFaxDecoderStream extends FilterInputStream {

    // run-length codes of ITU-T T.4, in run order: terminating 0..63, then make-up 64..1728
    private static final String WHITE =
        "00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 001000 000011 110100 "
        + "110101 101010 101011 0100111 0001100 0001000 0010111 0000011 0000100 0101000 0101011 "
        + "0010011 0100100 0011000 00000010 00000011 00011010 00011011 00010010 00010011 00010100 "
        + "00010101 00010110 00010111 00101000 00101001 00101010 00101011 00101100 00101101 "
        + "00000100 00000101 00001010 00001011 01010010 01010011 01010100 01010101 00100100 "
        + "00100101 01011000 01011001 01011010 01011011 01001010 01001011 00110010 00110011 "
        + "00110100 "
        + "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 01101000 01100111 "
        + "011001100 011001101 011010010 011010011 011010100 011010101 011010110 011010111 "
        + "011011000 011011001 011011010 011011011 010011000 010011001 010011010 011000 010011011";
    private static final String BLACK =
        "0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 0000101 0000111 00000100 "
        + "00000111 000011000 0000010111 0000011000 0000001000 00001100111 00001101000 00001101100 "
        + "00000110111 00000101000 00000010111 00000011000 000011001010 000011001011 000011001100 "
        + "000011001101 000001101000 000001101001 000001101010 000001101011 000011010010 "
        + "000011010011 000011010100 000011010101 000011010110 000011010111 000001101100 "
        + "000001101101 000011011010 000011011011 000001010100 000001010101 000001010110 "
        + "000001010111 000001100100 000001100101 000001010010 000001010011 000000100100 "
        + "000000110111 000000111000 000000100111 000000101000 000001011000 000001011001 "
        + "000000101011 000000101100 000001011010 000001100110 000001100111 "
        + "0000001111 000011001000 000011001001 000001011011 000000110011 000000110100 000000110101 "
        + "0000001101100 0000001101101 0000001001010 0000001001011 0000001001100 0000001001101 "
        + "0000001110010 0000001110011 0000001110100 0000001110101 0000001110110 0000001110111 "
        + "0000001010010 0000001010011 0000001010100 0000001010101 0000001011010 0000001011011 "
        + "0000001100100 0000001100101";
    // make-up 1792..2560, shared by both colours
    private static final String EXTENDED =
        "00000001000 00000001100 00000001101 000000010010 000000010011 000000010100 000000010101 "
        + "000000010110 000000010111 000000011100 000000011101 000000011110 000000011111";

    /**
     * The key packs the code length into the high 16 bits and the code bits into the low bits, so
     * codes with equal value but different length, such as 0 and 00, stay distinct.
     */
    private static final Map<Integer, Integer> WHITE_CODES = codes(WHITE);
    private static final Map<Integer, Integer> BLACK_CODES = codes(BLACK);

    private static Map<Integer, Integer> codes(String table) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        String[] c = (table + " " + EXTENDED).split(" ");
        for (int i = 0; i < c.length; i++) {
            // Maps index to run length. Indices 0 to 63 are runs 0 to 63, and 64 to 90 are make-up
            // runs of (i - 63) * 64, so index 64 is 64 and index 90 is 1728. From index 91 the
            // shared extended codes give 1792 + (i - 91) * 64, so index 91 is 1792.
            int run = i < 64 ? i : i < 91 ? (i - 63) * 64 : 1792 + (i - 91) * 64;
            map.put((c[i].length() << 16) | Integer.parseInt(c[i], 2), run);
        }
        return map;
    }

    private final int columns;
    private final boolean reverse;
    /**
     * One decoded row in output form. rowPos equal to row.length means the row is used up, and the
     * next read decodes another.
     */
    private final byte[] row;
    private int rowPos;
    /**
     * Changing positions of the previous row. Even indices are white-to-black changes and odd
     * indices black-to-white. refLength counts the valid entries; cur is filled for the current
     * row and then swapped in.
     */
    private int[] ref = new int[0];
    private int refLength = 0;
    private int[] cur;
    private int curLength;
    /**
     * bits holds the current input byte after any bit reversal, and bitsLeft counts its unread
     * bits, taken from the high end.
     */
    private int bits;
    private int bitsLeft;
    /**
     * Once set, every later read returns -1 without touching the input.
     */
    private boolean end;

    public CCITTFaxDecoderStream(InputStream in, int columns, int type, int fillOrder, long options) {
        super(in);
        // Only type 4 is accepted, and the options argument is not used.
        if (type != 4)
            throw new IllegalArgumentException("only CCITT T.6 (type 4) is supported: " + type);
        this.columns = columns;
        // FillOrder 2 stores each byte's first bit in the lowest position. Such bytes are reversed
        // in bit so decoding always reads the high bit first.
        this.reverse = fillOrder == 2;
        this.row = new byte[(columns + 7) / 8];
        this.rowPos = row.length;
        this.cur = new int[columns + 2];
    }

    private int bit() throws IOException {
        if (bitsLeft == 0) {
            int b = in.read();
            if (b < 0)
                throw new EOFException();
            // Integer.reverse moves the byte's bits to the top of the int, and the unsigned shift
            // by 24 brings them back reversed; for example, 0x01 becomes 0x80.
            bits = reverse ? Integer.reverse(b) >>> 24 : b;
            bitsLeft = 8;
        }
        bitsLeft--;
        return (bits >> bitsLeft) & 1;
    }

    /**
     * Adds make-up codes until a terminating code below 64 arrives; a 1728 make-up followed by a
     * terminating 5 gives 1733. Each code is matched one bit longer at a time, and after 13 bits
     * without a match it is rejected.
     */
    private int run(boolean white) throws IOException {
        Map<Integer, Integer> map = white ? WHITE_CODES : BLACK_CODES;
        int total = 0;
        while (true) {
            int code = 0;
            Integer run = null;
            for (int len = 1; run == null; len++) {
                if (len > 13)
                    throw new IOException("invalid run-length code");
                code = (code << 1) | bit();
                run = map.get((len << 16) | code);
            }
            total += run;
            if (run < 64)
                return total;
        }
    }

    private void change(int pos) {
        // Positions past the right edge are stored as columns, so a run that overshoots still ends
        // the row.
        cur[curLength++] = Math.min(pos, columns);
    }

    /**
     * Sets black pixels in [from, to), clipped to 0 to columns. The row was cleared first, so only
     * black spans need writing.
     */
    private void fill(int from, int to) {
        for (int i = Math.max(from, 0); i < Math.min(to, columns); i++)
            row[i >> 3] |= 0x80 >> (i & 7);
    }

    /** Decodes one row; false at the end of the data. */
    private boolean decodeRow() throws IOException {
        // a0 starts at -1, an imaginary white pixel before column 0, so a change at column 0 can
        // still be found as b1.
        Arrays.fill(row, (byte) 0);
        curLength = 0;
        int a0 = -1;
        boolean white = true;
        try {
            while (a0 < columns) {
                // first changing element of the reference line right of a0, of the colour opposite to a0's
                int i = 0;
                // Skips changes at or left of a0 and changes of a0's own colour. With a0 = -1 and
                // white, the first even entry is b1 and the one after it is b2; when none are
                // left, both fall back to columns.
                while (i < refLength && (ref[i] <= a0 || (i % 2 == 0) != white))
                    i++;
                int b1 = i < refLength ? ref[i] : columns;
                int b2 = i + 1 < refLength ? ref[i + 1] : columns;
                int mode = 0;
                int len = 0;
                // Counts zero bits up to the first 1. Length 1 is vertical 0, 2 is vertical 1, 3
                // is horizontal, 4 is pass, and 5 and 6 are vertical 2 and 3; the vertical modes
                // other than 0 are followed by a direction bit. Twelve zeros without a 1 ends
                // decoding.
                while (mode == 0) {
                    if (++len > 12)
                        return false; // EOFB or not a mode code
                    int b = bit();
                    if (b == 1)
                        mode = len;
                }
                int d;
                if (mode == 1) {
                    d = 0;
                } else if (mode == 2 || mode == 5 || mode == 6) {
                    // 01x, 00001x, 000001x: right (x = 1) or left by 1, 2, 3
                    d = (bit() == 1 ? 1 : -1) * (mode == 2 ? 1 : mode - 3);
                } else if (mode == 3) {
                    // Two runs follow, the first in a0's colour, so only the black one is filled
                    // and the colour does not flip afterwards. For example, a0 = 10 white with
                    // runs 3 and 4 turns columns 13 to 16 black and records changes 13 and 17.
                    int start = Math.max(a0, 0);
                    int r1 = run(white);
                    int r2 = run(!white);
                    if (!white)
                        fill(start, start + r1);
                    else
                        fill(start + r1, start + r1 + r2);
                    change(start + r1);
                    change(start + r1 + r2);
                    a0 = start + r1 + r2;
                    continue;
                } else if (mode == 4) {
                    // Pass mode moves a0 to b2 with no colour change and no changing element
                    // recorded; if a0's colour is black, the span up to b2 is filled first.
                    if (!white)
                        fill(a0, b2);
                    a0 = b2;
                    continue;
                } else {
                    return false; // extensions are not used by the cards
                }
                // Vertical modes place a1 relative to b1: with b1 = 20 and code 000011, d is +2
                // and a1 is 22, and the colour then flips for the next element.
                int a1 = b1 + d;
                if (!white)
                    fill(a0, a1);
                change(a1);
                a0 = a1;
                white = !white;
            }
        } catch (EOFException e) {
            // Running out of input before this row moved a0 or recorded a change means there is no
            // row. A partly decoded row is kept, with the rest of it left white.
            if (curLength == 0 && a0 < 0)
                return false;
        }
        // This row's changes become the next reference, and the old reference array is reused for
        // the next row when it is large enough.
        int[] t = ref;
        ref = cur;
        refLength = curLength;
        cur = t.length >= columns + 2 ? t : new int[columns + 2];
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Each call returns at most the rest of the current row, so callers loop for more; a new
        // row is decoded only after the previous one is fully read.
        if (rowPos == row.length) {
            if (end || !decodeRow()) {
                end = true;
                return -1;
            }
            rowPos = 0;
        }
        int n = Math.min(len, row.length - rowPos);
        System.arraycopy(row, rowPos, b, off, n);
        rowPos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips by reading and discarding at most the rest of the current row, and returns 0 at
        // the end of the data instead of -1.
        return Math.max(0, read(new byte[(int) Math.min(n, row.length)], 0, (int) Math.min(n, row.length)));
    }

    @Override
    public int available() {
        // Counts only the undelivered bytes of the current row; it is 0 between rows even when
        // more rows could be decoded.
        return row.length - rowPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
