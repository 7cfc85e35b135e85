/*
 * Runs the silent face liveness screen. It loads skin bitmaps and colors, lays out a camera
 * preview under a face frame, and opens the camera and starts the FmpDetector presenter once the
 * preview surface exists. The presenter reports back through the PreviewView methods, each of
 * which only posts a numbered message to MainHandler. MainHandler then changes the views on the
 * looper it was created on. A successful check shows a loading view and sends the delta for
 * verification under a timeout. Every exit goes through finishWithFailure, which hands one
 * ResultCode to the inherited resultHandler and closes the screen; stopping or destroying the
 * screen releases the detector, handler and bitmaps.
 */
package com.megvii.faceid.meglivepro.sdk.detect.fmp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.base.BaseActivity;
import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.callback.LiveVerifyCallback;
import com.megvii.faceid.meglivepro.sdk.config.VerticalCheckType;
import com.megvii.faceid.meglivepro.sdk.detect.PreviewView;
import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.extras.ConfigKeys;
import com.megvii.faceid.meglivepro.sdk.model.DetectParams;
import com.megvii.faceid.meglivepro.sdk.model.DetectRequest;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;
import com.megvii.faceid.meglivepro.sdk.util.ActivityUtils;
import com.megvii.faceid.meglivepro.sdk.util.BitmapLoader;
import com.megvii.faceid.meglivepro.sdk.util.LivenessConfigStore;
import com.megvii.faceid.meglivepro.sdk.util.Logger;
import com.megvii.faceid.meglivepro.sdk.util.RawResUtils;
import com.megvii.faceid.meglivepro.sdk.util.ResourceConfig;
import com.megvii.faceid.meglivepro.sdk.util.ScreenInfo;
import com.megvii.faceid.meglivepro.sdk.view.MegviiLoadingView;
import com.megvii.faceid.meglivepro.sdk.view.MyTextureView;

import java.lang.ref.WeakReference;

/**
 * Serves as its own preview-surface listener, as click listener for the close icon and the quit
 * dialog's two text buttons, and as the view the presenter calls back into.
 */
public class FmpDetectActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, PreviewView {

    /**
     * Biz token read from LivenessConfigStore; it tags every reported event and is placed in the
     * detect request.
     */
    private String sessionId; //会话id
    private DetectParams settings;
    /**
     * Derived in initData as getMaxRetries() times 1000, so a value of 3 gives 3000 ms.
     */
    private long timeoutMillis; //超时时间
    /**
     * Ordinal of a VerticalCheckType taken from the launching intent, defaulting to
     * VERITICAL_KEEP.
     */
    private int verticalCheckType;  //纵向还是横向
    private DialogClickListener dialogListener;
    /**
     * Never reassigned here, so every reported event and every detect request carries 1.
     */
    private int actionMode = 1; //活体模式
    /**
     * Seconds to wait for the verify callback, 10 when the intent lacks the extra; sendDelta
     * multiplies it by 1000 for the 109 timeout.
     */
    private int promptTimeoutSec;  //验证等待超时

    private ImageButton closeButton;
    private MyTextureView textureView;
    private TextView toastView;
    private ImageView ivBackground;
    /**
     * Created in initData and nulled by releaseDetector; while it is null, sendMessage and
     * sendMessageDelayed drop every message.
     */
    private Handler handler;

    private int promptColor;  //提示信息的颜色
    private Bitmap faceBorderWhite; //脸框
    private Bitmap faceBorderBlue;  //蓝色脸框
    private Bitmap loadingImage;  //加载界面的背景图
    private Bitmap scanImage; //加载界面的扫描图

    private MegviiLoadingView loadingView; //加载图
    private int loadingTextColor; //加载提示的颜色
    private String loadingText;//加载提示的内容

    /**
     * Makes releaseDetector run its work once even though both onStop and onDestroy call it; it
     * stays false if release throws, so onDestroy tries again.
     */
    private boolean released = false; //检测器是否已经释放。true:已经释放，false:没有释放

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to createDetector so a subclass can supply its own FmpDetector, the type every
        // getPresenter() cast in this class expects.
        return createDetector();
    }

    /**
     * 初始化View
     */
    @Override
    protected void initViews() {
        // Any failure while finding or configuring views is only logged, and the screen stays open
        // with whatever was set up before the failure.
        try {
            //脸框
            ivBackground = (ImageView) findViewById(R.id.iv_live_detect_bg);
            // Uses the bitmap from loadResources, so that must have run first; the frame starts
            // white and updateFaceBorder swaps it per detection step.
            ivBackground.setImageBitmap(faceBorderWhite);

            //预览界面
            textureView = (MyTextureView) findViewById(R.id.texture_fmp_detect_view);
            // Detection starts only when this listener reports the surface available, in
            // onSurfaceTextureAvailable.
            textureView.setSurfaceTextureListener(this);

            //加载图等
            loadingView = (MegviiLoadingView) findViewById(R.id.view_megvii_loading);
            loadingView.setLoadingImage(loadingImage);
            loadingView.setScanImage(scanImage);
            loadingView.setText(loadingText);
            loadingView.setTextColor(loadingTextColor);

            //提示
            toastView = (TextView) findViewById(R.id.tv_meglive_toast);
            //设置提示的宽度为屏幕宽度的0.87
            RelativeLayout.LayoutParams prompParams = new RelativeLayout.LayoutParams(
                    (int) (ScreenInfo.screenWidth * 0.87f), ViewGroup.LayoutParams.WRAP_CONTENT);
            prompParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            toastView.setLayoutParams(prompParams);
            // Places the prompt at 71% of screen height, e.g. y = 1363.2 on a 1920-pixel-high
            // screen.
            toastView.setY(ScreenInfo.screenHeight * 0.71f); //设置提示语的纵向位置
            toastView.setTextColor(promptColor);

            //关闭图标
            closeButton = (ImageButton) findViewById(R.id.ib_megvii_close);
            closeButton.setImageDrawable(closeDrawable);
            closeButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("Exception", e.toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.megvii_live_fmp_activity;
    }

    @Override
    protected void loadResources() {
        // Each value is found by a key string through ResourceConfig and then resolved to a
        // resource id; any Throwable along the way ends the screen with NOT_ADD_RESOURCE.
        try {
            int promptColorId = ResourceConfig.getInstance(this).getColorId(getString(R.string.key_liveness_home_prompt_color));
            promptColor = getResources().getColor(promptColorId);

            faceBorderWhite = BitmapLoader.load(this, ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_faceborder_white)));
            faceBorderBlue = BitmapLoader.load(this, ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_faceborder_blue)));
            loadingImage = BitmapLoader.load(this, ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_loading_b)));
            scanImage = BitmapLoader.load(this, ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_liveness_home_loading_a)));
            loadingTextColor = getResources().getColor(ResourceConfig.getInstance(this).getColorId(getString(R.string.key_livenessHomeLoadingPromptColor)));
            loadingText = getResources().getString(ResourceConfig.getInstance(this).getStringId(getString(R.string.key_livenessHomeLoadingPromptPleaseWaitText)));
            loadCommonResources();
        } catch (Throwable e) {
            finishWithFailure(ResultCode.NOT_ADD_RESOURCE);
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The handler is created before anything else here so that later code can post messages;
        // its no-argument constructor binds it to the looper of the thread running initData.
        handler = new MainHandler(this);

        //初始化用户设置的检测参数
        settings = LivenessConfigStore.getLivenessConfig(this);
        timeoutMillis = settings.getMaxRetries() * 1000L;
        sessionId = LivenessConfigStore.getBizToken(this);
        // Falls back to the VERITICAL_KEEP ordinal when the intent carries no value.
        verticalCheckType = getIntent().getIntExtra(ConfigKeys.verticalCheckTypeKey,
                VerticalCheckType.VERITICAL_KEEP.ordinal());
        promptTimeoutSec = getIntent().getIntExtra(ConfigKeys.verifyTimeoutKey, 10);
        // One listener is shared by every quit dialog shown from the close icon or the back key.
        dialogListener = new DialogClickListener(this);
    }

    protected FmpDetector createDetector() {
        return new FmpDetector();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Starting here means the TextureView already has a SurfaceTexture, since
        // getSurfaceTexture returns null before this callback and getPreviewTexture relies on it.
        startDetection();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    @Override
    public void onClick(View v) {
        // Taps on a closing screen are ignored, so preview and detection are not restarted while
        // it finishes.
        if (isFinishing()) {
            return;
        }
        // The two text-button branches mirror the negative and positive branches of
        // DialogClickListener.
        if (v.getId() == R.id.ib_megvii_close) { //点击关闭
            //取消检测，显示确认关闭对话框
            EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", sessionId, actionMode));
            showQuitDialog(dialogListener);
            // Stops detection and preview while the dialog is up and resets the face frame to
            // white.
            resetDetector();
        } else if (v.getId() == R.id.tv_megvii_dialog_left) {  //取消按钮
            if (quitDialog != null) {
                quitDialog.dismiss();
            }
            EventReporter.report(EventBuilder.getInstance().build("click_cancel_quit", sessionId, actionMode));
            // Resumes by re-initialising the detector and restarting preview, then restores the
            // screen state.
            cancelDetection();
            ActivityUtils.restoreScreen(this);
        } else if (v.getId() == R.id.tv_megvii_dialog_right) { //确认按钮
            if (quitDialog != null) {
                quitDialog.dismiss();
            }
            // finishWithFailure delivers USER_CANCEL only if the screen is not already finishing.
            finishWithFailure(ResultCode.USER_CANCEL);
        }
    }


    /**
     * 点击返回键，显示确认关闭对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. While the loading view is up (loadingStarted set by
        // startLoadingAnimation) it does nothing, so back cannot interrupt verification.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (!loadingStarted) {
                    EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", sessionId, actionMode));
                    showQuitDialog(dialogListener);
                    resetDetector();
                }
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public SurfaceTexture getPreviewTexture() {
        return textureView.getSurfaceTexture();
    }

    /**
     * 获取检测配置
     */
    @Override
    public DetectRequest getDetectConfig() {
        // Reads the three model files from raw resources on every call and combines them with
        // values from initData; both settings.getTimeoutSeconds() and the derived timeoutMillis
        // are sent.
        DetectRequest request = new DetectRequest();
        request.setFaceRectModel(RawResUtils.readRaw(this, R.raw.meg_facerect)); //人脸检测模型
        request.setLandmarkModel(RawResUtils.readRaw(this, R.raw.meg_facelandmark)); //关键点检测模型
        request.setActionModel(RawResUtils.readRaw(this, R.raw.meg_action));
        request.setVerticalCheckType(verticalCheckType);
        request.setTimeoutSeconds(settings.getTimeoutSeconds());
        request.setSessionId(sessionId);
        request.setTimeoutMillis(timeoutMillis);
        request.setActionMode(actionMode);
        request.setBaseThresholds(settings.getBaseThresholds());
        return request;
    }

    /**
     * 检测阶段变化，更新脸框与提示
     *
     * @param step 当前检测阶段
     */
    @Override
    public void showFailure(int step) {
        //设置脸框
        Bundle bundle = new Bundle();
        bundle.putInt("curStep", step);
        sendMessage(106, bundle);
        if (step == 1) { //提示保持不动
            Bundle b = new Bundle();
            b.putInt("tipsType", 3);
            b.putInt("qualityResult", 0);
            sendMessage(104, b);
        } else if (step == 2) { //隐藏提示
            sendMessage(102, new Bundle());
        }
    }

    /**
     * 显示质量检测提示
     *
     * @param tipsType  1: 摆正脸位，2：质量检测问题，3 ：保持不动
     * @param qualityType 质量检测结果
     */
    @Override
    public void showQualityTips(int tipsType, int qualityType) {
        // Only posts 104 instead of touching views, so MainHandler applies it, and showTips then
        // shows the text after a 200 ms delay.
        Bundle bundle = new Bundle();
        bundle.putInt("tipsType", tipsType);
        bundle.putInt("qualityResult", qualityType);
        sendMessage(104, bundle);
    }

    @Override
    public void setProgressValue(int progress) {
        // Progress equal to the None ordinal of SilentLiveFailedType means success: the loading
        // view is requested (107), then the delta is fetched and sent with 108. Any other value
        // goes to showDetectResult with an empty delta, which ends the screen on the Timeout
        // ordinal and otherwise still posts 108, so an empty delta is verified.
        if (progress == EventBuilder.SilentLiveFailedType.FaceIDSilentLiveFailedTypeNone.ordinal()) { //静默活体检测成功
            //开始显示加载界面
            sendMessage(107, new Bundle());
            //获取Delta
            String delta = ((FmpDetector) getPresenter()).getDelta(progress);
            Logger.warn("detectFinish", "delta length = " + delta.length());
            //发送验证
            showDetectResult(progress, delta);
        } else {
            showDetectResult(progress, "");
        }
    }

    /**
     * 验证完毕，销毁页面
     */
    public void onVerifyFinished() {
        // Reached through VerifyCallback when the verify request reports completion.
        Logger.warn("doVerifyFinish", "verify finish exec....");
        // Returns only when the activity is both finishing and destroyed; a screen that is
        // finishing but not yet destroyed still posts 105, and finishWithFailure then ignores it.
        if (isFinishing() && isDestroyed()) {
            return;
        }
        if (handler != null) {
            // Cancels the 109 timeout posted by sendDelta so it cannot end the screen with
            // LIVENESS_WAITING_TIMEOUT after verification has finished.
            handler.removeMessages(109); //去除验证超时消息
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("failedType", ResultCode.LIVENESS_FINISH);
        // LIVENESS_FINISH travels the same 105 path as the failure codes and is how a completed
        // verification is reported.
        sendMessage(105, bundle);
    }

    /**
     * 开始检测
     */
    private void startDetection() {
        // The camera must open before initDetector. If either step fails with the camera permission
        // granted, the screen closes with DEVICE_NOT_SUPPORT; without it, onRequestPermissionsResult
        // starts detection again or ends the screen.
        boolean opened = ((FmpDetector) getPresenter()).openCamera(640, 480);
        if (opened) {
            boolean inited = ((FmpDetector) getPresenter()).initDetector();
            if (inited) {
                //更新预览模块大小
                Bundle bundle = new Bundle();
                // Passes the camera size chosen by openCamera so updateTextureSize can scale the
                // preview to cover the screen.
                bundle.putInt("cameraWidth", ((FmpDetector) getPresenter()).getCameraWidth());
                bundle.putInt("cameraHeight", ((FmpDetector) getPresenter()).getCameraHeight());
                sendMessage(100, bundle);
                //开始预览
                ((FmpDetector) getPresenter()).startPreview();
                //初始化之后一秒，判断是否已经启动了SDK
                sendMessageDelayed(103, new Bundle(), 1000L);
            } else {
                // The camera opened but the detector could not be initialised.
                finishWithFailure(ResultCode.DEVICE_NOT_SUPPORT);
            }
        } else if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing happens here, and onRequestPermissionsResult decides
            // what follows.
            finishWithFailure(ResultCode.DEVICE_NOT_SUPPORT);
        }
    }

    /**
     * 主线程
     */
    private static class MainHandler extends Handler {

        /**
         * Weak so that delayed messages such as 103 or 109 do not keep a finished activity alive;
         * a message arriving after the activity is collected is dropped.
         */
        private WeakReference<FmpDetectActivity> activityRef;

        public MainHandler(FmpDetectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FmpDetectActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes: 100 resize preview, 101 show prompt text, 102 hide prompt, 103 start check,
            // 104 queue a tip, 105 finish with a ResultCode, 106 face frame, 107 loading view, 108
            // verify delta, 109 verify timeout.
            switch (msg.what) {
                case 100: { //更新预览模块大小
                    Bundle b = msg.getData();
                    int cameraW = b.getInt("cameraWidth");
                    int cameraH = b.getInt("cameraHeight");
                    activity.updateTextureSize(cameraW, cameraH);
                    break;
                }
                case 101: { //显示提示
                    Bundle b = msg.getData();
                    int tipsType = b.getInt("tipsType");
                    int qualityType = b.getInt("qualityResult");
                    activity.showPrompt(tipsType, qualityType);
                    break;
                }
                case 102: { //隐藏提示
                    activity.hideToast();
                    break;
                }
                case 103: { //检测SDK是否支持
                    // Posted one second after startPreview. If the presenter still reports not
                    // started, the device is treated as unsupported.
                    if (!((FmpDetector) activity.getPresenter()).isStarted()) {
                        activity.finishWithFailure(ResultCode.DEVICE_NOT_SUPPORT);
                    }
                    break;
                }
                case 104: { //显示质量检测Tips
                    Bundle b1 = msg.getData();
                    int tipsType = b1.getInt("tipsType");
                    int qualityTipsType = b1.getInt("qualityResult");
                    // showTips hides the prompt at once and reposts the same values as 101 after
                    // 200 ms.
                    activity.showTips(tipsType, qualityTipsType);
                    break;
                }
                case 105: { //关闭当前页面
                    // Every 105 carries its ResultCode under the key failedType, including
                    // LIVENESS_FINISH on success.
                    ResultCode failedType = (ResultCode) msg.getData().getSerializable("failedType");
                    activity.finishWithFailure(failedType);
                    break;
                }
                case 106: { //设置背景边框
                    Bundle b2 = msg.getData();
                    int step = b2.getInt("curStep");
                    activity.updateFaceBorder(step);
                    break;
                }
                case 107: { //显示加载框
                    activity.startLoadingAnimation();
                    break;
                }
                case 108: { //验证
                    final Bundle bundle = msg.getData();
                    String delta = bundle.getString("delta");
                    // A missing delta becomes an empty string so verify still receives a byte
                    // array.
                    if (delta == null) {
                        delta = "";
                    }
                    // getBytes uses the platform default charset.
                    activity.sendDelta(delta.getBytes());
                    break;
                }
                case 109: {
                    // Fires only if onVerifyFinished has not removed it within promptTimeoutSec
                    // seconds.
                    activity.finishWithFailure(ResultCode.LIVENESS_WAITING_TIMEOUT);
                    break;
                }
            }
        }
    }

    /**
     * 释放检测器
     */
    @Override
    protected void onStop() {
        // Leaving the foreground ends the screen with GO_TO_BACKGROUND. Because finishWithFailure
        // then calls finish(), the next check sees isFinishing() true and the detector is released
        // in this same call.
        if (!isFinishing()) {
            finishWithFailure(ResultCode.GO_TO_BACKGROUND);
        }
        if (isFinishing()) {
            Logger.warn("FmpDetect", "destroy....");
            releaseDetector();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void releaseDetector() {
        if (released) {
            return;
        }
        try {
            // Stops a running detection before the presenter frees its resources.
            if (((FmpDetector) getPresenter()).isDetecting()) {
                ((FmpDetector) getPresenter()).stopDetect();
            }
            ((FmpDetector) getPresenter()).release();
            if (handler != null) {
                // Drops all pending messages, including the delayed 103 and 109, and nulls the
                // handler so later sends are ignored.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            released = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the detector before recycling the bitmaps; the release work is skipped if
        // onStop already did it.
        releaseDetector();
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 10, a granted first result retries startDetection. A denial, or an
        // empty result array from an interrupted request, ends the screen with
        // NO_CAMERA_PERMISSION.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDetection();
                } else {
                    finishWithFailure(ResultCode.NO_CAMERA_PERMISSION);
                }
                break;
            }
        }
    }

    /**
     * 确认退出Dialog点击事件处理
     */
    private static class DialogClickListener implements DialogInterface.OnClickListener {
        /**
         * Weak so that a dialog outliving the activity does not keep it alive.
         */
        WeakReference<FmpDetectActivity> activityRef;

        public DialogClickListener(FmpDetectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            FmpDetectActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Does nothing once the screen is finishing, so a late tap cannot restart detection.
            if (activity.isFinishing()) {
                return;
            }
            // Confirming quit closes the dialog and reports USER_CANCEL.
            if (which == DialogInterface.BUTTON_POSITIVE) { //退出
                dialog.dismiss();
                activity.finishWithFailure(ResultCode.USER_CANCEL);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) { //取消
                dialog.dismiss();
                EventReporter.report(EventBuilder.getInstance().build("click_cancel_quit", activity.sessionId, activity.actionMode));
                activity.cancelDetection();
                ActivityUtils.restoreScreen(activity);
            }
        }
    }

    /**
     * 验证结果监听者
     */
    private static class VerifyCallback implements LiveVerifyCallback {

        /**
         * Weak, so a verify response that arrives after the activity is gone is dropped.
         */
        WeakReference<FmpDetectActivity> activityRef;

        public VerifyCallback(FmpDetectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onVerifyFinish() {
            FmpDetectActivity activity = activityRef.get();
            if (activity != null) {
                activity.onVerifyFinished();
            }
        }

    }

    /**
     * 更新预览界面的大小
     */
    private void updateTextureSize(int cameraW, int cameraH) {
        // Camera width and height are compared against swapped screen sides, and the larger ratio
        // makes the preview cover the screen. E.g. a 1080x1920 screen and a 640x480 camera give
        // 1080/480 = 2.25 and 1920/640 = 3.0, so scale is 3.0, viewHeight is 1440 and viewWidth is
        // 1920, and the view is shifted left by (1440-1080)/2 = 180.
        float scale = Math.max(ScreenInfo.screenWidth * 1.0f / cameraH, ScreenInfo.screenHeight * 1.0f / cameraW);
        int viewHeight = (int) (cameraH * scale);
        int viewWidth = (int) (cameraW * scale);
        // viewHeight (cameraH scaled) is the on-screen width, so it is passed first.
        textureView.setVideoSize(viewHeight, viewWidth);
        //使其居中显示
        textureView.setX(-(viewHeight - ScreenInfo.screenWidth) / 2);
        //加载框基本居中对齐
        loadingView.setY(ScreenInfo.screenHeight * 0.3f);
    }

    /**
     * 开启加载动画
     */
    private void startLoadingAnimation() {
        try {
            // Set first so the back key is ignored from now on, even if a later step throws.
            loadingStarted = true;
            closeButton.setVisibility(View.GONE);
            //关闭预览
            ((FmpDetector) getPresenter()).stopPreview();
            // The preview is stopped before the loading view is shown over it.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startScanAnimation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示语
     *
     * @param tipsType    1: 摆正脸位，2：质量检测问题，3 ：保持不动
     * @param qualityType 质量检测结果
     */
    private void showTips(int tipsType, int qualityType) {
        // Hides the current prompt at once; the new text appears 200 ms later through message 101.
        hideToast();
        Bundle bundle = new Bundle();
        bundle.putInt("tipsType", tipsType);
        bundle.putInt("qualityResult", qualityType);
        sendMessageDelayed(101, bundle, 200L);
    }

    /**
     * 设置脸框背景色
     *
     * @param step 当前检测阶段
     */
    private void updateFaceBorder(int step) {
        // Step 1 shows the blue frame, step 2 a drawable background and step 0 the white frame;
        // any other value leaves the frame unchanged.
        if (step == 1) { //设置脸框背景色
            ivBackground.setImageBitmap(faceBorderBlue);
        } else if (step == 2) {
            ivBackground.setImageResource(R.drawable.drawable_liveness_home_faceborder_backgroud);
        } else if (step == 0) {
            ivBackground.setImageBitmap(faceBorderWhite);
        }
    }

    /**
     * 显示提示
     *
     * @param tipsType    1:摆正脸位 2：质量检测不合格，3：确保不动
     * @param qualityType 质量检测不合格类型
     */
    private void showPrompt(int tipsType, int qualityType) {
        // content stays null for a tipsType other than 1, 2 or 3 and when a lookup throws.
        String content = null;
        try {
            if (tipsType == 1) {
                content = getResources().getString(ResourceConfig.getInstance(this).getStringId(getString(R.string.key_liveness_home_promptVertical_text)));
            } else if (tipsType == 2) {
                // Uses the inherited getQualityPrompt to map the quality code to its text.
                content = getQualityPrompt(qualityType);
            } else if (tipsType == 3) {
                content = getResources().getString(ResourceConfig.getInstance(this).getStringId(getString(R.string.key_liveness_home_promptStayStill_text)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty or unresolved text ends the screen with NOT_ADD_RESOURCE instead of showing a
        // blank prompt.
        if (!TextUtils.isEmpty(content)) {
            toastView.setText(content);
            toastView.setVisibility(View.VISIBLE);
        } else {
            finishWithFailure(ResultCode.NOT_ADD_RESOURCE);
        }
    }

    /**
     * 隐藏toast
     */
    private void hideToast() {
        toastView.setVisibility(View.GONE);
    }

    /**
     * 发送delta进行验证
     */
    private void sendDelta(byte[] delta) {
        try {
            // verify reports completion through VerifyCallback. The 109 message below ends the
            // screen if that takes longer than promptTimeoutSec, e.g. 10 gives 10000 ms; any
            // Throwable is only printed.
            resultHandler.verify(delta,
                    new VerifyCallback(this));
            sendMessageDelayed(109, new Bundle(), promptTimeoutSec * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁界面，回调结果
     *
     * @param result 检测失败原因
     */
    private void finishWithFailure(ResultCode result) {
        // The isFinishing guard lets only the first call deliver a result; later codes, such as a
        // 109 timeout after a LIVENESS_FINISH, are dropped.
        if (!isFinishing()) {
            resultHandler.deliverResult(result);
            finish();
        }
    }


    private void resetDetector() {
        // Any Throwable while stopping is swallowed, and the frame is reset to white only if both
        // stops succeed.
        try {
            ((FmpDetector) getPresenter()).stopDetect();
            ((FmpDetector) getPresenter()).stopPreview();
            ivBackground.setImageBitmap(faceBorderWhite);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新开始检测
     */
    private void cancelDetection() {
        // Clears the detect region before re-initialising so detection starts over, then restarts
        // the preview that resetDetector stopped.
        try {
            ((FmpDetector) getPresenter()).setDetectRegion(null);
            ((FmpDetector) getPresenter()).initDetector();
            ((FmpDetector) getPresenter()).startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测结果
     *
     * @param progress 检测结果
     */
    private void showDetectResult(int progress, String delta) {
        Bundle bundle = new Bundle();
        // The Timeout ordinal ends the screen with STILL_LIVENESS_TIMEOUT and skips verification;
        // every other value posts 108 with the given delta.
        if (progress == EventBuilder.SilentLiveFailedType.FaceIDSilentLiveFailedTypeTimeout.ordinal()) {
            bundle.putSerializable("failedType", ResultCode.STILL_LIVENESS_TIMEOUT);
            sendMessage(105, bundle);
        } else {
            bundle.putString("delta", delta);
            sendMessage(108, bundle);
        }
    }

    /**
     * 回收Bitmap
     */
    private void recycleBitmaps() {
        try {
            // Each bitmap is checked for null and recycled state, so a second call or a bitmap
            // that never loaded is skipped; fields are nulled after recycling.
            if (faceBorderWhite != null && !faceBorderWhite.isRecycled()) {
                faceBorderWhite.recycle();
                faceBorderWhite = null;
            }
            if (faceBorderBlue != null && !faceBorderBlue.isRecycled()) {
                faceBorderBlue.recycle();
                faceBorderBlue = null;
            }
            if (loadingImage != null && !loadingImage.isRecycled()) {
                loadingImage.recycle();
                loadingImage = null;
            }
            if (scanImage != null && !scanImage.isRecycled()) {
                scanImage.recycle();
                scanImage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(int what, Bundle bundle) {
        // Does nothing before initData creates the handler or after releaseDetector clears it, so
        // late presenter callbacks have no effect.
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void sendMessageDelayed(int what, Bundle bundle, long millis) {
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            message.setData(bundle);
            // Same null-handler rule as sendMessage; the delay is measured from the moment of
            // posting.
            handler.sendMessageDelayed(message, millis);
        }
    }

}
