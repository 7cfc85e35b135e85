package com.belnonex.pfu.pdlcamerascan;

import android.graphics.Bitmap;

/**
 * PDLDocInfo has the scanned document information (photo mode, cropped image, crop result).
 */
public final class PDLDocInfo {
    /**
     * Fields are set within the package; until then an instance reports Auto, a null image and OK
     * together.
     */
    protected PDLScanPhotoMode mMode = PDLScanPhotoMode.Auto;
    protected Bitmap mImage = null;
    protected PDLCropResult cropResult = PDLCropResult.OK;

    /**
     * Image photographing mode.
     *
     * @return mode
     */
    public PDLScanPhotoMode getPhotoMode() {
        return mMode;
    }

    /**
     * cropped image.
     *
     * @return image
     */
    public Bitmap getImage() {
        return mImage;
    }

    /**
     * CropResult
     *
     * @return crop result
     */
    public PDLCropResult getCropResult(){ return cropResult; }
}
