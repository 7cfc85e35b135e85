/*
 * Drives action liveness detection. startDetect builds the native handle from the screen's
 * DetectRequest, and the base presenter's detect thread then feeds each preview frame to onFrame.
 * onFrame reads the native state back into an ActionLivenessResult and compares it with the
 * previous one, so the view is told only about changes. release stops the loop, closes the camera
 * and frees the native handle. A handle of 0 means there is none, and onFrame and stopDetect then
 * skip their native calls.
 */
package com.megvii.faceid.meglivepro.sdk.detect.action;

import com.megvii.faceid.meglivepro.sdk.base.BaseDetector;
import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.detect.DetectViewContracts;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.jni.MegActionLiveDetector;
import com.megvii.faceid.meglivepro.sdk.model.ActionLivenessResult;
import com.megvii.faceid.meglivepro.sdk.model.DetectRequest;

/**
 * Presenter of the action screen: runs the native action detector on the preview frames, asks
 * for the actions of the queue in turn (onActionChanged) and reports step changes, face-quality
 * tips and the result (onDetectFinished with an ActionFailureType ordinal).
 */
public class ActionDetectPresenter extends BasePresenter<DetectViewContracts.ActionDetectView, BaseDetector> {

    private final MegActionLiveDetector nativeDetector = new MegActionLiveDetector();
    private long handle;
    private DetectRequest request;
    private int[] actionQueue;
    private ActionLivenessResult last = new ActionLivenessResult();

    @Override
    protected BaseDetector createDetector() {
        return new BaseDetector();
    }

    public boolean startPreview() {
        try {
            // The frame callback is set before the preview starts so the first frames reach
            // onPreviewFrame. Any exception, such as an IOException from the texture, gives false.
            detector.setCallback(this);
            detector.setPreview(getView().getSurfaceTexture());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stopPreview() {
        detector.stop();
    }

    public void setActionQueue(int[] actionQueue) {
        this.actionQueue = actionQueue;
    }

    /**
     * Creates the native handle on the first call, then (re)starts the actions of the queue.
     */
    public void startDetect() {
        if (handle == 0) {
            request = getView().getDetectConfig();
            handle = nativeDetector.nativeCreateActionHandle(request.getRequestId(), request.getStatus(), request.getTimeout());
            // Loading runs only when creation gave a handle. On either failure a partial handle is
            // freed and reset to 0, so the next call retries and no loop starts.
            if (handle == 0 || !nativeDetector.nativeLoadActionModel(handle, request.getFrameData(),
                    request.getCardData(), request.getFaceData())) {
                if (handle != 0) {
                    nativeDetector.nativeActionRelease(handle);
                }
                handle = 0;
                return;
            }
        }
        // A queue set through setActionQueue wins; otherwise the request's action ids are used.
        if (actionQueue == null) {
            actionQueue = request.getActionIds();
        }
        // Fresh state, so a restart reports its first step and its first quality tip again.
        last = new ActionLivenessResult();
        lastFailType = -1;
        nativeDetector.nativeStartActionLiveDetect(handle, actionQueue, request.getVideoLength());
        startDetectLoop();
    }

    /**
     * True once the camera has delivered a frame.
     */
    public boolean isCameraStarted() {
        return firstFrame != null;
    }

    public void stopDetect() {
        stopDetectLoop();
        if (handle != 0) {
            nativeDetector.nativeStopActionLiveDetect(handle);
        }
    }

    public void release() {
        stopDetect();
        closeCamera();
        // Locks the same way as onFrame, so the handle is never freed during a native detect call,
        // and onFrame sees 0 afterwards.
        synchronized (this) {
            if (handle != 0) {
                nativeDetector.nativeActionRelease(handle);
                handle = 0;
            }
        }
    }

    public String getDelta(int failedType) {
        return handle == 0 ? "" : nativeDetector.getActionDeltaInfo(handle, request.getRequestId(), EventReporter.getLogs());
    }

    @Override
    protected synchronized void onFrame(byte[] frame) {
        if (handle == 0) {
            return;
        }
        nativeDetector.nativeActionLiveDetect(handle, frame, getCameraWidth(), getCameraHeight(), detector.rotation);
        ActionLivenessResult result = new ActionLivenessResult();
        result.setCurrentStep(nativeDetector.getActionCurrentStep(handle));
        result.setQualityResult(nativeDetector.getActionQualityErrorType(handle));
        result.setCurrentActionIndex(nativeDetector.getActionCurrentIndex(handle));
        result.setSelectedAction(nativeDetector.getActionSelected(handle));
        result.setDetectResult(nativeDetector.getActionDetectFailedType(handle));

        int step = result.getCurrentStep();
        if (step != last.getCurrentStep()) {
            getView().onStepChanged(step);
        }
        // In step 0 a tip is shown only when the quality code changes. Frames with codes 4, 4, 0,
        // 4 show it once, because a 0 does not reset lastFailType.
        if (step == 0 && result.getQualityResult() > 0 && result.getQualityResult() != lastFailType) {
            lastFailType = result.getQualityResult();
            getView().showTips(2, lastFailType);
        } else if (step == 1 && (step != last.getCurrentStep()
                || result.getCurrentActionIndex() != last.getCurrentActionIndex())) {
            getView().onActionChanged(result.getCurrentActionIndex(), result.getSelectedAction());
        } else if (step == 2) {
            // This runs on the detect thread. stopDetectLoop clears detectThread without
            // interrupting it, so the loop ends once this frame returns.
            stopDetect();
            getView().onDetectFinished(result.getDetectResult());
        }
        last = result;
    }
}
