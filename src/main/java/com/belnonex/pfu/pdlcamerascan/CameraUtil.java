/*
 * Picks preview and still-picture sizes for the legacy Camera API and fills a PDLScanCameraInfo
 * for the device. getCameraPreview_StillImageSize gets preview sizes of 0.9M to 2.1M pixels and
 * all picture sizes, both sorted by descending area, from getSuitCameraSizeList. It then takes the
 * first pair whose aspect ratios match and whose picture is above 4.5M pixels, falling back to the
 * largest size of each. getDeviceCameraInfo briefly opens the default camera to get those sizes,
 * then reads lens and sensor data through camera2 from the first camera that is not front-facing.
 * getZoomRatiosIndex maps a zoom factor onto an index in a list of ratios.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for initial camera setting.
 */

class CameraUtil {

    /**
     * 1m pixel
     */
    protected final static int RESOLUTION_1M_SIZE = 900000;
    /**
     * 2m pixel
     */
    protected final static int RESOLUTION_2M_SIZE = 2100000; 
    /**
     * 4.5m pixel
     */
    protected final static int RESOLUTION_4M_SIZE = 4500000;
    
    /**
     * Determination method for the optimum picture size and preview size.
     * 
     * @param paramater camera parameter.
     * 
     * @return array size of {widthPreviewSize, heightPreviewSize, widthPictureSize, heightPictureSize}.
     * 
     */
    protected static int[] getCameraPreview_StillImageSize(Camera.Parameters paramater){
        // Type 0 keeps only preview sizes of 0.9M to 2.1M pixels; type 1 keeps every picture size.
        // Both come back sorted largest first.
        List<Camera.Size> previewSizeList = CameraUtil.getSuitCameraSizeList(paramater.getSupportedPreviewSizes(),0);
        List<Camera.Size> pictureSizeList = CameraUtil.getSuitCameraSizeList(paramater.getSupportedPictureSizes(),1);
        // Null only when the parameters report no size list at all; an empty filtered list is
        // handled in the fallback below.
        if (null == previewSizeList || null == pictureSizeList){
            return null;
        }
        
        float baseRate = 0;
        int previewIndex = -1;
        int pictureIndex = -1;
        
        search:
        for(int pre = 0 ; pre < previewSizeList.size() ; pre++){
            // Aspect as height/width: 1280x720 gives 0.5625.
            baseRate = (float)previewSizeList.get(pre).height/(float)previewSizeList.get(pre).width;
            for(int pic = 0 ; pic < pictureSizeList.size() ; pic++){
                // Picture sizes are sorted in descending order, so no larger ones follow.
                if(pictureSizeList.get(pic).width * pictureSizeList.get(pic).height <= RESOLUTION_4M_SIZE){
                    // Because the list is sorted, every later picture size is also 4.5M pixels or
                    // less, so this preview size has no candidates left.
                    break;
                }
                // Tolerance 0.025: 4000x2250 (0.5625) matches a 1280x720 preview, while 4000x3000
                // (0.75) differs by 0.1875 and does not.
                if(Math.abs(baseRate
                                        - ((float)pictureSizeList.get(pic).height/(float)pictureSizeList.get(pic).width))
                                        < 0.025){
                    previewIndex = pre;
                    pictureIndex = pic;
                    // Leaves both loops, so the largest preview size that has a match wins, paired
                    // with its largest matching picture.
                    break search;
                }
            }
        }
        
        if(previewIndex == -1 || pictureIndex == -1){
            PDLLogger.logWarning("There is no suitable picture size over 4.5M that matches the aspect of preview size.");
            PDLLogger.logWarning("The largest sizes of preview and picture will be used.");
            // The preview list is empty when the camera has no preview size between 0.9M and 2.1M
            // pixels.
            if (previewSizeList.isEmpty() || pictureSizeList.isEmpty()) {
                return null;
            }
            // The fallback pair can have different aspect ratios.
            previewIndex = pictureIndex = 0;
        }
        
        return new int[]{previewSizeList.get(previewIndex).width, previewSizeList.get(previewIndex).height,
                pictureSizeList.get(pictureIndex).width,pictureSizeList.get(pictureIndex).height};
    }
    
    /**
     * Type 0 filters by area with both bounds inclusive, type 1 sorts the argument list itself,
     * and any other type gives an empty list.
     */
    protected static List<Camera.Size> getSuitCameraSizeList(List<Camera.Size> cameraSizeList, int type) {
        if (null == cameraSizeList) {
            return null;
        }
        
        List<Camera.Size> suitCameraSizeList = new ArrayList<Camera.Size>();
        
        switch (type){
            case 0: // for preview size determination
                for (int index = 0; index < cameraSizeList.size(); index++)
                {
                    if(cameraSizeList.get(index).width * cameraSizeList.get(index).height <= RESOLUTION_2M_SIZE &&
                                    cameraSizeList.get(index).width * cameraSizeList.get(index).height >= RESOLUTION_1M_SIZE)
                    {
                        suitCameraSizeList.add(cameraSizeList.get(index));
                    }
                }
                cameraSizeList = suitCameraSizeList;
                break;
            case 1: // for picture size determination
                break;
            default:
                cameraSizeList = suitCameraSizeList;
                break;
        }
        
        for (int p1 = 0; p1 < cameraSizeList.size(); p1++)
        {
            for (int p2 = p1 + 1; p2 < cameraSizeList.size(); p2++)
            {
                // Sorts by descending area by swapping the width and height fields inside the
                // Camera.Size objects, not the list entries, so for type 1 the caller's Size
                // objects are changed in place.
                if (cameraSizeList.get(p1).width * cameraSizeList.get(p1).height < cameraSizeList.get(p2).width * cameraSizeList.get(p2).height)
                {
                    int tmpWidth = cameraSizeList.get(p1).width;
                    int tmpHeight = cameraSizeList.get(p1).height;
                    cameraSizeList.get(p1).width = cameraSizeList.get(p2).width;
                    cameraSizeList.get(p1).height = cameraSizeList.get(p2).height;
                    cameraSizeList.get(p2).width = tmpWidth;
                    cameraSizeList.get(p2).height = tmpHeight;
                }
            }
        }
        return cameraSizeList;
    }
    

    /**
     * Calculate the index of the current zoom ratio from a set of available zoom ratios.
     * If the current ratio does not match any of the ratios in the list, use the next number greater in value.
     */
    protected static int getZoomRatiosIndex(double currentZoomRatio, List<Integer> zoomRatios){
        // Ratios are compared in hundredths, and a ratio matches if the current value is at most 5
        // above it. For example, 1.5 becomes 150; against [100, 120, 145, 170] the first entry
        // with 150 <= entry+5 is 145, so the result is 2.
        int index = 0;
        while (index < zoomRatios.size()) {
            if ((int)(100*currentZoomRatio) <= (zoomRatios.get(index) + 5)){
                break;
            }else{
                index++;
            }
        }
        
        // A value above every entry maps to the last index; an empty list gives -1.
        if (zoomRatios.size() <= index){
            index = zoomRatios.size() - 1;
        }
        
        return index;
    }
    
    /**
     * Get Device CameraInfo.
     *
     * @param context Application context.
     * @param cameraInfo Device CameraInfo.
     */
    protected static void getDeviceCameraInfo(Context context, PDLScanCameraInfo cameraInfo) throws CameraAccessException {
        // The legacy camera is opened only long enough to read its parameters, and is released in
        // the finally block even when that fails.
        Camera mCamera = null;
        int[] previewStillImageSize;
        try {
            // Camera.open() returns null when there is no back-facing camera; the
            // NullPointerException that follows is a RuntimeException, so it is rethrown as
            // CameraAccessException.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            previewStillImageSize = CameraUtil.getCameraPreview_StillImageSize(parameters);
        } catch (RuntimeException e) {
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR,  e.getMessage());
        } finally {
            if (null != mCamera) {
                mCamera.release();
                mCamera = null;
            }
        }
        // If no sizes were found, the size fields of cameraInfo are left unchanged.
        if (null != previewStillImageSize && 4 <= previewStillImageSize.length) {
            cameraInfo.setPreviewWidth(previewStillImageSize[0]);
            cameraInfo.setPreviewHeight(previewStillImageSize[1]);
            cameraInfo.setStillImageWidth(previewStillImageSize[2]);
            cameraInfo.setStillImageHeight(previewStillImageSize[3]);
        }
        
        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        
        String[] cameraIds;
        // A CameraAccessException from camera2 here is passed on to the caller.
        cameraIds = cameraManager.getCameraIdList();
        
        CameraCharacteristics cc;
        for (String cameraId: cameraIds) {
            cc = cameraManager.getCameraCharacteristics(cameraId);
            Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
            // Skip front cameras; the first other camera is used.
            if (null != facing && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                continue;
            }
            float[] focalLengths = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (null != focalLengths) {
                // Rounded to four decimals: 4.712345 becomes 47123.45, rounds to 47123, and yields
                // 4.7123.
                cameraInfo.setFocalLength(Math.round(focalLengths[0] * 10000) / 10000.0d);
            }
            SizeF sensorSize = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if (null != sensorSize) {
                cameraInfo.setSensorPhysicalWidth(Math.round(sensorSize.getWidth() * 10000) / 10000.0d);
                cameraInfo.setSensorPhysicalHeight(Math.round(sensorSize.getHeight() * 10000) / 10000.0d);
                // Diagonal is sqrt(w² + h²); a 6.4 x 4.8 sensor gives 8.0.
                cameraInfo.setSensorDiagonal(Math.round(Math.sqrt(Math.pow(sensorSize.getWidth(), 2) + Math.pow(sensorSize.getHeight(), 2)) * 10000) / 10000.0d);
            }
            float[] apertures = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (null != apertures) {
                cameraInfo.setAperture(Math.round(apertures[0] * 10000) / 10000.0d);
            }
            // Only the first camera that is not front-facing is read, even when some of its values
            // are null.
            break;
        }
    }

    
    
    
}
