/*
 * Holds the inputs of one ID-card check: biz token, face and card image bytes, video bytes, the
 * check config, thresholds and a retry count. DetectParams fills it through its own setters, and
 * every field is read back through a getter.
 */
package com.megvii.faceid.meglivepro.sdk.model;

import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;

public class DetectSession {
    private String bizToken;
    private byte[] faceImage;
    private byte[] cardImage;
    private byte[] videoData;
    private IDCardCheckConfig config;
    /**
     * Starts at 0; nothing here increments it, so it changes only through setRetryCount, which
     * returns the session for chaining.
     */
    private int retryCount;

    /**
     * Typed as AdvancedThresholds, so a plain Thresholds cannot be stored here.
     */
    private AdvancedThresholds thresholds;

    public AdvancedThresholds getThresholds() {
        return thresholds;
    }

    public void setThresholds(AdvancedThresholds thresholds) {
        this.thresholds = thresholds;
    }

    public IDCardCheckConfig getConfig() {
        return config;
    }

    public void setConfig(IDCardCheckConfig params) {
        this.config = params;
    }

    public byte[] getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(byte[] faceImage) {
        this.faceImage = faceImage;
    }

    public byte[] getCardImage() {
        return cardImage;
    }

    public void setCardImage(byte[] cardImage) {
        this.cardImage = cardImage;
    }



    public byte[] getVideoData() {
        return videoData;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }

    public String getBizToken() {
        return bizToken;
    }

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DetectSession setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
