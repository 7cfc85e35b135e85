package com.megvii.faceid.meglivepro.sdk.base;

import android.app.Activity;
import android.hardware.Camera;

import com.megvii.faceid.meglivepro.sdk.util.CameraController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Joins a detect screen (V) to its detector (D) and the front camera. Preview frames are queued
 * in frameQueue for a detect thread.
 */
public abstract class BasePresenter<V extends BaseView, D extends BaseDetector> implements Camera.PreviewCallback {

    private V view;
    protected D detector;
    protected Camera camera;
    protected BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>(3);
    protected byte[] firstFrame;
    protected int lastFailType = -1;

    private final CameraController cameraController = new CameraController();
    private volatile Thread detectThread;

    protected abstract D createDetector();

    public void attach(V view) {
        this.view = view;
        detector = createDetector();
    }

    public V getView() {
        return view;
    }

    public D getDetector() {
        return detector;
    }

    public void start() {
    }

    public void stop() {
        closeCamera();
    }

    public void destroy() {
        frameQueue.clear();
    }

    /**
     * Opens the front camera with the preview size nearest to width x height.
     */
    public boolean openCamera(int width, int height) {
        camera = cameraController.openCamera((Activity) view.getContext(),
                Camera.CameraInfo.CAMERA_FACING_FRONT, width, height);
        if (camera == null) {
            return false;
        }
        detector.camera = camera;
        detector.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        detector.rotation = cameraController.displayOrientation;
        return true;
    }

    public int getCameraWidth() {
        return cameraController.previewWidth;
    }

    public int getCameraHeight() {
        return cameraController.previewHeight;
    }

    public void closeCamera() {
        cameraController.releaseCamera();
        camera = null;
        detector.camera = null;
    }

    /**
     * Keeps the first frame (the camera works) and queues the frame for the detect thread; a
     * frame that finds the queue full is dropped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (firstFrame == null) {
            firstFrame = data;
        }
        frameQueue.offer(data);
    }

    /**
     * Starts a thread that hands each queued frame to onFrame until stopDetectLoop.
     */
    protected void startDetectLoop() {
        frameQueue.clear();
        Thread thread = new Thread("detect") {
            @Override
            public void run() {
                while (detectThread == this) {
                    try {
                        onFrame(frameQueue.take());
                    } catch (InterruptedException e) {
                        // stopDetectLoop wakes a thread that waits for a frame
                    }
                }
            }
        };
        detectThread = thread;
        thread.start();
    }

    protected void stopDetectLoop() {
        Thread thread = detectThread;
        detectThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    public boolean isDetecting() {
        return detectThread != null;
    }

    protected void onFrame(byte[] frame) {
    }
}
