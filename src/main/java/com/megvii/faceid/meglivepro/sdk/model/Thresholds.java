package com.megvii.faceid.meglivepro.sdk.model;

import java.io.Serializable;

/**
 * The type Thresholds.
 */
public class Thresholds implements Serializable  {
    /**
     * 人脸与图像最小面积比阈值
     * 默认值为0.2
     */
    float faceMinRatio = 0.2f;
    /**
     * 人脸与图像最大面积比阈值
     * 默认值0.5
     */
    float faceMaxRatio = 0.5f;
    /**
     * yaw阈值
     * 默认值为0.5
     */
    float yawLimit = 0.5f;
    /**
     * pitch阈值
     * 默认值为0.5
     */
    float pitchLimit = 0.5f;
    /**
     * roll阈值
     * 默认值为0.15
     */
    float rollLimit = 0.15f;

    /**
     * 模糊度阈值
     * 默认值为0.15
     */
    float blurThreshold = 0.15f;
    /**
     * 亮度高阈值
     * 默认值为220
     */
    float brightnessHigh = 220f;
    /**
     * 亮度低阈值
     * 默认值为70
     */
    float brightnessLow = 70f;
    /**
     * 遮挡阈值
     * 默认值为0.35
     */
    float occlusionThreshold = 0.35f;
    /**
     * 眼睛睁开阈值
     */
    float eyeOpenThreshold = 0.8f;
    /**
     * 嘴巴张开阈值
     */
    float mouthOpenThreshold = 0.2f;

    /**
     * 鼻子遮挡阈值
     */
    float noseThreshold = 0.15f;

    /**
     * 人脸置信度阈值
     */
    float confidenceThreshold = 0.99f;


    /**
     * scoreMin and scoreMax both default to 0.5. The setters do not check that min stays at or
     * below max.
     */
    float scoreMin = 0.5f;

    /**
     * Score max.
     */
    float scoreMax = 0.5f;

    /**
     * maxSeconds defaults to 3.
     */
    float maxSeconds = 3f;


    /**
     * Gets face min ratio.
     *
     * @return the face min ratio
     */
    public float getFaceMinRatio() {
        // The fields are package-private, so same-package code and AdvancedThresholds can read
        // them without getters.
        return faceMinRatio;
    }

    /**
     * Sets face min ratio.
     *
     * @param faceMinRatio the face min ratio
     */
    public void setFaceMinRatio(float faceMinRatio) {
        // Only this setter changes the minimum ratio; nothing checks it against faceMaxRatio.
        this.faceMinRatio = faceMinRatio;
    }

    /**
     * Gets face max ratio.
     *
     * @return the face max ratio
     */
    public float getFaceMaxRatio() {
        // The ratios compare face area with image area. On a 640x480 frame of 307200 px, the
        // defaults of 0.2 and 0.5 allow a face from 61440 to 153600 px.
        return faceMaxRatio;
    }

    /**
     * Sets face max ratio.
     *
     * @param faceMaxRatio the face max ratio
     */
    public void setFaceMaxRatio(float faceMaxRatio) {
        // faceMaxRatio is stored without a range check, so a value below faceMinRatio is accepted.
        this.faceMaxRatio = faceMaxRatio;
    }

    /**
     * Gets yaw limit.
     *
     * @return the yaw limit
     */
    public float getYawLimit() {
        // yawLimit and pitchLimit both default to 0.5. rollLimit defaults to 0.15.
        return yawLimit;
    }

    /**
     * Sets yaw limit.
     *
     * @param yawLimit the yaw limit
     */
    public void setYawLimit(float yawLimit) {
        this.yawLimit = yawLimit;
    }

    /**
     * Sets pitch limit.
     *
     * @param pitchLimit the pitch limit
     */
    public void setPitchLimit(float pitchLimit) {
        this.pitchLimit = pitchLimit;
    }

    /**
     * Gets roll limit.
     *
     * @return the roll limit
     */
    public float getRollLimit() {
        return rollLimit;
    }

    /**
     * Sets roll limit.
     *
     * @param rollLimit the roll limit
     */
    public void setRollLimit(float rollLimit) {
        this.rollLimit = rollLimit;
    }

    /**
     * Gets blur threshold.
     *
     * @return the blur threshold
     */
    public float getBlurThreshold() {
        return blurThreshold;
    }

    /**
     * Sets blur threshold.
     *
     * @param blurThreshold the blur threshold
     */
    public void setBlurThreshold(float blurThreshold) {
        this.blurThreshold = blurThreshold;
    }

    /**
     * Gets brightness high.
     *
     * @return the brightness high
     */
    public float getBrightnessHigh() {
        // The defaults give a brightness window of 70 to 220. With 8-bit values from 0 to 255,
        // that excludes the top 35 and the bottom 70 levels.
        return brightnessHigh;
    }

    /**
     * Sets brightness high.
     *
     * @param brightnessHigh the brightness high
     */
    public void setBrightnessHigh(float brightnessHigh) {
        this.brightnessHigh = brightnessHigh;
    }

    /**
     * Gets brightness low.
     *
     * @return the brightness low
     */
    public float getBrightnessLow() {
        return brightnessLow;
    }

    /**
     * Sets brightness low.
     *
     * @param brightnessLow the brightness low
     */
    public void setBrightnessLow(float brightnessLow) {
        // The setters do not keep brightnessLow below brightnessHigh.
        this.brightnessLow = brightnessLow;
    }

    /**
     * Gets occlusion threshold.
     *
     * @return the occlusion threshold
     */
    public float getOcclusionThreshold() {
        return occlusionThreshold;
    }

    /**
     * Sets occlusion threshold.
     *
     * @param occlusionThreshold the occlusion threshold
     */
    public void setOcclusionThreshold(float occlusionThreshold) {
        this.occlusionThreshold = occlusionThreshold;
    }

    /**
     * Gets eye open threshold.
     *
     * @return the eye open threshold
     */
    public float getEyeOpenThreshold() {
        // eyeOpenThreshold defaults to 0.8 and mouthOpenThreshold to 0.2.
        return eyeOpenThreshold;
    }

    /**
     * Sets eye open threshold.
     *
     * @param eyeOpenThreshold the eye open threshold
     */
    public void setEyeOpenThreshold(float eyeOpenThreshold) {
        this.eyeOpenThreshold = eyeOpenThreshold;
    }

    /**
     * Gets mouth open threshold.
     *
     * @return the mouth open threshold
     */
    public float getMouthOpenThreshold() {
        return mouthOpenThreshold;
    }

    /**
     * Sets mouth open threshold.
     *
     * @param mouthOpenThreshold the mouth open threshold
     */
    public void setMouthOpenThreshold(float mouthOpenThreshold) {
        this.mouthOpenThreshold = mouthOpenThreshold;
    }

    /**
     * Gets nose threshold.
     *
     * @return the nose threshold
     */
    public float getNoseThreshold() {
        return noseThreshold;
    }

    /**
     * Sets nose threshold.
     *
     * @param noseThreshold the nose threshold
     */
    public void setNoseThreshold(float noseThreshold) {
        this.noseThreshold = noseThreshold;
    }


    /**
     * Gets confidence threshold.
     *
     * @return the confidence threshold
     */
    public float getConfidenceThreshold() {
        // Defaults to 0.99.
        return confidenceThreshold;
    }

    /**
     * Sets confidence threshold.
     *
     * @param confidenceThreshold the confidence threshold
     */
    public void setConfidenceThreshold(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    /**
     * Gets score min.
     *
     * @return the score min
     */
    public float getScoreMin() {
        return scoreMin;
    }

    /**
     * Sets score min.
     *
     * @param scoreMin the score min
     */
    public void setScoreMin(float scoreMin) {
        this.scoreMin = scoreMin;
    }

    /**
     * Gets score max.
     *
     * @return the score max
     */
    public float getScoreMax() {
        return scoreMax;
    }

    /**
     * Sets score max.
     *
     * @param scoreMax the score max
     */
    public void setScoreMax(float scoreMax) {
        this.scoreMax = scoreMax;
    }

    /**
     * Gets max seconds.
     *
     * @return the max seconds
     */
    public float getMaxSeconds() {
        return maxSeconds;
    }

    /**
     * Sets max seconds.
     *
     * @param maxSeconds the max seconds
     */
    public void setMaxSeconds(float maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

}
