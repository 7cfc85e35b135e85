/*
 * Turns one external-character record into a square one-bit glyph and renders it as a PNG for HTML
 * or JSON. The first byte gives the side length in pixels. The remaining bytes are CCITT
 * fax-compressed image data, which the constructor decodes once into bitmap, with each row padded
 * to whole bytes. toHTML and toJsonObject each encode bitmap as a new PNG on every call.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.obnodex.libjeid.priv.CCITTFaxDecoderStream;
import jp.co.obnodex.libjeid.priv.Png;
import jp.co.obnodex.libjeid.priv.json.JsonObject;
import jp.co.obnodex.libjeid.util.Base64;
import jp.co.obnodex.libjeid.util.Hex;

class DriverLicenseExternalCharactor {
    private int psize;

    private int bwidth;

    private byte[] data;

    private byte[] bitmap;

    public DriverLicenseExternalCharactor(byte[] data)
        throws IOException {
        // At least the size byte and one data byte are required.
        if (data.length < 2)
            throw new IOException("few encoded bytes");
        // Formatting the byte in hex and parsing the result as decimal reads its two hex digits as
        // decimal digits, so 0x24 gives "24" and then 24 pixels. A byte with a digit from A to F
        // makes parseInt throw NumberFormatException.
        psize = Integer.parseInt(String.format("%X", data[0]));
        // Bytes per row, rounded up: 24 pixels gives 3 bytes and 25 gives 4.
        bwidth = (psize + 7) / 8;
        this.data = Arrays.copyOfRange(data, 1, data.length);
        decode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DriverLicenseExternalCharactor: ");
        sb.append("psize=" + psize);
        sb.append(", len=" + data.length);
        sb.append(", data=" + Hex.encode(data));
        sb.append("\n");
        try {
            sb.append("html: " + toHTML());
        }
        catch(IOException e) {
            sb.append(e);
        }
        return sb.toString();
    }

    private String toAA() {
        StringBuffer sb = new StringBuffer();

        for (int row = 0; row < psize; row++) {
            for (int col = 0; col < psize; col++) {
                // Pixel (row, col) sits in byte bwidth*row + col/8 and is masked from the high bit
                // down; col 10 gives byte offset 1 and mask 0x20. A clear bit prints ■ and a set
                // bit prints a full-width space.
                int idx = bwidth * row + (col / 8);
                int jdx = col % 8;
                int bit = 0x80 >> jdx;
                boolean c = true;
                if ((bitmap[idx] & bit) != 0)
                    c = false;
                if (c)
                    sb.append("■");
                else
                    sb.append("　");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    private byte[] toPng() throws IOException {
        return Png.encode(bitmap, psize, psize);
    }

    public String toHTML() throws IOException {
        return new StringBuffer().
            append("<img src=\"data:image/png;base64,").
            append(Base64.encodeBytes(toPng())).
            append("\" style=\"height: 1em; position: relative; top: 0.14em;\"/>").
            toString();
    }

    JsonObject toJsonObject() throws IOException {
        JsonObject jobj = new JsonObject();
        jobj.add("type", "image/png");
        jobj.add("value", Base64.encodeBytes(toPng()));
        return jobj;
    }
    
    private void decode() throws IOException {
        InputStream is = new ByteArrayInputStream(data);
        // The image width passed to the decoder is psize.
        InputStream fax = new CCITTFaxDecoderStream(is,
                                                    psize,
                                                    4,
                                                    1,
                                                    0L);
        int idx = 0;
        int read;
        bitmap = new byte[bwidth * psize];
        // Reads are repeated because a stream may return fewer bytes than asked for; the loop ends
        // when bitmap is full or read reports end of stream.
        do {
            read = fax.read(bitmap, idx, bitmap.length - idx);
            idx += read;
        } while (idx < bitmap.length && read > -1);
        // ビットを反転する
        for (int i = 0; i < bitmap.length; i++)
            bitmap[i] ^= 0xffffffff;
    }
}
