/*
 * Carries one action-liveness detection state: step, quality and detect results, the chosen action
 * and its index, plus timing and count values. Setters fill it and getters read most fields back,
 * while toString prints all eight.
 */
package com.megvii.faceid.meglivepro.sdk.model;

/**
 * The type Action liveness result.
 */
public class ActionLivenessResult {
    /**
     * Starts at -1 while the other int fields start at 0, so a fresh result reads -1 here until
     * setCurrentStep runs.
     */
    private int currentStep = -1;

    /**
     * 人脸质量结果
     */
    private int qualityResult;
    /**
     * 当前动作索引
     */
    private int currentActionIndex;
    /**
     * 选中的动作
     */
    private int selectedAction;
    /**
     * 动作超时时间
     */
    private long actionTimeout;
    /**
     * 动作个数
     */
    private int actionCount;
    /**
     * 检测时间
     */
    private long detectTime;
    /**
     * 检测结果
     */
    private int detectResult;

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

    public int getCurrentActionIndex() {
        return currentActionIndex;
    }

    public void setCurrentActionIndex(int currentActionIndex) {
        this.currentActionIndex = currentActionIndex;
    }

    public int getSelectedAction() {
        return selectedAction;
    }

    public void setSelectedAction(int selectedAction) {
        this.selectedAction = selectedAction;
    }

    /**
     * actionTimeout, actionCount and detectTime have setters but no getters; their values show
     * only through toString.
     */
    public void setActionTimeout(long actionTimeout) {
        this.actionTimeout = actionTimeout;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public void setDetectTime(long detectTime) {
        this.detectTime = detectTime;
    }

    public int getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(int detectResult) {
        this.detectResult = detectResult;
    }

    @Override
    public String toString() {
        // The output opens with ActionLivenessDetectResult and keys currentStep and selectedAction
        // as currentSetp and seletedAction; a fresh object prints currentSetp=-1 and 0 for every
        // other value.
        return "ActionLivenessDetectResult{" +
                "currentSetp=" + currentStep +
                ", qualityResult=" + qualityResult +
                ", currentActionIndex=" + currentActionIndex +
                ", seletedAction=" + selectedAction +
                ", actionTimeout=" + actionTimeout +
                ", actionCount=" + actionCount +
                ", detectTime=" + detectTime +
                ", detectResult=" + detectResult +
                '}';
    }
}
