package com.megvii.faceid.meglivepro.sdk.model;

/**
 * The stored liveness settings the ID-card check reads: the card-face thresholds.
 */
public class DetectSetting {

    private final AdvancedThresholds modelInfo;

    public DetectSetting(AdvancedThresholds modelInfo) {
        this.modelInfo = modelInfo;
    }

    public AdvancedThresholds getModelInfo() {
        return modelInfo;
    }
}
