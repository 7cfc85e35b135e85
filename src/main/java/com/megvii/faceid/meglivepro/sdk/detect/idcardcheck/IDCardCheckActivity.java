/*
 * Runs a handheld ID-card video check: a camera preview fills a TextureView while
 * IdCardCheckPresenter detects the card, the face and the card turn, then records a short video.
 * The presenter reports progress through the IDCardCheckView callbacks, and each one only packs
 * its values into a Bundle and posts a message to MyHandler, so all view changes happen on the
 * thread that built the handler. A captured face is turned into a delta that detectManager
 * compares, and the compare result drives the record-progress view. When detection ends, a success
 * shows play, retry and next controls for the recorded file, and a failure ends the screen. Every
 * exit goes through finishWithResult, which reports one ResultCode and optional bytes to
 * detectManager before finishing.
 */
package com.megvii.faceid.meglivepro.sdk.detect.idcardcheck;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.base.BaseActivity;
import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.callback.CheckCompareCallback;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;
import com.megvii.faceid.meglivepro.sdk.detect.contract.IDCardCheckView;
import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.extras.ConfigKeys;
import com.megvii.faceid.meglivepro.sdk.model.DetectParams;
import com.megvii.faceid.meglivepro.sdk.model.DetectSetting;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;
import com.megvii.faceid.meglivepro.sdk.util.ActivityUtils;
import com.megvii.faceid.meglivepro.sdk.util.BitmapLoader;
import com.megvii.faceid.meglivepro.sdk.util.FileUtils;
import com.megvii.faceid.meglivepro.sdk.util.LivenessConfigStore;
import com.megvii.faceid.meglivepro.sdk.util.Logger;
import com.megvii.faceid.meglivepro.sdk.util.RawResUtils;
import com.megvii.faceid.meglivepro.sdk.util.ResourceConfig;
import com.megvii.faceid.meglivepro.sdk.util.ScreenInfo;
import com.megvii.faceid.meglivepro.sdk.view.ImageScaleView;
import com.megvii.faceid.meglivepro.sdk.view.MegviiCardCheckBoxView;
import com.megvii.faceid.meglivepro.sdk.view.MegviiProgressView;
import com.megvii.faceid.meglivepro.sdk.view.MyTextureView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class IDCardCheckActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener, View.OnClickListener,
        IDCardCheckView {
    /**
     * Message codes handled by MyHandler. Each callback and background thread turns its event into
     * one of these so that no view is touched off the handler's thread.
     */
    private static final int MSG_CAMERA_READY = 100;
    private static final int MSG_CARD_BOX = 101;
    private static final int MSG_CARD_STABLE = 102;
    private static final int MSG_TURN_CARD = 103;
    private static final int MSG_FACE_RECT = 104;
    private static final int MSG_STEP = 105;
    private static final int MSG_QUALITY_TIPS = 106;
    private static final int MSG_SHOW_TIPS = 107;
    private static final int MSG_SHOW_RECORD_PROGRESS = 108;
    private static final int MSG_DETECT_FINISH = 109;
    private static final int MSG_PLAY_END = 110;
    private static final int MSG_RECORD_PROGRESS = 111;
    private static final int MSG_CHECK_DEVICE = 112;
    private static final int MSG_PLAY_PROGRESS = 113;
    private static final int MSG_COMPARE = 114;
    private static final int MSG_COMPARE_RESULT = 115;
    private static final int MSG_FAILED = 116;

    /**
     * Whether detection restarts when the user cancels the quit dialog.
     */
    private static boolean resetOnQuit = true;

    /**
     * The bitmaps below are decoded in initResource and initData and recycled in recycleBitmaps on
     * destroy. The card box switches between the handheld pair and the card-box pair as the steps
     * advance.
     */
    private Bitmap cardBoxBrightBitmap;
    private Bitmap faceRectBitmap;
    private Bitmap turnCardGifBitmap;
    private StateListDrawable playButtonDrawable;
    private GradientDrawable retryButtonBackground;
    private GradientDrawable nextButtonBackground;
    private String retryButtonText;
    private int retryButtonTextColor;
    private String nextButtonText;
    private String cardInHandPrompt;
    private String turnCardPrompt;
    private int turnCardGifId;
    private int promptColor;
    private int nextButtonTextColor;
    private int progressBarColor;
    private int faceDetectPromptColor;
    private String faceStayStillText;
    /**
     * Replaced by a new thread on each play click. The close, back, stop and pause paths read it
     * through a local copy because it is null until the first play.
     */
    private VideoPlayerThread videoPlayerThread;
    /**
     * Set only when detection succeeds. Its bytes become the result data for the next button, and
     * releaseResources deletes the file.
     */
    private File recordedVideoFile;
    private QuitDialogListener quitDialogListener;
    /**
     * Stays null until onDetectResult stores the recorded path, so the next button treats an empty
     * value as having no usable video.
     */
    private String videoPath;
    /**
     * Read from LivenessConfigStore in initData. It is sent with every reported event and in
     * DetectParams.
     */
    private String bizToken;
    /**
     * Created lazily by startRecordAnimation and reused, so each recording restarts the same
     * animator from 0.
     */
    private ValueAnimator progressAnimator;

    private MyTextureView textureView;
    private MegviiCardCheckBoxView cardCheckBox;
    private ImageView bgImage;
    private ImageScaleView bgScaleImage;
    private ImageButton closeButton;
    private IDCardCheckConfig config;
    private DetectSetting detectSetting;
    private Handler messageHandler;
    private ImageView faceRectView;
    private TextView toastView;
    private LinearLayout recordProgressLayout;
    private MegviiProgressView progressView;
    private RelativeLayout playControlLayout;
    private ImageButton playButton;
    private Button retryButton;
    private Button nextButton;
    private ProgressBar videoProgressBar;
    private Bitmap handheldDarkBitmap;
    private Bitmap handheldBrightBitmap;
    private Bitmap cardBoxDarkBitmap;

    /**
     * Passed unchanged into every reported event and into DetectParams.
     */
    private int detectType = 3;
    /**
     * Size of the scaled preview in pixels, set by redrawTextureView. onFaceRect multiplies
     * normalized face coordinates by these values.
     */
    private int cameraRenderWidth = 0;
    private int cameraRenderHeight = 0;
    /**
     * Pixels of scaled preview cut off on the left and top by centering. onFaceRect subtracts them
     * to turn preview coordinates into screen coordinates.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * True from a play click until showPlayControl runs. The close button and back key use it to
     * choose between stopping playback and opening the quit dialog.
     */
    private boolean isPlaying = false;
    /**
     * Makes releaseResources do its work once. It is set only after every step succeeds, so an
     * exception lets a later call try again.
     */
    private boolean isReleased = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        // The bitmaps, colors and texts applied here are fields filled by initResource.
        textureView = (MyTextureView) findViewById(R.id.texture_idcard_check_view);
        textureView.setSurfaceTextureListener(this);
        bgImage = (ImageView) findViewById(R.id.iv_live_detect_bg);
        bgScaleImage = (ImageScaleView) findViewById(R.id.iv_live_detect_bg2);
        cardCheckBox = (MegviiCardCheckBoxView) findViewById(R.id.mccbv_card_check_box);
        // The card box spans the full width and is two thirds of the screen width tall, pinned to
        // the bottom. For a 1080 px wide screen that is 720 px.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ScreenInfo.width * 0.6666667F));
        boxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardCheckBox.setLayoutParams(boxParams);
        cardCheckBox.setBoxBrightBitmap(handheldBrightBitmap);
        cardCheckBox.setBoxDarkBitmap(handheldDarkBitmap);
        cardCheckBox.setToastTextColor(promptColor);
        cardCheckBox.setToastText(cardInHandPrompt);
        cardCheckBox.setCardViewCallback(new CardViewCallbackImpl(this));

        closeButton = (ImageButton) findViewById(R.id.ib_megvii_close);
        closeButton.setImageDrawable(closeDrawable);
        closeButton.setOnClickListener(this);

        faceRectView = (ImageView) findViewById(R.id.iv_megvii_facerect);
        faceRectView.setImageBitmap(faceRectBitmap);

        toastView = (TextView) findViewById(R.id.tv_meglive_toast);
        // The toast is 87% of the screen width, centered horizontally, with its top at 57% of the
        // screen height. On 1080x1920 that gives a 939 px wide view starting at y 1094.
        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(
                (int) (ScreenInfo.width * 0.87F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        toastParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        toastView.setLayoutParams(toastParams);
        toastView.setY(ScreenInfo.height * 0.57F);
        toastView.setTextColor(faceDetectPromptColor);

        recordProgressLayout = (LinearLayout) findViewById(R.id.ll_megvii_recore_progress);
        progressView = (MegviiProgressView) findViewById(R.id.mpv_megvii_recore_progress);
        progressView.setColor(progressBarColor);

        playControlLayout = (RelativeLayout) findViewById(R.id.rl_megvii_play_control);
        playButton = (ImageButton) findViewById(R.id.ib_megvii_play_btn);
        playButton.setBackground(playButtonDrawable);
        playButton.setOnClickListener(this);

        retryButton = (Button) findViewById(R.id.bt_megvii_retry);
        retryButton.setOnClickListener(this);
        retryButton.setBackground(retryButtonBackground);
        retryButton.setText(retryButtonText);
        retryButton.setTextColor(retryButtonTextColor);

        nextButton = (Button) findViewById(R.id.bt_megvii_next);
        nextButton.setOnClickListener(this);
        nextButton.setBackground(nextButtonBackground);
        nextButton.setText(nextButtonText);
        nextButton.setTextColor(nextButtonTextColor);

        videoProgressBar = (ProgressBar) findViewById(R.id.pb_video_play_progress);
    }

    @Override
    protected int getContentView() {
        return R.layout.megvii_idcard_check_activty;
    }

    @Override
    protected void initResource() {
        // Each asset is looked up by a key string through ResourceConfig. Any failure here, such
        // as a missing id or a failed decode, ends the screen with NOT_ADD_RESOURCE, and the
        // fields after the failing one stay unset.
        try {
            ResourceConfig resourceConfig = ResourceConfig.getInstance(this);
            handheldDarkBitmap = BitmapLoader.load(this,
                    resourceConfig.getDrawableId(getString(R.string.key_cardcheck_handheld_a)));
            handheldBrightBitmap = BitmapLoader.load(this,
                    resourceConfig.getDrawableId(getString(R.string.key_cardcheck_handheld_b)));
            cardBoxDarkBitmap = BitmapLoader.load(this,
                    resourceConfig.getDrawableId(getString(R.string.key_cardcheck_cardbox_a)));
            cardBoxBrightBitmap = BitmapLoader.load(this,
                    resourceConfig.getDrawableId(getString(R.string.key_cardcheck_cardbox_b)));
            faceRectBitmap = BitmapLoader.load(this,
                    resourceConfig.getDrawableId(getString(R.string.key_cardcheck_facetracking_box)));

            // The pressed state is added before the empty state set because a StateListDrawable
            // uses the first matching entry, and an empty set matches every state.
            playButtonDrawable = new StateListDrawable();
            playButtonDrawable.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(resourceConfig.getDrawableId(getString(R.string.key_cardvideo_play_icon_b))));
            playButtonDrawable.addState(new int[0],
                    getResources().getDrawable(resourceConfig.getDrawableId(getString(R.string.key_cardvideo_play_icon_a))));

            retryButtonBackground = new GradientDrawable();
            retryButtonBackground.setColor(getResources()
                    .getColor(resourceConfig.getColorId(getString(R.string.key_card_video_try_again_button_color))));
            int retryBorderColor = getResources()
                    .getColor(resourceConfig.getColorId(getString(R.string.key_card_video_try_again_button_border_color)));
            retryButtonBackground.setStroke(
                    getResources().getDimensionPixelSize(R.dimen.megvii_try_btn_border_width), retryBorderColor);
            retryButtonBackground.setCornerRadius(
                    getResources().getDimensionPixelSize(R.dimen.megvii_video_page_button_radius));
            retryButtonText = getResources().getString(
                    resourceConfig.getStringId(getString(R.string.key_cardVideoTryAgainButtonPromptText)));
            retryButtonTextColor = getResources().getColor(
                    resourceConfig.getColorId(getString(R.string.key_cardVideoTryAgainButtonPromptColor)));

            nextButtonBackground = new GradientDrawable();
            nextButtonBackground.setColor(getResources()
                    .getColor(resourceConfig.getColorId(getString(R.string.key_cardVideoNextButtonColor))));
            int nextBorderColor = getResources()
                    .getColor(resourceConfig.getColorId(getString(R.string.key_cardVideoNextButtonBorderColor)));
            nextButtonBackground.setStroke(
                    getResources().getDimensionPixelSize(R.dimen.megvii_next_btn_border_width), nextBorderColor);
            nextButtonBackground.setCornerRadius(
                    getResources().getDimensionPixelSize(R.dimen.megvii_video_page_button_radius));
            nextButtonText = getResources().getString(
                    resourceConfig.getStringId(getString(R.string.key_cardVideoNextButtonPromptText)));
            nextButtonTextColor = getResources().getColor(
                    resourceConfig.getColorId(getString(R.string.key_cardVideoNextButtonPromptColor)));

            progressBarColor = getResources().getColor(
                    resourceConfig.getColorId(getString(R.string.key_cardVideoProcessBarColor)));
            cardInHandPrompt = getResources().getString(
                    resourceConfig.getStringId(getString(R.string.key_cardVideoPromptCardInHandText)));
            promptColor = getResources().getColor(
                    resourceConfig.getColorId(getString(R.string.key_cardVideoPromptColor)));
            faceDetectPromptColor = getResources().getColor(
                    resourceConfig.getColorId(getString(R.string.key_cardCheckFaceDetetPromptColor)));
            faceStayStillText = getResources().getString(
                    resourceConfig.getStringId(getString(R.string.key_cardCheckFaceDetetPromptStayStillText)));
            // Loads the shared assets held by the base class, after this screen's own ones.
            initBaseResource();
        } catch (Throwable e) {
            finishWithResult(ResultCode.NOT_ADD_RESOURCE, null);
        }
    }

    @Override
    protected void initData() {
        // The flag is static, so a new screen resets it in case an earlier screen cleared it after
        // a successful recording.
        resetOnQuit = true;
        messageHandler = new MyHandler(this);
        detectSetting = LivenessConfigStore.getDetectSetting(this);
        // The check configuration comes from the launching intent. Its guidance value picks the
        // turn-card animation and prompt: 0 selects the first asset set, and any other value
        // selects the back-side set.
        config = (IDCardCheckConfig) getIntent().getSerializableExtra(ConfigKeys.KEY_CONFIG);
        try {
            if (config.getCardCheckGuidance() == 0) {
                turnCardGifBitmap = BitmapLoader.load(this,
                        ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_cardvideo_turncard_gif_a)));
                turnCardPrompt = getResources().getString(ResourceConfig.getInstance(this)
                        .getStringId(getString(R.string.key_cardVideoPromptTurnCardText)));
                turnCardGifId = ResourceConfig.getInstance(this)
                        .getDrawableId(getString(R.string.key_cardvideo_turncard_gif_a));
            } else {
                turnCardGifBitmap = BitmapLoader.load(this,
                        ResourceConfig.getInstance(this).getDrawableId(getString(R.string.key_cardvideo_turncard_gif_b)));
                turnCardPrompt = getResources().getString(ResourceConfig.getInstance(this)
                        .getStringId(getString(R.string.key_cardVideoPromptTurnCardBackText)));
                turnCardGifId = ResourceConfig.getInstance(this)
                        .getDrawableId(getString(R.string.key_cardvideo_turncard_gif_b));
            }
            // The same asset is kept twice: as a bitmap for the static icon and as a resource id
            // for playIconGif when recording starts.
            cardCheckBox.setIconBitmp(turnCardGifBitmap);
        } catch (IOException e) {
            finishWithResult(ResultCode.NOT_ADD_RESOURCE, null);
        }
        // Hiding the retry button leaves next as the only way forward from the playback screen.
        if (config.isHideRetryBtn()) {
            retryButton.setVisibility(View.GONE);
        }
        bizToken = LivenessConfigStore.getBizToken(this);
        quitDialogListener = new QuitDialogListener(this);
    }

    /**
     * Separate from createPresenter so that a subclass can supply a different presenter while the
     * rest of this class keeps casting to IdCardCheckPresenter.
     */
    protected IdCardCheckPresenter newPresenter() {
        return new IdCardCheckPresenter();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The camera is started only once the preview texture exists, because getSurfaceTexture
        // hands that texture to the presenter.
        startCamera();
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks once a result has been sent, so a second tap cannot report twice.
        if (isFinishing()) {
            return;
        }
        if (view.getId() == R.id.ib_megvii_close) {
            // During playback the close button only stops the video and brings back the controls.
            // Otherwise it reports the quit click, opens the quit dialog and pauses detection
            // while the dialog is up.
            if (isPlaying) {
                VideoPlayerThread playerThread = videoPlayerThread;
                if (playerThread != null) {
                    playerThread.stopPlay();
                }
                showPlayControl();
            } else {
                EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", bizToken, detectType));
                showExitDialog(quitDialogListener);
                pauseDetect();
            }
        } else if (view.getId() == R.id.tv_megvii_dialog_left) {
            // Left dialog button: closes the dialog, reports that the quit was cancelled, restarts
            // detection and hides the navigation keys again.
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            EventReporter.report(EventBuilder.getInstance().build("click_cancel_quit", bizToken, detectType));
            resumeDetect();
            ActivityUtils.hideNavKey(this);
        } else if (view.getId() != R.id.tv_megvii_dialog_right && view.getId() != R.id.tv_megvii_dialog_btn) {
            if (view.getId() == R.id.ib_megvii_play_btn) {
                playControlLayout.setVisibility(View.GONE);
                // Every play click starts a fresh player thread and a fresh progress watcher. The
                // watcher exits once isPlaying turns false.
                videoPlayerThread = new VideoPlayerThread(this, videoPath);
                videoPlayerThread.start();
                new ProgressWatchThread(this).start();
                videoProgressBar.setVisibility(View.VISIBLE);
                isPlaying = true;
            } else if (view.getId() == R.id.bt_megvii_retry) {
                finishWithResult(ResultCode.USER_VIDEO_RETRY, null);
            } else if (view.getId() == R.id.bt_megvii_next) {
                // An empty path means no recording was stored, which is reported as
                // CARD_VIDEO_WRONG_FORMAT. Otherwise the whole file is read and returned with
                // CARD_VIDEO_FINISH.
                if (TextUtils.isEmpty(videoPath)) {
                    finishWithResult(ResultCode.CARD_VIDEO_WRONG_FORMAT, null);
                } else {
                    finishWithResult(ResultCode.CARD_VIDEO_FINISH, FileUtils.readBytes(recordedVideoFile));
                }
            }
        } else {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            finishWithResult(ResultCode.USER_CANCEL, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, even while isBackDisabled is set during the face step,
        // so the default back behaviour never finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isBackDisabled) {
                if (isPlaying) {
                    VideoPlayerThread playerThread = videoPlayerThread;
                    if (playerThread != null) {
                        playerThread.stopPlay();
                    }
                    showPlayControl();
                } else {
                    EventReporter.report(EventBuilder.getInstance().build("click_quit_icon", bizToken, detectType));
                    showExitDialog(quitDialogListener);
                    pauseDetect();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Logger.d("IDCardCheck", "onPause....");
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Playback is stopped first so the player does not keep drawing into a texture that is
        // going away.
        VideoPlayerThread playerThread = videoPlayerThread;
        if (playerThread != null) {
            playerThread.stopPlay();
        }
        // Leaving the foreground ends the check with GO_TO_BACKGROUND. Because finishWithResult
        // calls finish, isFinishing is true by the next check, so the same onStop also releases
        // resources.
        if (!isFinishing()) {
            finishWithResult(ResultCode.GO_TO_BACKGROUND, null);
        }
        if (isFinishing()) {
            Logger.d("IDCardDetect", "destroy....");
            releaseResources();
        }
        super.onStop();
    }

    /**
     * Stops any recording before destroying the presenter, deletes the recorded file, then removes
     * all pending messages. The last step keeps delayed messages such as the device check or tips
     * from reaching a torn-down screen. An exception skips the remaining steps and leaves
     * isReleased false.
     */
    private void releaseResources() {
        if (isReleased) {
            return;
        }
        try {
            if (((IdCardCheckPresenter) getPresenter()).isRecording()) {
                ((IdCardCheckPresenter) getPresenter()).stopRecord();
            }
            ((IdCardCheckPresenter) getPresenter()).destroy();
            File file = recordedVideoFile;
            if (file != null && file.exists()) {
                recordedVideoFile.delete();
            }
            Handler handler = messageHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isReleased = true;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Usually a no-op here because onStop already released while finishing, but it covers a
        // destroy that did not pass through that branch.
        releaseResources();
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    @Override
    public DetectParams getDetectParams() {
        // Built fresh on each call. It reads the face rectangle, landmark and action models from
        // raw resources and attaches the config, token, detect type and stored model info.
        DetectParams params = new DetectParams();
        params.setConfig(config);
        params.setFaceRectModel(RawResUtils.readRaw(this, R.raw.meg_facerect));
        params.setLandmarkModel(RawResUtils.readRaw(this, R.raw.meg_facelandmark));
        params.setActionModel(RawResUtils.readRaw(this, R.raw.meg_action));
        params.setBizToken(bizToken);
        params.setDetectType(detectType);
        params.setModelInfo(detectSetting.getModelInfo());
        return params;
    }

    @Override
    public void onCardDetected() {
        // This callback and the two below only post a message. The card-box view changes run in
        // MyHandler.
        sendMessage(MSG_CARD_BOX, new Bundle());
    }

    @Override
    public void onCardStable() {
        sendMessage(MSG_CARD_STABLE, new Bundle());
    }

    @Override
    public void onStartTurnCard() {
        sendMessage(MSG_TURN_CARD, new Bundle());
    }

    /**
     * The face box comes in as fractions of the preview, so each value is scaled by the rendered
     * preview size and the crop offset is removed. With a 1316x2340 render and offsetX 118, left
     * 0.3 becomes 394.8-118, which truncates to 276, width 0.4 becomes 526, top 0.25 becomes 585
     * and height 0.2 becomes 468.
     */
    @Override
    public void onFaceRect(int curStep, float left, float top, float width, float height) {
        Bundle bundle = new Bundle();
        bundle.putInt("curStep", curStep);
        bundle.putInt("left", (int) (cameraRenderWidth * left - offsetX));
        bundle.putInt("top", (int) (cameraRenderHeight * top - offsetY));
        bundle.putInt("width", (int) (width * cameraRenderWidth));
        bundle.putInt("height", (int) (height * cameraRenderHeight));
        sendMessage(MSG_FACE_RECT, bundle);
    }

    @Override
    public void onFaceCaptured() {
        // A non-empty delta is sent on for comparison. A null or empty one ends the check with
        // CARD_FACE_IMAGE_FAILURE, carried as a Serializable in the bundle.
        String delta = ((IdCardCheckPresenter) getPresenter()).getDeltaInfo(config);
        Bundle bundle = new Bundle();
        if (delta != null && !"".equals(delta)) {
            bundle.putString("delta", delta);
            sendMessage(MSG_COMPARE, bundle);
        } else {
            bundle.putSerializable("failedType", ResultCode.CARD_FACE_IMAGE_FAILURE);
            sendMessage(MSG_FAILED, bundle);
        }
    }

    @Override
    public void onQualityTips(int tipsType, int qualityResult) {
        Bundle bundle = new Bundle();
        bundle.putInt("tipsType", tipsType);
        bundle.putInt("qualityResult", qualityResult);
        sendMessage(MSG_QUALITY_TIPS, bundle);
    }

    @Override
    public void onStepChanged(int curStep) {
        Bundle bundle = new Bundle();
        bundle.putInt("curStep", curStep);
        sendMessage(MSG_STEP, bundle);
    }

    @Override
    public void onDetectFinish(int result, String path) {
        // Only posts the outcome. onDetectResult does the stopping and branching once the handler
        // runs it.
        Logger.d("IDCardCheckResult detectFinish", "detectResult = " + result + ",videoPath = " + path);
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("path", path);
        sendMessage(MSG_DETECT_FINISH, bundle);
    }

    @Override
    public void onRecordProgress(float progress) {
        Bundle bundle = new Bundle();
        bundle.putFloat("progress", progress);
        sendMessage(MSG_RECORD_PROGRESS, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the request with code 10. A grant starts the camera again, while a denial
        // or an empty result array, as when the request is interrupted, ends with
        // NO_CAMERA_PERMISSION.
        if (requestCode != 10) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finishWithResult(ResultCode.NO_CAMERA_PERMISSION, null);
        }
    }

    /**
     * Asks for a 1280x720 preview but reads back the size actually opened, because
     * redrawTextureView needs the real one. If opening the camera or starting the preview fails with
     * the camera permission granted, the screen ends with DEVICE_NOT_SUPPORT; without it,
     * onRequestPermissionsResult starts the camera again or ends the screen. The device check is
     * posted 1 s after detection starts.
     */
    private void startCamera() {
        // attachCamera runs only if openCamera succeeded, because the && short-circuits.
        if (((IdCardCheckPresenter) getPresenter()).openCamera(1280, 720)
                && ((IdCardCheckPresenter) getPresenter()).attachCamera()) {
            Bundle bundle = new Bundle();
            bundle.putInt("cameraWidth", ((IdCardCheckPresenter) getPresenter()).getCameraWidth());
            bundle.putInt("cameraHeight", ((IdCardCheckPresenter) getPresenter()).getCameraHeight());
            // The size is posted before the detection thread starts, so the texture is resized to
            // the real preview size before detection results start arriving.
            sendMessage(MSG_CAMERA_READY, bundle);
            ((IdCardCheckPresenter) getPresenter()).startDetectThread();
            // The device check runs 1 s later and ends the screen with DEVICE_NOT_SUPPORT if the
            // presenter has not received a frame by then.
            sendMessageDelayed(MSG_CHECK_DEVICE, new Bundle(), 1000L);
        } else if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            finishWithResult(ResultCode.DEVICE_NOT_SUPPORT, null);
        }
    }

    /**
     * The box is reset before the card-box images replace the handheld ones, then its animation
     * restarts for the card-alignment phase.
     */
    private void switchToCardBox() {
        cardCheckBox.resetBox();
        cardCheckBox.setBoxDarkBitmap(cardBoxDarkBitmap);
        cardCheckBox.setBoxBrightBitmap(cardBoxBrightBitmap);
        cardCheckBox.startBoxAnimation();
    }

    /**
     * Freezes the box in its bright state once the card is held still.
     */
    private void stopCardBoxAnimation() {
        cardCheckBox.stopBoxAnimation();
        cardCheckBox.showBrightBox();
    }

    /**
     * Enters the turn-card recording phase. It shows the turn prompt and animated icon, re-enables
     * the back key and close button that step 4 disabled, marks recording in the base-class flag
     * and starts the progress animator.
     */
    private void startTurnCardRecord() {
        toastView.setVisibility(View.GONE);
        bgScaleImage.setVisibility(View.GONE);
        bgImage.setVisibility(View.VISIBLE);
        bgImage.setImageResource(R.mipmap.iv_idcard_check_bg_b);
        cardCheckBox.setToastText(turnCardPrompt);
        cardCheckBox.setIconVisibility(View.VISIBLE);
        cardCheckBox.playIconGif(turnCardGifId);
        isBackDisabled = false;
        isRecording = true;
        closeButton.setVisibility(View.VISIBLE);
        startRecordAnimation();
    }

    /**
     * The marker is a square whose side is the smaller of width and height. For 526x468 the side
     * is 468, placed at the converted left and top. Step 5 updates the position without changing
     * visibility.
     */
    private void drawFaceRect(int curStep, int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.min(width, height),
                Math.min(width, height));
        faceRectView.setLayoutParams(params);
        faceRectView.setX(left);
        faceRectView.setY(top);
        if (curStep != 5) {
            faceRectView.setVisibility(View.VISIBLE);
        }
        Logger.e("drawFaceRect", "cardView top = " + faceRectView.getY());
    }

    /**
     * Steps 0 to 4 switch background images, icon and face marker visibility. Step 3 shows the
     * stay-still tip, and step 4 hides the close button and blocks back. Any other step changes
     * nothing.
     */
    private void updateStep(int curStep) {
        if (curStep == 0) {
            cardCheckBox.setIconVisibility(View.VISIBLE);
            faceRectView.setVisibility(View.GONE);
            cardCheckBox.setBoxDarkBitmap(handheldDarkBitmap);
            cardCheckBox.setBoxBrightBitmap(handheldBrightBitmap);
            bgImage.setImageResource(R.mipmap.iv_idcard_check_bg_a);
            bgImage.setVisibility(View.VISIBLE);
            bgScaleImage.setVisibility(View.GONE);
        } else if (curStep == 1) {
            bgImage.setImageResource(R.mipmap.iv_idcard_check_bg_a);
            bgImage.setVisibility(View.VISIBLE);
            bgScaleImage.setVisibility(View.GONE);
            cardCheckBox.setIconVisibility(View.VISIBLE);
            faceRectView.setVisibility(View.GONE);
        } else if (curStep == 2) {
            bgImage.setImageResource(R.mipmap.iv_idcard_check_bg_b);
            bgImage.setVisibility(View.VISIBLE);
            bgScaleImage.setVisibility(View.GONE);
            toastView.setVisibility(View.GONE);
            cardCheckBox.setIconVisibility(View.VISIBLE);
        } else if (curStep == 3) {
            bgImage.setVisibility(View.GONE);
            bgScaleImage.setVisibility(View.VISIBLE);
            cardCheckBox.setIconVisibility(View.GONE);
            showTips(3, 0);
        } else if (curStep == 4) {
            isBackDisabled = true;
            closeButton.setVisibility(View.GONE);
        }
    }

    private void showRecordProgress() {
        faceRectView.setVisibility(View.GONE);
        recordProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the preview to cover the screen, treating the camera width as the vertical extent,
     * then centers it by shifting the view negatively. For a 1280x720 camera on a 1080x2340
     * screen, the scale is max(1080/720, 2340/1280) = 1.828125, the render is 1316x2340 and
     * offsetX is (1316-1080)/2 = 118. An offset that does not exceed the screen keeps its previous
     * value.
     */
    private void redrawTextureView(int cameraWidth, int cameraHeight) {
        float screenWidth = ScreenInfo.width * 1.0F;
        float previewHeight = cameraHeight;
        float screenHeight = ScreenInfo.height * 1.0F;
        float previewWidth = cameraWidth;
        float scale = Math.max(screenWidth / previewHeight, screenHeight / previewWidth);
        int renderWidth = cameraRenderWidth = (int) (previewHeight * scale);
        int renderHeight = cameraRenderHeight = (int) (scale * previewWidth);
        textureView.setTextureSize(renderWidth, renderHeight);
        // Center the scaled preview on screen
        if (cameraRenderWidth > ScreenInfo.width) {
            int shiftX = offsetX = (cameraRenderWidth - ScreenInfo.width) / 2;
            textureView.setX(-shiftX);
        }
        if (cameraRenderHeight > ScreenInfo.height) {
            int shiftY = offsetY = (cameraRenderHeight - ScreenInfo.height) / 2;
            textureView.setY(-shiftY);
        }
        Logger.d("redrawTextureView", "width=" + cameraRenderWidth + ",height=" + cameraRenderHeight);
    }

    /**
     * Converts the animator fraction into a percentage, truncating: 0.427 becomes 42.
     */
    private void setRecordProgress(float progress) {
        progressView.setProgress((int) (progress * 100.0F));
    }

    /**
     * The current tip is hidden at once and the new one is posted 200 ms later. Each quality
     * callback adds another delayed message.
     */
    private void delayShowTips(int tipsType, int qualityResult) {
        hideToast();
        Bundle bundle = new Bundle();
        bundle.putInt("tipsType", tipsType);
        bundle.putInt("qualityResult", qualityResult);
        sendMessageDelayed(MSG_SHOW_TIPS, bundle, 200L);
    }

    private void hideToast() {
        toastView.setVisibility(View.GONE);
    }

    /**
     * Type 2 maps the quality code through the base class, and type 3 uses the stay-still text.
     * Any other type, an empty text or an exception ends the screen with NOT_ADD_RESOURCE.
     */
    private void showTips(int tipsType, int qualityResult) {
        String tip;
        try {
            if (tipsType == 2) {
                tip = getQualityTip(qualityResult);
            } else if (tipsType == 3) {
                tip = faceStayStillText;
            } else {
                tip = null;
            }
        } catch (Throwable e) {
            tip = null;
        }
        if (!TextUtils.isEmpty(tip)) {
            toastView.setText(tip);
            toastView.setVisibility(View.VISIBLE);
        } else {
            finishWithResult(ResultCode.NOT_ADD_RESOURCE, null);
        }
    }

    /**
     * Only the first call reports and finishes. After finish() isFinishing is true, so later calls
     * from other paths do nothing.
     */
    private void finishWithResult(ResultCode resultCode, byte[] data) {
        if (!isFinishing()) {
            detectManager.onResult(resultCode, data);
            finish();
        }
    }

    /**
     * Recycles each bitmap that is still live and clears its field. An exception stops the
     * remaining bitmaps from being recycled.
     */
    private void recycleBitmaps() {
        try {
            Bitmap handheldDark = this.handheldDarkBitmap;
            if (handheldDark != null && !handheldDark.isRecycled()) {
                this.handheldDarkBitmap.recycle();
                this.handheldDarkBitmap = null;
            }
            Bitmap handheldBright = this.handheldBrightBitmap;
            if (handheldBright != null && !handheldBright.isRecycled()) {
                this.handheldBrightBitmap.recycle();
                this.handheldBrightBitmap = null;
            }
            Bitmap cardBoxDark = this.cardBoxDarkBitmap;
            if (cardBoxDark != null && !cardBoxDark.isRecycled()) {
                this.cardBoxDarkBitmap.recycle();
                this.cardBoxDarkBitmap = null;
            }
            Bitmap cardBoxBright = cardBoxBrightBitmap;
            if (cardBoxBright != null && !cardBoxBright.isRecycled()) {
                cardBoxBrightBitmap.recycle();
                cardBoxBrightBitmap = null;
            }
            Bitmap faceRect = faceRectBitmap;
            if (faceRect != null && !faceRect.isRecycled()) {
                faceRectBitmap.recycle();
                faceRectBitmap = null;
            }
            Bitmap turnCardGif = turnCardGifBitmap;
            if (turnCardGif != null && !turnCardGif.isRecycled()) {
                turnCardGifBitmap.recycle();
                turnCardGifBitmap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops recording and the detection thread, releases the card box animations and pauses any
     * playback while the quit dialog is shown. Errors are swallowed so the dialog still appears.
     */
    private void pauseDetect() {
        try {
            ((IdCardCheckPresenter) getPresenter()).stopRecord();
            ((IdCardCheckPresenter) getPresenter()).stopDetectThread();
            MegviiCardCheckBoxView box = cardCheckBox;
            if (box != null) {
                box.release();
            }
            VideoPlayerThread playerThread = videoPlayerThread;
            if (playerThread != null) {
                playerThread.pausePlay();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Restarts detection after a cancelled quit by resetting the presenter, reattaching the camera
     * and starting the detection thread again. The one-second device check is not posted again.
     */
    private void resumeDetect() {
        try {
            ((IdCardCheckPresenter) getPresenter()).reset(null);
            ((IdCardCheckPresenter) getPresenter()).attachCamera();
            ((IdCardCheckPresenter) getPresenter()).startDetectThread();
        } catch (Throwable e) {
        }
    }

    public void compareDelta(String delta) {
        // The delta string is sent as bytes in the platform default charset, and the answer comes
        // back through CompareCallback into doCompareFinish.
        detectManager.compare(delta.getBytes(), new CompareCallback(this));
    }

    public void doCompareFinish(boolean success) {
        Logger.e("doCompareFinish", "doCompareFinish ...");
        // The presenter is told the outcome only while the screen is alive. A successful compare
        // shows the record progress 500 ms later.
        if (!isFinishing() && !isDestroyed()) {
            ((IdCardCheckPresenter) getPresenter()).compareFinish(success);
            if (success) {
                sendMessageDelayed(MSG_SHOW_RECORD_PROGRESS, new Bundle(), 500L);
            }
        }
    }

    /**
     * Shared by the stop paths and MSG_PLAY_END. Clearing isPlaying also ends the progress watcher
     * loop.
     */
    public void showPlayControl() {
        playControlLayout.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.GONE);
        isPlaying = false;
    }

    public void onDetectResult(int result, String path) {
        try {
            // The animator, detection thread and camera are stopped before the branch, so both
            // outcomes leave the camera closed.
            stopRecordAnimation();
            ((IdCardCheckPresenter) getPresenter()).stopDetectThread();
            ((IdCardCheckPresenter) getPresenter()).closeCamera();
            if (result == EventBuilder.CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeNone.ordinal()) {
                // Clearing resetOnQuit keeps a cancelled quit dialog from restarting detection on
                // the playback screen, since the camera is already closed.
                resetOnQuit = false;
                isRecording = false;
                cardCheckBox.release();
                cardCheckBox.setCardboxVisibility(View.GONE);
                cardCheckBox.setIconVisibility(View.GONE);
                recordProgressLayout.setVisibility(View.GONE);
                bgImage.setImageResource(R.mipmap.iv_idcard_check_bg_b);
                bgImage.setVisibility(View.VISIBLE);
                bgScaleImage.setVisibility(View.GONE);
                videoPath = path;
                recordedVideoFile = new File(videoPath);
                playControlLayout.setVisibility(View.VISIBLE);
            } else {
                // Any non-success failed type ends the screen with the code that toResultCode maps
                // it to.
                finishWithResult(toResultCode(result), null);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Maps the face-timeout, verify-timeout and verify-failed types to their result codes. Any
     * other value, including unknown ones, falls back to CARD_VIDEO_FINISH.
     */
    private ResultCode toResultCode(int failedType) {
        ResultCode resultCode = ResultCode.CARD_VIDEO_FINISH;
        if (failedType == EventBuilder.CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeFaceTimeout
                .ordinal()) {
            resultCode = ResultCode.CARD_FACE_IMAGE_FAILURE;
        } else if (failedType
                == EventBuilder.CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeVerifyTimeout
                .ordinal()) {
            resultCode = ResultCode.CARD_WAITING_TIMEOUT;
        } else if (failedType
                == EventBuilder.CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeVerifyFailed
                .ordinal()) {
            resultCode = ResultCode.CARD_COMPARE_FAILURE;
        }
        return resultCode;
    }

    private void updatePlayProgress(int max, int current) {
        videoProgressBar.setMax(max);
        videoProgressBar.setProgress(current);
    }

    /**
     * Posts the current playback position; returns true once playback has reached the end.
     */
    private boolean postPlayProgress() {
        VideoPlayerThread playerThread = videoPlayerThread;
        int duration;
        int position;
        // Both values are 0 when there is no player or it is not playing, so the end test below
        // needs a non-zero duration.
        if (playerThread != null) {
            duration = playerThread.getDuration();
            position = videoPlayerThread.getCurrentPosition();
        } else {
            duration = 0;
            position = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("max", duration);
        bundle.putInt("cur", position);
        sendMessage(MSG_PLAY_PROGRESS, bundle);
        // After completion the player is released and the getters return 0, so this returns false.
        // The watcher then stops because MSG_PLAY_END clears isPlaying.
        return duration != 0 && duration == position;
    }

    /**
     * A successful compare posts the camera size again, so the preview is re-laid out, then the
     * presenter learns the outcome in either case.
     */
    private void handleCompareResult(boolean success) {
        if (success) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("cameraWidth", ((IdCardCheckPresenter) getPresenter()).getCameraWidth());
                bundle.putInt("cameraHeight", ((IdCardCheckPresenter) getPresenter()).getCameraHeight());
                sendMessage(MSG_CAMERA_READY, bundle);
            } catch (Throwable e) {
            }
        }
        ((IdCardCheckPresenter) getPresenter()).compareFinish(success);
    }

    /**
     * Each call uses a new Message. messageHandler is created in initData, so it must not be
     * called before that.
     */
    private void sendMessage(int what, Bundle bundle) {
        Message message = new Message();
        message.what = what;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    private void sendMessageDelayed(int what, Bundle bundle, long delayMillis) {
        Message message = new Message();
        message.what = what;
        message.setData(bundle);
        messageHandler.sendMessageDelayed(message, delayMillis);
    }

    public void startRecordAnimation() {
        try {
            // The animator runs once from 0 to 1 over videoTime seconds with linear timing, so the
            // posted progress grows in step with elapsed time. For a videoTime of 5 it lasts 5000
            // ms and reaches 0.5 at 2.5 s.
            if (progressAnimator == null) {
                progressAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float floatValue = (Float) animator.getAnimatedValue();
                        IDCardCheckActivity.this.onRecordProgress(floatValue);
                    }
                });
                long duration = config.getVideoTime() * 1000;
                Logger.d("recordAnimation", "Videotime :" + duration);
                progressAnimator.setDuration(duration);
                progressAnimator.setRepeatCount(0);
                progressAnimator.setInterpolator(new LinearInterpolator());
            }
            progressAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecordAnimation() {
        try {
            ValueAnimator animator = this.progressAnimator;
            if (animator != null) {
                // Cancelling stops further progress updates. The recording itself is stopped
                // separately by the presenter.
                animator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Polls playback every 500 ms and stops once postPlayProgress reports the end, playback stops
     * or the screen finishes. An interrupt only skips to the next poll.
     */
    private static class ProgressWatchThread extends Thread {
        /**
         * A weak reference, so a sleeping watcher does not keep a finished screen in memory.
         */
        private WeakReference<IDCardCheckActivity> activityRef;

        public ProgressWatchThread(IDCardCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    Thread.sleep(500L);
                    IDCardCheckActivity activity = activityRef.get();
                    // The loop continues only while the screen is alive, playing, not finishing
                    // and not at the end of the video. Any other case breaks out, and an interrupt
                    // just goes back to sleep.
                    if (activity != null && activity.isPlaying && !activity.isFinishing()
                            && !activity.postPlayProgress()) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Plays the recorded file onto the preview texture. run returns after prepare, and the
     * listeners below start playback and clean up at the end.
     */
    private static class VideoPlayerThread extends Thread {
        private MediaPlayer mediaPlayer;
        private Surface surface;
        private String videoPath;
        private WeakReference<IDCardCheckActivity> activityRef;

        public VideoPlayerThread(IDCardCheckActivity activity, String videoPath) {
            this.videoPath = videoPath;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Logger.d("PlayerVideoThread", "PlayerVideoThread run........");
            try {
                final IDCardCheckActivity activity = activityRef.get();
                if (activity != null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(this.videoPath);
                    // The Surface wraps the same texture the camera preview used, which
                    // onDetectResult has already freed by closing the camera.
                    surface = new Surface(activity.getSurfaceTexture());
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // On completion the player and surface are released and the field is
                            // cleared, so the getters report 0. MSG_PLAY_END then restores the
                            // play controls.
                            VideoPlayerThread.this.mediaPlayer.stop();
                            VideoPlayerThread.this.mediaPlayer.release();
                            VideoPlayerThread.this.mediaPlayer = null;
                            VideoPlayerThread.this.surface.release();
                            activity.sendMessage(MSG_PLAY_END, new Bundle());
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            VideoPlayerThread.this.mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    // prepare is synchronous, so onPrepared fires and starts playback. Any failure
                    // is only logged, leaving the screen without video.
                    mediaPlayer.prepare();
                }
            } catch (Exception e) {
                Logger.e("PlayerVideoThread", e.toString());
            }
        }

        /**
         * Returns 0 unless the player exists and is playing, which includes while it is paused.
         */
        public int getDuration() {
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null && player.isPlaying()) {
                    return mediaPlayer.getDuration();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        public int getCurrentPosition() {
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null && player.isPlaying()) {
                    return mediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Acts only on a playing player. A paused or completed one is left as it is, and
         * IllegalStateException is ignored.
         */
        public void stopPlay() {
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null && player.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    if (surface != null) {
                        surface.release();
                    }
                }
            } catch (IllegalStateException e) {
            }
        }

        public void pausePlay() {
            try {
                MediaPlayer player = mediaPlayer;
                if (player != null && player.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Given to the card box view. It keeps only a weak reference to the screen.
     */
    private static class CardViewCallbackImpl implements MegviiCardCheckBoxView.CardViewCallback {
        WeakReference<IDCardCheckActivity> activityRef;

        public CardViewCallbackImpl(IDCardCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Forwards the compare outcome to doCompareFinish if the screen can still be reached.
     */
    private static class CompareCallback implements CheckCompareCallback {
        WeakReference<IDCardCheckActivity> activityRef;

        public CompareCallback(IDCardCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void compareFinish(boolean success) {
            IDCardCheckActivity activity = activityRef.get();
            if (activity != null) {
                activity.doCompareFinish(success);
            }
        }
    }

    private static class QuitDialogListener implements DialogInterface.OnClickListener {
        WeakReference<IDCardCheckActivity> activityRef;

        public QuitDialogListener(IDCardCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            IDCardCheckActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    activity.finishWithResult(ResultCode.USER_CANCEL, null);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    EventReporter.report(EventBuilder.getInstance()
                            .build("click_cancel_quit", activity.bizToken, activity.detectType));
                    if (IDCardCheckActivity.resetOnQuit) {
                        activity.resumeDetect();
                    }
                    ActivityUtils.hideNavKey(activity);
                }
            }
        }
    }

    /**
     * Runs on the thread that created it in initData. It dispatches each message code to the
     * matching activity method and drops messages once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<IDCardCheckActivity> activityRef;

        public MyHandler(IDCardCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IDCardCheckActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CAMERA_READY: {
                        Bundle data = msg.getData();
                        activity.redrawTextureView(data.getInt("cameraWidth"), data.getInt("cameraHeight"));
                        break;
                    }
                    case MSG_CARD_BOX:
                        activity.switchToCardBox();
                        break;
                    case MSG_CARD_STABLE:
                        activity.stopCardBoxAnimation();
                        break;
                    case MSG_TURN_CARD:
                        activity.startTurnCardRecord();
                        break;
                    case MSG_FACE_RECT: {
                        Bundle data = msg.getData();
                        activity.drawFaceRect(data.getInt("curStep"), data.getInt("left"), data.getInt("top"),
                                data.getInt("width"), data.getInt("height"));
                        break;
                    }
                    case MSG_STEP:
                        activity.updateStep(msg.getData().getInt("curStep"));
                        break;
                    case MSG_QUALITY_TIPS: {
                        Bundle data = msg.getData();
                        activity.delayShowTips(data.getInt("tipsType"), data.getInt("qualityResult"));
                        break;
                    }
                    case MSG_SHOW_TIPS: {
                        Bundle data = msg.getData();
                        activity.showTips(data.getInt("tipsType"), data.getInt("qualityResult"));
                        break;
                    }
                    case MSG_SHOW_RECORD_PROGRESS:
                        activity.showRecordProgress();
                        break;
                    case MSG_DETECT_FINISH: {
                        Bundle data = msg.getData();
                        activity.onDetectResult(data.getInt("result"), data.getString("path"));
                        break;
                    }
                    case MSG_PLAY_END:
                        activity.showPlayControl();
                        break;
                    case MSG_RECORD_PROGRESS:
                        activity.setRecordProgress(msg.getData().getFloat("progress"));
                        break;
                    case MSG_CHECK_DEVICE:
                        // Fires 1 s after detection starts. No frame by then means the camera
                        // cannot be used, so the check ends with DEVICE_NOT_SUPPORT.
                        if (!((IdCardCheckPresenter) activity.getPresenter()).hasFrame()) {
                            activity.finishWithResult(ResultCode.DEVICE_NOT_SUPPORT, null);
                        }
                        break;
                    case MSG_PLAY_PROGRESS: {
                        Bundle data = msg.getData();
                        activity.updatePlayProgress(data.getInt("max"), data.getInt("cur"));
                        break;
                    }
                    case MSG_COMPARE:
                        activity.compareDelta(msg.getData().getString("delta"));
                        break;
                    case MSG_COMPARE_RESULT:
                        // A missing compareResult key reads as false.
                        activity.handleCompareResult(msg.getData().getBoolean("compareResult"));
                        break;
                    case MSG_FAILED:
                        // The failure code is carried as a Serializable, as onFaceCaptured put it.
                        activity.finishWithResult((ResultCode) msg.getData().getSerializable("failedType"), null);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
