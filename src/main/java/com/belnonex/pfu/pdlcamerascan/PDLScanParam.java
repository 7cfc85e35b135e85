package com.belnonex.pfu.pdlcamerascan;

/**
 * Parameters for scanning.
 */
public final class PDLScanParam {

    /**
     * blur threshold.
     */
    public double blurScoreThreshold;

    /**
     * Initialize scan parameter.
     */
    public PDLScanParam(){
        this.blurScoreThreshold = 20;
    }

    /**
     * whether Scan param valid or not.
     *
     * @return valid
     */
    protected boolean isValid() {
        // Zero is accepted; only negative thresholds fail. The default is 20.
        if(blurScoreThreshold < 0){
            return false;
        }
        return true;
    }
}
