package com.megvii.faceid.meglivepro.sdk.jni;

/**
 * Action liveness detector of the native library (blink 1, open mouth 2, shake head 3, nod 4).
 * Every method takes the handle returned by nativeCreateActionHandle (0 on failure).
 */
public class MegActionLiveDetector {

    public native long nativeCreateActionHandle(String bizToken, int verticalCheckType, int timeoutSeconds);

    public native boolean nativeLoadActionModel(long handle, byte[] faceRectModel, byte[] landmarkModel, byte[] actionModel);

    /**
     * Starts asking for the first actionCount actions of actionQueue in turn.
     */
    public native void nativeStartActionLiveDetect(long handle, int[] actionQueue, int actionCount);

    public native void nativeStopActionLiveDetect(long handle);

    /**
     * Detects on one NV21 preview frame.
     */
    public native void nativeActionLiveDetect(long handle, byte[] imageData, int width, int height, int rotation);

    /**
     * 0 face quality, 1 actions, 2 finished.
     */
    public native int getActionCurrentStep(long handle);

    public native int getActionQualityErrorType(long handle);

    public native int getActionCurrentIndex(long handle);

    public native int getActionSelected(long handle);

    /**
     * An EventBuilder.ActionFailureType ordinal.
     */
    public native int getActionDetectFailedType(long handle);

    public native String getActionDeltaInfo(long handle, String bizToken, String eventLogs);

    public native void nativeActionRelease(long handle);
}
