/*
 * Checks that AESUtil's string pair and byte-array pair each decrypt what they encrypt with one
 * 32-character key and a 16-character IV.
 */
package jp.belnonex.finplex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptedTextDecryptsBackAndBytesRoundTrip() throws Exception {
        String sealed = AESUtil.encrypt("{\"UUID\":\"会員-1\"}", KEY, IV);
        assertNotEquals("{\"UUID\":\"会員-1\"}", sealed);
        assertEquals("{\"UUID\":\"会員-1\"}", AESUtil.decrypt(sealed, KEY, IV));

        // The bytes include 0xff and zero; the arrays are compared through Arrays.toString because
        // assertEquals on arrays compares references.
        byte[] image = {(byte) 0xff, (byte) 0xd8, 0, 1, 2, 3};
        byte[] back = AESUtil.decryptBytesToBytes(AESUtil.encryptBytesToBytes(image, KEY, IV), KEY, IV);
        assertEquals(java.util.Arrays.toString(image), java.util.Arrays.toString(back));
    }
}
