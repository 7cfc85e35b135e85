/*
 * Writes seven ID-card check settings as one JSON text.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJson {

    /**
     * The ID-card check settings as the detector's delta records them.
     */
    public static String toJson(IDCardCheckConfig config) {
        JSONObject json = new JSONObject();
        try {
            json.put("face_detect_timeout", config.getFaceDetectTimeout());
            json.put("face_detect_continue_time", config.getFaceDetectContinueTime());
            json.put("face_detect_max_continue_time", config.getFaceDetectMaxContinueTime());
            // The level is stored as a string, while every other value keeps its getter's type.
            json.put("face_detect_level", String.valueOf(config.getFaceDetectLevel()));
            json.put("compare_timeout", config.getCompareTimeout());
            json.put("video_time", config.getVideoTime());
            json.put("card_check_guidance", config.getCardCheckGuidance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
