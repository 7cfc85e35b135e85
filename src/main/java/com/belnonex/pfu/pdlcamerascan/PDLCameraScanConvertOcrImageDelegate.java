package com.belnonex.pfu.pdlcamerascan;

/**
 * Callback definition for OCR image conversion.
 */
public interface PDLCameraScanConvertOcrImageDelegate {
    /**
     * This method is called when the processing has successfully ended.
     * 
     * @param imageData Converted image data.
     * @see #didConvertFailure(PDLCameraScanError)
     */
    public void didConvertSuccess(byte[] imageData);
    /**
     * This method is called when the processing has failure ended.
     * 
     * @param error Error information.
     * @see #didConvertSuccess(byte[])
     */
    public void didConvertFailure(PDLCameraScanError error);
}
