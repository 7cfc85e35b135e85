/*
 * Declares the silent liveness calls into the native library. Java keeps only the long handle from
 * nativeCreateSilentHandle and passes it to every other call, so one handle ties the models,
 * thresholds, frames, polled state and delta report to one session.
 */
package com.megvii.faceid.meglivepro.sdk.jni;

/**
 * Silent (FMP) liveness detector of the native library. Every method takes the handle returned by
 * nativeCreateSilentHandle (0 on failure).
 */
public class MegFMPLiveDetector {

    /**
     * The timeout is a long in milliseconds, while the action detector's create takes an int count
     * of seconds.
     */
    public native long nativeCreateSilentHandle(String bizToken, int verticalCheckType, long timeoutMillis);

    /**
     * The three model arrays are passed as whole byte arrays; the boolean result tells whether the
     * handle accepted them.
     */
    public native boolean nativeLoadSilentModel(long handle, byte[] faceRectModel, byte[] landmarkModel, byte[] actionModel);

    /**
     * Thresholds in FmpSilentDetector.applyConfig's order.
     */
    public native void nativeSilentSetConfig(long handle, float faceMinRatio, float faceMaxRatio, float yaw, float roll,
                                             float blur, float brightnessHigh, float brightnessLow, float occlusion,
                                             float eyeOpen, float mouthOpen, float nose, float scoreMin, float scoreMax,
                                             float confidence, float maxSeconds);

    public native void nativeStartSilentLiveDetect(long handle);

    public native void nativeStopSilentLiveDetect(long handle);

    public native void nativeSilentDetectReset(long handle);

    /**
     * Detects on one NV21 preview frame.
     */
    public native void nativeSilentLiveDetect(long handle, byte[] imageData, int width, int height, int rotation);

    /**
     * 0 face quality, 1 detecting, 2 finished.
     */
    public native int getSilentCurrentStep(long handle);

    public native int getSilentQualityErrorType(long handle);

    /**
     * Progress is returned as a float and is read separately from the step and failure type.
     */
    public native float getProgress(long handle);

    /**
     * An EventBuilder.SilentLiveFailedType ordinal.
     */
    public native int getSilentDetectFailedType(long handle);

    /**
     * The failure type is passed as text, so a caller holding an ordinal must convert it first,
     * for example 2 to "2"; image may be null.
     */
    public native String getSilentDeltaInfo(long handle, String bizToken, boolean isSuccess, String failedType,
                                            String eventLogs, byte[] image);

    public native void nativeSilentRelease(long handle);
}
