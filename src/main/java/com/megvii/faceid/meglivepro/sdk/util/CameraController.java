/*
 * Opens an android.hardware.Camera by id and picks the landscape preview size whose pixel area is
 * nearest the requested width times height. It turns on continuous-video focus when the camera
 * offers it and rotates the preview to match the activity's current screen rotation. The opened
 * camera, the chosen size and the orientation live in public fields that callers read after
 * openCamera. Calls go openCamera, then setPreviewCallback and startPreview, then stopPreview or
 * releaseCamera; those later methods do nothing while no camera is held, and every failure is
 * printed and swallowed rather than thrown.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraController {

    public Camera camera;
    public int previewWidth;
    public int previewHeight;
    public int displayOrientation;
    /**
     * Camera id read by calculateDisplayOrientation; it stays 1 until openCamera stores its facing
     * argument here.
     */
    public int cameraId = 1;

    public Camera openCamera(Activity activity, int facing, int width, int height) {
        try {
            // Stored first because calculateDisplayOrientation below reads this field, not the
            // argument.
            cameraId = facing;
            camera = Camera.open(facing);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(facing, info);
            Camera.Parameters parameters = camera.getParameters();
            //获取相机支持的对焦模式
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            // If the camera offers no landscape size, chooseOptimalSize throws, the catch below
            // runs and openCamera returns null.
            Camera.Size optimalSize = chooseOptimalSize(camera.getParameters(), width, height);
            previewWidth = optimalSize.width;
            previewHeight = optimalSize.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                //设置对焦模式为连续对焦
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            displayOrientation = calculateDisplayOrientation(activity);
            camera.setDisplayOrientation(displayOrientation);
            // Preview size and focus mode are held in the local Parameters and only take effect
            // here.
            camera.setParameters(parameters);
            return camera;
        } catch (Exception e) {
            // Any failure returns null; if it came after Camera.open succeeded, the camera field
            // still holds the opened device, so releaseCamera can free it.
            e.printStackTrace();
        }
        return null;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        try {
            if (camera != null) {
                Logger.warn("test", "Camera.setPreviewCallback");
                camera.setPreviewCallback(previewCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops preview and detaches the callback before release; the field is cleared only when all
     * three calls succeed, otherwise it keeps the old reference.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取最适合的像素大小
     *
     * @param parameters Camera对象的参数
     * @param width      surface宽
     * @param height     surface高
     * @return
     */
    private Camera.Size chooseOptimalSize(Camera.Parameters parameters, final int width, final int height) {
        List<Camera.Size> javaList = parameters.getSupportedPreviewSizes();
        ArrayList < Camera.Size > validSize = new ArrayList < Camera.Size > ();
        for (Camera.Size size: javaList) {
            // Portrait and square sizes are dropped.
            if (size.width > size.height) { //只需要宽大于高的size
                validSize.add(size);
            }
        }
        Collections.sort(validSize, new Comparator < Object > () {
            @Override
            public int compare(Object o, Object t1) {
                return compareSizes((Camera.Size) o, (Camera.Size) t1);
            }

            int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                // Orders by distance between pixel areas. For a 1280x720 request (921600),
                // 1920x1080 is 1152000 away, 640x480 is 614400 away and 1280x720 is 0 away, so
                // 1280x720 sorts first.
                return Math.abs(lhs.width * lhs.height - width * height)
                    - Math.abs(rhs.width * rhs.height - width * height);
            }
        });
        // Throws IndexOutOfBoundsException when no landscape size exists; ties keep their
        // supported-list order because the sort is stable.
        return validSize.get(0);
    }

    public int calculateDisplayOrientation(Activity activity) {
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }
        int result;
        // Front cameras subtract from 360 to undo the mirrored preview: sensor orientation 270 at
        // rotation 90 gives (270+90)%360 = 0, then 0. A back camera at 90 with rotation 0 gives
        // (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


    private static boolean hasCameraFacing(int whichCamera) {
        // Below API 9 the multi-camera queries are unavailable, so no camera is reported.
        if (getSdkVersion() < 9) {
            return false;
        }

        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; ++i) {
            Camera.getCameraInfo(i, info);
            if (whichCamera == info.facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
