package jp.co.obnodex.libjeid;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 在留カード等のアクセス鍵．カード番号（12桁）のSHA-1の先頭16バイトを2鍵3DESの鍵とする．
 *
 * The same scheme serves both sides of the access control (ResidenceCardAP and a card):
 * 3DES-CBC with a zero IV, a 3DES CBC-MAC of the ISO 9797-1 method-2 padded data, and the session
 * key SHA-1(K.IFD xor K.ICC || 00000001) cut to 16 bytes.
 */
public class RCKey {
    private final byte[] key;

    public RCKey(String cardNumber) {
        key = sha1(cardNumber.getBytes(StandardCharsets.US_ASCII));
    }

    /** The 16-byte access key. */
    public byte[] getKey() {
        return key.clone();
    }

    private static byte[] sha1(byte[] data) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(data), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Session key from the two key halves exchanged in the mutual authentication. */
    public static byte[] sessionKey(byte[] kIfd, byte[] kIcc) {
        byte[] seed = new byte[kIfd.length + 4];
        for (int i = 0; i < kIfd.length; i++)
            seed[i] = (byte) (kIfd[i] ^ kIcc[i]);
        seed[seed.length - 1] = 1;
        return sha1(seed);
    }

    private static byte[] tdes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        return c.doFinal(data);
    }

    /** ISO 9797-1 method 2 padding: 80 then zeros up to a multiple of 8. */
    public static byte[] pad(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(0x80);
        while (out.size() % 8 != 0)
            out.write(0);
        return out.toByteArray();
    }

    /** Removes the method-2 padding. */
    public static byte[] unpad(byte[] data) throws GeneralSecurityException {
        int i = data.length - 1;
        while (i >= 0 && data[i] == 0)
            i--;
        if (i < 0 || data[i] != (byte) 0x80)
            throw new GeneralSecurityException("bad padding");
        return Arrays.copyOf(data, i);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return tdes(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return tdes(Cipher.DECRYPT_MODE, key, data);
    }

    /** 8-byte MAC: the last block of 3DES-CBC over the padded data. */
    public static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] e = encrypt(key, pad(data));
        return Arrays.copyOfRange(e, e.length - 8, e.length);
    }
}
