/*
 * Carries one ID-card check state: step, quality and detect results, and whether a face and a card
 * face were found. Every setter returns the object, so a result can be built in one chained
 * expression.
 */
package com.megvii.faceid.meglivepro.sdk.model;

/**
 * The type ID card check result.
 */
public class IdCardCheckResult {

    /**
     * Reads -1 until set, while the flags start false and the other ints at 0.
     */
    private int currentStep = -1;

    /**
     * 质量检测的结果
     */
    private int qualityResult;

    /**
     * 检测的结果
     */
    private int detectResult;

    /**
     * 是否有人脸
     */
    private boolean hasFace;

    /**
     * 是否有卡证人脸
     */
    private boolean hasCardFace;

    public int getCurrentStep() {
        return currentStep;
    }

    public IdCardCheckResult setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        return this;
    }

    public int getQualityResult() {
        return qualityResult;
    }

    public IdCardCheckResult setQualityResult(int qualityResult) {
        this.qualityResult = qualityResult;
        return this;
    }

    public int getDetectResult() {
        return detectResult;
    }

    public IdCardCheckResult setDetectResult(int detectResult) {
        this.detectResult = detectResult;
        return this;
    }

    /**
     * hasFace and hasCardFace have no getters and show only in toString; new
     * IdCardCheckResult().setCurrentStep(1).setHasFace(true) prints currentStep=1,
     * qualityResult=0, detectResult=0, hasFace=true, hasCardFace=false.
     */
    public IdCardCheckResult setHasFace(boolean hasFace) {
        this.hasFace = hasFace;
        return this;
    }

    public IdCardCheckResult setHasCardFace(boolean hasCardFace) {
        this.hasCardFace = hasCardFace;
        return this;
    }

    @Override
    public String toString() {
        return "IDCardCheckResult{" +
                "currentStep=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", detectResult=" + detectResult +
                ", hasFace=" + hasFace +
                ", hasCardFace=" + hasCardFace +
                '}';
    }
}
