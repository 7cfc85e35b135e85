package com.megvii.faceid.meglivepro.sdk.base;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Holds one native detector handle (0 = none) and the camera whose frames the detector reads.
 */
public class BaseDetector {

    protected long handle;

    /**
     * Rotation of the frame data and facing of the open camera (0 back, 1 front).
     */
    public int rotation;
    public int cameraFacing;

    protected Camera camera;

    public void setCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void setPreview(SurfaceTexture texture) throws java.io.IOException {
        if (camera != null) {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        }
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }
}
