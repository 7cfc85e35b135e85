/*
 * Checks whether the cached liveness config is still valid and whether the device has a back or
 * front camera on API 18 or later.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CapabilityUtils {

    public static long getCacheExpireTime(Context context) {
        long now = System.currentTimeMillis();
        Logger.warn("current", "" + now);
        long cacheExpire = LivenessConfigStore.getExpireTime(context);
        Logger.warn("cacheExpire", cacheExpire + "");
        // A stale or missing expiry both report 0; any positive result is a future time in
        // milliseconds.
        if (cacheExpire <= now) {
            cacheExpire = 0;
        }
        return cacheExpire;
    }

    public static boolean isCameraSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                && Build.VERSION.SDK_INT >= 18;
    }

}
