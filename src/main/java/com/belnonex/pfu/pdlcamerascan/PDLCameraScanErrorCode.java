package com.belnonex.pfu.pdlcamerascan;

/**
 * Error code. Indicates result of the function.<br>
 * This enumeration type is used in {@link PDLCameraScanError#getCode()}.
 *
 */
public enum PDLCameraScanErrorCode {
    /** NO_ERROR (normal end) */
    OK(0),
    
    /** Memory error. */
    Memory(-2001),
    
    /** Scanning not initialized. */
    DlScanUninitialized(-6001),
    
    /** unknown error */
    CamScanUnknown(9000),
    
    /** invalid parameter error */
    CamScanInvalidArgument(9001),

    /** internal error */
    CamScanInternal(9002),

    /** bad sequence error */
    CamScanBadSequence(9003),
    
    /** hardware failed error */
    CamScanHardwareFailed(9100),
    
    /** camera data not released error */
    CamScanNotReleased(9200);
    
    /**
     * Creates the enumerator with its corresponding number.
     * 
     * @param aValue The integer value to get.
     */
    private PDLCameraScanErrorCode(int aValue) {
        // Codes are explicit numbers (negative or in the 9000s), not ordinals, so reordering or
        // inserting constants does not change what toNumber returns.
        this.intValue = aValue;
    }
    private final int intValue;
    
    /**
     * Converts the enumerator to its corresponding number.
     * 
     * @return An error code is indicated in integer type.
     */
    public int toNumber() {
        return this.intValue;
    }
}
