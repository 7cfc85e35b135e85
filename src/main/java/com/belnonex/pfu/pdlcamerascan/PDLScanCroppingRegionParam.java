/*
 * Holds only the cropping-region visibility flag, which starts true; isValid accepts every value.
 */
package com.belnonex.pfu.pdlcamerascan;

/**
 * Cropping region parameter
 */
public final class PDLScanCroppingRegionParam {

    public boolean visible;

    public PDLScanCroppingRegionParam(){
        this.visible = true;
    }

    protected boolean isValid() {
        return true;
    }
}
