/*
 * Hosts the camera scanning preview as a fragment. onCreateView builds an empty FrameLayout with a
 * generated id, registers this fragment with PDLCameraScan, and gives that id to a
 * MobileScannerDocumentController that fills the layout. onResume starts the scanner, registers
 * the accelerometer and magnetometer listeners and applies the configured orientation; onPause
 * stops both and sets the cancel flag. Sensor readings become pitch and roll, and a warning is
 * shown at 30 degrees or more of tilt, except in manual shutter mode. The CameraScanPreviewContext
 * methods let the controller capture, read cancellation, lock orientation and control the progress
 * bar.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CameraScanFragment extends Fragment implements CameraScanPreviewContext , SensorEventListener {

	/**
	 * Compared in degrees against the absolute pitch and roll, so a tilt of exactly 30 degrees
	 * already warns.
	 */
	private final static double ANGLE_THRESHOLD = 30.0f;
	/**
	 * A 4x4 matrix, the size used for both the rotation matrix and the remapped one.
	 */
	private final static int MATRIX_SIZE = 16;
	private final static String MSG_OVER_ANGLE = "端末を水平にしてください。";
	/**
	 * Set by onPause and onBackPressed and never reset here; it is saved with the instance state
	 * and returned by isCancel.
	 */
	private boolean mCancel = false;
	private Activity mActivity;
	private MobileScannerDocumentController mMobileScannerDocumentController;
	/**
	 * Latest readings from each sensor; both start as non-null arrays, so the null check in
	 * onSensorChanged passes from the first event.
	 */
	private float[] mMgValues = new float[3];
	private float[] mAcValues = new float[3];
    private Sensor mAccelerometer;
    private Sensor mMagField;
    private SensorManager mSensorManager;
    /**
     * The parent container from onCreateView; it carries the back-key listener and receives focus
     * in hideNavigationBar.
     */
    private ViewGroup mParentView = null;

    public CameraScanFragment() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		// A fragment recreated after a cancelled or paused session finishes its activity and
		// returns no view instead of restarting the scanner.
		if(savedInstanceState != null && savedInstanceState.getBoolean("mCancel", false)) {
			getActivity().finish();
			return null;
		}
		// The generated id lets the controller place its content into this container through the
		// child fragment manager.
		ViewGroup group = new FrameLayout(getActivity());
		mActivity=getActivity();
		group.setWillNotDraw(true);
		int id=View.generateViewId();
		group.setId(id);
		PDLCameraScan.getInstance().setPreviewInstance(this);
		hideNavigationBar();
		try {
			// The controller gets this fragment as its preview context, plus the container id.
			mMobileScannerDocumentController = new MobileScannerDocumentController(this,getChildFragmentManager(), id);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (PDLCameraScan.getInstance().getCameraScanPreview() != null) {
				// Sensors are looked up only when PDLCameraScan has a preview registered;
				// otherwise they stay null and onResume registers no listeners.
				mSensorManager = ((SensorManager) PDLCameraScan.getInstance().getCameraScanPreview().getActivity().getSystemService(Context.SENSOR_SERVICE));
				mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mMagField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			}
			mParentView = rootView;
			// Focusable in touch mode so the container can hold focus and receive key events such
			// as back.
			mParentView.setFocusableInTouchMode(true);
			mParentView.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacting only on ACTION_UP counts one press once; returning true consumes
					// it.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
						onBackPressed();
						return true;
					}
					return false;
				}
			});
		}
		catch (Exception e) {
			// Any setup failure is reported as CamScanHardwareFailed, yet the empty container is
			// still returned and the controller may remain null.
			e.printStackTrace();
			PDLLogger.logError(
					"An error has occurred in the " + "" + "initialization of the preview. " + e.toString());
			PDLCameraScan.getInstance().sendFailure(PDLCameraScanErrorCode.CamScanHardwareFailed);
		}
		return group;
    }

	/*
	 * Override of fragment#onResume
	 *
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// When the controller reports a null camera module, the scanner, the sensors and the
			// orientation request are all skipped.
			if (mMobileScannerDocumentController != null && mMobileScannerDocumentController.checkCameraModuleNullStatus()) {
				return;
			}
			if (mMobileScannerDocumentController != null) {
				mMobileScannerDocumentController.startMobileScanner();
				displayProgressbarBar(false);
			}
			// Listeners are registered only when both sensors exist, since tilt needs both
			// readings.
			if (mAccelerometer != null && mMagField != null) {
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener(this, mMagField, SensorManager.SENSOR_DELAY_UI);
            }
			// Maps the configured preview direction to a requested orientation; any other value
			// falls back to full sensor rotation.
			if(PDLCameraScan.getInstance().getConfig().previewParam.previewDirection==PDLScanPreviewDirection.Landscape){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(PDLCameraScan.getInstance().getConfig().previewParam.previewDirection==PDLScanPreviewDirection.Portrait){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(PDLCameraScan.getInstance().getConfig().previewParam.previewDirection==PDLScanPreviewDirection.Landscape180){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}else if(PDLCameraScan.getInstance().getConfig().previewParam.previewDirection==PDLScanPreviewDirection.Portrait180){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else if(PDLCameraScan.getInstance().getConfig().previewParam.previewDirection==PDLScanPreviewDirection.User){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
			}
			else {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}

		} catch (Exception e) {
			PDLLogger.logError("CameraActivity.onResume : " + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Set on every pause, so state saved after a pause records true and a recreated
			// fragment finishes its activity.
			mCancel = true;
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
			PDLLogger.logError("CameraActivity.onPause : " + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mParentView!=null) {
			// Detaches the back-key listener so the parent view stops calling into this fragment.
			mParentView.setOnKeyListener(null);
		}
		if(mActivity!=null) {
			// Hands orientation back to the activity's default after the fixed or locked setting.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mCancel", mCancel);
	}

	@Override
	public Context getBaseContext() {
		return getActivity();
	}

	@Override
    public boolean isCancel() {
        return mCancel;
    }

	@Override
	public void lockScreenOrientation() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	@Override
	public void finish() {

	}

	@Override
	public void hideNavigationBar() {
		if (getActivity() != null &&
				getActivity().getWindow() != null &&
				getActivity().getWindow().getDecorView() != null) {
			// Hides the navigation and status bars in immersive mode, only when a window and decor
			// view exist.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		if(mParentView!=null) {
			// Gives focus back to the container so the back key keeps reaching its listener.
			mParentView.requestFocus();
		}
	}

	@Override
	public void onBackPressed(){
		// Only marks cancellation; callers find out through isCancel.
		mCancel=true;
	}

	@Override
	public void displayProgressbarBar(boolean show) {
		mMobileScannerDocumentController.displayProgressBar(show);
	}

	@Override
	public void takePicture() {
		mMobileScannerDocumentController.takePicture();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// In manual shutter mode tilt does not matter, so the warning and reject messages are
		// cleared and the sensors are ignored.
		if(mMobileScannerDocumentController.getManualShutter()){
			mMobileScannerDocumentController.setWarnningMessage("", 0);
			mMobileScannerDocumentController.setRejectMessage("");
			return;
		}
		try {
			float[] mRotationMatrix = new float[MATRIX_SIZE];
			float[] mTempMatrix = new float[MATRIX_SIZE];
			float[] mI = new float[MATRIX_SIZE];
			float[] mOrientation = new float[3];
			int sensor_type = event.sensor.getType();
			switch (sensor_type) {
			case Sensor.TYPE_ACCELEROMETER:
				// Copies are kept because the framework may reuse the event's values array.
				mAcValues = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMgValues = event.values.clone();
				break;
			}
			if ((mMgValues != null) && (mAcValues != null)) {
				// Builds the rotation matrix from the gravity and field vectors; remapping with X
				// and Y keeps the device axes unchanged.
				SensorManager.getRotationMatrix(mRotationMatrix, mI, mAcValues, mMgValues);
				SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y,
				mTempMatrix);
				// mOrientation holds azimuth, pitch and roll in radians; indices 1 and 2 are pitch
				// and roll. For example, pitch 0.6 rad is about 34.4 degrees and warns, while roll
				// -0.4 rad is about 22.9 degrees and does not.
				SensorManager.getOrientation(mTempMatrix, mOrientation);
				// Warn when pitch or roll is tilted beyond the threshold
				if ((Math.abs(Math.toDegrees(mOrientation[1])) >= ANGLE_THRESHOLD)
						|| (Math.abs(Math.toDegrees(mOrientation[2])) >= ANGLE_THRESHOLD)) {
					// While tilted, the tilt warning is shown and any reject message is cleared.
					mMobileScannerDocumentController.setWarnningMessage(MSG_OVER_ANGLE, 4);
					mMobileScannerDocumentController.setRejectMessage("");
				} else {
					mMobileScannerDocumentController.setWarnningMessage("", 3);
				}
			}
		} catch (Exception e) {
			PDLLogger.logError("CameraActivity.onSensorChanged : " + e.toString());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
