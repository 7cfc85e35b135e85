/*
 * Groups three view contracts for detection screens, each extending BaseView. A screen hands its
 * camera SurfaceTexture and a config object to the detection logic. That logic calls back with
 * prompts, step or action changes, progress, or results. FaceDetectView takes a DetectSession
 * config, while ActionDetectView and PreviewView take a DetectRequest.
 */
package com.megvii.faceid.meglivepro.sdk.detect;

import android.graphics.SurfaceTexture;

import com.megvii.faceid.meglivepro.sdk.base.BaseView;
import com.megvii.faceid.meglivepro.sdk.model.DetectRequest;
import com.megvii.faceid.meglivepro.sdk.model.DetectSession;

/**
 * 人脸检测页面接口
 */
public class DetectViewContracts {

    public interface FaceDetectView extends BaseView {
        SurfaceTexture getPreviewTexture();

        DetectSession getDetectConfig();

        void showPrompt(int type, String prompt);

        void setPromptRatio(float ratio);

        void setImageSize(int imageWidth, int imageHeight);

        void setFaceRect(int promptType, float faceLeft, float faceRight, float faceTop, float faceBottom);

        void setStep(int step);

        void startDetect();

        void stopDetect();

        void cancelDetect();

        void releaseDetect();

    }

    /**
     * Implemented by ActionDetectActivity. Its callbacks only post messages to its UI handler, and
     * its getDetectConfig builds a new DetectRequest on each call.
     */
    public interface ActionDetectView extends BaseView {
        SurfaceTexture getSurfaceTexture();

        DetectRequest getDetectConfig();

        void showTips(int tipsType, int qualityType);

        void onStepChanged(int step);

        void onActionChanged(int actionIndex, int currentAction);

        void onDetectFinished(int status);

        int getActionType();

    }

    public interface PreviewView extends BaseView {
        SurfaceTexture getPreviewTexture();

        DetectRequest getDetectConfig();

        void showQualityTips(int tipsType, int qualityType);

        void setProgressValue(int progress);

        void showFailure(int delta);
    }
}
