package com.megvii.faceid.meglivepro.sdk.model;

import java.io.Serializable;

/**
 * The type Advanced thresholds.
 */
public class AdvancedThresholds extends Thresholds implements Serializable {
    /**
     * 分数偏移值
     * 默认值为0
     */
    private float scoreOffset = 0f;

    /**
     * Gets score offset.
     *
     * @return the score offset
     */
    public float getScoreOffset() {
        // The default of 0 leaves scores unshifted unless a caller sets an offset.
        return scoreOffset;
    }

    /**
     * Sets score offset.
     *
     * @param scoreOffset the score offset
     */
    public void setScoreOffset(float scoreOffset) {
        // The offset is stored as given, so a negative value is allowed here.
        this.scoreOffset = scoreOffset;
    }

}
