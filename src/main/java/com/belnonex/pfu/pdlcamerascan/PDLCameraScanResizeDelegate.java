package com.belnonex.pfu.pdlcamerascan;

import android.graphics.Bitmap;

/**
 * Callback definition for image resizing.
 */
public interface PDLCameraScanResizeDelegate {
    /**
     * This method is called when the processing has successfully ended.
     * 
     * @param bitmap Resize-bitmap data.
     * @see #didResizeFailure(PDLCameraScanError)
     */
    public void didResizeSuccess(Bitmap bitmap);
    /**
     * This method is called when the processing has failure ended.
     * 
     * @param error Error information.
     * @see #didResizeSuccess(Bitmap)
     */
    public void didResizeFailure(PDLCameraScanError error);
}
