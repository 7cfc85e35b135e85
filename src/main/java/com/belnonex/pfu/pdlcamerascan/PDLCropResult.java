package com.belnonex.pfu.pdlcamerascan;

/**
 * Result of cropping.
 */
public enum PDLCropResult {
    /**
     * Scan successful, getImage will be resolved.
     */
    OK(0),

    /**
     * Impossible to find scan. CropResult
     */
    CropFailed(2);

    private final int intValue;
    PDLCropResult(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Returns the fixed code, not the ordinal; CropFailed is 2, so no constant uses 1.
     */
    public int toNumber(){
        return this.intValue;
    }
}
