package com.belnonex.pfu.pdlcamerascan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;
import com.belnonex.pfu.mobilemodule.imaging.Size;
import com.belnonex.pfu.pdlcamerascan.camera.IPreviewCapturable;
import com.belnonex.pfu.pdlcamerascan.gui.UiBlackView;
import com.belnonex.pfu.pdlcamerascan.gui.UiCameraPreview;
import com.belnonex.pfu.pdlcamerascan.gui.UiCommandBar;
import com.belnonex.pfu.pdlcamerascan.gui.UiCroppingRegion;
import com.belnonex.pfu.pdlcamerascan.gui.UiDisplayPreview;
import com.belnonex.pfu.pdlcamerascan.imaging.ImagingModule;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Controller class of photo scanning.
 */
class MobileScannerDocumentController implements
        CameraStillImageModule.StillImageCapturedCallback,
        CameraStillImageModule.RetryAutoFocusCallback
{
    /** The maximum length of displacement */
    private static final int CHECK_SHIFT_LENGTH = 20;
    /** Number of consecutive accepted frames before capturing */
    private static final int CRITERIA_JUDGE_SUBJECT_RETRIAL_NUMBER = 5;
    /** The lower threshold of aspect ratio */
    private static final float CRITERIA_LOWER_ASPECT_RATIO = 0.2f;
    /** The upper threshold of aspect ratio */
    private static final float CRITERIA_UPPER_ASPECT_RATIO = 5.0f;
    /** Interval time of capturing the camera preview */
    private static final int CAPTURING_INTERVAL = 100;
    /** Threshold of the length of the long side */
    private static double mCriteriaLongEdgeLength;
    /** Threshold of the length of the short side */
    private static double mCriteriaShortEdgeLength;
    /** Message when the document size is small */
    private final static String MSG_REJECT_CARDSIZE = "端末を近づけてください。";
    /** Conversion constant of millimeter to inch */
    private static final double MILIMETER_TO_INCH = 25.4f;
    /** Width of OCR image */
    private static final int DL_OCR_IMAGE_WIDTH = 1014;
    /** Height of OCR image */
    private static final int DL_OCR_IMAGE_HEIGHT = 634;

    /** Context of camera preview */
    private CameraScanPreviewContext mPreviewContext;
    /** The object of fragment manager*/
    private FragmentManager mFragmentManager;
    /** Preview capturing object */
    private IPreviewCapturable mIPreviewCapture;
    /** Camera module */
    private CameraStillImageModule mCameraModule;
    /** The executor service for capturing camera preview */
    private ScheduledExecutorService mScheduledExecutorService;
    /** The executor service for capturing the subject */
    private ExecutorService mExecutorService;
    /** The executor service for getting orientation */
    private ScheduledExecutorService mOrentionService;
    /** The configuration value */
    private PDLScanConfig mConfig = PDLCameraScan.getInstance().getConfig();
    /** The manager of forcible shutter event */
    PDLForceShutterTime mPDLForceShutterTime = new PDLForceShutterTime();

    /** Whether the forcible shutter is running */
    private boolean mIsForceShutter = false;
    /** The queue that stores four coordinates of crop area in recent frames */
    private ArrayDeque<double[]> mFourCorners;
    /** The array that stores four coordinates of crop area for image capturing */
    private int[] mCapturedFourCorners;

    /** Number of judging frames */
    private int mRetrialNumber;

    /** UI Elements */
    private Fragment mCustomFragment;
    private UiCommandBar mUiCommandBar;
    /**
     * A null mUiCameraPreview marks that the fragments are not attached: stopMobileScanner nulls
     * it after removing them, and startMobileScanner then takes its re-adding branch.
     */
    private UiCameraPreview mUiCameraPreview;
    private UiCroppingRegion mUiCroppingRegion;
    private UiDisplayPreview mUiDisplayPreview;
    private UiBlackView mBlackView;
    /** UI View ID */
    private int mViewGroupId = -1;

    /** Rotation angle of camera preview */
    private int mRotation = 0;
    /** Started status of scanning */
    private boolean mIsStarted = false;
    /** Width of display preview */
    private int mDisplayPreviewWidth = 0;
    /** Height of display preview */
    private int mDisplayPreviewHeight= 0;
    /**
     * Created with no Looper argument, so it posts to the thread that built this controller; every
     * UI update and every delegate callback from the executor threads goes through it.
     */
    private Handler mHandler;

    /**
     * Set once the session is ending (result delivered, failure or cancel); CapturingThread then
     * stops judging frames and the message setters clear their text instead of showing it.
     */
    private boolean isClosing = false;
    /**
     * Set when a still capture is queued, so later frames neither queue another capture nor
     * trigger the forced shutter; cleared when the result is delivered or autofocus fails.
     */
    private boolean isPictureTaken;
    /**
     * The final perspective-corrected still; the same bitmap is stored in the PDLDocInfo passed to
     * the delegate.
     */
    private Bitmap mProcessedPic;

    /**
     * Only the Handler is created here; the camera module, queues and UI stay null, so the scan
     * methods cannot be used on an instance built this way.
     */
    public MobileScannerDocumentController() {
        mHandler = new Handler();
    }
    /**
     * Builds the camera module and all UI fragments into the caller's container viewGroupId; on
     * any exception it reports CamScanHardwareFailed to the delegate and finishes the preview
     * context instead of throwing.
     */
    public MobileScannerDocumentController(CameraScanPreviewContext previewContext, FragmentManager fragmentManager, int viewGroupId) {
        mPreviewContext = previewContext;
        // The queue holds at most two corner sets: judgeSubjectProcess appends the newest frame
        // and, once two are present, polls the older one, so peek() afterwards returns the current
        // frame's corners.
        mFourCorners = new ArrayDeque<double[]>();
        mCapturedFourCorners = new int[8];
        mRetrialNumber = 0;
        mHandler = new Handler();
        mFragmentManager = fragmentManager;
        mIsStarted = false;
        try{
            // The camera module is created first because its preview size and aspect ratio feed
            // every fragment set up below; this controller is passed as both the still-image and
            // the autofocus-retry callback.
            mCameraModule = new CameraStillImageModule(mPreviewContext, this, this);

            mUiCameraPreview = new UiCameraPreview();
            mUiCameraPreview.setUiCameraPreviewRatio(mCameraModule.getCameraPreviewSizeAspectRatio());
            // Each fragment is committed in its own transaction, in this order, to the same
            // container; stopMobileScanner removes the same set and startMobileScanner may add
            // them again.
            mFragmentManager.beginTransaction().add(viewGroupId, mUiCameraPreview,"UiCameraPreview").commit();
            mIPreviewCapture = mCameraModule;

            mUiCroppingRegion = new UiCroppingRegion();
            mFragmentManager.beginTransaction().add(viewGroupId, mUiCroppingRegion,"UiCroppingRegion").commit();

            mUiCommandBar = new UiCommandBar();
            mUiCommandBar.setPreviewContext(mPreviewContext);
            mUiCommandBar.setGuideFrameSize(mCameraModule.getCameraPreviewWidth(),mCameraModule.getCameraPreviewHeight(),DL_OCR_IMAGE_WIDTH,DL_OCR_IMAGE_HEIGHT);
            mUiCommandBar.setGuideMessage(PDLCameraScan.getInstance().getGuideMessage());

            mFragmentManager.beginTransaction().add(viewGroupId, mUiCommandBar,"UiCommandBar").commit();
            if(mCustomFragment!=null) {
                mFragmentManager.beginTransaction().add(viewGroupId, mCustomFragment,"CustomUI").commit();
            }

            mBlackView = new UiBlackView();
            mFragmentManager.beginTransaction().add(viewGroupId, mBlackView,"BlackView").commit();

            isPictureTaken = false;

            // The size thresholds are static, so the instance built last sets them for all
            // instances. Example: preview 1280x720 with detectedDocSizeThreshold 0.5 gives 640 for
            // the long edge and 360 for the short edge.
            mCriteriaLongEdgeLength = mCameraModule.getCameraPreviewWidth() * mConfig.cameraParam.detectedDocSizeThreshold;
            mCriteriaShortEdgeLength = mCameraModule.getCameraPreviewHeight() * mConfig.cameraParam.detectedDocSizeThreshold;
            mViewGroupId = viewGroupId;

        } catch (Exception e) {
            // Any failure above, including one from the camera module constructor, leaves
            // mCameraModule and the later fragments possibly null; checkCameraModuleNullStatus
            // lets callers detect the null camera module.
            e.printStackTrace();
            postLogMessage(PDLCameraScanLogInfo.Error, "Initialization error:"+e.toString());

            if(PDLCameraScan.getInstance().delegate != null) {
                PDLCameraScanError error = new PDLCameraScanError();
                error.code = PDLCameraScanErrorCode.CamScanHardwareFailed;
                PDLCameraScan.getInstance().delegate.didScanFailure(error);
            }
            // Finishing the context ends the screen after the delegate has already been told of
            // the failure.
            mPreviewContext.finish();
        }

    }

    /**
     * Same setup as the container-id constructor, but the fragments go into the activity's root
     * content view and a custom fragment from PDLCameraScan.GetUICustomize is attached when one is
     * supplied.
     */
    public MobileScannerDocumentController(CameraScanPreviewContext previewContext, FragmentManager fragmentManager) {
        mPreviewContext = previewContext;
        mFourCorners = new ArrayDeque<double[]>();
        mCapturedFourCorners = new int[8];
        mRetrialNumber = 0;
        mHandler = new Handler();
        mFragmentManager = fragmentManager;
        mIsStarted = false;
        try{
            mCameraModule = new CameraStillImageModule(mPreviewContext, this, this);

            mUiCameraPreview = new UiCameraPreview();
            mUiCameraPreview.setUiCameraPreviewRatio(mCameraModule.getCameraPreviewSizeAspectRatio());
            mFragmentManager.beginTransaction().add(android.R.id.content, mUiCameraPreview,"UiCameraPreview").commit();
            mIPreviewCapture = mCameraModule;

            mUiCroppingRegion = new UiCroppingRegion();
            mFragmentManager.beginTransaction().add(android.R.id.content, mUiCroppingRegion,"UiCroppingRegion").commit();

            mUiCommandBar = new UiCommandBar();
            mUiCommandBar.setPreviewContext(mPreviewContext);
            mUiCommandBar.setGuideFrameSize(mCameraModule.getCameraPreviewWidth(),mCameraModule.getCameraPreviewHeight(),DL_OCR_IMAGE_WIDTH,DL_OCR_IMAGE_HEIGHT);
            mUiCommandBar.setGuideMessage(PDLCameraScan.getInstance().getGuideMessage());
            mFragmentManager.beginTransaction().add(android.R.id.content, mUiCommandBar,"UiCommandBar").commit();

            // Added after the command bar and before the black view, in the same container as the
            // other fragments.
            Fragment customFragment = PDLCameraScan.getInstance().GetUICustomize();

            if(customFragment!=null) {
                mCustomFragment = customFragment;
                mFragmentManager.beginTransaction().add(android.R.id.content, mCustomFragment, "CustomUI").commit();
            }

            mBlackView = new UiBlackView();
            mFragmentManager.beginTransaction().add(android.R.id.content, mBlackView,"BlackView").commit();

            isPictureTaken = false;

            mCriteriaLongEdgeLength = mCameraModule.getCameraPreviewWidth() * mConfig.cameraParam.detectedDocSizeThreshold;
            mCriteriaShortEdgeLength = mCameraModule.getCameraPreviewHeight() * mConfig.cameraParam.detectedDocSizeThreshold;
            mViewGroupId = android.R.id.content;
        } catch (Exception e) {
            e.printStackTrace();
            postLogMessage(PDLCameraScanLogInfo.Error, "Initialization error:" + e.toString());

            if (PDLCameraScan.getInstance().delegate != null) {
                PDLCameraScanError error = new PDLCameraScanError();
                error.code = PDLCameraScanErrorCode.CamScanHardwareFailed;
                PDLCameraScan.getInstance().delegate.didScanFailure(error);
            }
            mPreviewContext.finish();
        }
    }

    /**
     * No fragments are built or attached here, and the camera module is created outside any try
     * block, so a camera failure propagates to the caller.
     */
    public MobileScannerDocumentController(CameraScanPreviewContext previewContext) {
        mPreviewContext = previewContext;
        mCameraModule = new CameraStillImageModule(mPreviewContext, this, this);
        mFragmentManager = null;
        mFourCorners = new ArrayDeque<double[]>();
        mCapturedFourCorners = new int[8];
        mRetrialNumber = 0;
        mHandler = new Handler();
        mUiCameraPreview = null;
        mUiCroppingRegion = null;
        isPictureTaken = false;
        mIPreviewCapture = mCameraModule;
    }

    /**
     * Starts or restarts a scan: resets the device and forced-shutter timer, records the current
     * rotation for OrientationThread, starts the sampling tasks, attaches or re-attaches the UI,
     * then restarts still-image mode; any exception ends the session through failurePreview.
     */
    public void startMobileScanner() {

        try {
            mIPreviewCapture.resetDevice();

            mPDLForceShutterTime.resetForceShutterTime();
            mIsForceShutter = false;

            // The value from getRotation (0 to 3) is the baseline OrientationThread compares
            // against to detect a turn.
            mRotation = ((WindowManager) mPreviewContext.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // The scheduled tasks start before the UI is wired, so the first frames can be judged
            // while the overlay sizes are still being set.
            startScanning();

            // The UI is still attached from construction, so only the surface texture and the
            // camera and display sizes are passed on; the cropping region needs both to map
            // corners onto the screen.
            if(mUiCameraPreview != null) {
                mUiCameraPreview.setSurfaceTexture(mCameraModule.getSurfaceTexture());
                mUiCroppingRegion.setCameraPreviewSize(mCameraModule.getCameraPreviewWidth(), mCameraModule.getCameraPreviewHeight());
                mUiCroppingRegion.setDisplayPreviewSize(mUiCameraPreview.getDisplayPreviewWidth(), mUiCameraPreview.getDisplayPreviewHeight(),
                        mUiCameraPreview.getDisplayPreviewMarginX(), mUiCameraPreview.getDisplayPreviewMarginY());

                mDisplayPreviewWidth = mUiCameraPreview.getDisplayPreviewWidth();
                mDisplayPreviewHeight = mUiCameraPreview.getDisplayPreviewHeight();
                mUiCommandBar.setPreviewSize(mDisplayPreviewWidth, mDisplayPreviewHeight);

            } else {
                // Reached after stopMobileScanner removed the fragments; a fresh camera preview
                // and black view are created while the existing cropping region, command bar and
                // custom fragment are added again.
                mUiCameraPreview = new UiCameraPreview();
                mUiCameraPreview.setSurfaceTexture2(mCameraModule.getSurfaceTexture());
                mFragmentManager.beginTransaction().add(mViewGroupId, mUiCameraPreview,"UiCameraPreview").commit();
                mFragmentManager.beginTransaction().add(mViewGroupId, mUiCroppingRegion,"UiCroppingRegion").commit();
                mFragmentManager.beginTransaction().add(mViewGroupId, mUiCommandBar,"UiCommandBar").commit();
                if(mCustomFragment!=null) {
                    mFragmentManager.beginTransaction().add(mViewGroupId, mCustomFragment,"CustomUI").commit();
                }
                mBlackView = new UiBlackView();
                mFragmentManager.beginTransaction().add(mViewGroupId, mBlackView,"BlackView").commit();
            }

            // Drawing mode 2 is used when the config shows the cropping region and mode 0
            // otherwise.
            if(mUiCroppingRegion != null) {
                if (mConfig.croppingRegionParam.visible) {
                    mUiCroppingRegion.setDrawingMode(2);
                }
                else {
                    mUiCroppingRegion.setDrawingMode(0);
                }
            }
            // Set before restarting the camera so a PictureTakenListener from an earlier stop sees
            // the scanner running and does not release the device.
            mIsStarted = true;
            isPictureTaken = false;

            mCameraModule.restartCameraStillImage();
        } catch (Exception e) {
            failurePreview(PDLCameraScanErrorCode.CamScanInternal, "startMobileScanner Error : " +e.toString());
        }
    }

    /**
     * Stops the session's camera work and detaches the UI; exceptions are only logged, so callers
     * on the failure paths always continue to finish the context.
     */
    public void stopMobileScanner() {
        try{
            // Cleared first so the PictureTakenListener below can tell whether the scanner is
            // still stopped when an in-flight picture ends.
            mIsStarted = false;
            if(mCameraModule != null ) {
                mCameraModule.stopCameraStillImage();
            }

            mPDLForceShutterTime.resetForceShutterTime();
            // When a still is being taken and the user did not cancel, only the executors are
            // stopped; releasing the camera now would break the capture, so release is deferred to
            // the listener.
            if(!mPreviewContext.isCancel() && mCameraModule.isTakingPicture) {
                stopExecutors();

                mCameraModule.setPictureTakenListener(new PictureTakenListener() {
                    public void onTakePictureEnd() {
                        // Releases only if no startMobileScanner call happened meanwhile;
                        // otherwise the restarted session keeps the device.
                        if(!mIsStarted) {

                            mCameraModule.stopCapturingPreview();
                            mIPreviewCapture.releaseDevice();
                        }
                    }
                });
            } else {
                // No capture is pending, so any deferred listener is cleared and preview capture,
                // executors and device are stopped at once.
                mCameraModule.setPictureTakenListener(null);
                stopScanning();
                mIPreviewCapture.releaseDevice();
            }

            // Removes the fragments added by the constructor or startMobileScanner, each in its
            // own transaction, then marks them detached.
            if(mUiCameraPreview != null) {
                mFragmentManager.beginTransaction().remove(mUiCommandBar).commit();
                mFragmentManager.beginTransaction().remove(mUiCroppingRegion).commit();
                mFragmentManager.beginTransaction().remove(mUiCameraPreview).commit();
                if(mCustomFragment!=null) mFragmentManager.beginTransaction().remove(mCustomFragment).commit();
                mFragmentManager.beginTransaction().remove(mBlackView).commit();

                mUiCameraPreview = null;
            }
        } catch (Exception e) {
            postLogMessage(PDLCameraScanLogInfo.Error, "stopMobileScanner Error : " +e.toString());
        }
    }

    /**
     * Creates fresh executors on every call, so it can run again after stopExecutors or
     * stopScanning shut the previous ones down, as onFailedAutoFocus and
     * restartScanningForAutoMode do.
     */
    private void startScanning() {
        // executor service for orientation
        mOrentionService = Executors.newScheduledThreadPool(1);
        // Rotation is polled every 50 ms starting at once.
        if (mOrentionService != null) {
            mOrentionService.scheduleAtFixedRate(new OrientationThread(), 0, 50,
                    TimeUnit.MILLISECONDS);
        }
        // Preview capture is started before the sampling task is scheduled, so CapturingThread
        // finds isCapturingPreview true from its first run.
        mIPreviewCapture.startCapturingPreview();

        // executor service for capture manager
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The single-thread executor runs captureSubjectProcess; judgeSubjectProcess checks
        // isShutdown on it before queueing a capture.
        mExecutorService = Executors.newSingleThreadExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(new CapturingThread(), 0,
                CAPTURING_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the rotation poll, preview capture and both capture executors; shutdownNow also drops
     * queued tasks and interrupts running ones.
     */
    private void stopScanning() {
        if (mOrentionService != null) {
            mOrentionService.shutdown();
            mOrentionService.shutdownNow();
        }
        mIPreviewCapture.stopCapturingPreview();
        //shutdown
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService.shutdownNow();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
    }

    /**
     * Same as stopScanning except that preview capture keeps running, which lets a still be taken
     * while sampling is paused.
     */
    private void stopExecutors() {
        if (mOrentionService != null) {
            mOrentionService.shutdown();
            mOrentionService.shutdownNow();
        }
        //shutdown
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService.shutdownNow();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();

        }
    }

    /**
     * Runs on the orientation executor and reacts when getRotation differs from mRotation.
     */
    private class OrientationThread implements Runnable {
        @Override
        public void run() {
            try{
                int newRotation = ((WindowManager) mPreviewContext.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (mRotation != newRotation) {
                    // Rotation codes 0 to 3 step by 90 degrees, so an even sum means a half turn
                    // (1 to 3 gives 4) and only the display orientation is reset, while an odd sum
                    // means a quarter turn (0 to 1 gives 1) and the camera is reset through
                    // resetResult.
                    int diff = mRotation + newRotation;
                    if (diff % 2 == 0) {
                        onPreviewOrientationChanged();
                    } else {
                        resetResult(true);
                    }
                    // Any turn makes the drawn corners and the forced-shutter countdown stale, so
                    // both are cleared before the new rotation is stored.
                    hideCroppingRegion();
                    mPDLForceShutterTime.resetForceShutterTime();

                    mRotation = newRotation;
                }
            } catch (Exception e) {
                failurePreview(PDLCameraScanErrorCode.CamScanInternal, "OrientationThread Error : " +e.toString());
            }
        }
    }

    /**
     * Converts a physical length in millimetres at a given dpi into preview pixels, dividing by
     * the still-to-preview width scale and by millimetres per inch. Example: distance 10 and dpi
     * 300 give 3000; a 4000 px still over a 1280 px preview scales by 3.125, times 25.4 is 79.375,
     * so about 37.8 px.
     */
    private double getMinimumLength(int dpi, int distance) {
        double minimumLengthPixel = (distance * dpi) /
                (((double) mCameraModule.getStillImageWidth() / mCameraModule.getCameraPreviewWidth()) * MILIMETER_TO_INCH);
        return minimumLengthPixel;
    }

    /**
     * Runs every CAPTURING_INTERVAL (100 ms) on the scheduled executor: it checks for cancel,
     * handles manual mode and the forced-shutter timer, then judges the current frame.
     */
    private class CapturingThread implements Runnable {
        @Override
        public void run() {
            // checkPreviewCancel may itself stop the scanner and post the cancel notification;
            // isClosing stops judging once a result or failure is on its way.
            if(checkPreviewCancel() || isClosing) return;

            // In manual mode automatic detection is skipped entirely, and the overlay and
            // countdown are cleared so no stale frame or timer remains.
            if(mUiCommandBar.isManualShutter()) {
                mPDLForceShutterTime.resetForceShutterTime();
                hideCroppingRegion();
                return;
            }

            // The forced shutter is considered only while the timer is running and no capture is
            // pending; after it fires once, mIsForceShutter keeps later ticks from judging frames.
            if (mIPreviewCapture.isCapturingPreview()
                    && mPDLForceShutterTime.getStatus() && !isPictureTaken) {
                if (mIsForceShutter)
                    return;
                // shutterForceSec is scaled by 1000 to compare with the elapsed time. Example:
                // shutterForceSec 5 fires once 5000 has elapsed since startForceShutterTime; 0 or
                // a negative value turns the timer off.
                if (!mCameraModule.isTakingPicture && mConfig.cameraParam.shutterForceSec > 0 && mConfig.cameraParam.shutterForceSec*1000 <= mPDLForceShutterTime.getElapsedTime()) {
                    postLogMessage(PDLCameraScanLogInfo.Info, "Timer Mode");
                    mIsForceShutter = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mUiCommandBar.RequestShutter();
                        }

                    });
                    return;
                }
            }
            // Exceptions from judging are turned into an internal failure, which ends the session.
            if (mIPreviewCapture.isCapturingPreview()) {
                try{
                    judgeSubjectProcess();
                } catch (Exception e) {
                    failurePreview(PDLCameraScanErrorCode.CamScanInternal, "judgeSubjectProcess Error : " +e.toString());
                }
            }
        }
    }

    /**
     * Judges one preview frame; status 1 from ImagingModule is a soft rejection that resets the
     * timer and waits for the next frame, and any other nonzero status ends the session through
     * failurePreview.
     */
    private void judgeSubjectProcess() {
        PMIStatus status = new PMIStatus();

        Bitmap bmp = mIPreviewCapture.getPreviewImage();
        if (bmp == null) {
            return;
        }
        // corners come back as eight values, four x,y pairs, in preview-bitmap pixels.
        double[] fourCorners = ImagingModule.detectCorners(bmp, status);
        if (status.get() != 0) {

            // With no document found the stability history is cleared, so two fresh frames are
            // needed before the shift test runs again.
            if (status.get() == 1) {
                mFourCorners.clear();
                mPDLForceShutterTime.resetForceShutterTime();

            } else {
                failurePreview(PDLCameraScanErrorCode.CamScanInternal, "detectCorners=" + status.get());
            }
            return;
        }

        // The shift test needs two frames, so the first frame after a clear only resets the timer
        // and returns.
        mFourCorners.addLast(fourCorners);

        // Two frames are needed to check the displacement
        if (2 > mFourCorners.size()) {
            mPDLForceShutterTime.resetForceShutterTime();
            return;
        }
        // poll() removes the older frame and peek() then yields the current one, so this compares
        // consecutive frames against CHECK_SHIFT_LENGTH and leaves just the current frame queued.
        if (!ImagingModule.checkShiftLength(mFourCorners.poll(),
                mFourCorners.peek(),
                CHECK_SHIFT_LENGTH,
                status)) {
            if (status.get() == 1) {
                mPDLForceShutterTime.resetForceShutterTime();
                mRetrialNumber = 0;
                Log.i("Reject:","ShiftLength");
            } else {
                failurePreview(PDLCameraScanErrorCode.CamScanInternal, "checkShiftLength=" +status.get());
            }
            return;
        }

        // The ratio is computed from the current frame's corners and the bitmap size and is used
        // below for both the size test and the crop size.
        double aspectRatio = ImagingModule.calculateAspectRatioOnAnyDevice(fourCorners, bmp.getWidth(), bmp.getHeight(), status);

        if (status.get() == 1) {
            mPDLForceShutterTime.resetForceShutterTime();
            return;
        } else if (status.get() != 0) {
            failurePreview(PDLCameraScanErrorCode.CamScanInternal, "calculateAspectRatioOnAnyDevice=" +status.get());
            return;
        }
        // Written with negations so that a NaN ratio also fails; the bounds
        // CRITERIA_LOWER_ASPECT_RATIO and CRITERIA_UPPER_ASPECT_RATIO are exclusive, so exactly
        // 0.2 or 5.0 is rejected.
        if (!(CRITERIA_LOWER_ASPECT_RATIO < aspectRatio) || !(aspectRatio < CRITERIA_UPPER_ASPECT_RATIO)) {
            mPDLForceShutterTime.resetForceShutterTime();
            mRetrialNumber = 0;
            Log.i("Reject:","Aspect Ratio");
            return;
        }

        // mFourCorners.peek() is the same corner set as fourCorners here; 5.0 and 20.0 are the
        // tolerances passed to the rectangle test.
        boolean isCropShapeSquare = ImagingModule.judgeRectangle(bmp.getWidth(),
                bmp.getHeight(),
                mFourCorners.peek(),
                5.0,
                20.0,
                status);

        if (!isCropShapeSquare) {
            if (status.get() == 1) {
                mPDLForceShutterTime.resetForceShutterTime();
                mRetrialNumber = 0;
                Log.i("Reject:","Shape");
            } else {
                failurePreview(PDLCameraScanErrorCode.CamScanInternal, "judgeRectangle=" +status.get());
            }
            return;
        }

        // The overlay is updated on the UI thread; by the time the runnable runs, peek() may
        // already return a newer frame's corners.
        if(mUiCroppingRegion!=null) {
            final int picWidth = bmp.getWidth();
            final int picHeight = bmp.getHeight();

            mHandler.post(new Runnable() {
                public void run() {
                    double fourCorners[] = mFourCorners.peek();
                    if (null != fourCorners) {
                        float[] rectangle = new float[8];
                        for (int corner = 0; 8 > corner; corner++) {
                            // Corners are truncated to whole pixels before mapping onto the
                            // display.
                            rectangle[corner] = (int) fourCorners[corner];
                        }
                        // Map corner coordinates from the camera image onto the display preview.
                        int degrees = mCameraModule.getCameraDegrees();
                        // Mapping needs the attached preview for its margins; a negative camera
                        // angle leaves the corners in camera coordinates.
                        if ( 0 <= degrees && mUiCameraPreview != null) {
                            rectangle = rotatePoints(degrees, picWidth, picHeight, rectangle, mUiCroppingRegion.getPreviewRate());
                        }
                        mUiCroppingRegion.setFourCorners(rectangle);
                        mUiCroppingRegion.invalidateCroppingRegion();
                    }

                }
            });

        }

        // Only the longest edge is measured, and the short edge is derived from it through the
        // aspect ratio.
        double longEdgeLength = ImagingModule.calculateLongestEdge(fourCorners, status);
        if (status.get() == 1) {
            mPDLForceShutterTime.resetForceShutterTime();
            return;
        } else if (status.get() != 0) {
            failurePreview(PDLCameraScanErrorCode.CamScanInternal, "calculateLongestEdge=" +status.get());
            return;
        }

        double croppedLongEdgeLength;
        double croppedShortEdgeLength;
        // Example: long edge 600 with ratio 0.625 gives a short edge of 375, and ratio 1.6 also
        // gives 375.
        if (1 > aspectRatio) {
            croppedLongEdgeLength = longEdgeLength;
            croppedShortEdgeLength = croppedLongEdgeLength * aspectRatio;
        } else {
            croppedLongEdgeLength = longEdgeLength;
            croppedShortEdgeLength = croppedLongEdgeLength / aspectRatio;
        }
        // Rejected only when both edges are below their thresholds; with thresholds 640 and 360, a
        // 600 by 375 document passes because its short edge clears 360.
        if (croppedShortEdgeLength < mCriteriaShortEdgeLength && croppedLongEdgeLength < mCriteriaLongEdgeLength) {

            mPDLForceShutterTime.resetForceShutterTime();
            mRetrialNumber = 0;
            setRejectMessage(MSG_REJECT_CARDSIZE);
            Log.i("Reject:","Resolution");
            return;
        }
        // A frame that passes every check clears the reject message and starts the forced-shutter
        // countdown.
        setRejectMessage("");
        mPDLForceShutterTime.startForceShutterTime();

        // mRetrialNumber counts passing frames and the capture path runs when the pre-increment
        // reaches CRITERIA_JUDGE_SUBJECT_RETRIAL_NUMBER (5); every exit after this point resets it
        // to 0, so the equality test cannot be skipped past.
        if (CRITERIA_JUDGE_SUBJECT_RETRIAL_NUMBER != ++mRetrialNumber ) {
            return;
        }

        // The output size keeps the document's ratio and is clamped to the preview bitmap.
        // Example: ratio 0.8 with edges 800 and 1000 on a 720 px wide bitmap gives width 720 and
        // height 900.
        int desiredWidth;
        int desiredHeight;
        if (1 > aspectRatio) {
            desiredWidth = (int) croppedShortEdgeLength;
            desiredHeight = (int) croppedLongEdgeLength;

            if(bmp.getWidth()<desiredWidth){
                desiredWidth = bmp.getWidth();
                desiredHeight = (int) (bmp.getWidth() / aspectRatio);
            }
        } else {
            desiredWidth = (int) croppedLongEdgeLength;
            desiredHeight = (int) (croppedLongEdgeLength / aspectRatio);

            if(bmp.getHeight()<desiredHeight) {
                desiredHeight = bmp.getHeight();
                desiredWidth = (int)(bmp.getHeight() * aspectRatio);
            }
        }
        // The corrected crop is used only to score blur; the delivered image comes from the still
        // capture.
        Bitmap croppedImage = ImagingModule.perspectiveTransform(bmp,
                fourCorners,
                desiredWidth,
                desiredHeight,
                status);
        // Status 3 is reported as a memory error, status 1 just drops this attempt, and any other
        // nonzero status is an internal failure.
        if (status.get() != 0) {
            mRetrialNumber = 0;
            if (status.get() == 3) {
                failurePreview(PDLCameraScanErrorCode.Memory, "Failed to cropping. (perspectiveTransform="+status.get()+")");

            } else if (status.get() != 1) {
                failurePreview(PDLCameraScanErrorCode.CamScanInternal, "Failed to cropping. (perspectiveTransform="+status.get()+")");
            }
            return;
        }
        // Check image blurring
        boolean isNotBlurred = ImagingModule.isImageNotBlurred(croppedImage,
                mConfig.scanParam.blurScoreThreshold,
                status);
        // The blur score is compared with blurScoreThreshold from the config; a blurred crop
        // restarts the five-frame count.
        if (!isNotBlurred) {
            mRetrialNumber = 0;
            postLogMessage(PDLCameraScanLogInfo.Info, "Blurred image was rejected. ");
            return;
        }

        // Checked again because the user may have switched to manual mode while this frame was
        // processed.
        if(mUiCommandBar.isManualShutter()) {
            mRetrialNumber = 0;
            return;
        }

        // Mode switching is turned off on the UI thread once an automatic capture is about to be
        // queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUiCommandBar.setModeSwitchStatus(false,false);
            }
        });
        mRetrialNumber = 0;

            // Queued only while the capture executor is alive, no capture is pending, the preview
            // was not cancelled and the timer has not already forced the shutter; isPictureTaken
            // is set first so later frames do not queue a second capture.
            if (!mExecutorService.isShutdown() && !isPictureTaken && !checkPreviewCancel() && !mIsForceShutter) {
                isPictureTaken = true;
                // The current frame's corners are copied as ints for the autofocus region used by
                // takePictureWithAutoFocusing.
                for (int corner = 0; 8 > corner; corner++) {
                    mCapturedFourCorners[corner] = (int) mFourCorners.peek()[corner];
                }
                mExecutorService.execute(new Runnable() {
                    public void run() {
                        try {
                            captureSubjectProcess();
                        } catch (Exception e) {
                            failurePreview(PDLCameraScanErrorCode.CamScanInternal, "captureSubjectProcess Error : " +e.toString());
                        }

                    }
                });
            }
    }

    /**
     * Called by OrientationThread on a quarter turn, with captures allowed again.
     */
    public void resetResult(boolean isCaptureEnable) {
        mCameraModule.resetCamera(isCaptureEnable);
    }

    public boolean isOntakePicture() {
        return mCameraModule.isTakePictureSuccess;
    }

    public void onPreviewOrientationChanged() {
        mCameraModule.setCameraDisplayOrientatioCamera();
    }

    /**
     * Maps the eight corner values from camera-image coordinates onto the display by rotating
     * about the origin, shifting the rotated image back into view and adding the preview margins
     * scaled by ratio. Example at 90 degrees: (x, y) becomes (-y, x), then (h - y + top, x +
     * left), so (0, 0) in a 1280x720 image lands at (720 + top, left).
     */
    private float[] rotatePoints(int degrees, int w, int h, float[] rectangle, PointF ratio) {

        // Without the preview there are no margins, so an all-zero array is returned and the
        // overlay draws nothing.
        if(mUiCameraPreview == null) {
            float nullPoint[] = new float[8];
            for(int i=0; i<8; i++) {
                rectangle[i] = 0.0f;
            }
            return nullPoint;
        }
        // The margins come from the preview fragment and are scaled by getPreviewRate so they
        // match the scale of the rotated corners.
        int left = (int) ( mUiCameraPreview.getDisplayPreviewMarginX() * ratio.x);
        int top = (int) ( mUiCameraPreview.getDisplayPreviewMarginY() * ratio.y);

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);

        // Each translation moves the rotated image back into positive coordinates: 90 degrees
        // shifts x by the height, 180 shifts by both sizes, and 270 shifts y by the width.
        switch (degrees) {
            case 90:
                matrix.postTranslate(h + top, left);
                break;
            case 180:
                matrix.postTranslate(w + left, h + top);
                break;
            case 270:
                matrix.postTranslate(top, w + left);
                break;
            case 0:
                matrix.postTranslate(left, top);
                break;
            default:
                break;
        }


        float dst[] = new float[8];
        matrix.mapPoints(dst, rectangle);

        float rotPoints[] = new float[8];
        // Rotation moves which corner is on screen top-left; the cyclic shift restores the order.
        // If the input starts at the image's top-left and runs clockwise, then at 90 degrees the
        // old bottom-left (dst 6 and 7) becomes the new top-left and is placed first.
        switch (degrees) {
            case 90:
                rotPoints[0] = dst[6];
                rotPoints[1] = dst[7];
                rotPoints[2] = dst[0];
                rotPoints[3] = dst[1];
                rotPoints[4] = dst[2];
                rotPoints[5] = dst[3];
                rotPoints[6] = dst[4];
                rotPoints[7] = dst[5];
                break;
            case 180:
                rotPoints[0] = dst[4];
                rotPoints[1] = dst[5];
                rotPoints[2] = dst[6];
                rotPoints[3] = dst[7];
                rotPoints[4] = dst[0];
                rotPoints[5] = dst[1];
                rotPoints[6] = dst[2];
                rotPoints[7] = dst[3];
                break;
            case 270:
                rotPoints[0] = dst[2];
                rotPoints[1] = dst[3];
                rotPoints[2] = dst[4];
                rotPoints[3] = dst[5];
                rotPoints[4] = dst[6];
                rotPoints[5] = dst[7];
                rotPoints[6] = dst[0];
                rotPoints[7] = dst[1];
                break;
            case 0:
                rotPoints = dst;
                break;
            // Angles other than 0, 90, 180 and 270 are rotated without translation or reordering.
            default:
                rotPoints = dst;
                break;
        }

        return rotPoints;
    }

    /**
     * Runs on the single-thread executor; it stops the sampling tasks so no further frames are
     * judged, then starts the focused still capture at the corners saved in mCapturedFourCorners.
     */
    private void captureSubjectProcess() {
        if (mCameraModule.isTakingPicture) return;
        stopExecutors();
        try {
            takePictureFocusMode(mCapturedFourCorners , true);
        }
        catch(Exception e) {
                    postLogMessage(PDLCameraScanLogInfo.Error, "It failed to take picture with auto focus. " + e.getMessage());
        }
    }
    /**
     * Cameras in continuous-focus mode ignore the corner region and choose the automatic or manual
     * capture call by withAutoFocus; other cameras focus on fromCornor before shooting.
     */
    private void takePictureFocusMode(int fromCornor[],boolean withAutoFocus) {
        if(mCameraModule.isContinuousFocusMode()) {
            if(withAutoFocus) mCameraModule.takePictureContinuous();
            else mCameraModule.takePictureManualContinuous();
        } else {
            mCameraModule.takePictureWithAutoFocusing(fromCornor,withAutoFocus);
        }
    }
    /**
     * Receives the still image: first crops it to the display preview's aspect, then either
     * delivers that crop in manual mode or re-detects the document in it, corrects its perspective
     * and delivers the result, with every failure routed to failedCropping.
     */
    @Override
    public void completeCaptureStillImage(Bitmap bmp) {

        PMIStatus status = new PMIStatus();
        final PDLDocInfo docInfo = new PDLDocInfo();
        docInfo.mImage = bmp;
        // Marking the session closed at once stops CapturingThread and blanks further reject and
        // warning messages.
        isClosing = true;
        
        Bitmap croppedImage = null;
        int desiredWidth;
        int desiredHeight;

        try {

            // When getRotation() returns 2 the display width and height are used as they are;
            // otherwise they are swapped to match the still's orientation.
            if(mUiCameraPreview.getRotation() == 2) {
                desiredWidth = mUiCameraPreview.getDisplayPreviewWidth();
                desiredHeight = mUiCameraPreview.getDisplayPreviewHeight();
            }
            else {
                desiredWidth = mUiCameraPreview.getDisplayPreviewHeight();
                desiredHeight = mUiCameraPreview.getDisplayPreviewWidth();
             }
            // The still is trimmed evenly on one axis so its ratio matches the display. Example:
            // display 1080x1440 (ratio 1.333) and still 4000x3000 (ratio 0.75) trim the width:
            // (4000 - 2250) / 2 = 875 from each side, leaving 2250x3000.
            float aspectRatio1 = (float)desiredHeight/(float)desiredWidth;
            float aspectRatio2 = (float)bmp.getHeight()/(float)bmp.getWidth();

            int cropFromW;
            int cropFromH;

            if (aspectRatio1 < aspectRatio2) {
                cropFromW = 0;
                cropFromH = (bmp.getHeight() - (int)((float)desiredHeight * ((float)bmp.getWidth()/(float)desiredWidth)))/2;
            }
            else {
                cropFromW = (bmp.getWidth()  - (int)((float)desiredWidth  * ((float)bmp.getHeight()/(float)desiredHeight)))/2;
                cropFromH = 0;
            }

            desiredWidth = bmp.getWidth() - 2 * cropFromW;
            desiredHeight = bmp.getHeight() - 2 * cropFromH;


            // An axis-aligned rectangle ordered top-left, top-right, bottom-right, bottom-left, so
            // the perspective transform acts as a plain crop.
            double[] corners = new double[8];
            corners[0] = cropFromW;
            corners[1] = cropFromH;
            corners[2] = cropFromW + desiredWidth;
            corners[3] = cropFromH;
            corners[4] = cropFromW + desiredWidth;
            corners[5] = cropFromH + desiredHeight;
            corners[6] = cropFromW;
            corners[7] = cropFromH + desiredHeight;


            croppedImage = ImagingModule.perspectiveTransform(bmp,
                    corners,
                    desiredWidth,
                    desiredHeight,
                    status);
            // On failure docInfo still holds the original still, which failedCropping hands to the
            // delegate marked CropFailed.
            if (status.get() != 0) {
                docInfo.cropResult = PDLCropResult.CropFailed;
                failedCropping(docInfo, "Failed to cropping. (perspectiveTransform="+status.get()+")");
                return;
            }
            docInfo.mImage = croppedImage;

        } catch (Exception e) {
            docInfo.cropResult = PDLCropResult.CropFailed;
            failedCropping(docInfo, "completeCaptureStillImage Error : " +e.toString());
            return;
        }

        try {
            // Manual shots with extraction turned off skip document detection and deliver the
            // display-aspect crop as taken.
            if(mUiCommandBar.isManualShutter() && (!mConfig.cameraParam.isExtractionForManualMode)){

                docInfo.mMode = PDLScanPhotoMode.Manual;
                mHandler.post(new Runnable() {
                    public void run() {
                        isPictureTaken = false;
                        PDLCameraScan PDLCameraScanInstance = PDLCameraScan.getInstance();
                        if(PDLCameraScanInstance.delegate != null) {
                            PDLCameraScanInstance.delegate.didScanSuccess(docInfo);
                        } else {
                            // With no delegate to receive it, the bitmap is recycled here.
                            docInfo.mImage.recycle();
                            docInfo.mImage = null;
                        }

                        displayProgressBar(false);
                        stopMobileScanner();
                        mPreviewContext.finish();
                    }
                });

                return;
            }
        } catch (Exception e) {
            docInfo.cropResult = PDLCropResult.CropFailed;
            failedCropping(docInfo, "completeCaptureStillImage Error : " +e.toString());
            return;
        }
        try {
            // The mode reported in docInfo is chosen by how the shutter fired: manual button,
            // forced timer, or automatic detection.
            if (mUiCommandBar.isManualShutter()) {
                docInfo.mMode = PDLScanPhotoMode.Manual;
                isClosing = true;
            } else if (mIsForceShutter) {
                docInfo.mMode = PDLScanPhotoMode.Timer;
                isClosing = true;
            } else {
                docInfo.mMode = PDLScanPhotoMode.Auto;
            }

            hideCroppingRegion();

            // Detection runs on the display-aspect crop; on any failure docInfo keeps that crop
            // from the first stage.
            double[] corners = ImagingModule.detectCorners(croppedImage, status);
            int ret = status.get();
            if (ret == 0) {
                isClosing = true;

                double aspectRatio = ImagingModule.calculateAspectRatioOnAnyDevice(corners, croppedImage.getWidth(), croppedImage.getHeight(), status);
                if (status.get() != 0) {
                    docInfo.mImage = croppedImage;
                    docInfo.cropResult = PDLCropResult.CropFailed;
                    failedCropping(docInfo, "Failed to cropping. (calculateAspectRatioOnAnyDevice="+status.get()+")");
                    return;
                }
                int longEdgeLength = (int) ImagingModule.calculateLongestEdge(corners, status);

                // Same clamping as in judgeSubjectProcess, but against the cropped still. Example:
                // ratio 1.5 and long edge 3000 on a 2250 px high crop give height 2000 and width
                // 3000.
                if (1 > aspectRatio) {
                    desiredWidth = (int)(longEdgeLength * aspectRatio);
                    desiredHeight = longEdgeLength;
                    if(croppedImage.getWidth()<desiredWidth){
                        desiredWidth = croppedImage.getWidth();
                        desiredHeight = (int) (croppedImage.getWidth() / aspectRatio);
                    }
                } else {
                    desiredWidth = longEdgeLength;
                    desiredHeight = (int) (desiredWidth / aspectRatio);
                    if(croppedImage.getHeight()<desiredHeight) {
                        desiredHeight = croppedImage.getHeight();
                        desiredWidth = (int)(croppedImage.getHeight() * aspectRatio);
                    }
                }
                mProcessedPic = ImagingModule.perspectiveTransform(croppedImage, corners,desiredWidth, desiredHeight, status);
                if (status.get() != 0)
                {
                    docInfo.mImage = croppedImage;
                    docInfo.cropResult = PDLCropResult.CropFailed;
                    failedCropping(docInfo, "Failed to cropping. (perspectiveTransform="+status.get()+")");
                    return;
                }
                // The intermediate crop is recycled only after the final transform succeeds,
                // because every earlier failure path hands it to the delegate.
                croppedImage.recycle();

                docInfo.mImage = mProcessedPic;
                mHandler.post(new Runnable() {
                    public void run() {

                        isPictureTaken = false;

                        PDLCameraScan PDLCameraScanInstance = PDLCameraScan.getInstance();
                            if(PDLCameraScanInstance.delegate != null) {
                                PDLCameraScanInstance.delegate.didScanSuccess(docInfo);
                            } else {
                                docInfo.mImage.recycle();
                                docInfo.mImage = null;
                            }


                        displayProgressBar(false);
                        stopMobileScanner();
                        mPreviewContext.finish();
                    }
                });
            } else {
                // Even when no document is found the result goes through failedCropping, so the
                // delegate still gets an image, marked CropFailed.
                docInfo.cropResult = PDLCropResult.CropFailed;
                failedCropping(docInfo, "Failed to cropping. (detectCorners="+ret+")");
            }
        }
        catch (Exception e) {
            docInfo.cropResult = PDLCropResult.CropFailed;
            failedCropping(docInfo, "completeCaptureStillImage Error : " +e.toString());
        }
    }

    /**
     * Maps the camera's errorType onto a status code that only appears in the logged message; the
     * error reported is CamScanHardwareFailed in every case.
     */
    @Override
    public void onTakePictureError(int errorType) {
        PMIStatus status = new PMIStatus();

        switch (errorType) {
            case 1:
                status.set(5);
                break;
            case 2:
                status.set(2);
                break;
            case 100:
                status.set(4);
                break;
            default:
                status.set(1);
                break;
        }

        failurePreview(PDLCameraScanErrorCode.CamScanHardwareFailed, "onTakePictureError: "+status.get());
    }

    /**
     * A capture timeout always ends the session as CamScanHardwareFailed.
     */
    @Override
    public void onTakePictureTimeout() {
        PMIStatus status = new PMIStatus();
        status.set(1);

        failurePreview(PDLCameraScanErrorCode.CamScanHardwareFailed, "onTakePictureTimeout: "+status.get());
    }

    /**
     * Autofocus failed, so the capture attempt is undone; if the user cancelled nothing more
     * happens, and the cancel path finishes the session.
     */
    @Override
    public void onFailedAutoFocus(boolean franeCleared, String message) {
        mRetrialNumber = 0;
        isPictureTaken = false;
        if ( mPreviewContext.isCancel() ){
            return;
        }
        // franeCleared false means the failure cannot be retried, and the session ends with the
        // camera module's message.
        if(!franeCleared) {
            failurePreview(PDLCameraScanErrorCode.CamScanUnknown, message);
        } else if (mUiCommandBar.isManualShutter() || mIsForceShutter) {
            takePicture();
        } else {
            startScanning();
        }
    }

    /**
     * Called by the camera module to resume automatic detection with a fresh count and no pending
     * capture.
     */
    @Override
    public void restartScanningForAutoMode(){
        mRetrialNumber = 0;
        isPictureTaken = false;
        startScanning();
    }

    /**
     * Reports a cropping failure as a delivered result: the delegate's didScanSuccess gets
     * docInfo, whose cropResult is CropFailed and whose image is whatever stage was reached; the
     * context is finished even if stopping throws.
     */
    private void failedCropping(final PDLDocInfo docInfo, final String message) {
        isClosing = true;
        mHandler.post(new Runnable() {
            public void run() {

                isPictureTaken = false;

                PDLLogger.logWarning(message);

                try {
                    PDLCameraScan PDLCameraScanInstance = PDLCameraScan.getInstance();
                    if(PDLCameraScanInstance.delegate != null) {
                        PDLCameraScanInstance.delegate.didScanSuccess(docInfo);
                    }

                    displayProgressBar(false);
                    stopMobileScanner();
                } catch (Exception e) {
                    PDLLogger.logError("failedCropping Error : " +e.toString());
                }
                mPreviewContext.finish();
            }
        });
    }
    /**
     * Showing the bar also shows the black view; hiding it only hides the bar and leaves the black
     * view as it was.
     */
    public void displayProgressBar(final boolean status) {
        mHandler.post(new Runnable() {
            public void run() {

                if(status)
                    mBlackView.showBlackView();

                mUiCommandBar.displayProgreassBar(status);
            }
        });
    }
    /**
     * While closing, any message is replaced by an immediate blank so no warning appears over the
     * finishing screen.
     */
    public void setWarnningMessage(final String message, final int mode) {
        if(isClosing){
            mHandler.post(new Runnable(){
                public void run() {
                    mUiCommandBar.setWarnningMessageInstantly("");
                }
            });
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    mUiCommandBar.resetWarningAndRejectMessageSize();
                    mUiCommandBar.setWarnningMessage(message,mode);
                }
            });
        }
    }
    /**
     * Called from the sampling thread with the size warning or an empty text; posting keeps all
     * command bar changes on the UI thread.
     */
    public void setRejectMessage(final String message) {
        if(isClosing) {
            mHandler.post(new Runnable() {
                public void run() {
                    mUiCommandBar.setRejectMessageInstantly("");
                }
            });
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    mUiCommandBar.resetWarningAndRejectMessageSize();
                    mUiCommandBar.setRejectMessage(message);
                }
            });
        }
    }
    /**
     * Returns whether the preview context reports a cancel, and on the first such report ends the
     * session and notifies the delegate.
     */
    public boolean checkPreviewCancel() {

        // While a capture is pending or forced, cancel is not checked, so the capture can complete
        // and deliver its result.
        if(isPictureTaken || mIsForceShutter) return false;

        boolean isCancel = mPreviewContext.isCancel();
        // isClosing makes the stop and notification happen only once; later calls still return
        // true so CapturingThread keeps exiting early.
        if (isCancel && !isClosing) {
            isClosing = true;
            // Runs on the calling thread, usually the sampling executor, before the cancel notice
            // is posted.
            stopMobileScanner();

            mHandler.post(new Runnable() {
                public void run() {
                    PDLLogger.logInfo("Camera preview was canceled.");
                    if(!PDLCameraScan.getInstance().isCancelCaptureOnce()){
                        PDLCameraScan PDLCameraScanInstance = PDLCameraScan.getInstance();
                        if(PDLCameraScanInstance.delegate != null)
                            PDLCameraScanInstance.delegate.didScanCancel();
                    }
                    mPreviewContext.finish();
                }
            });
        }
        return isCancel;
    }

    /**
     * Ends the session on an error: it stops the scanner on the calling thread, then on the UI
     * thread logs the message and tells the delegate, reporting a cancel instead of the failure
     * when the context was cancelled.
     */
    private void failurePreview(final PDLCameraScanErrorCode errorCode, final String msg) {
        isClosing = true;
        stopMobileScanner();

        mHandler.post(new Runnable() {
            public void run() {

                PDLLogger.logError(msg);

                try {
                    PDLCameraScan PDLCameraScanInstance = PDLCameraScan.getInstance();
                    if(PDLCameraScanInstance.delegate != null) {
                        PDLCameraScanError error = new PDLCameraScanError();
                        error.code = errorCode;

                        // When isCancelCaptureOnce is true, didScanCancel is not called here
                        // either, matching checkPreviewCancel.
                        if(mPreviewContext.isCancel()){
                            if(!PDLCameraScan.getInstance().isCancelCaptureOnce()){
                                PDLCameraScanInstance.delegate.didScanCancel();
                            }
                        } else {
                            PDLCameraScanInstance.delegate.didScanFailure(error);
                        }
                    }
                } catch (Exception e) {
                    PDLLogger.logError("failurePreview Error : " +e.toString());
                }
                mPreviewContext.finish();
            }
        });
    }

    /**
     * Manual or forced capture: sampling is stopped and the still is taken without autofocus, with
     * the whole preview frame as the region.
     */
    public void takePicture() {
        try {
            stopExecutors();

            int preWidth = mCameraModule.getCameraPreviewWidth();
            int preHeight = mCameraModule.getCameraPreviewHeight();
            // Corners of the full preview in the order top-left, top-right, bottom-right,
            // bottom-left.
            int initCorner[] = {0,0,preWidth,0,preWidth,preHeight,0,preHeight};

            takePictureFocusMode(initCorner,false);

        } catch (Exception e) {
            failurePreview(PDLCameraScanErrorCode.CamScanInternal, "takePicture Error : " +e.toString());
        }
    }

    /**
     * All-zero corners make the overlay draw no region; the update is posted because callers run
     * on executor threads.
     */
    protected void hideCroppingRegion() {
        if(mUiCroppingRegion != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    float corner[] = new float[8];
                    for (int i = 0; i < corner.length; i++) {
                        corner[i] = 0.0f;
                    }
                    mUiCroppingRegion.setFourCorners(corner);
                    mUiCroppingRegion.invalidateCroppingRegion();
                }
            });
        }
    }
    public boolean getManualShutter() {
        return mUiCommandBar.isManualShutter();
    }

    /**
     * Logs through PDLLogger on the UI thread; a type other than Info, Warning or Error is
     * dropped.
     */
    private void postLogMessage(final PDLCameraScanLogInfo type, final String msg) {
        mHandler.post(new Runnable() {
            public void run() {

                if(type == PDLCameraScanLogInfo.Info) {
                    PDLLogger.logInfo(msg);
                } else if (type == PDLCameraScanLogInfo.Warning) {
                    PDLLogger.logWarning(msg);
                } else if (type == PDLCameraScanLogInfo.Error) {
                    PDLLogger.logError(msg);
                }
            }
        });
    }

    /**
     * Scales, rotates or flips inputImage into an image of desiredResolution by a perspective
     * transform over corners from MakeFourPoints; the outcome is written to error.code (OK, Memory
     * or CamScanInternal) and null is returned on failure.
     */
    protected Bitmap resize (Bitmap inputImage, Size desiredResolution, RotateFlipType rotationType, PDLCameraScanError error) {
        Bitmap convertedImage = null;
        try {
            // The source corners are taken from the unpadded size, before any padding below.
            double doubleFourCorner[] = MakeFourPoints(new Size(inputImage.getWidth(), inputImage.getHeight()), rotationType);

            try {
                // An image smaller than the target in either dimension is copied onto a white
                // canvas at least as large as the target in both, with the original at the
                // top-left.
                if (inputImage.getWidth() < desiredResolution.getWidth() || inputImage.getHeight() < desiredResolution.getHeight()) {
                    int newWidth = Math.max(inputImage.getWidth(), desiredResolution.getWidth());
                    int newHeight = Math.max(inputImage.getHeight(), desiredResolution.getHeight());
                    Bitmap paddedBMP = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                    paddedBMP.eraseColor(Color.WHITE);
                    Canvas canvas = new Canvas(paddedBMP);
                    canvas.drawBitmap(inputImage, 0.0f, 0.0f, new Paint());
                    inputImage = paddedBMP;
                }
            }
            catch(OutOfMemoryError e) {
                error.code = PDLCameraScanErrorCode.Memory;
                return null;
            }
            catch(Exception e) {
                error.code = PDLCameraScanErrorCode.Memory;
                return null;
            }

            // Check that a bitmap of the desired size can be allocated
            try {
                // A throwaway allocation of the target size, so a shortage of memory is reported
                // as Memory before the transform is attempted.
                Bitmap.createBitmap(desiredResolution.getWidth(), desiredResolution.getHeight(), Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError e) {
                error.code = PDLCameraScanErrorCode.Memory;
                return null;
            }
            PMIStatus status = new PMIStatus();

            convertedImage = ImagingModule.perspectiveTransform(inputImage, doubleFourCorner, desiredResolution.getWidth(), desiredResolution.getHeight(), status);
            // The transform is judged by its returned bitmap; the status code is only logged.
            if (convertedImage == null) {
                postLogMessage(PDLCameraScanLogInfo.Error, "PerspectiveTransform : " + status.get());
                error.code = PDLCameraScanErrorCode.CamScanInternal;
            } else {
                error.code = PDLCameraScanErrorCode.OK;
            }
        } catch (Exception e)
        {
            postLogMessage(PDLCameraScanLogInfo.Error, "It failed to Resize."+e.toString());
            error.code = PDLCameraScanErrorCode.CamScanInternal;
        }
        return convertedImage;
    }

    /**
     * Orders the image's corner pixels so that a transform filling the output top-left, top-right,
     * bottom-right, bottom-left in turn, as the rectangle in completeCaptureStillImage is ordered,
     * rotates or flips the image. An unmatched type leaves all eight values zero.
     */
    private double[] MakeFourPoints(Size size , RotateFlipType rotationType) {
        double[] fourCorners = new double[8];
        // The last pixel index is used, so a 4000x3000 image yields Width 3999 and Height 2999.
        int Height = size.getHeight() - 1;
        int Width = size.getWidth() - 1;

        if (rotationType == RotateFlipType.RotateNoneFlipNone) {
            fourCorners[0] = 0;
            fourCorners[1] = 0;
            fourCorners[2] = Width;
            fourCorners[3] = 0;
            fourCorners[4] = Width;
            fourCorners[5] = Height;
            fourCorners[6] = 0;
            fourCorners[7] = Height;
        }
        else if (rotationType == RotateFlipType.Rotate90FlipNone) {
            fourCorners[0] = 0;
            fourCorners[1] = Height;
            fourCorners[2] = 0;
            fourCorners[3] = 0;
            fourCorners[4] = Width;
            fourCorners[5] = 0;
            fourCorners[6] = Width;
            fourCorners[7] = Height;
        }
        else if (rotationType == RotateFlipType.Rotate180FlipNone) {
            fourCorners[0] = Width;
            fourCorners[1] = Height;
            fourCorners[2] = 0;
            fourCorners[3] = Height;
            fourCorners[4] = 0;
            fourCorners[5] = 0;
            fourCorners[6] = Width;
            fourCorners[7] = 0;
        }
        else if (rotationType == RotateFlipType.Rotate270FlipNone) {
            fourCorners[0] = Width;
            fourCorners[1] = 0;
            fourCorners[2] = Width;
            fourCorners[3] = Height;
            fourCorners[4] = 0;
            fourCorners[5] = Height;
            fourCorners[6] = 0;
            fourCorners[7] = 0;
        }
        else if (rotationType == RotateFlipType.RotateNoneFlipX) {
            fourCorners[0] = Width;
            fourCorners[1] = 0;
            fourCorners[2] = 0;
            fourCorners[3] = 0;
            fourCorners[4] = 0;
            fourCorners[5] = Height;
            fourCorners[6] = Width;
            fourCorners[7] = Height;
        }
        else if (rotationType == RotateFlipType.Rotate90FlipX) {
            fourCorners[0] = 0;
            fourCorners[1] = 0;
            fourCorners[2] = 0;
            fourCorners[3] = Height;
            fourCorners[4] = Width;
            fourCorners[5] = Height;
            fourCorners[6] = Width;
            fourCorners[7] = 0;
        }
        else if (rotationType == RotateFlipType.RotateNoneFlipY) {
            fourCorners[0] = 0;
            fourCorners[1] = Height;
            fourCorners[2] = Width;
            fourCorners[3] = Height;
            fourCorners[4] = Width;
            fourCorners[5] = 0;
            fourCorners[6] = 0;
            fourCorners[7] = 0;
        }
        else if (rotationType == RotateFlipType.Rotate90FlipY) {
            fourCorners[0] = Width;
            fourCorners[1] = Height;
            fourCorners[2] = Width;
            fourCorners[3] = 0;
            fourCorners[4] = 0;
            fourCorners[5] = 0;
            fourCorners[6] = 0;
            fourCorners[7] = Height;
        }
        return fourCorners;
    }

    /**
     * Cancels through the preview context's back handling; the scanner sees it later through
     * isCancel in checkPreviewCancel.
     */
    protected void SetIsCancel(){
        mPreviewContext.onBackPressed();
    }

    /**
     * With no camera module this reports busy, so callers do not try to start a capture.
     */
    public boolean getCaptrueStatus() {
        if(mCameraModule!=null) {
            return mCameraModule.isTakingPicture;
        } else {
            return true;
        }
    }

    /**
     * True when a constructor failed before the camera module was created.
     */
    public boolean checkCameraModuleNullStatus() {
        if(mCameraModule == null)
            return true;
        else
            return false;
    }

    /**
     * Passes the layout size to the command bar and, when the guide is visible, recomputes its
     * frame for the orientation implied by that size; a square layout counts as portrait.
     */
    public void setLayoutSizeForGuide(int width, int height) {

        mUiCommandBar.setLayoutSize(width, height);
        if(mConfig.guideParam.visible) {
            boolean isLandscape = width > height;
            int orientation = isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            mUiCommandBar.resetGuideFrameSize(orientation);
        }
    }

    /**
     * Set by stopMobileScanner while a still is in flight, so the camera is released only after
     * the picture finishes.
     */
    public interface PictureTakenListener {
        public void onTakePictureEnd();
    }
}
