/*
 * Asks for the camera permission as soon as the activity is created and always finishes once the
 * request returns. A grant only finishes the activity. A denial, or a result for any other request
 * code, is logged, and both preview instances held by PDLCameraScan are cleared first.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class CameraPermissionActivity extends Activity {

	private final String TAG = CameraPermissionActivity.class.getSimpleName();

	/**
	 * Must match the code passed in requestCameraPermission, or every result falls into the outer
	 * else branch.
	 */
	private int REQUEST_CODE_CAMERA_PERMISSION = 1;

	/**
	 * Create instance.
	 * Request the camera permission.
	 *
	 * @param savedInstanceState Saved instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestCameraPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Handle the result of the camera permission request.
	 * On denial the preview instances are cleared.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
			// Exactly one result, and it must be granted; an empty results array counts as a
			// denial.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				finish();
			} else {
				PDLLogger.logError("onRequestPermissionResult:" + "DENYED");
				// The casts pick the activity and fragment overloads of setPreviewInstance, so
				// both registrations are cleared.
				PDLCameraScan.getInstance().setPreviewInstance((CameraActivity)null);
				PDLCameraScan.getInstance().setPreviewInstance((Fragment)null);
				finish();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			PDLLogger.logError("onRequestPermissionResult:" + "DENYED");
			PDLCameraScan.getInstance().setPreviewInstance((CameraActivity)null);
			PDLCameraScan.getInstance().setPreviewInstance((Fragment)null);
			finish();
		}
	}

	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.CAMERA},
				REQUEST_CODE_CAMERA_PERMISSION);
	}

}
