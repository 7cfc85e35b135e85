/*
 * Keeps one shared controller that gates a camera document-scan session: prepareResource must
 * succeed before captureOnce, captureOnce2, prepareCameraScanFragment, resize and convertOcrImage
 * will do any work, and deinitResource undoes it only when no preview is open. A capture runs
 * either in a launched CameraActivity or in a CameraScanFragment that the host places in its own
 * view. Each path reports back through setPreviewInstance, sendFailure and isCancelCaptureOnce.
 * The state they share is the preview flag, the cancel flag, the active activity or fragment, and
 * the scan configuration. setConfig may only change that configuration while the controller is
 * uninitialized, and getConfig hands out copies. Results of resize and convertOcrImage go both to
 * their delegates and to the returned error code.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.belnonex.pfu.mobilemodule.imaging.Size;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * PDLCameraScan : Manage controller of camera scan process.
 * 
 */
public class PDLCameraScan {
	
	/** Instance */
	private static PDLCameraScan instance = new PDLCameraScan();
	
	/** CameraActivity instance */
	private CameraActivity mCameraActivity = null;

	/** init method called flag */
	private boolean mInitialized = false;
	
	/** During preview flag */
	private boolean mDuringPreview = false;	
	
	/** Cancel flag */
	private boolean mCancelRequest = false;	

	/** Delegate listener */
	public PDLCameraScanDelegate delegate = null;
	
	/** Resize / Crop Delegate listener */
	public PDLCameraScanResizeDelegate resizeDelegate = null;
	
	/** ConvertOcrImage Delegate listener **/
	public PDLCameraScanConvertOcrImageDelegate convertOcrImageDelegate = null;
	
	/** output log callback */
	public PDLCameraScanLogCallbackBlock logCallbackBlocks = null;
	
	/** User guide message */
	private String mGuideMessage = "";
		
	/** CameraScan Configuration */
	private PDLScanConfig mConfig;
	
	/** UI Customize Fragment*/
	Fragment mUICustomize = null;
	
	/** CameraScan Fragment instance */
	private Fragment mCameraScanFragment = null;
	
	/**
	 * Byte offsets inside the JPEG output that convertOcrImage overwrites. In the JFIF APP0
	 * segment, after SOI (0-1), the APP0 marker (2-3), the length (4-5), the "JFIF\0" identifier
	 * (6-10) and the version (11-12), come the density unit (13) and the big-endian X (14-15) and
	 * Y (16-17) densities.
	 */
	private static final int RESOLUTION_UNIT = 13;
	private static final int RESOLUTION_X_HIGH = 14;
	private static final int RESOLUTION_X_LOW = 15;
	private static final int RESOLUTION_Y_HIGH = 16;
	private static final int RESOLUTION_Y_LOW = 17;   
	/** Activity */
	private Activity mCustomActivity = null;
	
	/** viewid */
	private int mCustomViewId = 0;

	/**
	 * constructor
	 */
	private PDLCameraScan() {
	    // Defaults that apply until setConfig replaces them: the guide frame is hidden, the
	    // cropping region frame is shown, and extraction is enabled for manual shutter mode.
	    mConfig = new PDLScanConfig();
	    mConfig.guideParam.visible = false;
	    mConfig.croppingRegionParam.visible = true;
	    mConfig.cameraParam.isExtractionForManualMode= true;
	}
	
	/**
	 * get Instance
	 * 
	 * @return static PDLCameraScan instance
	 */
	public static PDLCameraScan getInstance() {
		// The instance is created eagerly when the class loads, so every caller shares the same
		// flags, delegates and configuration.
		return instance;
	}
	
	/**
	 * prepareResource initialize resource.
	 * 
	 * @return PDLCameraScanError code
	 */
	public PDLCameraScanError prepareResource(Context context) {
		PDLLogger.logInfo("prepareResource Start.");
		
		// On API 23 and later, a missing CAMERA permission starts CameraPermissionActivity to ask
		// for it. This call does not wait for the answer, and the returned code stays OK even if
		// the permission is still missing.
		if(context != null && 23 <= Build.VERSION.SDK_INT) {

			if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(context, CameraPermissionActivity.class);
				// A non-Activity context, such as an application context, cannot start an activity
				// without FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}

		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		// The OS check comes before the null check, so on an API below 18 a null context reports
		// CamScanHardwareFailed rather than CamScanInvalidArgument.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			PDLLogger.logError("Unsupported OS.");
			ret.code = PDLCameraScanErrorCode.CamScanHardwareFailed;
		} else if (context == null) {
			// Argument check error
			PDLLogger.logWarning("There is an error in the specification of the argument.");
			ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		} else {
			// A repeated call still returns OK and only logs, so prepareResource can be called
			// more than once without harm to the flags.
			if (mInitialized) {
				// In the case of duplicate calls
				PDLLogger.logWarning("prepareResource has already been called");
			} else {
				// Initialize
				mInitialized = true;
			}
		}
				
		PDLLogger.logInfo("prepareResource End. (" + ret.getCode() +")");

		return ret;
	}

	/**
	 * deinitResource release all resource.
	 * 
	 * @return PDLCameraScanError code (Do nothing)
	 */
	public PDLCameraScanError deinitResource() {
		PDLLogger.logInfo("deinitResource Start.");
		
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		// Error check
		if (mDuringPreview || mCameraScanFragment != null) {
			// preview error
			PDLLogger.logError("Because in the camera preview you can not perform the deinitResource.");
			ret.code = PDLCameraScanErrorCode.CamScanNotReleased;
		} else {
			// initialize flag
			mInitialized = false;
		}	
		
		PDLLogger.logInfo("deinitResource End. (" + ret.getCode() +")");

		return ret;
	}
	
	/**
	 * captureOnce start capture image.
	 * 
	 * @return PDLCameraScanError code (Do not capturing, captureImage method will not be called)
	 */
	public PDLCameraScanError captureOnce(Context context) {
		PDLLogger.logInfo("captureOnce Start.");
		
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		if (context == null) {
			// Argument check error
			PDLLogger.logError("There is an error in the specification of the argument.");
			ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		} else if (!mInitialized) {
			// uninitialized error
			PDLLogger.logError("prepareResource is not running.");
			ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		} else if (delegate == null) {
			// delegate error
			PDLLogger.logError("delegate has not been set.");
			ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		} else if (mCameraScanFragment != null){
			ret.code = PDLCameraScanErrorCode.OK;
		}
		else	{
			// If a preview is already running, the call also returns OK and starts nothing, so
			// repeated calls never stack activities.
			if (!mDuringPreview) {
				mCancelRequest = false;
	            try {
            		// View a preview
	            	mDuringPreview = true;
	            	// Clearing the customization makes CameraActivity show the standard UI;
	            	// captureOnce2 stores a caller fragment here instead.
	            	mUICustomize = null;
	            	Intent intent = new Intent(context,com.belnonex.pfu.pdlcamerascan.CameraActivity.class);
					context.startActivity(intent);
	            } catch (Exception e) {
	                //Preview launch failure
	            		mDuringPreview = false;
	                PDLLogger.logError("It failed to display the preview. " + e.getMessage());
	                e.printStackTrace();
	                ret.code = PDLCameraScanErrorCode.CamScanUnknown;
	            }
			}
		}
		
		PDLLogger.logInfo("captureOnce End. (" + ret.getCode() +")");

		return ret;
	}

	/**
	 * captureOnce2
	 * Show standard UI and get image from camera.
	 * Is added UI customization.
	 * 
	 * @ param [params] UI information
	 */
	public PDLCameraScanError captureOnce2(Context context, Fragment params) {
		PDLLogger.logInfo("captureOnce2 Start.");
		
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		if (context == null) {
			// Argument check error
			PDLLogger.logError("There is an error in the specification of the argument.");
			ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		} else if (!mInitialized) {
			// uninitialized error
			PDLLogger.logError("prepareResource is not running.");
			ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		} else if (delegate == null) {
			// delegate error
			PDLLogger.logError("delegate has not been set.");
			ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		} else if (mCameraScanFragment != null){
			ret.code = PDLCameraScanErrorCode.OK;
		}
		else	{
			if (!mDuringPreview) {
				mCancelRequest = false;
	            try {
            		// View a preview
	            	mDuringPreview = true;
	            	// CameraActivity can read this fragment through GetUICustomize. Passing null
	            	// gives the same result as captureOnce.
	            	mUICustomize = params;
	            	Intent intent = new Intent(context,com.belnonex.pfu.pdlcamerascan.CameraActivity.class);
					context.startActivity(intent);
	            } catch (Exception e) {
	                //Preview launch failure
	            		mDuringPreview = false;
	                PDLLogger.logError("It failed to display the preview. " + e.getMessage());
	                e.printStackTrace();
	                ret.code = PDLCameraScanErrorCode.CamScanUnknown;
	            }
			}
		}
		
		PDLLogger.logInfo("captureOnce2 End. (" + ret.getCode() +")");

		return ret;
	}
	
	
	/*
	 *  prepareCameraScanFragment 
	 *  Preparation for display the FETCmobileSCAN Camera Scan SDK to a specified location in Activity
	 */
	public PDLCameraScanError prepareCameraScanFragment(Activity activity, int viewId) {
		// Unlike the capture methods, the initialization check comes before the argument check
		// here, so a null activity on an uninitialized controller reports DlScanUninitialized.
		PDLLogger.logInfo("prepareCameraFragment Start.");
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		try{
			// Error check
			if (!mInitialized) {
				// uninitialized error
				PDLLogger.logError("prepareResource is not running.");
				ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
			} else if (activity == null) {
				// Argument check error
				PDLLogger.logError("There is an error in the specification of the argument.");
				ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
			} else if (delegate == null) {
				// delegate error
				PDLLogger.logError("delegate has not been set.");
				ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
			}  else if (mDuringPreview && mCameraScanFragment == null) {
				// preview is running in CameraActivity
				mCameraScanFragment = null;
				ret.code = PDLCameraScanErrorCode.OK;
			} else {
				// The fragment is created only once. Later calls keep the existing fragment along
				// with the activity and view id stored by the first call, and the arguments of
				// those later calls are ignored. The fragment is not attached here; the host is
				// expected to fetch it through getCameraScanPreview and add it to its layout.
				if (mCameraScanFragment == null) {
					mCameraScanFragment = new	CameraScanFragment();
					mCustomActivity = activity;
					mCustomViewId = viewId;
					mCancelRequest = false;
				}
				ret.code = PDLCameraScanErrorCode.OK;
			}
		}
		catch(Exception e){
			PDLLogger.logInfo("prepareCameraFragment Error:" +e.toString());
			ret.code = PDLCameraScanErrorCode.CamScanUnknown;
		}
		
		PDLLogger.logInfo("prepareCameraFragment End. (" + ret.getCode() +")");
		
		return ret;
	}	

	/** deinitCameraFragment
	 *	End processing of CameraFragment
	 * 
	 */
	public PDLCameraScanError deinitCameraFragment() {
		PDLLogger.logInfo("deinitCameraFragment Start");
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		try{
			// The fragment is removed only if its manager still holds a fragment in the stored
			// view id. commitAllowingStateLoss lets removal proceed even after the host has saved
			// its state.
			if(mCameraScanFragment != null){
				// It is running.
				FragmentManager fm = mCameraScanFragment.getFragmentManager();
				if (fm != null)	{
					Fragment targetFragment = fm.findFragmentById(mCustomViewId);
					if (targetFragment != null) {
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.remove(mCameraScanFragment).commitAllowingStateLoss();
					}
				}
				mCustomActivity = null;
				mCustomViewId = 0;
			}

			// These fields are cleared whether or not a fragment existed, so the call also resets
			// a preview flag left set by an activity-based capture.
			mCameraScanFragment = null;
			mDuringPreview = false;
			
			ret.code = PDLCameraScanErrorCode.OK;
		}catch(Exception e){
			ret.code = PDLCameraScanErrorCode.CamScanUnknown;
			PDLLogger.logError("deinitCameraFragment:" +e.toString());
			mDuringPreview = false;
		}
		
		PDLLogger.logInfo("deinitCameraFragment End("+ret.getCode() + ")");
		return ret;
	}
	
	
	/*
	 *  getCameraScanPreview 
	 */
	public Fragment getCameraScanPreview() {
		return mCameraScanFragment;
	}
	
	
	/**
	 * getDuringPreviewFlag
	 * get preview running flag
	 * @return preview flag
	 */
	public boolean getDuringPreviewFlag() {	
		// The flag becomes true when a capture is launched and follows setPreviewInstance
		// afterwards, so it covers both the activity and the fragment preview.
		return mDuringPreview;
	}

	/**
	 * getConfig
	 * getting CameraScan settings
	 * 
	 * @return settings
	 */
	public PDLScanConfig getConfig() {
		
		// Make a copy of the configuration
		PDLScanConfig ret = new PDLScanConfig();
		ret.guideParam.visible = mConfig.guideParam.visible;
		ret.guideParam.guideSizeRate = mConfig.guideParam.guideSizeRate;
		ret.croppingRegionParam.visible = mConfig.croppingRegionParam.visible;
		ret.cameraParam.shutterForceSec = mConfig.cameraParam.shutterForceSec;
		ret.cameraParam.detectedDocSizeThreshold = mConfig.cameraParam.detectedDocSizeThreshold;
		ret.cameraParam.isExtractionForManualMode = mConfig.cameraParam.isExtractionForManualMode;
		ret.cameraParam.zoomFactor = mConfig.cameraParam.zoomFactor;
		ret.previewParam.previewDirection = mConfig.previewParam.previewDirection;
		ret.previewParam.isLaunchForManualMode = mConfig.previewParam.isLaunchForManualMode;
		ret.warningParam.visible = mConfig.warningParam.visible;
		ret.warningParam.warningMsgColor = new PDLColor(mConfig.warningParam.warningMsgColor);
		ret.warningParam.warningMsgFontSizeForLandscape = mConfig.warningParam.warningMsgFontSizeForLandscape;
		ret.warningParam.warningMsgFontSizeForPortrait = mConfig.warningParam.warningMsgFontSizeForPortrait;
		ret.warningParam.warningMsgTop = mConfig.warningParam.warningMsgTop;
		ret.guideParam.docWidth  = mConfig.guideParam.docWidth;
		ret.guideParam.docHeight = mConfig.guideParam.docHeight;
		ret.cameraParam.detectedDocSizeThreshold = mConfig.cameraParam.detectedDocSizeThreshold;
		ret.scanParam.blurScoreThreshold = mConfig.scanParam.blurScoreThreshold;
		ret.shutterModeChangeButtonParam.visible = mConfig.shutterModeChangeButtonParam.visible;
		return ret;
	}

	/**
	 * setConfig
	 * Setting the CameraScan configuration.
	 * After the setConfig called, The new Configuration will be used.
	 * 
	 * @param value settings
	 * @return PDLCameraScanError code (Do nothing)
	 */
	public PDLCameraScanError setConfig(PDLScanConfig value) {
		PDLLogger.logInfo("setConfig Start");
		PDLCameraScanError ret = new PDLCameraScanError();

		// isValid on the caller's object is the only range check. Values that pass it are copied
		// without further clamping, apart from the truncation below.
		if (value == null || !value.isValid()) {
			// Argument check error
			PDLLogger.logError("There is an error in the specification of the argument.");
			ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		} else {
			// The configuration can only change while the controller is uninitialized, that is,
			// before prepareResource or after deinitResource. Otherwise the call returns
			// CamScanBadSequence and nothing is copied.
			if(mInitialized) {
				PDLLogger.logError("prepareResource is running.");
				ret.code = PDLCameraScanErrorCode.CamScanBadSequence;
			} else {
				// Copy the specified settings to internal data
				mConfig.guideParam.visible = value.guideParam.visible;
				mConfig.guideParam.guideSizeRate = value.guideParam.guideSizeRate;
				mConfig.guideParam.docWidth  = value.guideParam.docWidth;
				mConfig.guideParam.docHeight = value.guideParam.docHeight;
				mConfig.cameraParam.detectedDocSizeThreshold = value.cameraParam.detectedDocSizeThreshold;
				mConfig.croppingRegionParam.visible = value.croppingRegionParam.visible;
				mConfig.cameraParam.shutterForceSec = value.cameraParam.shutterForceSec;
				mConfig.cameraParam.isExtractionForManualMode = value.cameraParam.isExtractionForManualMode;				
				
				//Digit limit - document detection border
				double detectedDocSizeThreshold = (int)(value.cameraParam.detectedDocSizeThreshold * 10);
				mConfig.cameraParam.detectedDocSizeThreshold = detectedDocSizeThreshold / 10;
				
				//Digits limit - camera zoom
				double zoomFactor = (int)(value.cameraParam.zoomFactor * 10);
				mConfig.cameraParam.zoomFactor = zoomFactor / 10;				
				
				mConfig.previewParam.previewDirection = value.previewParam.previewDirection;
				mConfig.previewParam.isLaunchForManualMode = value.previewParam.isLaunchForManualMode;
				mConfig.warningParam.visible = value.warningParam.visible;
			    // A new PDLColor is built so that later changes to the caller's object do not
			    // alter the stored configuration.
			    mConfig.warningParam.warningMsgColor = new PDLColor(value.warningParam.warningMsgColor);
			    mConfig.warningParam.warningMsgFontSizeForLandscape = value.warningParam.warningMsgFontSizeForLandscape;
			    mConfig.warningParam.warningMsgFontSizeForPortrait = value.warningParam.warningMsgFontSizeForPortrait;
			    mConfig.warningParam.warningMsgTop = value.warningParam.warningMsgTop;

				mConfig.scanParam.blurScoreThreshold = value.scanParam.blurScoreThreshold;
				mConfig.shutterModeChangeButtonParam.visible = value.shutterModeChangeButtonParam.visible;
				ret.code = PDLCameraScanErrorCode.OK;
			}
		}
				
		PDLLogger.logInfo("setConfig End("+ret.getCode()+")");

		return ret;
	}
	
	/**
	 * cancelCaptureOnce
	 * Cancel capture image.
	 * 
	 * @return PDLCameraScanError code (Do nothing)
	 */
	public PDLCameraScanError cancelCaptureOnce() {
		PDLLogger.logInfo("cancelCaptureOnce Start.");
		
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		
		try {
			// The activity preview takes precedence over the fragment. mCancelRequest is set
			// before onBackPressed so that the closing preview can tell, through
			// isCancelCaptureOnce, that the close was requested by the caller.
			if(mCameraActivity != null) {
				mCancelRequest = true;
				mCameraActivity.onBackPressed();
			}
			else if(mCameraScanFragment != null) {
				mCancelRequest = true;
				// The cast assumes mCameraScanFragment was created by prepareCameraScanFragment.
				// Any exception here is reported as CamScanInternal.
				CameraScanFragment fragment = (CameraScanFragment)mCameraScanFragment;
				fragment.onBackPressed();
				
			} else {
				// Warning if no preview flag.
				PDLLogger.logWarning("It does not have the camera preview is started.");
			}
		} catch (Exception e) {
			PDLLogger.logError("cancelCaptureOnce Error : " + e.toString());
			ret.code = PDLCameraScanErrorCode.CamScanInternal;			
		}
		
		PDLLogger.logInfo("cancelCaptureOnce End. (" + ret.getCode() +")");

		return ret;
	}

	/**
	 * setGuideMessage
	 * Set a message displayed on the guide.
	 * If you do not want to show, specify the NULL.
	 * the value which Guide frame is invalid : if value of "visible" of "guideParam" in a PDLScanConfig class is false
	 * the value which Cropping region frame is invalid : if value of "visible" of "croppingRegionParam" in a PDLScanConfig class is false
	 * 
	 * @return None (Error nothing PDLCameraScanError)
	 */
	public void setGuideMessage(String value) {
		PDLLogger.logInfo("setGuideMessage Start");
		
		try {
			if (value != null) {
				
				// The limit counts code points, not chars, so a character outside the Basic
				// Multilingual Plane counts once. offsetByCodePoints converts 50 code points into
				// a char index: for 60 such characters (120 chars) the message is cut to the first
				// 100 chars, never splitting a surrogate pair.
				if (value.codePointCount(0, value.length()) > 50) {
					// String truncation
					PDLLogger.logWarning("It was specified more than 50 characters in the message");
					mGuideMessage = value.substring(0, value.offsetByCodePoints(0, 50));
				} else {
					mGuideMessage = value;
				}
			} else {
				// Initialized
				mGuideMessage = "";
			}
		} catch (Exception e) {
			PDLLogger.logError("setGuideMessage Error : " + e.toString());
		}
		
		PDLLogger.logInfo("setGuideMessage End(OK)");
	}

	/**
	 * getCameraInfo
	 * Get camera information  of the device.
	 * 
	 * @param info camera information
	 * @return PDLCameraScanError code
	 */
	public PDLCameraScanError getCameraInfo(Context context, PDLScanCameraInfo info) {
		PDLLogger.logInfo("getCameraInfo Start.");
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;

		if (context == null || info == null) {
			// Argument check error
			PDLLogger.logError("There is an error in the specification of the argument.");
			ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		} else {
			// perform processing
			//Permission check
			if(23 <= Build.VERSION.SDK_INT
					&& PermissionChecker.checkSelfPermission(context,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				//err
				PDLLogger.logError("camera permission error.");
				ret.code = PDLCameraScanErrorCode.CamScanHardwareFailed;
			}
			else if(mDuringPreview || mCameraScanFragment != null) {
				PDLLogger.logError("Because in the camera preview you can not perform the getCameraInfo.");
				ret.code = PDLCameraScanErrorCode.CamScanBadSequence;
			}
			else {
				try {
					// CameraUtil fills the caller's info object in place. The return value carries
					// only the status.
					CameraUtil.getDeviceCameraInfo(context, info);
				} catch (CameraAccessException e) {
					PDLLogger.logError(String.format("It failed to getCameraInfo: %s", e.getMessage()));
					ret.code = PDLCameraScanErrorCode.CamScanHardwareFailed;
				} catch (OutOfMemoryError e) {
					PDLLogger.logError(String.format("It failed to getCameraInfo: %s", e.getMessage()));
					ret.code = PDLCameraScanErrorCode.Memory;
				} catch (Exception e) {
					PDLLogger.logError(String.format("It failed to getCameraInfo: %s", e.getMessage()));
					ret.code = PDLCameraScanErrorCode.CamScanInternal;
				} 
			}
		}

		PDLLogger.logInfo("getCameraInfo End. (" + ret.getCode() +")");
		return ret;
	}
	
		
	/**
	 * sendFailure
	 * Notify callback delegate failure.
	 * 
	 * @param PDLCameraScanErrorCode code
	 * @return void
	 */
	protected void sendFailure(PDLCameraScanErrorCode code) {
		
		// The delegate is told first, then the activity and the fragment, if set, are closed. The
		// code is wrapped in a fresh error object for the delegate.
		if (delegate != null) {
			PDLCameraScanError errorCode = new PDLCameraScanError();
			errorCode.code = code;
			delegate.didScanFailure(errorCode);
		}
		
		if(mCameraActivity != null) {
        	mCameraActivity.finish();
		}

		if(mCameraScanFragment != null) {
			// This uses commit rather than commitAllowingStateLoss, so it runs on the assumption
			// that the host has not yet saved its state.
			mCameraScanFragment.getFragmentManager().beginTransaction()
			.remove(mCameraScanFragment)
			.commit();
		}
	}

	/**
	 * isCancelCaptureOnce
	 * Get whether the cancel request.
	 * 
	 * @return boolean (true: called cancel request)
	 */
	protected boolean isCancelCaptureOnce() {
		// Reset to false each time a capture or a fragment is newly started, and set only by
		// cancelCaptureOnce.
		return mCancelRequest;
	}
	
	/**
	 * setPreviewInstance
	 * Set the CameraActivity instance showing the preview.
	 * 
	 * @param activity CameraActivity instance.
	 * @return void
	 */
	protected void setPreviewInstance(CameraActivity activity) {
		mCameraActivity = activity;
	    // The preview flag follows the registration: registering an activity marks the preview as
	    // running, and passing null marks it as ended.
	    mDuringPreview = activity != null;
	}

	/**
	 * setPreviewInstance
	 * Set to CameraScanFragment instance of Fragment.
	 * 
	 * @param fragment CameraScanFragment instance.
	 * @return void
	 */
	protected void setPreviewInstance(Fragment fragment) {
		mCameraScanFragment = fragment;
	    // As with the activity overload, a null fragment clears both the fragment and the running
	    // flag. A later captureOnce can then launch CameraActivity again.
	    mDuringPreview = fragment != null;
	}

	/**
	 * getGuideMessage
	 * Get the message displayed on the guide.
	 * 
	 * @return string message
	 */
	protected String getGuideMessage() {
		return mGuideMessage;
	}

	/**
	 * resize document image
	 * 
	 * @param src source bitmap
	 * @param width width after resizing
	 * @param height height after resizing
	 * @return PDLCameraScanError code
	 */	
	public PDLCameraScanError resize(Bitmap src, int width, int height) {
		PDLLogger.logInfo("resize Start.");
	    PDLCameraScanError ret = new PDLCameraScanError();
	    // The result starts as CamScanInternal, so every path must overwrite it. The controller's
	    // resize writes its own outcome into ret.
	    ret.code = PDLCameraScanErrorCode.CamScanInternal;
	    
	    // Allocation memory size(byte)
        
	    try{
	    	Size rSize = new Size(width, height);
		    // The estimate is 3 bytes per pixel (24 bits) plus a 54-byte header. For example,
		    // 4000x3000 needs 36,000,054 bytes, which is under the 73,400,320-byte (70 MiB) limit.
		    // The long arithmetic keeps large sizes from wrapping around as int would, and a
		    // negative total is still rejected below.
		    long header = 18 + 18 + 18;
		    long allocationMem = (long)rSize.getWidth() * rSize.getHeight() * 24 / 8 + header;
		    // Argument and memory checks come before the initialization and delegate checks, so
		    // bad input is reported even on an uninitialized controller.
		    if (src == null || src.isRecycled() || src.getHeight() == 0 || src.getWidth() ==0) {
		    	PDLLogger.logError("There is an error in the specification of the「Bitmap」argument.");
		    	ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		    } else if(rSize.getWidth() <= 0 || rSize.getHeight() <= 0) {
		    	PDLLogger.logError("There is an error in the specification of the「Size」argument.");
		    	ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
		    } else if (allocationMem > 70 * 1024 * 1024 || allocationMem < 0) {
		    	PDLLogger.logError("Memory check error.");
		    	ret.code = PDLCameraScanErrorCode.Memory;
		    } else if (!mInitialized) {
		    	PDLLogger.logError("PrepareResource is not running.");
		    	ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		    } else if (resizeDelegate == null) {
		    	PDLLogger.logError("resizeDelegate has not been set.");
		    	ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
		    } else {
		    	// Perform processing
		    	MobileScannerDocumentController cntrl = new MobileScannerDocumentController();
		    	Bitmap img = cntrl.resize(src, rSize, RotateFlipType.RotateNoneFlipNone, ret);
		    	
		    	// The delegate receives either the new bitmap or the error. The same code is also
		    	// returned, so callers may rely on either one. A null image is sent to the failure
		    	// callback with whatever code the controller left.
		    	if(ret.getCode() == PDLCameraScanErrorCode.OK && img != null) {
		    		// Success
		    		resizeDelegate.didResizeSuccess(img);
		    	} else {
		    		// Failure
		    		resizeDelegate.didResizeFailure(ret);
		    	}
		    }
	    } catch (OutOfMemoryError e) {
            PDLLogger.logError(String.format("It failed to resize: %s", e.getMessage()));	    
            ret.code = PDLCameraScanErrorCode.Memory;
	    } catch (Exception e) {
            PDLLogger.logError(String.format("It failed to resize: %s", e.getMessage()));	    
            ret.code = PDLCameraScanErrorCode.CamScanInternal;
	    } finally {
		    PDLLogger.logInfo(String.format("resize End. (%s)", ret.getCode()));
	    }
	    return ret;
	}
	
	/**
	 * get UIcustomize fragment
	 * @param none.
	 * @return fragment
	 */
	protected Fragment GetUICustomize() {
		return mUICustomize;
	}

	/**
	 * set UIcustomize fragment
	 * @param data
	 * @return none. 
	 */
	protected void SetUICustomize(Fragment data) {
		mUICustomize = data;
	}
	
	/**
	 * Convert Image size for OCR Engine
	 * 
	 * @param sourceBitmap - Bitmap image
	 */
	public PDLCameraScanError convertOcrImage(Bitmap sourceBitmap, double paperWidth, double paperHeight, int toResolution, int toQuality){
		PDLLogger.logInfo("convertOcrImage start.");
		PDLCameraScanError ret = new PDLCameraScanError();
		ret.code = PDLCameraScanErrorCode.OK;
		byte[] jpegExif = null;
		Bitmap targetBitmap = null;
		try{
			// The checks below do not stop at the first failure, so each one can overwrite the
			// code and the last failing check decides it. For example, a null bitmap combined with
			// a missing delegate returns DlScanUninitialized.
			if(sourceBitmap == null || sourceBitmap.isRecycled() || sourceBitmap.getHeight() == 0 || sourceBitmap.getWidth() ==0) {
				//Bitmap error
				PDLLogger.logError("There is an error in the specification of the「Bitmap」argument.");
				ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
			}
			if(paperWidth <= 0 || paperHeight <= 0) {
				// Size error
				PDLLogger.logError("There is an error in the specification of the「Size」argument.");
				ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
			}
			if(toResolution <= 0){
				// Resolution error
				PDLLogger.logError("There is an error in the specification of the「toResolution」argument.");
				ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
			}
			if(toQuality < 0 || toQuality > 100){
				// JPEG Quality error
				PDLLogger.logError("There is an error in the specification of the「toQuality」argument.");
				ret.code = PDLCameraScanErrorCode.CamScanInvalidArgument;
			}
			if(!mInitialized){
				// mInitialized error
				PDLLogger.logError("PrepareResource is not running.");
				ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
			}
			if(convertOcrImageDelegate == null){
				// convertOcrImageDelegate error
				PDLLogger.logError("convertOcrImageDelegate has not been set.");
				ret.code = PDLCameraScanErrorCode.DlScanUninitialized;
			}
			
			// If there is some error
			if(ret.getCode() != PDLCameraScanErrorCode.OK) {
			    PDLLogger.logInfo(String.format("convertOcrImage end( {%s} ).", ret.getCode()));
				return ret;
			}
			
			// Calculate Bitmap size
			int resizeX = (int)((((long)toResolution) * paperWidth) / 25.4);
			if(resizeX <= 0) {
				resizeX = 1;
			}		
			int resizeY = (int)((((long)toResolution) * paperHeight) / 25.4);
			if(resizeY <= 0) {
				resizeY = 1;
			}
			
			// Resize Bitmap size and get resized Bitmap 
			Size size = new Size(resizeX, resizeY);
		    MobileScannerDocumentController cntrl = new MobileScannerDocumentController();
		    // The controller writes its status into ret. A failure here is the only early exit in
		    // this method that also calls the delegate's failure callback.
		    targetBitmap = cntrl.resize(sourceBitmap, size, RotateFlipType.RotateNoneFlipNone, ret);
		    if(ret.getCode() != PDLCameraScanErrorCode.OK || targetBitmap == null) {
		    	// Failure
		    	convertOcrImageDelegate.didConvertFailure(ret);
			    PDLLogger.logInfo(String.format("convertOcrImage end( {%s} ).", ret.getCode()));
		    	return ret;
		    }

		    //Convert Bitmap to byte array
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
            // toQuality has already been checked to lie in 0..100, the range compress accepts. The
            // resized bitmap is recycled right after encoding, because only the bytes are needed
            // from here on.
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, toQuality, out);
            //Release bitmap
            if(targetBitmap != null){
            	targetBitmap.recycle();
            	targetBitmap = null;
            }
            jpegExif = out.toByteArray();
            out.close();
                                
            // The JFIF header fields patched below reach byte 17, so shorter output cannot be
            // edited safely.
            if(jpegExif.length < 18){
            	// Picture[JPEG] size error
                PDLLogger.logError("Picture[JPEG] size error.");
    			ret.code = PDLCameraScanErrorCode.CamScanInternal;
			    PDLLogger.logInfo(String.format("convertOcrImage end( {%s} ).", ret.getCode()));
    			return ret;
            }
            
            byte cmpByte[] = "JFIF".getBytes();
            byte chkByte[] = new byte[4];
            // Bytes 6 to 9 must spell "JFIF", which holds only when the encoder put a JFIF APP0
            // segment right after the start-of-image marker. Otherwise the resolution fields are
            // not at the expected offsets and the method returns CamScanInternal.
            System.arraycopy(jpegExif, 6, chkByte, 0, cmpByte.length);
            if(!Arrays.equals(cmpByte, chkByte)){
            	// Picture[JPEG] format error
                PDLLogger.logError("Picture[JPEG] format error.");
    			ret.code = PDLCameraScanErrorCode.CamScanInternal;
			    PDLLogger.logInfo(String.format("convertOcrImage end( {%s} ).", ret.getCode()));
    			return ret;
            }
            
            // Set JFIF area - Resolution
            // Unit: dot/inch=1, dot/cm=2
            jpegExif[RESOLUTION_UNIT] = 1;
            // Resolution X
            jpegExif[RESOLUTION_X_HIGH] = (byte)(toResolution >> 8 & 0xff);
            jpegExif[RESOLUTION_X_LOW] = (byte)(toResolution & 0xff);
            // Resolution Y
            jpegExif[RESOLUTION_Y_HIGH] = (byte)(toResolution >> 8 & 0xff);
            jpegExif[RESOLUTION_Y_LOW] = (byte)(toResolution & 0xff);
            
            // Notification
            convertOcrImageDelegate.didConvertSuccess(jpegExif);
			PDLLogger.logInfo(String.format("convertOcrImage end( {%s} ).", ret.getCode()));
        } catch (OutOfMemoryError e) {
            // As with resize, thrown errors are only logged and returned; convertOcrImageDelegate
            // is not notified.
            PDLLogger.logError(String.format("It failed to convertOcrImage. {%s}", e.getMessage()));
			ret.code = PDLCameraScanErrorCode.Memory;
			PDLLogger.logInfo(String.format("convertOcrImage End. (%s)", ret.getCode()));
        } catch (Exception e) {  
            PDLLogger.logError(String.format("It failed to convertOcrImage. {%s}", e.getMessage()));
			ret.code = PDLCameraScanErrorCode.CamScanInternal;
			PDLLogger.logInfo(String.format("convertOcrImage End. (%s)", ret.getCode()));
        } 
		return ret;		
	}
}
