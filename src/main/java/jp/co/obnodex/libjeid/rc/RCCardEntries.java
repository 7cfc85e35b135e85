/*
 * Decodes a black-and-white image carried in a BER wrapper. decode takes the first object's value
 * as TIFF bytes, reads the first image directory, and expands each CCITT Group 4 strip into a
 * packed one-bit-per-pixel buffer with every bit inverted. getBitmapARGB and toPng both read that
 * buffer and the sizes set during decode.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.obnodex.jj2000.j2k.image.DataBlkInt;
import jp.co.obnodex.libjeid.priv.CCITTFaxDecoderStream;
import jp.co.obnodex.libjeid.priv.Png;
import jp.co.obnodex.libjeid.priv.TIFFIFD;
import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;
import jp.co.obnodex.libjeid.util.BitmapARGB;

/**
 * カード記載事項の画像データ（TIFF）．
 */
public class RCCardEntries {
    private int width;
    /**
     * Bytes per packed row, which is width rounded up to a whole byte: width 1001 gives (1001 + 7)
     * / 8 = 126.
     */
    private int bwidth;
    private int height;
    /**
     * Rows of bwidth bytes each, most significant bit first. Bits in a row beyond width are
     * padding.
     */
    private byte bitmap[];
    private byte[] tiff;
    private byte[] encoded;

    public RCCardEntries(byte[] data) throws IOException {
        this.encoded = data;

        decode();
    }

    /**
     * テキスト形式の表現を返します．
     *
     * @return テキスト形式の表現
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("RCCardEntries:\n");

        return sb.toString();
    }

    /**
     * エンコード済みのバイト列を返します．
     *
     * @return エンコード済みのバイト列
     */
    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * TIFFバイト列を返します．
     *
     * @return TIFFバイト列
     */
    public byte[] getTiff() {
        return tiff;
    }

    /**
     * ARGB形式の画像を返します．
     *
     * @return ARGB形式の画像
     */
    public BitmapARGB getBitmapARGB() throws IOException {
        int pixels[] = new int[width * height];

        int r = 0, c = 0;
        for (r = 0; r < height; r++) {
            for (c = 0; c < width; c++) {
                // Takes the bit for column c from byte c / 8 of row r, counting from the top bit.
                // For example, c = 10 reads byte 1 shifted right by 7 - 2 = 5. That 0 or 1 times
                // 0xff gives a sample of 0 or 255.
                pixels[width * r + c] = ((bitmap[bwidth * r + c / 8] >> (7 - (c % 8))) & 0x01) * 0xff;
            }
        }

        DataBlkInt[] dbs = new DataBlkInt[1];
        DataBlkInt db = new DataBlkInt(0, 0, width, height);
        db.setDataInt(pixels);
        dbs[0] = db;

        return new BitmapARGB(dbs);
    }

    private void decode() throws IOException {
        BERObject object;
        BERParser parser = new BERParser(encoded);

        object = parser.readObject();
        if (object == null) {
            throw new IOException("decode error: object not found");
        }
        this.tiff = object.getValue();

        TIFFIFD tiffifd = TIFFIFD.readIFDs(tiff).get(0);
        width = (int) tiffifd.getImageWidth();
        bwidth = (width + 7) / 8;
        height = (int) tiffifd.getImageLength();

        // CCITT Group 4 のみ対応
        if (tiffifd.getCompression() != 4) {
            throw new UnsupportedEncodingException("encode type " + tiffifd.getCompression() + " is not supported");
        }
        // A getByteOrder value of 1 selects fill order 2 for the decoder; any other value selects
        // 1.
        int fillOrder = tiffifd.getByteOrder() == 1 ? 2 : 1;

        int rowsPerStrip = (int) tiffifd.getRowsPerStrip();
        List<byte[]> strips = tiffifd.getStrips();
        int offset = 0;

        // Bitonalの色を反転したバッファを生成
        bitmap = new byte[bwidth * height];

        for (byte[] strip : strips) {
            ByteArrayInputStream bais = new ByteArrayInputStream(strip);

            CCITTFaxDecoderStream fax = new CCITTFaxDecoderStream(bais, width, 4, fillOrder, 0);
            int bufferSize = bwidth * rowsPerStrip;
            byte[] buffer = new byte[bufferSize];
            int pos = 0;
            int n;

            do {
                n = fax.read(buffer, pos, bufferSize - pos);
                pos += n;
            } while (pos < bufferSize && n > -1);

            // The offset check stops at the end of the bitmap, so a last strip only fills the rows
            // that remain. With height 100 and 30 rows per strip, the strips copy 30, 30, 30, then
            // 10 rows.
            for (int i = 0; i < bufferSize && offset != bitmap.length; i++) {
                bitmap[offset++] = (byte)~buffer[i];
            }
        }
    }

    /**
     * PNG形式のバイト列を返します．
     *
     * @return PNG形式のバイト列
     */
    public byte[] toPng() throws IOException {
        return Png.encode(bitmap, width, height);
    }

}
