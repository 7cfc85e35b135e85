package com.megvii.faceid.meglivepro.sdk.detect.fmp;

import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.detect.PreviewView;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.model.DetectRequest;
import com.megvii.faceid.meglivepro.sdk.model.FmpLivenessResult;

/**
 * Presenter of the silent (FMP) screen: runs FmpSilentDetector on the preview frames and tells
 * the screen about step changes (showFailure), face-quality tips and the result
 * (setProgressValue with a SilentLiveFailedType ordinal).
 */
public class FmpDetector extends BasePresenter<PreviewView, FmpSilentDetector> {

    private DetectRequest request;
    private int lastStep = -1;

    @Override
    protected FmpSilentDetector createDetector() {
        return new FmpSilentDetector();
    }

    /**
     * Creates the native handle anew from the screen's config and models.
     */
    public boolean initDetector() {
        request = getView().getDetectConfig();
        detector.release();
        boolean inited = detector.initSilentHandle(request.getRequestId(), request.getStatus(), request.getIntervalMs(),
                request.getFrameData(), request.getCardData(), request.getFaceData());
        if (inited && request.getThresholds() != null) {
            detector.applyConfig(request.getThresholds());
        }
        lastStep = -1;
        lastFailType = -1;
        return inited;
    }

    /**
     * Starts the preview and the detection on its frames.
     */
    public void startPreview() {
        try {
            detector.setCallback(this);
            detector.setPreview(getView().getPreviewTexture());
            detector.startDetect();
            startDetectLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        detector.stop();
    }

    /**
     * True once the camera has delivered a frame.
     */
    public boolean isStarted() {
        return firstFrame != null;
    }

    public void stopDetect() {
        stopDetectLoop();
        detector.stopDetect();
    }

    public void release() {
        stopDetectLoop();
        closeCamera();
        detector.release();
    }

    public String getDelta(int failedType) {
        return detector.getDeltaInfo(request.getRequestId(), true, String.valueOf(failedType),
                EventReporter.getLogs(), null);
    }

    /**
     * The silent detector checks the whole frame; a region is not passed on.
     */
    public void setDetectRegion(int[] region) {
    }

    @Override
    protected void onFrame(byte[] frame) {
        FmpLivenessResult result = detector.detectFrame(frame, getCameraWidth(), getCameraHeight(), detector.rotation);
        if (result == null) {
            return;
        }
        int step = result.getCurrentStep();
        if (step != lastStep) {
            lastStep = step;
            getView().showFailure(step);
        }
        int quality = result.getQualityResult();
        if (step == 0 && quality > 0 && quality != lastFailType) {
            lastFailType = quality;
            getView().showQualityTips(2, quality);
        } else if (step == 2) {
            stopDetect();
            getView().setProgressValue(result.getDetectResult());
        }
    }
}
