/*
 * Wraps android.util.Log under the tag AllInOne. warn, logDebug and logError, with d and e as
 * aliases, write only while the public DEBUG flag is true, but warnLong writes regardless of it.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.util.Log;

public class Logger {

    public static boolean DEBUG = false;

    private static int targetLength = 2000;

    public static void warn(String key, String message) {
        if (DEBUG)
            Log.w("AllInOne", key + " === " + message);
    }

    // 分段输出长日志，每段 targetLength 个字符，最多 100 段
    public static void warnLong(String loongMsg) {
        int strLength = loongMsg.length();
        int start = 0;
        int end = targetLength;
        // For a 4500-character message, 0-2000 is tagged AllInOne0, 2000-4000 is tagged AllInOne1
        // and the last 500 is tagged plain AllInOne; text past 200000 characters is dropped.
        for (int i = 0; i < 100; i++) {
            if (strLength <= end) {
                Log.w("AllInOne", loongMsg.substring(start, strLength));
                break;
            }
            Log.w("AllInOne" + i, loongMsg.substring(start, end));
            start = end;
            end = end + targetLength;
        }
    }

    public static void logDebug(String key, String message) {
        if (DEBUG)
            Log.d("AllInOne", key + " === " + message);
    }

    public static void logError(String key, String message) {
        if (DEBUG)
            Log.e("AllInOne", key + " === " + message);
    }

    public static void d(String key, String message) {
        logDebug(key, message);
    }

    public static void e(String key, String message) {
        logError(key, message);
    }
}
