package jp.belnonex.finplex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.megvii.faceid.meglivepro.sdk.config.LiveDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.VerticalCheckType;
import com.megvii.faceid.meglivepro.sdk.manager.FaceAuthManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import standin.camera.StandInCamera;
import standin.server.StandInServer;

/**
 * Face-part runs: a session started for real up to the face screens (G0010, generateSign and get_biz_token at the
 * stand-in server), the camera stand-in, and the start of the detect screens behind the face licence.
 */
final class FaceRun {

    final SdkSession session = new SdkSession();

    /** A fresh server, camera and face SDK (its manager is a process-wide singleton). */
    FaceRun() {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (((CameraManager) app.getSystemService(Application.CAMERA_SERVICE)).getCameraIdList().length == 0) {
                StandInCamera.install(app);
            }
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        for (String field : new String[] {"context", "bizToken", "hostUrl", "language", "preCallback",
                "liveDetectCallback", "idCardCheckCallback"}) {
            ReflectionHelpers.setField(FaceAuthManager.getInstance(), field, null);
        }
    }

    /** G0100 as a camera read leaves it: the card's face photo and a biz_token for it from the face API. */
    Activity g0100(String livenessType) {
        return g0100(livenessType, 1);
    }

    Activity g0100(String livenessType, int actionCount) {
        session.atDocumentChoice();
        MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_COUNT = actionCount;
        VERFY_DATA data = MainApplication.getInstance().getVerfyData();
        data.DOC_TYPE = "1";
        data.GAIN_TYPE = "1";
        data.PHOTO_IMG = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        data.PHOTO_IMG.eraseColor(Color.rgb(200, 160, 140));
        MainApplication.getInstance().getConfigFileData().LIVENESS_TYPE = livenessType;
        final Object[] token = new Object[1];
        AppComFaceID.getInstance().getToken(RuntimeEnvironment.getApplication(), (code, result) -> token[0] = code,
                "G0060-01");
        SdkSession.await(() -> token[0], "a biz_token");
        return SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), StartDetectFaceActivity.class));
    }

    /**
     * The state a granted licence would leave: the screen's error handling set up by its Next, and the face SDK's
     * session (as preDetect stores it) reporting to the screen.
     */
    static void behindLicence(Activity screen, String callbackField) {
        ReflectionHelpers.setField(screen, "errorHandle", new ErrorHandle(screen));
        FaceAuthManager manager = FaceAuthManager.getInstance();
        ReflectionHelpers.setField(manager, "context", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(manager, "bizToken", MainApplication.getInstance().getVerfyData().BIZ_TOKEN);
        ReflectionHelpers.setField(manager, "hostUrl", "https://api-jp.faceid.com");
        ReflectionHelpers.setField(manager, "language", "ja");
        ReflectionHelpers.setField(manager, callbackField, screen);
    }

    /** Shows the detect screen the SDK started and makes its preview surface available, as a device does. */
    static Activity detectScreen() {
        Activity screen = SdkSession.launch(nextStarted());
        TextureView texture = find((ViewGroup) screen.getWindow().getDecorView());
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        return screen;
    }

    /**
     * The SDK start of a liveness check behind the licence: the liveness config from the face API, then the detect
     * screen it names, shown.
     */
    static Activity startLiveness() {
        LiveDetectConfig config = new LiveDetectConfig();
        config.setVerifyTimeOut(70);
        config.setVerticalCheckType(VerticalCheckType.VERITICAL_FRONT);
        FaceAuthManager.getInstance().requestLivenessConfig(MainApplication.getInstance().getVerfyData().BIZ_TOKEN,
                "https://api-jp.faceid.com", config);
        return detectScreen();
    }

    /** Lets the camera and the app run until the value appears (at most 20 s). */
    static <T> T runUntil(Supplier<T> value, String what) {
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            StandInCamera.run(100);
        }
        throw new AssertionError("no " + what + " within 20 s");
    }

    static Intent nextStarted() {
        return runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "new screen");
    }

    private static TextureView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextureView) {
                return (TextureView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
