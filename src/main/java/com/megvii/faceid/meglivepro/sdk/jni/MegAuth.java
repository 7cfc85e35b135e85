/*
 * Static native calls: set a licence from a path, obtain a context string, read a context's
 * expiry.
 */
package com.megvii.faceid.meglivepro.sdk.jni;

/**
 * SDK授权相关接口
 */

public class MegAuth {

    public static native boolean nativeSetLicence(String path);

    public static native String nativeGetContext(String apiKey, String apiSecret);

    public static native long nativeGetExpireTime(String context);
}
