/*
 * Two static native calls: path to string, and path plus bytes to bytes.
 */
package com.megvii.faceid.meglivepro.sdk.jni;

/**
 * 提供差分加密相关接口
 */

public class MegDelta {

    public static native String encodeJsonStr(String path);

    public static native byte[] decodeJsonStr(String path,byte[] buf);
}
