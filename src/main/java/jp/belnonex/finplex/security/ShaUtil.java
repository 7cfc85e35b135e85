/*
 * Hashes bytes with SHA-256 and returns the digest as Base64 text with "/" replaced by "_".
 */
package jp.belnonex.finplex.security;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Base64;

public class ShaUtil {

    /**
     * SHA-256ハッシュを算出し、Base64文字列で返す（"/"は"_"に置換）
     *
     * @param content ハッシュ対象
     * @return
     * @throws Exception
     */
    public static String SHA256(byte[] content)
            throws Exception {

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(content);
            byte[] result = md.digest();
            byte[] base64 = Base64.encode(result);
            // The 32-byte digest encodes to 44 characters ending in one "="; "+" and "=" are left
            // unchanged.
            String encoded = new String(base64).replaceAll("/", "_");
            return encoded;
        } catch (Exception e) {
            throw e;
        }
    }
}
