package com.megvii.faceid.meglivepro.sdk.util;

import android.os.Build;

/**
 * Thin wrappers over android.os.Build fields.
 */
public class DeviceInfo {

    /**
     * Get android version.
     */
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get fingerprint.
     */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Get the android model.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Get the platform name.
     */
    public static String getPlatform() {
        // A fixed literal, not read from Build.
        return "Android";
    }

}
