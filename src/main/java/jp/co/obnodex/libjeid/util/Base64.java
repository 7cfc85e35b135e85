package jp.co.obnodex.libjeid.util;

import java.io.IOException;

/**
 * Base64の符号化・復号(java.util.Base64による)。
 */
public class Base64 {
    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
