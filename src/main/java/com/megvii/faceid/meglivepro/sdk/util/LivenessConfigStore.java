/*
 * Keeps liveness session data in preferences through PrefsHelper under fixed keys: the biz token,
 * an expiry time and the raw config JSON. getLivenessConfig turns the stored JSON into a
 * DetectParams holding an action sequence, counters and two threshold sets, one from liveness_
 * keys and one from card_ keys. getDetectParams and getDetectSetting both call it, so every read
 * re-fetches and re-parses the JSON instead of sharing one object. The expiry is saved in
 * milliseconds so that getCacheExpireTime can compare it with System.currentTimeMillis.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.content.Context;

import com.megvii.faceid.meglivepro.sdk.model.AdvancedThresholds;
import com.megvii.faceid.meglivepro.sdk.model.DetectParams;
import com.megvii.faceid.meglivepro.sdk.model.Thresholds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessConfigStore {

    /**
     * 缓存 bizToken
     *
     * @param bizToken
     */
    public static void setBizToken(Context context, String bizToken) {
        PrefsHelper.put(context, "megvii_liveness_bizToken", bizToken);
    }

    /**
     * 获取缓存 bizToken
     */
    public static String getBizToken(Context context) {
        return (String) PrefsHelper.get(context, "megvii_liveness_bizToken", "");
    }

    /**
     * 缓存 expire_time
     *
     * @param expire_time
     */
    public static void setExpireTime(Context context, long expire_time) {
        // Input is in seconds and is multiplied by 1000; for example, 120 is stored as 120000.
        long millis = expire_time * 1000;
        PrefsHelper.put(context, "megvii_liveness_expiretime", millis);
    }

    /**
     * 获取缓存 expire_time
     */
    public static long getExpireTime(Context context) {
        // The stored Long is unboxed; with no value saved the 0L default comes back, which
        // getCacheExpireTime reports as expired.
        return (long) PrefsHelper.get(context, "megvii_liveness_expiretime", 0L);
    }

    /**
     * 缓存 config
     *
     * @param config
     */
    public static void setConfig(Context context, String config) {
        // Stored as given; getLivenessConfig parses it later, so bad JSON is only noticed there.
        PrefsHelper.put(context, "megvii_liveness_config", config);
    }

    /**
     * 获取缓存 config
     */
    public static DetectParams getLivenessConfig(Context context) {
        String json = (String) PrefsHelper.get(context, "megvii_liveness_config", "");
        DetectParams params = new DetectParams();
        // With nothing cached, parsing is skipped and a DetectParams from its no-argument
        // constructor is returned.
        if (!"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // optInt gives 0 for a missing key, but getInt and getJSONArray throw
                // JSONException, so liveness_action_count, liveness_timeout and
                // liveness_action_queue must be present.
                params.setLivenessRounds(jsonObject.optInt("liveness_type"));
                params.setMinCaptures(jsonObject.getInt("liveness_action_count"));
                params.setTimeoutSeconds(jsonObject.getInt("liveness_timeout"));
                JSONArray liveness_action_queue = jsonObject.getJSONArray("liveness_action_queue");
                int[] livenessActionQueue = new int[liveness_action_queue.length()];
                // Copies the queue in order; an empty JSON array gives a zero-length sequence.
                for (int i = 0; i < liveness_action_queue.length(); i++) {
                    livenessActionQueue[i] = liveness_action_queue.getInt(i);
                }
                params.setActionSequence(livenessActionQueue);
                params.setMaxRetries(jsonObject.optInt("still_record_time"));
                params.setFrameInterval(jsonObject.optInt("still_fps"));

                Thresholds faceMeasures = new Thresholds();
                //装换float
                faceMeasures.setFaceMinRatio(Float.parseFloat(jsonObject.optString("liveness_face_max_offset_scale", "0.2")));
                faceMeasures.setFaceMaxRatio(Float.parseFloat(jsonObject.optString("liveness_face_eye_occlusion", "0.5")));
                faceMeasures.setYawLimit(Float.parseFloat(jsonObject.optString("liveness_face_mouth_occlusion", "0.5")));
                faceMeasures.setPitchLimit(Float.parseFloat(jsonObject.optString("liveness_face_glasses", "0.5")));
                faceMeasures.setRollLimit(Float.parseFloat(jsonObject.optString("liveness_face_yaw", "0.15")));
                faceMeasures.setBlurThreshold(Float.parseFloat(jsonObject.optString("liveness_face_pitch", "0.15")));
                faceMeasures.setBrightnessHigh(Float.parseFloat(jsonObject.optString("liveness_face_max_brightness", "220")));
                faceMeasures.setBrightnessLow(Float.parseFloat(jsonObject.optString("liveness_face_min_brightness", "70")));
                faceMeasures.setOcclusionThreshold(Float.parseFloat(jsonObject.optString("liveness_face_min_size_ratio", "0.3")));
                faceMeasures.setEyeOpenThreshold(Float.parseFloat(jsonObject.optString("liveness_face_max_size_ratio", "0.6")));
                faceMeasures.setMouthOpenThreshold(Float.parseFloat(jsonObject.optString("liveness_face_motion_blur", "0.2")));
                faceMeasures.setNoseThreshold(Float.parseFloat(jsonObject.optString("liveness_face_gaussian_blur", "0.15")));
                faceMeasures.setScoreMin(Float.parseFloat(jsonObject.optString("liveness_face_center_rectX", "0.5")));
                faceMeasures.setScoreMax(Float.parseFloat(jsonObject.optString("liveness_face_center_rectY", "0.5")));
                faceMeasures.setConfidenceThreshold(Float.parseFloat(jsonObject.optString("liveness_face_integrity", "0.99")));
                faceMeasures.setMaxSeconds(Float.parseFloat(jsonObject.optString("liveness_need_holding", "3")));
                params.setBaseThresholds(faceMeasures);

                // Same pattern with card_ keys, plus setScoreOffset from card_face_quality with a
                // default of 0.
                AdvancedThresholds faceMeasures2 = new AdvancedThresholds();
                faceMeasures2.setFaceMinRatio(Float.parseFloat(jsonObject.optString("card_face_max_offset_scale", "0.2")));
                faceMeasures2.setFaceMaxRatio(Float.parseFloat(jsonObject.optString("card_face_eye_occlusion", "0.5")));
                faceMeasures2.setYawLimit(Float.parseFloat(jsonObject.optString("card_face_mouth_occlusion", "0.5")));
                faceMeasures2.setPitchLimit(Float.parseFloat(jsonObject.optString("card_face_glasses", "0.5")));
                faceMeasures2.setRollLimit(Float.parseFloat(jsonObject.optString("card_face_yaw", "0.15")));
                faceMeasures2.setBlurThreshold(Float.parseFloat(jsonObject.optString("card_face_pitch", "0.15")));
                faceMeasures2.setBrightnessHigh(Float.parseFloat(jsonObject.optString("card_liveness_face_max_brightness", "220")));
                faceMeasures2.setBrightnessLow(Float.parseFloat(jsonObject.optString("card_liveness_face_min_brightness", "70")));
                faceMeasures2.setOcclusionThreshold(Float.parseFloat(jsonObject.optString("card_liveness_face_min_size_ratio", "0.3")));
                faceMeasures2.setEyeOpenThreshold(Float.parseFloat(jsonObject.optString("card_liveness_face_max_size_ratio", "0.6")));
                faceMeasures2.setMouthOpenThreshold(Float.parseFloat(jsonObject.optString("card_liveness_face_motion_blur", "0.2")));
                faceMeasures2.setNoseThreshold(Float.parseFloat(jsonObject.optString("card_liveness_face_gaussian_blur", "0.15")));
                faceMeasures2.setScoreMin(Float.parseFloat(jsonObject.optString("card_liveness_face_center_rectX", "0.5")));
                faceMeasures2.setScoreMax(Float.parseFloat(jsonObject.optString("card_liveness_face_center_rectY", "0.5")));
                faceMeasures2.setConfidenceThreshold(Float.parseFloat(jsonObject.optString("card_face_integrity", "0.99")));
                faceMeasures2.setScoreOffset(Float.parseFloat(jsonObject.optString("card_face_quality", "0")));
                faceMeasures2.setMaxSeconds(Float.parseFloat(jsonObject.optString("card_need_holding", "3")));
                params.setAdvancedThresholds(faceMeasures2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * 获取配置的json文件
     *
     * @param context
     * @return 活体配置参数
     */
    public static String getConfigJson(Context context) {
        // Returns the raw string saved by setConfig without parsing it.
        return (String) PrefsHelper.get(context, "megvii_liveness_config", "");
    }

    /**
     * 获取语言
     */
    public static String getLanguage(Context context) {
        return (String) PrefsHelper.get(context, "megvii_liveness_language", "");
    }

    public static DetectParams getDetectParams(Context context) {
        return getLivenessConfig(context);
    }

    /**
     * Built from the advanced card_ thresholds only; the base set is parsed and then discarded.
     */
    public static com.megvii.faceid.meglivepro.sdk.model.DetectSetting getDetectSetting(Context context) {
        return new com.megvii.faceid.meglivepro.sdk.model.DetectSetting(getLivenessConfig(context).getAdvancedThresholds());
    }
}
