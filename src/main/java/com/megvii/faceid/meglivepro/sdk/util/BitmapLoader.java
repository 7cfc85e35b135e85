/*
 * Turns an image resource into a Bitmap and reports every failure as one checked IOException.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Decodes an image resource. A missing or undecodable resource throws IOException.
     */
    public static Bitmap load(Context context, int resId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode rather than throwing, so that
            // case becomes an IOException here.
            if (bitmap == null) {
                throw new IOException("not an image: " + resId);
            }
            return bitmap;
        } catch (android.content.res.Resources.NotFoundException e) {
            throw new IOException(e);
        }
    }
}
