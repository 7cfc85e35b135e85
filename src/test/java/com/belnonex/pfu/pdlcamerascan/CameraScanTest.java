package com.belnonex.pfu.pdlcamerascan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/** The scan library through its public calls, with the camera stand-in looking at the test card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CameraScanTest {
    private final Result result = new Result();
    private final PDLCameraScan scan = PDLCameraScan.getInstance();
    private Activity host;
    private ActivityController<CameraActivity> camera;

    static class Result implements PDLCameraScanDelegate {
        PDLDocInfo doc;
        PDLCameraScanError error;
        boolean cancelled;

        @Override public void didScanSuccess(PDLDocInfo info) { doc = info; }
        @Override public void didScanFailure(PDLCameraScanError e) { error = e; }
        @Override public void didScanCancel() { cancelled = true; }
        boolean done() { return doc != null || error != null || cancelled; }
    }

    @Before
    public void setUp() {
        StandInCamera.install(RuntimeEnvironment.getApplication());
        StandInCamera.setImageFile(null);
        scan.delegate = result;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (camera != null) {
            camera.pause().stop().destroy();
        }
        scan.deinitCameraFragment();
        scan.deinitResource();
        scan.setConfig(new PDLScanConfig());
        scan.logCallbackBlocks = null;
    }

    private void configure(double sizeThreshold, int shutterForceSec, double blurThreshold) {
        PDLScanConfig config = scan.getConfig();
        config.cameraParam.detectedDocSizeThreshold = sizeThreshold;
        config.cameraParam.shutterForceSec = shutterForceSec;
        config.scanParam.blurScoreThreshold = blurThreshold;
        assertEquals(PDLCameraScanErrorCode.OK, scan.setConfig(config).code);
    }

    private void startScan() {
        assertEquals(PDLCameraScanErrorCode.OK, scan.prepareResource(host).code);
        assertEquals(PDLCameraScanErrorCode.OK, scan.captureOnce(host).code);
        Intent intent = shadowOf(host).getNextStartedActivity();
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    private void runUntilDone() {
        for (int i = 0; i < 40 && !result.done(); i++) {
            StandInCamera.run(200);
        }
    }

    private <T> T commandBar(String field) {
        Fragment bar = camera.get().getFragmentManager().findFragmentByTag("UiCommandBar");
        return ReflectionHelpers.getField(bar, field);
    }

    private void assertCardCropped(PDLScanPhotoMode mode) {
        assertNotNull("no scan result", result.doc);
        assertEquals(mode, result.doc.getPhotoMode());
        assertEquals(PDLCropResult.OK, result.doc.getCropResult());
        Bitmap image = result.doc.getImage();
        // the test card is 1000x631, so the straightened crop keeps about 1.58:1
        assertEquals(1000.0 / 631, (double) image.getWidth() / image.getHeight(), 0.05);
        assertTrue(camera.get().isFinishing());
    }

    @Test
    public void autoShutterFindsAndCropsTheCard() {
        startScan();
        runUntilDone();
        assertCardCropped(PDLScanPhotoMode.Auto);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void aPhoneHeldUprightTurnsToTheLandscapeAskedForAndScans() {
        PDLScanConfig config = scan.getConfig();
        config.previewParam.previewDirection = PDLScanPreviewDirection.Landscape; // as the SDK sets it
        assertEquals(PDLCameraScanErrorCode.OK, scan.setConfig(config).code);
        startScan();
        // the display turns to what the screen asks for, as Android does
        RuntimeEnvironment.setQualifiers("+land");
        camera.configurationChange();
        runUntilDone();
        assertCardCropped(PDLScanPhotoMode.Auto);
    }

    @Test
    public void aDocumentFillingTheWholeFrameIsAValidThreshold() {
        configure(1.0, 0, 20);
    }

    @Test
    public void setupFromTheApplicationContextAsksForTheCameraPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(PDLCameraScanErrorCode.OK, scan.prepareResource(app).code);
        assertEquals(CameraPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualShutterTakesThePicture() {
        startScan();
        View modeSwitch = commandBar("mModeSwitchButton");
        modeSwitch.performClick();
        View shutter = commandBar("mShutterButton");
        assertEquals(View.VISIBLE, shutter.getVisibility());
        StandInCamera.run(300);
        assertNull("no auto shot in manual mode", result.doc);
        shutter.performClick();
        runUntilDone();
        assertCardCropped(PDLScanPhotoMode.Manual);
    }

    @Test
    public void timerShutterFiresWhenAutoShotsKeepFailing() {
        // no frame is sharp enough for the auto shutter, so the timer takes the picture
        configure(0.7, 1, 1e9);
        startScan();
        runUntilDone();
        assertCardCropped(PDLScanPhotoMode.Timer);
    }

    @Test
    public void cancelButtonEndsWithDidScanCancel() {
        startScan();
        View cancel = commandBar("mCancelButton");
        cancel.performClick();
        runUntilDone();
        assertTrue(result.cancelled);
        assertNull(result.doc);
        assertTrue(camera.get().isFinishing());
    }

    @Test
    public void warnsToComeCloserAndToHoldLevel() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowSensors.addSensor(accelerometer);
        shadowSensors.addSensor(magnetic);
        // the card fills less than 99% of the frame
        configure(0.99, 0, 20);
        startScan();
        StandInCamera.run(1000);
        TextView reject = commandBar("mRejectMsgView");
        assertEquals("端末を近づけてください。", reject.getText().toString());

        // the phone is tilted by 40 degrees
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0f, 20f, -40f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 6.3f, 7.5f}).build());
        StandInCamera.run(100);
        TextView warning = commandBar("mWarnningMsgView");
        assertEquals("端末を水平にしてください。", warning.getText().toString());
        assertNull(result.doc);
    }

    @Test
    public void fragmentModeScansInsideTheHostsView() {
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        assertEquals(PDLCameraScanErrorCode.OK, scan.prepareResource(host).code);
        assertEquals(PDLCameraScanErrorCode.OK, scan.prepareCameraScanFragment(host, container.getId()).code);
        Fragment preview = scan.getCameraScanPreview();
        host.getFragmentManager().beginTransaction().add(container.getId(), preview).commitNow();
        runUntilDone();
        assertNotNull("no scan result", result.doc);
        assertEquals(PDLCropResult.OK, result.doc.getCropResult());
        assertEquals(PDLCameraScanErrorCode.OK, scan.deinitCameraFragment().code);
        assertNull(scan.getCameraScanPreview());
    }

    @Test
    public void resizeAndOcrConversionReportThroughTheirDelegates() {
        final List<Object> out = new ArrayList<>();
        scan.resizeDelegate = new PDLCameraScanResizeDelegate() {
            @Override public void didResizeSuccess(Bitmap bitmap) { out.add(bitmap); }
            @Override public void didResizeFailure(PDLCameraScanError error) { out.add(error.getCode()); }
        };
        scan.convertOcrImageDelegate = new PDLCameraScanConvertOcrImageDelegate() {
            @Override public void didConvertSuccess(byte[] imageData) { out.add(imageData); }
            @Override public void didConvertFailure(PDLCameraScanError error) { out.add(error.getCode()); }
        };
        final List<String> logs = new ArrayList<>();
        scan.logCallbackBlocks = (info, tag, line, msg) -> logs.add(info + " " + msg);
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        assertEquals(PDLCameraScanErrorCode.DlScanUninitialized, scan.resize(red, 200, 100).code);
        assertEquals(PDLCameraScanErrorCode.OK, scan.prepareResource(host).code);
        assertEquals(PDLCameraScanErrorCode.OK, scan.resize(red, 200, 100).code);
        Bitmap resized = (Bitmap) out.get(0);
        assertEquals(200, resized.getWidth());
        assertEquals(100, resized.getHeight());
        assertEquals(Color.RED, resized.getPixel(150, 75));

        // a card of 85.6 x 54 mm at 300 dpi
        assertEquals(PDLCameraScanErrorCode.OK, scan.convertOcrImage(red, 85.6, 54, 300, 90).code);
        byte[] jpeg = (byte[]) out.get(1);
        assertEquals("JFIF", new String(jpeg, 6, 4));
        assertEquals(1, jpeg[13]);
        assertEquals(300, (jpeg[14] & 0xff) << 8 | (jpeg[15] & 0xff));
        assertEquals(300, (jpeg[16] & 0xff) << 8 | (jpeg[17] & 0xff));
        assertTrue(logs.toString(), logs.contains("Info prepareResource Start."));
        assertTrue(logs.toString(), logs.contains("Error PrepareResource is not running."));
    }
}
