/*
 * Reads device fields from android.os.Build. getDeviceInfo packs the OS release, manufacturer and
 * model into a JSON string.
 */
package jp.belnonex.finplex.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末情報クラス
 *
 */
public class DeviceInformationUtil {

    /**
     * get device info
     *
     * @return
     */
    public static String getDeviceInfo() {
        try {
            // Keys are version, manufacturer and model; if building the JSON fails, "" is
            // returned.
            JSONObject json = new JSONObject();
            json.put("version", getOSVersion());
            json.put("manufacturer", getManufacturer());
            json.put("model", getModel());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * @return the  OSVersion of device
     */
    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the device manufacturer
     */
    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return the device model
     */
    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return whether is  Virtual
     */
    private static String isVirtual() {
        // Returns "1" when the build fingerprint contains "generic" or the product name contains
        // "sdk", which is how this method detects an emulator; otherwise "0".
        if (Build.FINGERPRINT.contains("generic") || Build.PRODUCT.contains("sdk")) {
            return "1";
        }
        return "0";
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    /**
     * @return the device  platform
     */
    private static String getPlatform() {
        return "Android";
    }
}
