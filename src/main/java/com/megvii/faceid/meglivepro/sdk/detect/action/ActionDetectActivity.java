/*
 * Runs an action liveness check over a full-screen camera preview. When the preview surface
 * appears, the camera opens and the presenter starts detecting. The presenter reports tips, step
 * and action changes and the final result through the ActionDetectView callbacks; each callback
 * only posts a numbered message to UiHandler, which does the view work in posting order. A success
 * shows a loading view, sends the data to liveManager.verify and waits for its callback or a
 * timeout. Every outcome goes through exitWithReason, which reports one ResultCode and finishes.
 * The quit dialog pauses detection; cancelling it reshuffles the actions and restarts.
 */
package com.megvii.faceid.meglivepro.sdk.detect.action;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.base.BaseActivity;
import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.callback.LiveVerifyCallback;
import com.megvii.faceid.meglivepro.sdk.config.VerticalCheckType;
import com.megvii.faceid.meglivepro.sdk.detect.DetectViewContracts;
import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.extras.ConfigKeys;
import com.megvii.faceid.meglivepro.sdk.model.DetectParams;
import com.megvii.faceid.meglivepro.sdk.model.DetectRequest;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;
import com.megvii.faceid.meglivepro.sdk.util.ActivityUtils;
import com.megvii.faceid.meglivepro.sdk.util.BitmapLoader;
import com.megvii.faceid.meglivepro.sdk.util.HintAnimator;
import com.megvii.faceid.meglivepro.sdk.util.LivenessConfigStore;
import com.megvii.faceid.meglivepro.sdk.util.Logger;
import com.megvii.faceid.meglivepro.sdk.util.RawResUtils;
import com.megvii.faceid.meglivepro.sdk.util.ResourceConfig;
import com.megvii.faceid.meglivepro.sdk.util.ScreenInfo;
import com.megvii.faceid.meglivepro.sdk.view.MegviiLoadingView;
import com.megvii.faceid.meglivepro.sdk.view.MegviiRotaterView;
import com.megvii.faceid.meglivepro.sdk.view.MyTextureView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Random;

/**
 * The action queue, session token and handler are shared across the detection flow. The handler
 * becomes null after release, so later posts are dropped.
 */
public class ActionDetectActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener, View.OnClickListener, DetectViewContracts.ActionDetectView {
    private static final String TAG = "ActionDetect";

    /**
     * Session type put into every DetectRequest and every reported event; fixed at 2 in this
     * screen.
     */
    private int detectMode = 2;

    // 加载框
    private MegviiLoadingView loadingView;

    // 动作库中 带有视觉引导的动作
    private ImageView actionAnimationImage;

    // 校验页面
    private TextView toastText;
    private ImageButton closeButton;
    private AnimationDrawable nodAnimation;
    private AnimationDrawable shakeHeadAnimation;
    private AnimationDrawable mouthAnimation;
    private AnimationDrawable blinkAnimation;
    private AnimationDrawable currentAnimation;
    private RelativeLayout animationContainer;

    private String nodPrompt;
    private String shakeHeadPrompt;
    private String blinkPrompt;
    private String mouthPrompt;
    private String loadingPromptText;
    private int loadingPromptColor;

    private Bitmap faceBorderWhiteBitmap; //白色背景

    private Bitmap faceBorderBlueBitmap; //蓝色背景
    private Bitmap loadingBitmap;
    private Bitmap scanBitmap;

    // control key
    private String sessionToken;
    private int verticalCheckType;
    private int verifyTimeoutSeconds; // 超时

    /**
     * Carries every UI update; releaseDetector sets it to null, after which sendMessage and
     * sendMessageDelayed do nothing.
     */
    private Handler uiHandler;
    private MegviiRotaterView rotaterView;
    private int promptColor;

    /**
     * Action order from the stored DetectParams; shuffled in place and handed back to the
     * presenter each time detection restarts after the quit dialog.
     */
    private int[] actionQueue;
    private DetectParams actionConfig;
    private CancelDialogListener cancelDialogListener;
    private HintAnimator animationController;
    /**
     * Lets releaseDetector do its work once even though both onStop and onDestroy call it; stays
     * false if the release throws, so onDestroy tries again.
     */
    private boolean released = false;
    private MyTextureView textureView;
    private ImageView backgroundImage;
    private int motionBarColor;

    public ActionDetectActivity() {

    }

    /**
     * Delegates to createDetectPresenter so a subclass can supply its own ActionDetectPresenter;
     * the rest of the class casts getPresenter() to that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createDetectPresenter();
    }

    /**
     * Binds views and applies the loaded bitmaps, texts and colours, so loadResources must have
     * run first or the border, loading images and toast colour stay unset. Any exception is only
     * printed, leaving the later view fields null.
     */
    @Override
    protected void initViews() {
        try {
            backgroundImage = (ImageView) findViewById(R.id.iv_live_detect_bg);
            backgroundImage.setImageBitmap(faceBorderWhiteBitmap);

            textureView = (MyTextureView) findViewById(R.id.texture_action_detect_view);
            textureView.setSurfaceTextureListener(this);

            loadingView = (MegviiLoadingView) findViewById(R.id.view_megvii_loading);
            loadingView.setLoadingImage(loadingBitmap);
            loadingView.setScanImage(scanBitmap);
            loadingView.setText(loadingPromptText);
            loadingView.setTextColor(loadingPromptColor);

            actionAnimationImage = (ImageView) findViewById(R.id.iv_action_animation);

            toastText = (TextView) findViewById(R.id.tv_meglive_toast);
            // The toast is 87% of the screen width, centred, at 71% of the screen height; on a
            // 1080x1920 screen that is 939 px wide at y = 1363.2.
            RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(
                    (int) (ScreenInfo.screenWidth * 0.87F), RelativeLayout.LayoutParams.WRAP_CONTENT);
            toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            toastText.setLayoutParams(toastParams);
            toastText.setY(ScreenInfo.screenHeight * 0.71F);
            toastText.setTextColor(promptColor);

            closeButton = (ImageButton) findViewById(R.id.ib_megvii_close); // 关闭按钮
            closeButton.setImageDrawable(closeDrawable);
            closeButton.setOnClickListener(this);

            animationContainer = (RelativeLayout) findViewById(R.id.rl_action_animation);

            rotaterView = (MegviiRotaterView) findViewById(R.id.mrv_megvii_rotaterview);
            rotaterView.setColour(motionBarColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four two-frame prompt animations, each frame shown for 500 ms and looping, then
     * loads colours, border and loading bitmaps and prompt texts through ResourceConfig keys. Any
     * Throwable, such as a missing resource id, ends the session with NOT_ADD_RESOURCE.
     */
    @Override
    protected void loadResources() {
        try {
            mouthAnimation = new AnimationDrawable();
            mouthAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_mouth_close))), 500);
            mouthAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_mouth_open))), 500);
            mouthAnimation.setOneShot(false);

            blinkAnimation = new AnimationDrawable();
            blinkAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_eye_open))), 500);
            blinkAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_eye_close))), 500);
            blinkAnimation.setOneShot(false);

            nodAnimation = new AnimationDrawable();
            nodAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_nod_up))), 500);
            nodAnimation.addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                    getString(R.string.key_nod_down))), 500);
            nodAnimation.setOneShot(false);

            shakeHeadAnimation = new AnimationDrawable();
            shakeHeadAnimation
                    .addFrame(getResources().getDrawable(ResourceConfig.getInstance(this).getDrawableId(
                            getString(R.string.key_shakehead_left))), 500);
            shakeHeadAnimation.addFrame(getResources().getDrawable(
                    ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_shakehead_right))), 500);
            shakeHeadAnimation.setOneShot(false);

            promptColor = getResources().getColor((ResourceConfig.getInstance(this)
                    .getColorId(getString(R.string.key_liveness_home_prompt_color))));

            // Bitmap

            faceBorderWhiteBitmap = BitmapLoader.load(this,
                    ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_faceborder_white)));

            faceBorderBlueBitmap = BitmapLoader.load(this,
                    ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_faceborder_blue)));

            loadingBitmap = BitmapLoader.load(this,
                    ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_loading_b)));
            scanBitmap = BitmapLoader.load(this,
                    ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_loading_a)));

            // Text
            nodPrompt = getResources().getString(ResourceConfig.getInstance(this)
                    .getStringId(getString(R.string.key_liveness_home_promptNod_text)));
            shakeHeadPrompt = getResources().getString(ResourceConfig.getInstance(this)
                    .getStringId(getString(R.string.key_liveness_home_promptShakeHead_text)));
            blinkPrompt = getResources().getString(ResourceConfig.getInstance(this)
                    .getStringId(getString(R.string.key_liveness_home_promptBlink_text)));
            mouthPrompt = getResources().getString(ResourceConfig.getInstance(this)
                    .getStringId(getString(R.string.key_liveness_home_promptOpenMouth_text)));

            loadingPromptColor = getResources().getColor((ResourceConfig.getInstance(this)
                    .getColorId(getString(R.string.key_livenessHomeLoadingPromptColor))));
            loadingPromptText = getResources().getString(ResourceConfig.getInstance(this)
                    .getStringId(getString(R.string.key_livenessHomeLoadingPromptPleaseWaitText)));

            motionBarColor = getResources().getColor((ResourceConfig.getInstance(this)
                    .getColorId(getString(R.string.key_livenessHomeMotionProcessBarColor))));

            initCommonResources();

        } catch (Throwable e) {
            e.printStackTrace();
            exitWithReason(ResultCode.NOT_ADD_RESOURCE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.megvii_live_action_activity;
    }

    /**
     * Uses actionAnimationImage and animationContainer, so it depends on initViews having run.
     * Config and token come from LivenessConfigStore under getStoreKey(). Missing intent extras
     * fall back to the front vertical check and a 10 second verify timeout.
     */
    @Override
    protected void initVariables() {
        uiHandler = new UiHandler(this);

        animationController = new HintAnimator(this, actionAnimationImage, animationContainer);

        actionConfig = LivenessConfigStore.getDetectParams(getStoreKey());
        actionQueue = actionConfig.getActionSequence();

        sessionToken = LivenessConfigStore.getBizToken(getStoreKey());
        verticalCheckType = this.getIntent()
                .getIntExtra(ConfigKeys.verticalCheckTypeKey, VerticalCheckType.VERITICAL_FRONT.ordinal());
        verifyTimeoutSeconds = this.getIntent().getIntExtra(ConfigKeys.verifyTimeoutKey, 10);

        cancelDialogListener = new CancelDialogListener(this);
    }

    protected ActionDetectPresenter createDetectPresenter() {
        return new ActionDetectPresenter();
    }

    /**
     * The camera is opened only once the preview surface exists; this is the normal entry into
     * startCamera.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false leaves releasing the SurfaceTexture to the code rather than to the
     * TextureView.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        Logger.warn("janedoe", "onSurfaceTextureDestroyed....");

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The close icon reports the event, shows the dialog and pauses detection. The left dialog
     * button dismisses, reports the cancel and restarts with a reshuffled queue. The right one
     * ends with USER_CANCEL. Clicks after finishing are ignored.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }

        if (v.getId() == R.id.ib_megvii_close) { // 关闭按钮点击事件
            EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", sessionToken, detectMode));

            showQuitDialog(cancelDialogListener);
            pauseDetect();
        } else if (v.getId() == R.id.tv_megvii_dialog_left) {

            if (quitDialog != null) {
                quitDialog.dismiss();
            }

            EventReporter.report(EventBuilder.getInstance().build("click_cancel_quit", sessionToken, detectMode));
            restartDetect();

            ActivityUtils.refreshWindow(this);

        } else if (v.getId() == R.id.tv_megvii_dialog_right) {
            if (quitDialog != null) {
                quitDialog.dismiss();
            }

            exitWithReason(ResultCode.USER_CANCEL);
        }
    }

    /**
     * Back is always consumed, so it never closes the screen directly. It opens the quit dialog
     * only while no result is uploading, since showLoading sets isUploading.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isUploading) {
                EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", sessionToken, detectMode));

                showQuitDialog(cancelDialogListener);
                pauseDetect();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        Logger.warn(TAG, "onPause....");

        super.onPause();
    }


    /**
     * Leaving the screen without finishing ends the session with GO_TO_BACKGROUND. exitWithReason
     * calls finish(), so the second check then sees isFinishing() true and the detector is
     * released in this same call.
     */
    @Override
    protected void onStop() {
        if (!isFinishing()) {
            exitWithReason(ResultCode.GO_TO_BACKGROUND);
        }

        if (isFinishing()) {
            Logger.warn(TAG, "destroy....");

            releaseDetector();
        }

        super.onStop();
    }

    /**
     * Stops detection if it is running and releases the presenter. It then clears pending messages
     * and drops the handler, so timers such as the camera check or the verify timeout can no
     * longer fire.
     */
    private void releaseDetector() {
        if (released) {
            return;
        }

        try {

            if (((ActionDetectPresenter) getPresenter()).isDetecting()) {
                ((ActionDetectPresenter) getPresenter()).stopDetect();
            }
            ((ActionDetectPresenter) getPresenter()).release();

            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }

            released = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the detector (no work if onStop already did) before recycling the bitmaps.
     */
    @Override
    protected void onDestroy() {

        releaseDetector();
        recycleBitmaps();

        super.onDestroy();
    }

    /**
     * Recycles each loaded bitmap once and nulls its field; a null or already recycled bitmap is
     * skipped.
     */
    private void recycleBitmaps() {
        try {
            if (faceBorderWhiteBitmap != null && !faceBorderWhiteBitmap.isRecycled()) {
                faceBorderWhiteBitmap.recycle();
                faceBorderWhiteBitmap = null;
            }

            if (faceBorderBlueBitmap != null && !faceBorderBlueBitmap.isRecycled()) {
                faceBorderBlueBitmap.recycle();
                faceBorderBlueBitmap = null;
            }

            if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
                loadingBitmap.recycle();
                loadingBitmap = null;
            }

            if (scanBitmap != null && !scanBitmap.isRecycled()) {
                scanBitmap.recycle();
                scanBitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // implements ActionDetectView for detector
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    /**
     * Builds a fresh DetectRequest from the stored DetectParams on every call. The token becomes
     * the request id and the minimum capture count the video length, along with timeout, action
     * sequence, vertical check type and thresholds. The three raw model files are read again each
     * time.
     */
    @Override
    public DetectRequest getDetectConfig() {
        DetectRequest mConfig = new DetectRequest();

        mConfig.setSessionType(detectMode);
        mConfig.setRequestId(sessionToken);

        mConfig.setTimeout(actionConfig.getTimeoutSeconds());

        mConfig.setFrameData(RawResUtils.readRaw(this, R.raw.meg_facerect));
        mConfig.setCardData(RawResUtils.readRaw(this, R.raw.meg_facelandmark));
        mConfig.setFaceData(RawResUtils.readRaw(this, R.raw.meg_action));

        mConfig.setVideoLength(actionConfig.getMinCaptures());

        mConfig.setActionIds(actionConfig.getActionSequence());

        mConfig.setStatus(verticalCheckType);
        mConfig.setThresholds(actionConfig.getBaseThresholds());
        return mConfig;
    }

    /**
     * Only posts message 103, which hides the current tip and shows the new one 200 ms later.
     */
    @Override
    public void showTips(int tipsType, int qualityType) {
        Bundle b = new Bundle();

        b.putInt("tipsType", tipsType);
        b.putInt("qualityResult", qualityType);

        sendMessage(103, b);
    }

    /**
     * Posts the step for switchDetectBackground; step 2 also posts a hide of any tip, queued after
     * the background switch.
     */
    @Override
    public void onStepChanged(int curStep) {
        Bundle b = new Bundle();

        b.putInt("curStep", curStep);
        sendMessage(106, b);

        if (curStep == 2) { // 隐藏提示
            sendMessage(102, new Bundle());
        }
    }

    /**
     * Removes a pending delayed tip (message 101) first, so a tip scheduled before the action
     * change cannot replace the new action prompt in the toast.
     */
    @Override
    public void onActionChanged(int currentCount, int currentActionId) {

        if (uiHandler != null) {
            uiHandler.removeMessages(101);
        }

        Bundle b = new Bundle();
        b.putInt("actionIndex", currentCount);
        b.putInt("currentAction", currentActionId);

        sendMessage(107, b);

    }

    /**
     * Only the no-failure type first shows the loading view and fetches the delta from the
     * presenter. Every other type passes an empty delta to sendFinishResult, which maps it to a
     * failure code.
     */
    @Override
    public void onDetectFinished(int finishType) {
        String delta = "";
        if (finishType == EventBuilder.ActionFailureType.FaceIDActionLiveFAILEDTYPENONE.ordinal()) {
            sendMessage(105, new Bundle());
            delta = ((ActionDetectPresenter) getPresenter()).getDelta(finishType);
            Logger.warn("detectFinish", "delta length = " + delta.length());
        }

        sendFinishResult(finishType, delta);

    }

    /**
     * For request code 10, a granted camera permission retries startCamera. Denial, or an empty
     * result array, ends with NO_CAMERA_PERMISSION.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera(); // 已授权，则继续预览
                } else {
                    exitWithReason(ResultCode.NO_CAMERA_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    /// ///////////////////////////////////////////////////////////
    // implements private method
    /// ///////////////////////////////////////////////////////////

    // 更新相机布局
    private void updateCameraLayout(int width, int height) {

        // Camera width is matched against screen height and camera height against screen width;
        // the larger ratio makes the view cover the screen. For a 640x480 camera on 1080x1920, the
        // ratios are 1080/480 = 2.25 and 1920/640 = 3.0, so the view is 1440x1920.
        float mWidthRatio = ScreenInfo.screenWidth * 1.0f / height;
        float mHeightRatio = ScreenInfo.screenHeight * 1.0f / width;
        float ratio = Math.max(mWidthRatio, mHeightRatio);

        int previewWidth = (int) (height * ratio);
        int previewHeight = (int) (width * ratio);
        textureView.setVideoSize(previewWidth, previewHeight);

        // Shifts the oversized view left by half the overflow to centre it: (1440 - 1080) / 2 =
        // 180, so x = -180.
        textureView.setX(-(previewWidth - ScreenInfo.screenWidth) / 2);
        loadingView.setY(ScreenInfo.screenHeight * 0.3F);
    }

    private void startCamera() {
        // The request asks for 640x480. On failure with the camera permission granted, the screen
        // ends with DEVICE_NOT_SUPPORT; without it, onRequestPermissionsResult starts the camera
        // again or ends the screen.
        if (!((ActionDetectPresenter) getPresenter()).openCamera(640, 480)) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                exitWithReason(ResultCode.DEVICE_NOT_SUPPORT);
            }
            return;
        }

        // A camera that opens but cannot preview also ends with DEVICE_NOT_SUPPORT.
        if (!((ActionDetectPresenter) getPresenter()).startPreview()) {
            exitWithReason(ResultCode.DEVICE_NOT_SUPPORT);
            return;
        }

        // The layout is sized on the handler from the camera size the presenter reports; message
        // 104 a second later exits if the camera still has not started.
        Bundle b = new Bundle();
        b.putInt("cameraWidth", ((ActionDetectPresenter) getPresenter()).getCameraWidth());
        b.putInt("cameraHeight", ((ActionDetectPresenter) getPresenter()).getCameraHeight());

        sendMessage(100, b);

        ((ActionDetectPresenter) getPresenter()).startDetect();

        // 1秒后检查相机是否启动成功
        sendMessageDelayed(104, new Bundle(), 1000L);
    }

    /**
     * Reached only on a successful finish. It marks the upload in progress so back no longer opens
     * the quit dialog, hides the close button, stops the preview and starts the scan animation.
     */
    private void showLoading() {
        try {
            isUploading = true;

            closeButton.setVisibility(View.GONE);
            ((ActionDetectPresenter) getPresenter()).stopPreview();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startScanAnimation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the current tip at once and posts message 101 to show the new one 200 ms later;
     * onActionChanged removes such pending messages.
     */
    private void scheduleTips(int tipsType, int qualityType) {
        hideTips();

        Bundle b = new Bundle();
        b.putInt("tipsType", tipsType);
        b.putInt("qualityResult", qualityType);

        sendMessageDelayed(101, b, 200L);
    }

    /**
     * tipsType 1 shows the vertical-position prompt and 2 a face-quality text from
     * getQualityTipText. Any other type, or a lookup that fails or yields empty text, ends the
     * session with NOT_ADD_RESOURCE rather than showing an empty toast.
     */
    private void showTipsText(int tipsType, int qualityType) {
        String tipsHint = null;
        try {
            if (tipsType == 1) { // 终端是否位于正位
                tipsHint = getResources().getString(ResourceConfig.getInstance(this)
                        .getStringId(getString(R.string.key_liveness_home_promptVertical_text)));
            } else if (tipsType == 2) { // 人脸质量
                tipsHint = getQualityTipText(qualityType);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(tipsHint)) {
            toastText.setText(tipsHint);
            toastText.setVisibility(View.VISIBLE);
        } else {
            exitWithReason(ResultCode.NOT_ADD_RESOURCE);
        }
    }

    private void hideTips() {
        toastText.setVisibility(View.GONE);
    }

    /**
     * Step 0 restores the white border with a two-line toast, and step 1 shows the blue border
     * with a one-line toast. Step 2 fills the progress ring, swaps in the drawable background and
     * stops the action animation. Other values change nothing.
     */
    private void switchDetectBackground(int bg) {
        Logger.logError("bitmap", "switchDetectBg.........");

        if (bg == 1) {
            backgroundImage.setImageBitmap(faceBorderBlueBitmap);
            toastText.setMaxLines(1);
        } else if (bg == 2) {
            rotaterView.setProgress(100);
            backgroundImage.setImageResource(R.drawable.drawable_liveness_home_faceborder_backgroud);
            animationController.stopAnimation();
        } else if (bg == 0) {
            backgroundImage.setImageBitmap(faceBorderWhiteBitmap);
            toastText.setMaxLines(2);
        }

    }

    /**
     * Action ids 1 to 4 map to blink, open mouth, shake head and nod. Any other id leaves the
     * toast text empty and keeps the previous currentAnimation.
     */
    private void showActionAnimation(int actionCount, int actionId) {

        String text = "";

        if (1 == actionId) {
            text = blinkPrompt;
            currentAnimation = blinkAnimation;
        } else if (2 == actionId) {
            text = mouthPrompt;
            currentAnimation = mouthAnimation;
        } else if (3 == actionId) {
            text = shakeHeadPrompt;
            currentAnimation = shakeHeadAnimation;
        } else if (4 == actionId) {
            text = nodPrompt;
            currentAnimation = nodAnimation;
        }

        animationController.showAnimation(currentAnimation, ScreenInfo.screenHeight * 0.8F);

        toastText.setText(text);
        toastText.setVisibility(View.VISIBLE);

        // Integer math: with 3 minimum captures, 100 / 3 = 33, so counts 1, 2 and 3 give 33, 66
        // and 99; the ring reaches 100 only when step 2 sets it.
        rotaterView.setProgress(100 / actionConfig.getMinCaptures() * actionCount);
    }

    /**
     * No failure posts the delta for verification (109). Timeout posts an exit (108) with
     * MEGLIVE_LIVENESS_TIMEOUT, and any other type an exit with MEGLIVE_LIVENESS_FAILURE.
     */
    private void sendFinishResult(int failedType, String delta) {
        Bundle b = new Bundle();

        if (failedType == EventBuilder.ActionFailureType.FaceIDActionLiveFAILEDTYPENONE.ordinal()) {
            b.putString("delta", delta);
            sendMessage(109, b);
        } else if (failedType == EventBuilder.ActionFailureType.FaceIDActionLiveFAILEDTYPETIMEOUT.ordinal()) {
            b.putSerializable("failedType", ResultCode.MEGLIVE_LIVENESS_TIMEOUT);
            sendMessage(108, b);
        } else {
            b.putSerializable("failedType", ResultCode.MEGLIVE_LIVENESS_FAILURE);
            sendMessage(108, b);
        }
    }

    // 暂停检测
    private void pauseDetect() {

        // Stops detection and preview while the quit dialog is open and resets the border to
        // white, so a blue border from step 1 is not left showing while paused.
        Logger.logError("bitmap", "detectPause.........");
        try {
            ((ActionDetectPresenter) getPresenter()).stopDetect();
            ((ActionDetectPresenter) getPresenter()).stopPreview();
            backgroundImage.setImageBitmap(faceBorderWhiteBitmap);
            animationController.showCloseMouthHint();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 重新检测
    private void restartDetect() {
        // Hides the action hint, reshuffles the queue in place and gives it to the presenter
        // before preview and detection start again, so a resumed check asks for the actions in a
        // new random order.
        animationController.hideIfVisible();

        Logger.warn("actionQueue", Arrays.toString(actionQueue));
        shuffleActions(actionQueue);
        Logger.warn("actionQueue", Arrays.toString(actionQueue));

        ((ActionDetectPresenter) getPresenter()).setActionQueue(actionQueue);
        ((ActionDetectPresenter) getPresenter()).startPreview();
        ((ActionDetectPresenter) getPresenter()).startDetect();
    }

    /**
     * In-place Fisher-Yates shuffle: each pass picks an index below count and swaps it into the
     * last unshuffled slot. For [1,2,3], it picks from 0..2 and swaps into slot 2, then picks from
     * 0..1 and swaps into slot 1. Null or single-element arrays are left as they are.
     */
    private void shuffleActions(int[] array) {
        if (array == null || array.length <= 1) {
            return;
        }

        int count = array.length;
        while (count > 1) {
            int randomIndex = new Random().nextInt(count);
            count--;
            int temp = array[randomIndex];
            array[randomIndex] = array[count];
            array[count] = temp;
        }
    }

    /**
     * The isFinishing check lets only the first exit report a ResultCode to liveManager; later
     * timers, callbacks or clicks that reach here do nothing.
     */
    private void exitWithReason(ResultCode resultCode) {
        if (!isFinishing()) {
            Logger.warn("janedoe", "exit....");

            liveManager.onFinish(resultCode);
            finish();
        }
    }

    /**
     * Called from the verify callback; returns early only if the activity is both finishing and
     * destroyed. Cancels the pending verify timeout (110) and posts the LIVENESS_FINISH exit
     * through the handler.
     */
    public void finishVerify() {
        if (isFinishing() && isDestroyed()) {
            return;
        }

        Logger.warn("doVerifyFinish", "verify finish exec....");

        if (uiHandler != null) {
            uiHandler.removeMessages(110);
        }

        Bundle b = new Bundle();
        b.putSerializable("failedType", ResultCode.LIVENESS_FINISH);

        sendMessage(108, b);
    }

    /**
     * Passes the delta bytes to liveManager.verify with a weakly held callback, then posts message
     * 110 after verifyTimeoutSeconds * 1000 ms (10000 by default). If finishVerify has not removed
     * it by then, the session ends with LIVENESS_WAITING_TIMEOUT.
     */
    private void verifyLiveness(byte[] delta) {
        try {
            liveManager.verify(delta, new VerifyFinishCallback(this)); // delta数据

            // 开始计时
            sendMessageDelayed(110, new Bundle(), verifyTimeoutSeconds * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both senders drop the message once releaseDetector has cleared the handler, so presenter
     * callbacks after release have no effect.
     */
    private void sendMessage(int what, Bundle b) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = what;
            m.setData(b);
            uiHandler.sendMessage(m);
        }
    }

    private void sendMessageDelayed(int what, Bundle b, long delay) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = what;
            m.setData(b);
            uiHandler.sendMessageDelayed(m, delay);
        }
    }

    /**
     * Always 0 in this screen.
     */
    @Override
    public int getActionType() {
        return 0;
    }

    /// ////////////////////////////////////////////////
    // callback
    /// ////////////////////////////////////////////////
    private static class UiHandler extends Handler {
        /**
         * Holds the activity weakly so queued or delayed messages do not keep a finished activity
         * in memory; once it is collected, every message is ignored.
         */
        private WeakReference<ActionDetectActivity> activityRef;

        public UiHandler(ActionDetectActivity activity) {
            activityRef = new WeakReference<ActionDetectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ActionDetectActivity faceDetectActivity = activityRef.get();
            if (faceDetectActivity == null) {
                return;
            }

            Bundle b = msg.getData();

            // Codes: 100 size the preview, 101 show a tip, 102 hide it, 103 schedule it, 104 check
            // the camera started, 105 show loading, 106 switch the step background, 107 show an
            // action, 108 exit with a ResultCode, 109 verify the delta, 110 verify wait timeout.
            switch (msg.what) {
                case 100:
                    faceDetectActivity.updateCameraLayout(b.getInt("cameraWidth"), b.getInt("cameraHeight"));

                    break;
                case 101:
                    faceDetectActivity.showTipsText(b.getInt("tipsType"), b.getInt("qualityResult"));

                    break;
                case 102:
                    faceDetectActivity.hideTips();

                    break;
                case 103:
                    faceDetectActivity.scheduleTips(b.getInt("tipsType"), b.getInt("qualityResult"));

                    break;
                case 104:
                    // The one-second check posted by startCamera: a camera not started by then
                    // ends the session with DEVICE_NOT_SUPPORT.
                    if (!((ActionDetectPresenter) faceDetectActivity.getPresenter()).isCameraStarted()) {
                        faceDetectActivity.exitWithReason(ResultCode.DEVICE_NOT_SUPPORT);
                    }

                    break;
                case 105:
                    faceDetectActivity.showLoading();
                    break;
                case 106:
                    faceDetectActivity.switchDetectBackground(b.getInt("curStep"));

                    break;
                case 107:
                    faceDetectActivity.showActionAnimation(b.getInt("actionIndex"), b.getInt("currentAction"));

                    break;
                case 108:
                    ResultCode resultCode = (ResultCode) b.getSerializable("failedType");
                    faceDetectActivity.exitWithReason(resultCode);

                    break;
                case 109:
                    String delta = b.getString("delta");
                    // A missing delta becomes an empty string; its bytes use the platform default
                    // charset.
                    if (delta == null) {
                        delta = "";
                    }
                    byte[] deltaBytes = delta.getBytes();
                    faceDetectActivity.verifyLiveness(deltaBytes);

                    break;
                case 110:
                    faceDetectActivity.exitWithReason(ResultCode.LIVENESS_WAITING_TIMEOUT);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dialog button listener that mirrors the dialog view clicks in onClick: positive quits with
     * USER_CANCEL, and negative reports the cancel and restarts detection. It holds the activity
     * weakly and ignores clicks once finishing.
     */
    private static class CancelDialogListener implements DialogInterface.OnClickListener {
        WeakReference<ActionDetectActivity> activityRef;

        public CancelDialogListener(ActionDetectActivity activity) {
            activityRef = new WeakReference<ActionDetectActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActionDetectActivity faceDetectActivity = activityRef.get();
            if (faceDetectActivity == null) {
                return;
            }

            if (faceDetectActivity.isFinishing()) {
                return;
            }

            if (which == DialogInterface.BUTTON_POSITIVE) { // 确认退出
                dialog.dismiss();
                faceDetectActivity.exitWithReason(ResultCode.USER_CANCEL);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 继续检测
                dialog.dismiss();
                EventReporter.report(EventBuilder.getInstance()
                        .build("click_cancel_quit", faceDetectActivity.sessionToken, faceDetectActivity.detectMode));

                faceDetectActivity.restartDetect();

                ActivityUtils.refreshWindow(faceDetectActivity);
            }
        }
    }

    /**
     * Weakly held verify callback that forwards completion to finishVerify, which posts the exit
     * through the handler; it does nothing if the activity is gone.
     */
    private static class VerifyFinishCallback implements LiveVerifyCallback {
        WeakReference<ActionDetectActivity> activityRef;

        public VerifyFinishCallback(ActionDetectActivity activity) {
            activityRef = new WeakReference<ActionDetectActivity>(activity);
        }

        @Override
        public void onVerifyFinish() {
            ActionDetectActivity faceDetectActivity = activityRef.get();
            if (faceDetectActivity == null) {
                return;
            }

            faceDetectActivity.finishVerify();
        }
    }
}
