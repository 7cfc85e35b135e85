/*
 * Wraps a native card-and-face check engine behind the numeric handle that the base class holds.
 * init creates the handle and loads the models from the caller's images and video. After that,
 * detect feeds one camera frame and reads the engine's state back into an IdCardCheckResult. Every
 * method except init checks the handle first, so calls before init or after release do nothing and
 * return null, "" or an empty array. release frees the handle and zeroes it, which lets init run
 * again.
 */
package com.megvii.faceid.meglivepro.sdk.detect.idcardcheck;

import com.megvii.faceid.meglivepro.sdk.base.BaseDetector;
import com.megvii.faceid.meglivepro.sdk.jni.MegIDCardCheckDetector;
import com.megvii.faceid.meglivepro.sdk.model.AdvancedThresholds;
import com.megvii.faceid.meglivepro.sdk.model.IdCardCheckResult;

public class IdCardCheckDetector extends BaseDetector {

    private MegIDCardCheckDetector nativeDetector;

    public IdCardCheckDetector() {
        nativeDetector = new MegIDCardCheckDetector();
    }

    public boolean init(String bizToken, long faceTimeout, long faceDetectTime,
                        long faceDetectContinueTime, long comapareTime, long videoTime,
                        byte[] userImage, byte[] userCardImage, byte[] video) {
        // Refuses to initialise twice; release must clear the handle before a second init can
        // succeed.
        if (handle != 0) {
            return false;
        }
        // A zero handle means creation failed, so init returns false without trying to load
        // models.
        handle = nativeDetector.nativeCreateIDCardCheckHandle(bizToken,
                faceTimeout, faceDetectTime, faceDetectContinueTime, comapareTime, videoTime, true);
        if (handle != 0) {
            // If the model load fails the handle still stays set, and later init calls keep
            // returning false until release is called.
            boolean ret =
                    nativeDetector.nativeLoadIDCardCheckModel(handle, userImage, userCardImage, video);
            return ret;
        }
        return false;
    }

    /**
     * Synchronized with release, so a frame never runs on a handle that is being freed. The five
     * getters are read after the frame call, so the result reflects that frame.
     */
    public synchronized IdCardCheckResult detect(byte[] data, int width, int height, int rotation) {
        if (handle != 0) {
            IdCardCheckResult result = new IdCardCheckResult();

            nativeDetector.nativeFaceCardDetect(handle, data, width, height, rotation);

            int currentStep = nativeDetector.nativeGetCurrentStep(handle);
            int qualityResult = nativeDetector.nativeGetQualityErrorType(handle);
            int detectResult = nativeDetector.nativeGetFailedType(handle);
            boolean hasFace = nativeDetector.nativeHasFace(handle);
            boolean hasCardFace = nativeDetector.nativeHasCardFace(handle);

            return result.setCurrentStep(currentStep)
                    .setQualityResult(qualityResult)
                    .setDetectResult(detectResult)
                    .setHasFace(hasFace)
                    .setHasCardFace(hasCardFace);
        }
        return null;
    }

    /**
     * Passes the caller's JSON config, log flag and log text to the engine.
     */
    public String getDeltaInfo(String config, boolean log, String error_log) {
        if (handle != 0) {
            return nativeDetector.nativeGetIDCardDeltaInfo(handle, config, log, error_log);
        }
        return "";
    }

    /**
     * Callers must check the length, since no handle gives a zero-length array.
     */
    public float[] getFaceRect() {
        if (handle != 0) {
            return nativeDetector.nativeGetFaceRect(handle);
        }
        return new float[0];
    }

    /**
     * Zeroing the handle turns every other method into a no-op and lets init run again.
     */
    public synchronized void release() {
        if (handle != 0) {
            nativeDetector.nativeRelease(handle);
            handle = 0;
        }
    }

    public void startDetect() {
        if (handle != 0) {
            nativeDetector.nativeStartIDCardDetect(handle);
        }
    }

    public void stopDetect() {
        if (handle != 0) {
            nativeDetector.nativeStopIDCardDetect(handle);
        }
    }

    public void resetDetect() {
        if (handle != 0) {
            nativeDetector.nativeResetDetect(handle);
        }
    }

    public void compareFinish(boolean success) {
        if (handle != 0) {
            nativeDetector.nativeCompareFinish(handle, success);
        }
    }

    /**
     * Each threshold is passed positionally, so this argument order must match the native
     * signature. The config must be non-null whenever a handle exists, and settings given before
     * init are dropped.
     */
    public void setConfig(AdvancedThresholds config) {
        if (handle != 0) {
            nativeDetector.nativeCardSetConfig(handle, config.getFaceMinRatio(),
                    config.getFaceMaxRatio(), config.getYawLimit(), config.getRollLimit(),
                    config.getBlurThreshold(), config.getBrightnessHigh(),
                    config.getBrightnessLow(), config.getOcclusionThreshold(),
                    config.getEyeOpenThreshold(), config.getMouthOpenThreshold(),
                    config.getNoseThreshold(), config.getScoreMin(), config.getScoreMax(),
                    config.getConfidenceThreshold(), config.getMaxSeconds(),
                    config.getScoreOffset()
            );
        }
    }

}
