package com.megvii.faceid.meglivepro.sdk.util;

import java.util.UUID;

public class KeyUtils {

    /**
     * A fresh 32-character hex key for one request.
     */
    public static String generateKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
