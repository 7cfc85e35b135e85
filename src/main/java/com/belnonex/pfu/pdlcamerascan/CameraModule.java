/*
 * Owns the android.hardware.Camera device for the scanner. It opens and configures the camera,
 * sends preview frames to an offscreen SurfaceTexture, and converts each NV21 frame to an ARGB
 * bitmap with a RenderScript YUV-to-RGB intrinsic. Configuration runs in prepareCameraModule,
 * called from the constructor and from resetDevice after releaseDevice; each setting is applied in
 * its own step, so one rejected value does not undo the others. startCapturingPreview and
 * stopCapturingPreview switch frame delivery on and off, and getPreviewImage hands out copies of
 * the latest converted frame. Display-orientation helpers and a shutter sound complete what
 * callers use.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;
import android.view.WindowManager;

import com.belnonex.pfu.pdlcamerascan.camera.IPreviewCapturable;

import java.io.IOException;
import java.util.List;

class CameraModule implements IPreviewCapturable {

	//region Public Methods

    /**
     * CameraModule
     */
	public CameraModule(Context context) {

		mContext = context;
		isCapturingPreview = false;
		mIntrinsicParams = new double[5];
		// A SurfaceTexture made with texture name 0 and detached from the GL context serves as an
		// offscreen preview target, so frames flow without a visible view.
		mSurfaceTexture = new SurfaceTexture(0);
		mSurfaceTexture.detachFromGLContext();

        // Opens and configures the camera during construction.
        prepareCameraModule();
	}

	
	/**
	 * isReadyToCapture
	 */
	@Override
	public boolean isReadyToCapture(){
		return isCameraOpened();

	}
	
	/**
	 * isContinuousFocusMode
	 */
	public boolean isContinuousFocusMode(){
		return mIsContinuousFocusMode;

	}

    /**
     * getSurfaceTexture
     *
     * @return mSurfaceTexture
     */
	public SurfaceTexture getSurfaceTexture(){
		return mSurfaceTexture;
	}

    /**
     * getCameraPreviewWidth
     *
     * @return mCameraPreviewWidth
     */
	public int getCameraPreviewWidth(){
		return mCameraPreviewWidth;

	}

    /**
     * getCameraPreviewHeight
     *
     * @return mCameraPreviewHeight
     */
	public int getCameraPreviewHeight(){
		return mCameraPreviewHeight;

	}

	/**
	 * isCapturingPreview
	 */
	@Override
	public boolean isCapturingPreview(){
		return isCapturingPreview;

	}
	
	/**
	 * getPreviewImage
	 */
	@Override
	public Bitmap getPreviewImage(){
		if (isCapturingPreview()) {
			// Returns a mutable copy because the preview callback keeps writing into
			// mPreviewImage; the caller owns the copy. Returns null while capture is stopped.
			return mPreviewImage.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		return null;

	}

	
	/**
	 * getIntrinsicParams
	 */
	@Override
	public double[] getIntrinsicParams(){
		// Returns the array itself, filled by setIntrinsicParams on each prepare.
		return mIntrinsicParams;
	}

	
	/**
	 * getCameraPreviewSizeAspectRatio
	 */
	public float getCameraPreviewSizeAspectRatio(){
		// Height over width of the accepted preview size, e.g. 1920 x 1080 gives 0.5625.
		return mCameraPreviewSizeAspectRatio;
	}
	
	//endregion Public Methods

	private boolean isCameraOpened(){

		return (mCamera != null);
	}
	
	private void prepareCameraModule() {
		// Does nothing while a camera is held, so resetDevice can reopen only after releaseDevice
		// cleared mCamera.
		if(isCameraOpened()){
			return;
		}

		Camera.Parameters param;
		int[] cameraSize = null;

		// Camera.open() with no id opens the first back-facing camera.
		mCamera = Camera.open();
		
		try{
			// A failure to attach the texture is only printed, and configuration continues.
			mCamera.setPreviewTexture(mSurfaceTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}

		param = mCamera.getParameters();
		
		// Holds the range reported before any change; it is used only in the warning logged when
		// 30 fps is rejected.
		int [] fpsRanges = new int[2];
		param.getPreviewFpsRange(fpsRanges);
		param.getSupportedPreviewFpsRange();
		
		// set prefered preview resolution.
		try {
			// cameraSize holds the preview width and height at 0-1 and the picture width and
			// height at 2-3; a shorter array skips the matching setting.
			cameraSize = CameraUtil.getCameraPreview_StillImageSize(param);
			if (cameraSize != null && cameraSize.length >= 2){
				param.setPreviewSize(cameraSize[0], cameraSize[1]);
			}
			mCamera.setParameters(param);
			mCameraPreviewSizeAspectRatio = (float)param.getPreviewSize().height / (float)param.getPreviewSize().width;

		} catch (Exception e) {
			// Each step re-reads the parameters after a rejected setParameters, so later steps
			// build on what the camera actually holds rather than on the rejected value.
			param = mCamera.getParameters();
			mCameraPreviewSizeAspectRatio = (float)param.getPreviewSize().height / (float)param.getPreviewSize().width;
			PDLLogger.logWarning(e.toString());
			if (cameraSize != null && cameraSize.length >= 2)
				PDLLogger.logWarning(String.format("setPreviewSize(%d, %d) -> (%d, %d)", cameraSize[0], cameraSize[1],
																				param.getPreviewSize().width, param.getPreviewSize().height));
		}

		// set prefered FPS value.
		try {
			// Fps ranges are in thousandths, so 30000 asks for a fixed 30 fps.
			param.setPreviewFpsRange(30000, 30000);
			mCamera.setParameters(param);
		} catch (Exception e) {
			param = mCamera.getParameters();
			PDLLogger.logWarning(e.toString());
			PDLLogger.logWarning("setPreviewFpsRange(30000,30000) ->" + fpsRanges[0] + ", " + fpsRanges[1]);
		}

		try {
			// Takes the first supported mode among continuous picture, continuous video and auto.
			// Only the two continuous modes set mIsContinuousFocusMode, and with none of the three
			// the current mode is kept.
			List<String> supportedFocusModes = param.getSupportedFocusModes();
			if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				mIsContinuousFocusMode = true;
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				mIsContinuousFocusMode = true;
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				mIsContinuousFocusMode = false;
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			else {
				mIsContinuousFocusMode = false;
				PDLLogger.logWarning("getFocusMode ->" + param.getFocusMode().toString());
			}
			mCamera.setParameters(param);
		} catch (Exception e) {
			param = mCamera.getParameters();
			PDLLogger.logWarning(e.toString());
			PDLLogger.logWarning("setFocusMode(param.FOCUS_MODE_CONTINUOUS_VIDEO) ->" + param.getFocusMode().toString());
		}

		// NV21 matters because both the callback buffer size and the YUV allocation below assume
		// it.
		try {
			// set NV21 format.
			param.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(param);
		} catch (Exception e) {
			param = mCamera.getParameters();
			PDLLogger.logWarning(e.toString());
			PDLLogger.logWarning("setPreviewFormat(ImageFormat.NV21) ->" + param.getPreviewFormat());
		}

		try {
			if (cameraSize != null && cameraSize.length >= 4){
				param.setPictureSize(cameraSize[2], cameraSize[3]);
			}
			mCamera.setParameters(param);
		} catch (Exception e) {
			param = mCamera.getParameters();
			PDLLogger.logWarning(e.toString());
			if (cameraSize != null && cameraSize.length >= 4)
				PDLLogger.logWarning(String.format("setPictureSize(%d, %d) -> (%d, %d)", cameraSize[2], cameraSize[3],
																				param.getPictureSize().width, param.getPictureSize().height));
		}

		// Read after all steps, so width and height reflect the size the camera accepted.
		mCameraPreviewWidth = param.getPreviewSize().width;
		mCameraPreviewHeight = param.getPreviewSize().height;

		if (param.isZoomSupported()) {
			try {
				List<Integer> zoomRatios = param.getZoomRatios();
				// getZoomRatiosIndex gives an index into zoomRatios, which is what setZoom takes;
				// a result at the last index logs the maximum ratio.
				int nearestZoomValue = CameraUtil.getZoomRatiosIndex(PDLCameraScan.getInstance().getConfig().cameraParam.zoomFactor, zoomRatios);

				if (nearestZoomValue == zoomRatios.size() - 1)
					PDLLogger.logWarning("Max zoomRatio is " + zoomRatios.get(nearestZoomValue) + ".");

				param.setZoom(nearestZoomValue);
				mCamera.setParameters(param);
			} catch (Exception e) {
				PDLLogger.logWarning(e.toString());
				PDLLogger.logWarning("setZoom is failed.");
			}
		}

		// The bitmap and both allocations use the preview size chosen above, and the callback
		// relies on that match.
		mPreviewImage = Bitmap.createBitmap(mCameraPreviewWidth, mCameraPreviewHeight, Bitmap.Config.ARGB_8888);
		
		// Set the input/output of RenderScript.
		rs = RenderScript.create(mContext);
		// Create allocation (output) for the RenderScript calculation.
		allocationOut = Allocation.createFromBitmap(rs, mPreviewImage);
		// Input allocation typed as NV21 pixels of preview size; the intrinsic writes 4-byte RGBA
		// into allocationOut, which is backed by mPreviewImage.
		Type.Builder yuvTypeBuilder = new Type.Builder(rs, Element.createPixel(rs, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
		yuvTypeBuilder.setYuvFormat(ImageFormat.NV21);
		allocationYUV = Allocation.createTyped(rs, yuvTypeBuilder.setX(mCameraPreviewWidth).setY(mCameraPreviewHeight).create(), Allocation.USAGE_SCRIPT);
		intrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

		setIntrinsicParams();

		mShutterSound = new MediaActionSound();
		mShutterSound.load(MediaActionSound.SHUTTER_CLICK);
	}

	private void setIntrinsicParams(){
		Camera.Parameters param = mCamera.getParameters();

		mIntrinsicParams[0] = mCameraPreviewWidth; // width
		mIntrinsicParams[1] = mCameraPreviewHeight; // height
		// Worked numbers: a 4.0 mm focal length gives 1.6, and a 1920 x 1080 preview gives 2.304
		// and 1.296 for the next two entries.
		mIntrinsicParams[2] = param.getFocalLength()/2.5; // image circle size / sensor size
		mIntrinsicParams[3] = mCameraPreviewWidth * 0.0012;// mm / pixel
		mIntrinsicParams[4] = mCameraPreviewHeight * 0.0012;// mm / pixel
	}

	/**
	 * startCapturingPreview
	 */
	@Override
	public boolean startCapturingPreview() {
		if(mCamera==null || isCapturingPreview){
			return false;
		}

		// NV21 has 12 bits per pixel, so 1920 x 1080 needs 1920*1080*12/8 = 3,110,400 bytes. Only
		// this one buffer is queued; the callback queues it again after each frame.
		int bpp = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
		mCamera.addCallbackBuffer(new byte[mCameraPreviewWidth * mCameraPreviewHeight * bpp / 8]);
		mCamera.setPreviewCallbackWithBuffer(previewCallback);

		isCapturingPreview = true;
		mCamera.startPreview();
		return true;
	}

	
	/**
	 * stopCapturingPreview
	 */
	@Override
	public boolean stopCapturingPreview(){
		
		if(mCamera==null || !isCapturingPreview){
			return false;
		}
		
		// Detaches the callback before stopping so no further frame is converted.
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.stopPreview();
		
		isCapturingPreview = false;
		return true;
	}
	
	
	/**
	 * resetDevice
	 */
	@Override
	public void resetDevice(){
		// Acts only after releaseDevice; while a camera is open it returns at once.
		if(isCameraOpened()){
			return;
		}
		
		if (mSurfaceTexture != null) {
			// The old texture is released and a new detached one made before the camera is
			// reopened.
			mSurfaceTexture.release();
		}
		mSurfaceTexture = new SurfaceTexture(0);
		mSurfaceTexture.detachFromGLContext();

        prepareCameraModule();
	}
	
	
	/**
	 * releaseDevice
	 */
	@Override
	public void releaseDevice(){
		
		if(!isCameraOpened()){
			return;
		}
		// Stops preview first while mCamera is still set, since stopCapturingPreview checks it.
		stopCapturingPreview();

        // mCamera is cleared before release, so isCameraOpened reports false from here on and
        // resetDevice can reopen.
        Camera camera = mCamera;
        mCamera = null;
		
		camera.setPreviewCallbackWithBuffer(null);
		camera.release();
		
		if (mShutterSound != null) {
			mShutterSound.release();
			mShutterSound = null;
		}
		if (mPreviewImage != null) {
			mPreviewImage.recycle();
			mPreviewImage = null;
		}

		if (rs != null) {
			// prepareCameraModule creates a new RenderScript context and new allocations when the
			// device is reset.
			rs.destroy();
			rs = null;
		}
	}


    protected Context mContext;

    protected Camera mCamera;
    protected SurfaceTexture mSurfaceTexture;

    private RenderScript rs;
    private Allocation allocationOut;
    private Allocation allocationYUV;
    private ScriptIntrinsicYuvToRGB intrinsicYuvToRGB;
    private Bitmap mPreviewImage;
    private MediaActionSound mShutterSound;
    
    protected int mCameraPreviewWidth;
    protected int mCameraPreviewHeight;
    /**
     * Next display orientation for setCameraDisplayOrientatioCamera, toggled between 180 and 0; it
     * starts at 180.
     */
    private int mResult = 180;

	private boolean isCapturingPreview;
	private boolean mIsContinuousFocusMode;
	private double[] mIntrinsicParams;
	private float mCameraPreviewSizeAspectRatio;

    private final String TAG = "Camera Module";

	//Callback from Camera
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// A frame from a null camera is dropped without converting or re-queuing its buffer.
			if (camera == null){
				return;
			}

			// add byte data of camera frame to allocation of RenderScript.
			allocationYUV.copyFrom(data);

			// Return the array to the preview callback buffer for re-use.
			camera.addCallbackBuffer(data);

			// Execute RenderScript.
			intrinsicYuvToRGB.setInput(allocationYUV);
			// Runs the YUV-to-RGB intrinsic over every pixel. The copy above happens before the
			// buffer is queued again, because the camera may write the next frame into it once
			// queued.
			intrinsicYuvToRGB.forEach(allocationOut);

			// Sync output data to bitmap.
			allocationOut.syncAll(Allocation.USAGE_SHARED);
		}
	};

    /**
     * Camera が Portrait で正立しているかそれとも逆立ちしているかの識別フラグの切替。
     */
    public void resetCamera(boolean isPortrait){

        if (mCamera == null){
            return;
        }

        // Portrait resets the toggle to 180 and shows the preview at 0 degrees; otherwise the
        // preview turns 180 degrees and mResult is left as it was.
        if (isPortrait){
            mResult = 180;
            mCamera.setDisplayOrientation(0);
        } else{
            mCamera.setDisplayOrientation(180);
        }

    }

	/**
	 * CameraのdisplayOrientationのみ設定, Portrait以外用
	 */
	public void setCameraDisplayOrientatioCamera(){

		if(mCamera==null){
			return;
		}

        // Applies mResult and then flips it, so successive calls alternate 180, 0, 180 from the
        // initial value.
        mCamera.setDisplayOrientation(mResult);
        if (mResult == 180){
            mResult = 0;
        } else if (mResult == 0) {
            mResult = 180;
        }
	}

    /**
     * Cameraの角度を返す。
     */
    public int getCameraDegrees(){
        Camera.CameraInfo ci = new Camera.CameraInfo();
        // Reads the info for camera id 0.
        Camera.getCameraInfo(0, ci);

        int rotation = ((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Worked numbers: a front camera with orientation 270 and display rotation 90 gives
            // (360 - 0) % 360 = 0; a back camera with orientation 90 gives 90 at rotation 0 and 0
            // at rotation 90.
            return (360 - ((ci.orientation + degrees) % 360)) % 360;
        } else {
            return (ci.orientation - degrees + 360) % 360;
        }
    }

	/**
	 * playShutterSound
	 */
	public void playShutterSound() {
		// Plays nothing after releaseDevice, which sets mShutterSound to null.
		if (mShutterSound != null) {
			mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
		}
    }

}
