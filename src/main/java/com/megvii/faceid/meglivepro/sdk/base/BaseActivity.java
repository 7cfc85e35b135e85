/*
 * Base activity for the liveness screens. It sets up a full-screen window that keeps the display
 * on, records the display size in ScreenInfo, and drives the subclass hooks and a presenter
 * through a fixed start-up sequence. Subclasses supply the presenter and the layout. Shared
 * helpers cover the quit dialog, the close icon and the lookup of face-quality tips, while
 * ResultBridge forwards outcomes to the FaceAuthManager singleton.
 */
package com.megvii.faceid.meglivepro.sdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.callback.CheckCompareCallback;
import com.megvii.faceid.meglivepro.sdk.callback.LiveVerifyCallback;
import com.megvii.faceid.meglivepro.sdk.manager.FaceAuthManager;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;
import com.megvii.faceid.meglivepro.sdk.util.ActivityUtils;
import com.megvii.faceid.meglivepro.sdk.util.DialogHelper;
import com.megvii.faceid.meglivepro.sdk.util.ResourceConfig;
import com.megvii.faceid.meglivepro.sdk.util.ScreenInfo;

/**
 * Full-screen base of the three detect screens. onCreate runs the hooks in the order resources,
 * views, data; each step has two names because the screens override different ones. The
 * presenter is attached and started after the data step, and the camera permission is asked for
 * with request code 10 when it is missing.
 */
public abstract class BaseActivity extends Activity implements BaseView {

    protected Drawable closeDrawable;
    protected AlertDialog quitDialog;
    protected AlertDialog exitDialog;
    protected boolean loadingStarted;
    protected boolean isUploading;
    protected boolean isBackDisabled;
    protected boolean isRecording;

    /**
     * Hands verify/compare requests and the final result to FaceAuthManager (all three names are
     * the same bridge).
     */
    protected final ResultBridge resultHandler = new ResultBridge();
    protected final ResultBridge liveManager = resultHandler;
    protected final ResultBridge detectManager = resultHandler;

    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both name pairs in ScreenInfo get the same full display size.
        ScreenInfo.screenWidth = ScreenInfo.width = metrics.widthPixels;
        ScreenInfo.screenHeight = ScreenInfo.height = metrics.heightPixels;
        // The presenter exists before the hooks run. attach, which creates its detector, waits
        // until the views and data are set up.
        presenter = createPresenter();
        // Both layout getters default to 0, so a subclass must override one of them; getLayoutId
        // wins when both are set.
        setContentView(getLayoutId() != 0 ? getLayoutId() : getContentView());
        loadResources();
        initResource();
        initViews();
        initView();
        initData();
        initVariables();
        presenter.attach(this);
        presenter.start();
        // The permission is asked for only after the presenter has started, so start runs whether
        // or not the camera is granted. The answer arrives in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
        }
    }

    protected abstract BasePresenter createPresenter();

    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The context the stored liveness config is read with.
     */
    protected Context getStoreKey() {
        return this;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentView() {
        return 0;
    }

    protected void loadResources() {
    }

    protected void initResource() {
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initVariables() {
    }

    /**
     * Loads what every screen shows: the close icon.
     */
    protected void loadCommonResources() {
        // Kept in closeDrawable for subclasses to show.
        closeDrawable = getResources().getDrawable(R.drawable.megvii_liveness_close);
    }

    protected void initCommonResources() {
        // Same as initBaseResource: both only load the close icon.
        loadCommonResources();
    }

    protected void initBaseResource() {
        loadCommonResources();
    }

    /**
     * Asks whether to quit: the positive button quits, the negative one goes on.
     */
    protected void showQuitDialog(DialogInterface.OnClickListener listener) {
        // Keeps the shown dialog in quitDialog; the screen is restored through ActivityUtils right
        // after the dialog is shown.
        quitDialog = new DialogHelper(this).showDialog(getString(R.string.megvii_quit_message),
                getString(R.string.megvii_quit_continue), 0, getString(R.string.megvii_quit_exit), 0, listener, false);
        ActivityUtils.restoreScreen(this);
    }

    protected void showExitDialog(DialogInterface.OnClickListener listener) {
        // After this call, exitDialog and quitDialog point to the same dialog.
        showQuitDialog(listener);
        exitDialog = quitDialog;
    }

    /**
     * Text of a face-quality code 1..12; null for any other code.
     */
    protected String getQualityPrompt(int qualityType) {
        // The resource name is built from the code, so code 3 looks up liveness_quality_tip_3. An
        // id of 0 means no such string exists, so null is returned.
        int id = ResourceConfig.getInstance(this).getStringId("liveness_quality_tip_" + qualityType);
        return id == 0 ? null : getString(id);
    }

    protected String getQualityTipText(int qualityType) {
        return getQualityPrompt(qualityType);
    }

    protected String getQualityTip(int qualityType) {
        return getQualityPrompt(qualityType);
    }

    /**
     * Stateless forwarder to the FaceAuthManager singleton; deliverResult and onFinish make the
     * same call.
     */
    protected static class ResultBridge {

        public void verify(byte[] delta, LiveVerifyCallback callback) {
            FaceAuthManager.getInstance().notifyLiveVerify(delta, callback);
        }

        public void deliverResult(ResultCode resultCode) {
            FaceAuthManager.getInstance().finishWithError(resultCode);
        }

        public void onFinish(ResultCode resultCode) {
            FaceAuthManager.getInstance().finishWithError(resultCode);
        }

        public void compare(byte[] delta, CheckCompareCallback callback) {
            FaceAuthManager.getInstance().notifyIDCardCompare(delta, callback);
        }

        /**
         * ID-card flows end here together with their data; the other ending calls pass only the
         * result code.
         */
        public void onResult(ResultCode resultCode, byte[] data) {
            FaceAuthManager.getInstance().finishIDCardWithError(resultCode, data);
        }
    }
}
