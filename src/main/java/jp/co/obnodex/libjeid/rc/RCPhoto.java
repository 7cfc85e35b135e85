package jp.co.obnodex.libjeid.rc;

import java.io.IOException;

import jp.co.obnodex.libjeid.priv.JJ2000Decoder;
import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;
import jp.co.obnodex.libjeid.util.BitmapARGB;

/**
 * 顔写真（JPEG2000）．
 */
public class RCPhoto {
    private byte[] photo;
    private byte[] encoded;

    public RCPhoto(byte[] data) throws IOException {
        this.encoded = data;

        // The value of the first BER object is the JPEG2000 data.
        BERObject object = new BERParser(encoded).readObject();
        if (object == null) {
            throw new IOException("decode error: object not found");
        }
        photo = object.getValue();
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
     * 顔写真（JPEG2000）を返します．
     *
     * @return 顔写真
     */
    public byte[] getPhoto() {
        return photo;
    }

    /**
     * ARGB形式の顔写真を返します．写真がない場合はnull．
     *
     * @return ARGB形式の画像
     */
    public BitmapARGB getPhotoBitmapARGB() throws IOException {
        if (photo.length == 0) {
            return null;
        }
        return new BitmapARGB(JJ2000Decoder.decode(photo));
    }
}
