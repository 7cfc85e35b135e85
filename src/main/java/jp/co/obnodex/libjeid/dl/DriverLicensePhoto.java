/*
 * Extracts the face photo from the photo file and decodes it for display. decode reads the file
 * with two-byte tags and keeps the value of tag 0x5f40 as the JPEG 2000 bytes. getBitmap and
 * getPhotoBitmapARGB each decode those bytes again through JJ2000Decoder and wrap the pixels in
 * BitmapARGB; getBitmap then copies them into an Android Bitmap.
 */
package jp.co.obnodex.libjeid.dl;

import android.graphics.Bitmap;

import java.io.IOException;

import jp.co.obnodex.jj2000.j2k.image.DataBlkInt;
import jp.co.obnodex.libjeid.priv.JJ2000Decoder;
import jp.co.obnodex.libjeid.util.BitmapARGB;

public class DriverLicensePhoto {
    private byte[] photo;

    private byte[] encoded;

    public DriverLicensePhoto(byte[] encoded) throws IOException {
        this.encoded = encoded;
        decode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DriverLicensePhoto:\n");
        sb.append("  写真: " + photo.length + "byte" + "\n");
        return sb.toString();
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 写真データを取得する。
     *
     * JPEG2000形式であるので、表示するには一般的でないが、
     * JJ2000Decoderを使って変換する。
     */
    public byte[] getPhoto() {
        return photo;
    }

    public Bitmap getBitmap() throws IOException {
        DataBlkInt[] dbiArray = JJ2000Decoder.decode(photo);
        BitmapARGB bitmapARGB = new BitmapARGB(dbiArray);
        // The ARGB int pixels from BitmapARGB become an Android Bitmap of the same width and
        // height in ARGB_8888 format.
        return Bitmap.createBitmap(bitmapARGB.getData(), 
                                   bitmapARGB.getWidth(), bitmapARGB.getHeight(),
                                   Bitmap.Config.ARGB_8888);
    }

    public BitmapARGB getPhotoBitmapARGB() throws IOException {
        DataBlkInt[] dbiArray = JJ2000Decoder.decode(photo);
        return new BitmapARGB(dbiArray);
    }

    private void decode() throws IOException {
        DriverLicenseParser p = new DriverLicenseParser(encoded);
        // Tag 0x5f40 needs two bytes, so the tag size must be set before the first readObject
        // call.
        p.setTagSize(2);
        DriverLicenseTagObject obj;
        while ((obj = p.readObject()) != null) {
            int tag = obj.getTag();
            byte[] data = obj.getValue();
            switch (tag) {
            case 0x5f40:
                // If tag 0x5f40 is absent, photo stays null; if it repeats, the last value wins.
                photo = data;
                break;
            }
        }
    }
}
