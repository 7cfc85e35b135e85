package com.belnonex.pfu.pdlcamerascan;

/**
 * Preview direction.
 */
public enum PDLScanPreviewDirection {

    /**
     * Sensor direction.
     */
    Sensor(0),

    /**
     * DisplayDirection.
     */
    User(1),

    /**
     * Landscape View.
     */
    Landscape(2),

    /**
     * Portrait View.
     */
    Portrait(3),

    /**
     * Landscape 180º
     */
    Landscape180(4),

    /**
     * Portrait 180º
     */
    Portrait180(5);

    private final int intValue;
    PDLScanPreviewDirection(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Codes match declaration order 0 to 5; PDLScanPreviewParam.isValid relies on Sensor being
     * lowest and Portrait180 highest.
     */
    public int toNumber(){
        return this.intValue;
    }
}
