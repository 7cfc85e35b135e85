package com.belnonex.pfu.pdlcamerascan;

/**
 * Photography mode.
 */
public enum PDLScanPhotoMode {

    /**
     * Auto photo mode.
     */
    Auto(1),

    /**
     * Forcible photo mode.
     */
    Manual(2),

    /**
     * Timer Photo mode.
     */
    Timer(3);

    private final int intValue;
    PDLScanPhotoMode(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Codes start at 1, so toNumber is the ordinal plus one, not the ordinal.
     */
    public int toNumber(){
        return this.intValue;
    }
}
