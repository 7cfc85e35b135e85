package com.belnonex.pfu.pdlcamerascan;

/**
 * Log Information Type.
 */
public enum PDLCameraScanLogInfo {
    /** Information */
    Info(0, "Info"),
    
    /** Warning */
    Warning(1, "Warning"),

    /** Error */
    Error(2, "Error");
    
    /**
     * Creates the information type.
     * 
     * @param aValue Error information.
     * @param aStringValue String information.
     */
    private PDLCameraScanLogInfo(int aValue, String aStringValue) {
        // The label is returned by toString instead of the constant name.
        this.intValue = aValue;
        this.stringValue = aStringValue;
    }
    
    private final int intValue;
    private final String stringValue;
    
    /**
     * Converts the information type to its corresponding number.
     * 
     * @return Information type.
     */
    public int toNumber() {
        return this.intValue;
    }
    
    /**
     * Be converted - Information type to a character string.
     * 
     * @return Information type.
     */
    public String toString() {
        return this.stringValue;
    }
}
