/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding through the Bouncy Castle
 * provider, using the bytes of the key and IV strings directly. The String methods return or
 * accept Base64 text; the byte methods work on raw bytes. Each public method builds the key spec
 * from paramKey, gets an uninitialised cipher from initCipher, then initialises it itself with the
 * IV.
 */
package jp.belnonex.finplex.security;

import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * AESユーティリティクラス
 */
public class AESUtil {
    final static String KEY_ALGORITHM = "AES";
    final static String algorithmStr = "AES/CBC/PKCS7Padding";

    /** インスタンス生成を禁止 */
    private AESUtil() {}

    /**
     * 暗号器を初期化する
     *
     * @param paramKey 秘密鍵
     * @param iv 初期化ベクトル
     *
     * @return
     * @throws Exception
     */
    private static Cipher initCipher(String paramKey,String iv)
            throws Exception {
        byte[] keyb = paramKey.getBytes();

        // 初期化する
        if (keyb.length % 16 != 0) {
            int len = keyb.length / 16 +
                    (keyb.length % 16 != 0 ? 1 : 0);
            byte[] temp = new byte[len * 16];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(keyb, 0, temp, 0, keyb.length);
        }

        // Bouncy Castle プロバイダを登録する
        Security.addProvider(new BouncyCastleProvider());

        // Looking up "BC" by name works only once the provider is registered above;
        // Security.addProvider ignores repeat registrations, returning -1.
        Cipher cipher = Cipher.getInstance(algorithmStr,"BC");
        return cipher;
    }

    /**
     * 暗号化する
     *
     * @param content 暗号化対象
     * @param paramKey 秘密鍵
     * @param paramIv 初期化ベクトル
     * @return
     * @throws Exception
     */
    public static String encrypt(String content,String paramKey,String paramIv)
            throws Exception {
        // getBytes uses the default charset; AES needs a 16, 24 or 32 byte key, so a 16-character
        // ASCII key gives AES-128 and any other length makes cipher.init throw.
        byte[] keyb = paramKey.getBytes();
        byte[] iv = paramIv.getBytes();
        SecretKey key = new SecretKeySpec(keyb, KEY_ALGORITHM);
        Cipher cipher = initCipher(paramKey,paramIv);
        // CBC needs a 16-byte IV; another length fails here with an
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // Padding always adds 1 to 16 bytes: a 5-byte text becomes 16 bytes and a 16-byte text 32;
        // 16 bytes encode to 24 Base64 characters.
        byte[] result = cipher.doFinal(content.getBytes());
        String encodedStr = new String(Base64.encode(result));
        return encodedStr;
    }

    /**
     * 復号化する
     *
     * @param content 復号化対象
     * @param paramKey 秘密鍵
     * @param paramIv 初期化ベクトル
     * @return
     * @throws Exception
     */
    public static String decrypt(String content,String paramKey,String paramIv)
            throws Exception {
        byte[] keyb = paramKey.getBytes();
        byte[] iv = paramIv.getBytes();
        SecretKey key = new SecretKeySpec(keyb, KEY_ALGORITHM);
        Cipher cipher = initCipher(paramKey,paramIv);
        byte[] contentb = Base64.decode(content);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // A wrong key, IV or altered input usually ends in a BadPaddingException here.
        byte[] result = cipher.doFinal(contentb);
        return new String(result);
    }

    /**
     * 暗号化する
     *
     * @param content 暗号化対象
     * @param paramKey 秘密鍵
     * @param paramIv 初期化ベクトル
     * @return
     * @throws Exception
     */
    public static byte[] encryptBytesToBytes(byte[] content,String paramKey,String paramIv)
            throws Exception {
        byte[] keyb = paramKey.getBytes();
        byte[] iv = paramIv.getBytes();
        SecretKey key = new SecretKeySpec(keyb, KEY_ALGORITHM);
        Cipher cipher = initCipher(paramKey,paramIv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // Unlike encrypt, the ciphertext is returned raw, without Base64.
        byte[] result = cipher.doFinal(content);
        return result;
    }

    /**
     * 復号化する
     *
     * @param content 復号化対象
     * @param paramKey 秘密鍵
     * @param paramIv 初期化ベクトル
     * @return
     * @throws Exception
     */
    public static byte[] decryptBytesToBytes(byte[] content,String paramKey,String paramIv)
            throws Exception {
        byte[] keyb = paramKey.getBytes();
        byte[] iv = paramIv.getBytes();
        SecretKey key = new SecretKeySpec(keyb, KEY_ALGORITHM);
        Cipher cipher = initCipher(paramKey,paramIv);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] result = cipher.doFinal(content);
        return result;
    }
}
