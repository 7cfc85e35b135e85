/*
 * Hosts the document-scan camera preview. It builds a MobileScannerDocumentController, registers
 * itself with the PDLCameraScan singleton as the preview context, and forwards lifecycle events so
 * the scanner starts in onResume and stops in onPause. Outside manual-shutter mode, accelerometer
 * and magnetic readings are combined into pitch and roll, and the controller shows a tilt warning
 * when either angle reaches 30 degrees. A cancel flag, set on pause or back press, is saved in the
 * instance state, and a recreated activity whose saved flag is true finishes at once. Screen
 * orientation follows the configured preview direction.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

public class CameraActivity extends Activity
        implements CameraScanPreviewContext, SensorEventListener {

    private final String TAG = "CameraActivity";
    private MobileScannerDocumentController mMobileScannerDocumentController;
    /**
     * Set true on every pause and on back press. isCancel reports it, and onSaveInstanceState
     * stores it so a recreated activity can finish immediately in onCreate.
     */
    private boolean mCancel = false;

    private SensorManager mSensorManager;
    private Sensor mMagField;
    private Sensor mAccelerometer;
    /**
     * Latest readings from each sensor. An event updates only its own array, and the tilt check
     * then uses both arrays.
     */
    private float[] mMgValues = new float[3];
    private float[] mAcValues = new float[3];
    /**
     * Tilt limit in degrees for pitch and roll; an angle equal to it already triggers the warning.
     */
    private static final double ANGLE_THRESHOLD = 30;
    /**
     * Size of the 4x4 matrices passed to SensorManager, which accepts either 9 or 16 elements.
     */
    private static final int MATRIX_SIZE = 16;

    private static final String MSG_OVER_ANGLE = "端末を水平にしてください。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Canceled.でfinish されたcamera intent が再実行された場合はfinish する。
        if (savedInstanceState != null && savedInstanceState.getBoolean("mCancel", false)) {
            finish();
            return;
        }

        // Lets PDLCameraScan reach this activity through the CameraScanPreviewContext methods;
        // onDestroy clears the registration.
        PDLCameraScan.getInstance().setPreviewInstance(this);

        hideNavigationBar();

        try {

            mMobileScannerDocumentController = new MobileScannerDocumentController(this, getFragmentManager());

            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Either sensor may be missing; onResume registers listeners only when both exist, and
            // without them no tilt warning is shown.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        } catch (Exception e) {
            // After a failure the controller may stay null, which the lifecycle methods check for,
            // and PDLCameraScan is told of a hardware failure.
            e.printStackTrace();
            PDLLogger.logError("An error has occurred in the initialization of the preview. " + e.toString());
            PDLCameraScan.getInstance().sendFailure(PDLCameraScanErrorCode.CamScanHardwareFailed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (mMobileScannerDocumentController != null) {

                // Once the scanner has started, any progress bar is hidden.
                mMobileScannerDocumentController.startMobileScanner();
                displayProgressbarBar(false);
            }
            if (mAccelerometer != null && mMagField != null) {
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(this, mMagField, SensorManager.SENSOR_DELAY_UI);
            }
            // Maps the configured preview direction to a requested orientation; any value other
            // than the five listed falls back to FULL_SENSOR.
            if (PDLCameraScan.getInstance().getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (PDLCameraScan.getInstance().getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (PDLCameraScan.getInstance().getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Landscape180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (PDLCameraScan.getInstance().getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Portrait180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (PDLCameraScan.getInstance().getConfig().previewParam.previewDirection == PDLScanPreviewDirection.User) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }

        } catch (Exception e) {
            // Failures here are only logged, so the activity stays open.
            PDLLogger.logError(TAG + ".onResume : " + e.toString());
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Skips guide sizing when initialization failed in onCreate.
        if (mMobileScannerDocumentController == null) {
            return;
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize gives the full panel including system bars. On API 28 and later the cutout
        // insets are then subtracted, e.g. 1080 x 2340 with an 80-pixel top inset gives 1080 x
        // 2260.
        display.getRealSize(point);
        if (Build.VERSION.SDK_INT >= 28) {
            // Exclude the display cutout area from the guide layout size.
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                point.x = point.x - displayCutout.getSafeInsetLeft() - displayCutout.getSafeInsetRight();
                point.y = point.y - displayCutout.getSafeInsetTop() - displayCutout.getSafeInsetBottom();
            }
        }
        mMobileScannerDocumentController.setLayoutSizeForGuide(point.x, point.y);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any pause counts as a cancel, so the saved state makes a recreated activity finish
            // in onCreate.
            mCancel = true;
            // Holds the current orientation while paused; onResume sets it again from the config.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            if (mMobileScannerDocumentController != null) {
                mMobileScannerDocumentController.stopMobileScanner();
            }
            if (mAccelerometer != null) {
                mSensorManager.unregisterListener(this, mAccelerometer);
            }
            if (mMagField != null) {
                mSensorManager.unregisterListener(this, mMagField);
            }
        } catch (Exception e) {
            PDLLogger.logError(TAG + ".onPause : " + e.toString());
        }

    }

    @Override
    public void onBackPressed() {
        // Only records the cancel; super is not called, so the back key does not finish the
        // activity here.
        mCancel = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PDLCameraScan.getInstance().setPreviewInstance((CameraActivity) null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Key matches the one read in onCreate.
        outState.putBoolean("mCancel", mCancel);
    }

    //region Interface Methods - CameraScanPreviewContext

    @Override
    public boolean isCancel() {
        return mCancel;
    }

    @Override
    public void lockScreenOrientation() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void hideNavigationBar() {

        // Returns without change when there is no window or decor view yet.
        if(getWindow()==null || getWindow().getDecorView()==null)
            return;
        // Immersive mode keeps the bars hidden during touches; they return only on a swipe from
        // the screen edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    @Override
    public void displayProgressbarBar(final boolean show) {
        // Precondition: onCreate built the controller; unlike the lifecycle methods this does not
        // check for null.
        mMobileScannerDocumentController.displayProgressBar(show);
    }

    @Override
    public void takePicture() {
        mMobileScannerDocumentController.takePicture();
    }

    /**
     * onSensorChanged
     *
     * @param event
     *            (SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // clear messages if manual shutter
        if (mMobileScannerDocumentController.getManualShutter()) {
            // In manual-shutter mode both messages are blanked on each event and the tilt check is
            // skipped.
            mMobileScannerDocumentController.setWarnningMessage("", 0);
            mMobileScannerDocumentController.setRejectMessage("");
            return;
        }

        try {
            // When angle Y or angle Z is over ANGLE_THRESHOLD, show the
            // warning message.
            float[] rotationMatrix = new float[MATRIX_SIZE];
            float[] rotationMatrixForRemap = new float[MATRIX_SIZE];
            float[] inclinationMatrix = new float[MATRIX_SIZE];
            float[] orientationValues = new float[3];

            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // Clones because the framework may reuse the event's values array for later
                    // events.
                    mMgValues = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    mAcValues = event.values.clone();
                    break;
            }
            if (mMgValues != null && mAcValues != null) {

                // Builds the rotation from gravity and magnetic field; getOrientation then yields
                // azimuth, pitch and roll in radians, of which only pitch and roll are checked.
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mAcValues, mMgValues);
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X,
                        SensorManager.AXIS_Y, rotationMatrixForRemap);

                SensorManager.getOrientation(rotationMatrixForRemap, orientationValues);
                // Example: pitch of -0.6 rad becomes about 34.4 degrees after abs, at least 30, so
                // the warning is set with 4 and the reject message blanked; only when both angles
                // are under 30 is the empty message set with 3.
                double y = Math.abs(Math.toDegrees(orientationValues[1])); //x軸
                double z = Math.abs(Math.toDegrees(orientationValues[2])); //y軸
                if (y >= ANGLE_THRESHOLD || z >= ANGLE_THRESHOLD){
                    mMobileScannerDocumentController.setWarnningMessage(MSG_OVER_ANGLE, 4);
                    mMobileScannerDocumentController.setRejectMessage("");
                }else{
                    mMobileScannerDocumentController.setWarnningMessage("", 3);
                }
            }
        }

        catch (Exception e) {
            PDLLogger.logError(TAG + ".onSensorChanged : " + e.toString());
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
