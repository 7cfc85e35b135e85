package com.belnonex.pfu.pdlcamerascan.gui;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScan;
import com.belnonex.pfu.pdlcamerascan.PDLLogger;
import com.belnonex.pfu.pdlcamerascan.PDLScanPreviewDirection;

/**
 * This Fragment displays a preview image from the camera.<br>
 * When this fragment creates its view, it calculates the size and position of the preview according to
 * the aspect ratio and the display size. These member variables hold the result:
 * {@link #mDisplayPreviewWidth}, {@link #mDisplayPreviewHeight},
 * {@link #mDisplayPreviewMarginX} and {@link #mDisplayPreviewMarginY}.<br>
 */
public class UiCameraPreview extends Fragment implements TextureView.SurfaceTextureListener {
	
	/**
	 * Aspect ratio (height / width) of the preview image.
	 */
	private static float			mUiCameraPreviewAspectRatio;
	/**
	 * Width of the preview on the display.
	 * This variable is initialized in {@link #onCreateView}.
	 */
	private int						mDisplayPreviewWidth;
	/**
	 * Height of the preview on the display.
	 * This variable is initialized in {@link #onCreateView}.
	 */
	private int						mDisplayPreviewHeight;
	/**
	 * Horizontal margin of the preview on the display.
	 */
	private int						mDisplayPreviewMarginX;
	/**
	 * Vertical margin of the preview on the display.
	 */
	private int						mDisplayPreviewMarginY;
	/**
	 * This token has 1 of 2 values (Configuration.ORIENTATION_PORTRAIT / Configuration.ORIENTATION_LANDSCAPE).<br>
	 * This variable holds the current orientation of {@link UiCameraPreview}. It is updated in
	 * {@link #onCreateView} and {@link #onConfigurationChanged}.
	 */
	private int 					mNowOrientation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * The Preview Image is come from camera and it is shown on this TextureView.<br>
	 */
	public	TextureView			mUiPreview;
	
	private static final float 		FULL_HD_ASPECT_RATIO = 9.0f / 16.0f;
	private SurfaceTexture mSurfaceTexture;
	private SurfaceTexture mSurfaceTextureCamera;

	/**
	 * 
	 * @return		The width of the preview after converting
	 * @see			#mDisplayPreviewWidth
	 */
	public int
	getDisplayPreviewWidth() {
		
		return mDisplayPreviewWidth;
	}
	/**
	 * 
	 * @return		The height of the preview after converting
	 * @see			#mDisplayPreviewHeight
	 */
	public int
	getDisplayPreviewHeight() {
		
		return mDisplayPreviewHeight;
	}
	/**
	 * 
	 * @return		The X margin value of the preview after converting
	 * @see			#mDisplayPreviewMarginX
	 */
	public int
	getDisplayPreviewMarginX() {
		
		return mDisplayPreviewMarginX;
	}
	/**
	 * 
	 * @return		The Y margin value of the preview after converting
	 * @see			#mDisplayPreviewMarginY
	 */
	public int
	getDisplayPreviewMarginY() {
		
		return mDisplayPreviewMarginY;
	}
	
	/**
	 * Set the aspect ratio (height / width) of the preview image.<br>
	 *
	 * @param aspectRatio			The preview image's aspect ratio
	 * @see		#mUiCameraPreviewAspectRatio
	 */
	public void
	setUiCameraPreviewRatio(final float aspectRatio) {
		
		// The ratio is static, so every instance shares it. It must be set before onCreateView
		// runs, because the fit there reads it once.
		mUiCameraPreviewAspectRatio = aspectRatio;
	}
	public void
	setSurfaceTexture(SurfaceTexture surfaceTexture) {

		// Requires onCreateView to have run, since mUiPreview is created there.
		mUiPreview.setSurfaceTexture(surfaceTexture);
	}
	public void
	setSurfaceTexture2(SurfaceTexture surfaceTexture) {

		// Only stored here; onResume attaches it to the preview view.
		mSurfaceTextureCamera = surfaceTexture;
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		// The preview view will set actual size and position after calculating them with a window size
		// and a preview ratio.
		// The mDisplayPreviewWidth and the mDisplayPreviewHeight indicate it and the both variables
		// must hold values in a horizontal size longer for a vertical size.
		mUiPreview = new TextureView(getActivity());
		mUiPreview.setSurfaceTextureListener(this);
		mUiPreview.setOpaque(false);

		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		disp.getRealSize(size);
		// Swap so size.x is always the long side. The fit and margins below are computed in
		// landscape terms, and portrait is recorded for the rotation step.
		if (size.y > size.x) {
			mNowOrientation = Configuration.ORIENTATION_PORTRAIT;
			size = new Point(size.y, size.x);
		}

		// Fit the preview into the display while keeping the aspect ratio.
		final float previewRatio = mUiCameraPreviewAspectRatio;
		// Example with ratio 9/16: a 1920x1200 display gives 1920*0.5625 = 1080 <= 1200, so the
		// preview is 1920x1080. With ratio 0.75, a 2400x1080 display takes the else branch:
		// expandRate = 2400*0.75/1080 = 1.667, so width is 1440.
		if (size.x * previewRatio <= size.y) {
			// The width is fixed to the display width.
			mDisplayPreviewWidth = size.x;
			final float expandRate = (float) size.y / previewRatio / mDisplayPreviewWidth;
			mDisplayPreviewHeight = (int) (size.y / expandRate);
		} else {
			// The height is fixed to the display height.
			mDisplayPreviewHeight = size.y;
			final float expandRate = (float) size.x * previewRatio / mDisplayPreviewHeight;
			mDisplayPreviewWidth = (int) (size.x / expandRate);
		}

		final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(mDisplayPreviewWidth, mDisplayPreviewHeight);
		mUiPreview.setLayoutParams(lParams);

		// Calculate margin value from a display size and a display preview size.
		mDisplayPreviewMarginX = (size.x - mDisplayPreviewWidth) / 2;
		// One margin is always zero, because one branch above fixes the width and the other fixes
		// the height to the display. Example: 1920x1080 on 1920x1200 gives margins 0 and 60.
		mDisplayPreviewMarginY = (size.y - mDisplayPreviewHeight) / 2;

		// match to preview direction
		resetPreviewSize(mNowOrientation);

		return mUiPreview;
	}

	/**
	 * Returns a Configuration orientation constant, not degrees.
	 */
	public int getRotation() { return mNowOrientation; }

	/**
	 * Rotates and shifts the preview to match the display rotation, the facing of camera 0 and the
	 * configured preview direction. Any exception is logged, and the view keeps whatever was
	 * applied before it.
	 */
	public void resetPreviewSize(int orientation){
		try {
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			int rotation = windowManager.getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			int result;
			// Front cameras are mirrored, so the angle is added and then negated; back cameras
			// subtract the display rotation. Example: a back camera at 90 with the display at 90
			// gives 0.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}
			// (int)(result / 90) -> 0:LANDSCAPE, 1:PORTRAIT, 2:LANDSCAPE180, 3:PORTRAIT180
			PDLCameraScan cameraScan = PDLCameraScan.getInstance();
			// Each fixed direction allows just two rotations, chosen from the quadrant result /
			// 90. Any other direction uses the computed angle as is.
			if (cameraScan.getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Landscape) {
				if (result / 90 == 2) {
					mUiPreview.setRotation(180.0f);
				} else {
					mUiPreview.setRotation(0.0f);
				}
			} else if (cameraScan.getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Landscape180) {
				if (result / 90 == 0) {
					mUiPreview.setRotation(0.0f);
				} else {
					mUiPreview.setRotation(180.0f);
				}
			} else if (cameraScan.getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Portrait) {
				if (result / 90 == 3) {
					mUiPreview.setRotation(270.0f);
				} else {
					mUiPreview.setRotation(90.0f);
				}
			} else if (cameraScan.getConfig().previewParam.previewDirection == PDLScanPreviewDirection.Portrait180) {
				if (result / 90 == 1) {
					mUiPreview.setRotation(90.0f);
				} else {
					mUiPreview.setRotation(270.0f);
				}
			} else {
				mUiPreview.setRotation(result);
			}

            // The view keeps its landscape width and height and rotates about its centre, so it
            // must be shifted back onto the portrait screen. Example: a 1920x1080 preview with
            // marginY 60 on a 1200x1920 screen shifts Y by 420 and X by -360, leaving 60 px on
            // each side.
            if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
				if( mDisplayPreviewMarginX == 0 ) {
					mUiPreview.setTranslationY( Math.abs( (mDisplayPreviewHeight - mDisplayPreviewWidth) / 2 ) );
					mUiPreview.setTranslationX( -Math.abs( (mDisplayPreviewHeight + mDisplayPreviewMarginY * 2 - mDisplayPreviewWidth) / 2 ) );
				} else {
					mUiPreview.setTranslationY( Math.abs( (mDisplayPreviewWidth - mDisplayPreviewHeight + mDisplayPreviewMarginX * 2) / 2 ) );
					mUiPreview.setTranslationX( -Math.abs( (mDisplayPreviewWidth - mDisplayPreviewHeight ) / 2 ) );
				}
            } else {
				// In landscape the view is only offset by the margins that centre it.
				mUiPreview.setTranslationX( mDisplayPreviewMarginX );
				mUiPreview.setTranslationY( mDisplayPreviewMarginY );
            }

		} catch(Exception e){
			PDLLogger.logError("UiCameraPreview.resetPreviewSize : " + e.toString());
		}
	}

	/* (Inherited doc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		
		super.onResume();

		// Reattaches the camera texture from setSurfaceTexture2 every time the fragment resumes.
		if (mSurfaceTextureCamera != null) {
			mUiPreview.setSurfaceTexture(mSurfaceTextureCamera);
		}
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurfaceTexture = surfaceTexture;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Only a real orientation change triggers the rotation step; the size and margins fitted
		// in onCreateView are kept. The new value is passed in because mNowOrientation still holds
		// the old one at this point.
		if( newConfig.orientation != mNowOrientation ) {
			resetPreviewSize(newConfig.orientation);
			mNowOrientation = newConfig.orientation;
		}
	}
}
