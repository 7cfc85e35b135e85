/*
 * Reads a raw resource fully into memory.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RawResUtils {

    /**
     * The bytes of a raw resource, or null when it cannot be read.
     */
    public static byte[] readRaw(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream; each chunk of up to 4096 bytes is appended,
            // so a 10,000 byte resource takes three reads.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
