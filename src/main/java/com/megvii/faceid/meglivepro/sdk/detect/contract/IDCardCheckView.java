package com.megvii.faceid.meglivepro.sdk.detect.contract;

import android.graphics.SurfaceTexture;

import com.megvii.faceid.meglivepro.sdk.base.BaseView;
import com.megvii.faceid.meglivepro.sdk.model.DetectParams;

/**
 * The ID-card check screen as its presenter sees it.
 */
public interface IDCardCheckView extends BaseView {

    SurfaceTexture getSurfaceTexture();

    DetectParams getDetectParams();

    void onCardDetected();

    void onCardStable();

    void onStartTurnCard();

    /**
     * Face box as fractions of the frame: left, top, width, height.
     */
    void onFaceRect(int curStep, float left, float top, float width, float height);

    void onFaceCaptured();

    void onQualityTips(int tipsType, int qualityResult);

    void onStepChanged(int curStep);

    void onDetectFinish(int result, String path);

    void onRecordProgress(float progress);
}
