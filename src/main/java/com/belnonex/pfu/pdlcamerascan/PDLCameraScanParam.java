package com.belnonex.pfu.pdlcamerascan;

/**
 * Parameters for camera scanning.
 */
public final class PDLCameraScanParam {
    /**
     * Specify the duration of timeout.<br>
     * Valid range: 0-99 seconds.<br>
     * Default: 0 seconds (for non-timeout state).
     */
    public int shutterForceSec = 0;
    
    /**
     * Specify the ratio of document size area of the picture<br>
     * relative to the preview screen on the minimum value<br>
     * that will be detect the auto capture.<br>
     * Valid range: 0.6-1.0.<br>
     * Default: 0.7.
     */
    public double detectedDocSizeThreshold = 0.7;

    /**
     * Specify whether the display to shape correction image obtained by automatically in the manual capture mode(On) or not(Off).<br> 
     * Valid range: TRUE/FALSE.<br>
     * Default: TRUE
     */
    public boolean isExtractionForManualMode = true;
    
    
    /**
     * (Zoom Ratio)
     */
    public double zoomFactor = 1.0f;

    /**
     * parameter check
     */
    protected boolean isValid() {
        // Forced capture timeout TIME
        // Valid range: 0-99 seconds
        // Default: 0 seconds
        if ((this.shutterForceSec < 0) || (this.shutterForceSec > 99)) {
            // Both 0 and 99 are accepted.
            return false;
        }
        
        // The document rate
        // Recommend range: 0.6-1.0
        // Default: 0.7
        if (this.detectedDocSizeThreshold < 0.6 || this.detectedDocSizeThreshold > 1.0) {
            // Accepted range is [0.6, 1.0]; both 0.6 and 1.0 are accepted.
            return false;
        }
        
        // Zoom default factor
        if (this.zoomFactor < 1.0 || this.zoomFactor >= 3.1) {
            // Accepted zoom range is [1.0, 3.1).
            return false;
        }
        
        return true;
    }
}
