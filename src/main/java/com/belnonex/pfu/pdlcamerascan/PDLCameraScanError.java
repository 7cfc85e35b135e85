package com.belnonex.pfu.pdlcamerascan;

/**
 * Stores error information in the case of an error.<br>
 * The information includes error code, caused of error.
 *
 */
public final class PDLCameraScanError {
    /**
     * Error code.
     */
    protected PDLCameraScanErrorCode code;
    
    
    /**
     * A new instance reports OK; the class is final, so only code in this package can change the
     * code.
     */
    public PDLCameraScanError() {
        this.code = PDLCameraScanErrorCode.OK;
    }
    
    /**
     * Returns Error code.
     * 
     * @return Error code.
     */
    public PDLCameraScanErrorCode getCode() {
        return this.code;
    }
}
