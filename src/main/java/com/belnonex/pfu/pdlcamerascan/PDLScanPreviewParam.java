/*
 * Holds the preview direction and the manual-mode launch flag, which default to Sensor and false.
 */
package com.belnonex.pfu.pdlcamerascan;

/**
 * Preview parameters.
 */
public final class PDLScanPreviewParam {
    public PDLScanPreviewDirection previewDirection;

    /*
     * Determine whether to be launched for manual mode.
     */
    public boolean isLaunchForManualMode;

    public PDLScanPreviewParam(){
        this.previewDirection = PDLScanPreviewDirection.Sensor;
        this.isLaunchForManualMode = false;
    }

    protected boolean isValid() {
        // Every enum constant lies between Sensor (0) and Portrait180 (5), so only a null
        // direction fails.
        if(previewDirection == null || previewDirection.toNumber() < PDLScanPreviewDirection.Sensor.toNumber()
                || previewDirection.toNumber() > PDLScanPreviewDirection.Portrait180.toNumber()){
            return false;
        }
        return true;
    }
}
