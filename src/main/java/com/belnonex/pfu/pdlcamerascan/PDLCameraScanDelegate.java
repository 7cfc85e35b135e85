package com.belnonex.pfu.pdlcamerascan;

/**
 * Callback definition for camera scanning.
 */
public interface PDLCameraScanDelegate {
    /**
     * This method is called when the processing has successfully ended.
     *
     * @param docInfo Information of normalized image.
     * {@link PDLDocInfo}.
     * @see #didScanFailure(PDLCameraScanError)
     * @see #didScanCancel()
     */
    public void didScanSuccess(PDLDocInfo docInfo);
    /**
     * This method is called when the processing has failure ended.
     * 
     * @param error Error information.
     * @see #didScanSuccess(PDLDocInfo)
     * @see #didScanCancel()
     */
    public void didScanFailure(PDLCameraScanError error);
    /**
     * This method is called when the processing has cancelled.
     * 
     * @see #didScanSuccess(PDLDocInfo)
     * @see #didScanFailure(PDLCameraScanError) 
     */
    public void didScanCancel();
}
