/*
 * Holds the settings for an ID-card check as plain fields; the no-argument constructor fills every
 * field with its default, and getters and setters read and replace them one at a time. A
 * DetectParams forwards one of these into its DetectSession, which keeps the same reference, so
 * changes made to this object afterwards are seen there too.
 */
package com.megvii.faceid.meglivepro.sdk.config;

import java.io.Serializable;

/**
 * 模块名： IDCardCheckConfig
 * <p>
 * <p>
 * 模块描述：卡证识别操作中各种配置
 * </p>
 *
 */
public class IDCardCheckConfig implements Serializable {

    /**
     * 人脸检测超时时间，默认60
     */
    private int faceDetectTimeout;
    /**
     * 人脸检测连续时长，默认2s
     */
    private int FaceDetectContinueTime;

    /**
     * 人脸检测最大连续时长，默认10s
     */
    private int FaceDetectMaxContinueTime;
    /**
     * 人脸检测宽松等级
     */
    private FaceDetectLevel faceDetectLevel;

    /**
     * 卡比对超时时长,默认10秒
     */
    private int compareTimeout;

    /**
     * 录像时长，默认10秒
     */
    private int videoTime;

    /**
     * 是否隐藏重试按钮,默认false
     */
    private boolean isHideRetryBtn;

    /**
     * 卡证识别前的引导页，默认0
     */
    private int cardCheckGuidance;

    /**
     * Every field is assigned here, so a new config is usable without any setter call; no setter
     * checks its value, so zero, a negative number or null replaces a default exactly as given.
     */
    public IDCardCheckConfig() {
        faceDetectTimeout = 60;
        FaceDetectContinueTime = 2;
        FaceDetectMaxContinueTime = 10;
        faceDetectLevel = FaceDetectLevel.FaceDetectLevelNormal;
        compareTimeout = 10;
        videoTime = 10;
        isHideRetryBtn = false;
        cardCheckGuidance = 0;
    }

    public int getFaceDetectTimeout() {
        return faceDetectTimeout;
    }

    public void setFaceDetectTimeout(int faceDetectTimeout) {
        this.faceDetectTimeout = faceDetectTimeout;
    }

    public int getFaceDetectContinueTime() {
        return FaceDetectContinueTime;
    }

    /**
     * The parameter is named in seconds while the field is FaceDetectContinueTime; both hold the
     * same number, stored unchanged.
     */
    public void setFaceDetectContinueTime(int faceDetectContinueSecond) {
        FaceDetectContinueTime = faceDetectContinueSecond;
    }

    public int getFaceDetectMaxContinueTime() {
        return FaceDetectMaxContinueTime;
    }

    /**
     * Unlike the other setters this returns the config itself, so it can start a chain such as new
     * IDCardCheckConfig().setFaceDetectMaxContinueTime(8).
     */
    public IDCardCheckConfig setFaceDetectMaxContinueTime(int faceDetectMaxContinueSecond) {
        FaceDetectMaxContinueTime = faceDetectMaxContinueSecond;
        return this;
    }

    public FaceDetectLevel getFaceDetectLevel() {
        return faceDetectLevel;
    }

    public void setFaceDetectLevel(FaceDetectLevel faceDetectLevel) {
        this.faceDetectLevel = faceDetectLevel;
    }

    public int getCompareTimeout() {
        return compareTimeout;
    }

    public void setCompareTimeout(int compareTimeout) {
        this.compareTimeout = compareTimeout;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public boolean isHideRetryBtn() {
        return isHideRetryBtn;
    }

    public void setHideRetryBtn(boolean hideRetryBtn) {
        isHideRetryBtn = hideRetryBtn;
    }

    public int getCardCheckGuidance() {
        return cardCheckGuidance;
    }

    public void setCardCheckGuidance(int cardCheckGuidance) {
        this.cardCheckGuidance = cardCheckGuidance;
    }
}
