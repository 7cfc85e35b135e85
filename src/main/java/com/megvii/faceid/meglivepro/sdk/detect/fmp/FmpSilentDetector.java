/*
 * Wraps one native silent-liveness handle, the inherited handle field, where 0 means none.
 * initSilentHandle creates the handle and loads the model, and the remaining methods start, stop,
 * reset, configure, run per-frame detection and build the delta against it. Each of those other
 * methods returns nothing, null or an empty string while handle is 0, and release frees the handle
 * and sets it back to 0.
 */
package com.megvii.faceid.meglivepro.sdk.detect.fmp;

import com.megvii.faceid.meglivepro.sdk.base.BaseDetector;
import com.megvii.faceid.meglivepro.sdk.jni.MegFMPLiveDetector;
import com.megvii.faceid.meglivepro.sdk.model.FmpLivenessResult;
import com.megvii.faceid.meglivepro.sdk.model.Thresholds;

public class FmpSilentDetector extends BaseDetector {

    private MegFMPLiveDetector detector;

    public FmpSilentDetector() {
        detector = new MegFMPLiveDetector();
    }

    /**
     * 初始化静默活体检测
     */
    public boolean initSilentHandle(String licence, int apiName, long apiKey, byte[] apiSecret, byte[] extra, byte[] model) {
        // Refuses to create a second handle; release must run first.
        if (handle != 0L) {
            return false;
        }
        handle = detector.nativeCreateSilentHandle(licence, apiName, apiKey);
        if (handle != 0L) {
            // The model-load result becomes the overall success value.
            return detector.nativeLoadSilentModel(handle, apiSecret, extra, model);
        }
        return false;
    }

    /**
     * 逐帧检测
     */
    public synchronized FmpLivenessResult detectFrame(byte[] image, int width, int height, int rotation) {
        // synchronized together with release, so the handle cannot be freed while a frame is being
        // processed.
        FmpLivenessResult result = new FmpLivenessResult();
        if (handle == 0L) {
            return null;
        }
        detector.nativeSilentLiveDetect(handle, image, width, height, rotation);

        //获取检测结果
        int step = detector.getSilentCurrentStep(handle);
        result.setCurrentStep(step);

        // Only the field for the reported step is filled: quality error at step 0, progress at
        // step 1, failure type at step 2; any other step sets only currentStep.
        if (step == 0) {//质量检测阶段
            result.setQualityResult(detector.getSilentQualityErrorType(handle));
        } else if (step == 1) { //静默活体检测阶段
            result.setProgress(detector.getProgress(handle));
        } else if (step == 2) { //检测失败
            result.setDetectResult(detector.getSilentDetectFailedType(handle));
        }
        return result;
    }

    /**
     * 获取delta信息
     */
    public String getDeltaInfo(String rawData, boolean resetCamera, String cameraParams, String eventLogs, byte[] secret){
        if (handle == 0L) {
            return "";
        }
        // A null secret is replaced by an empty array before the native call.
        if (secret == null) {
            secret = "".getBytes();
        }
        return detector.getSilentDeltaInfo(handle, rawData, resetCamera, cameraParams, eventLogs, secret);
    }


    public synchronized void release() {
        if (handle != 0L) {
            detector.nativeSilentRelease(handle);
            // Resetting to 0 makes repeated release calls and any later calls do nothing.
            handle = 0L;
        }
    }


    public void startDetect(){
        if (handle == 0L) {
            return ;
        }
        detector.nativeStartSilentLiveDetect(handle);
    }

    public void stopDetect(){
        if (handle == 0L) {
            return ;
        }
        detector.nativeStopSilentLiveDetect(handle);
    }

    public void resetDetect(){
        if (handle == 0L) {
            return ;
        }
        detector.nativeSilentDetectReset(handle);
    }

    public void applyConfig(Thresholds base){
        // The fifteen thresholds are passed by position, so their order must match the native
        // method's parameters.
        if (handle != 0L) {
            detector.nativeSilentSetConfig(handle, base.getFaceMinRatio(), base.getFaceMaxRatio(),
                    base.getYawLimit(), base.getRollLimit(), base.getBlurThreshold(), base.getBrightnessHigh(),
                    base.getBrightnessLow(), base.getOcclusionThreshold(), base.getEyeOpenThreshold(),
                    base.getMouthOpenThreshold(), base.getNoseThreshold(), base.getScoreMin(),
                    base.getScoreMax(), base.getConfidenceThreshold(), base.getMaxSeconds());
        }
    }
}
