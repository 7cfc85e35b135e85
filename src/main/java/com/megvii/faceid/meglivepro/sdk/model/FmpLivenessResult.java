/*
 * Carries one FMP liveness detection state: step, quality result, detect result and progress,
 * filled by setters and printed by toString.
 */
package com.megvii.faceid.meglivepro.sdk.model;

/**
 * The type Fmp liveness result.
 */
public class FmpLivenessResult {
    /**
     * Reads -1 until setCurrentStep runs; the other numbers start at 0.
     */
    private int currentStep = -1;

    /**
     * 人脸质量检测的结果
     */
    private int qualityResult;

    /**
     * FMP算法检测的结果
     */
    private int detectResult;

    /**
     * 进度
     */
    private float progress;

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public int getQualityResult() {
        return qualityResult;
    }

    public void setQualityResult(int qualityResult) {
        this.qualityResult = qualityResult;
    }

    public int getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(int detectResult) {
        this.detectResult = detectResult;
    }

    /**
     * progress has no getter, so its value is seen only in the FMPLivenessDetectResult string from
     * toString.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "FMPLivenessDetectResult{" +
                "currentStep=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", detectResult=" + detectResult +
                ", progress=" + progress +
                '}';
    }
}
