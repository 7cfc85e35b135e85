package com.belnonex.pfu.pdlcamerascan;

/**
 * Shutter Mode Change Button Parameter.
 */
public final class PDLScanShutterModeChangeButtonParam {
    /**
     * Show the mode change button.
     */
    public boolean visible;

    /**
     * Initialize Shutter Mode Change Button Param.
     */
    public PDLScanShutterModeChangeButtonParam(){
        this.visible = true;
    }

    /**
     * Check config parameters.
     * @return boolean
     */
    protected boolean isValid(){
        // The visible flag accepts either value, so this always returns true.
        return true;
    }
}
