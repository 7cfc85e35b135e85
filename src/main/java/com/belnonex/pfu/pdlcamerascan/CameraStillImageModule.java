/*
 * Drives the inherited mCamera to take one still image of a document, either right away or after
 * an auto-focus pass over a region. Each capture path registers errorCallback, arms a 10-second
 * timeout on the main looper, clears the preview callback, sets isTakingPicture and
 * isTakePictureSuccess, and then calls takePicture. A capture is finished by onPictureTaken,
 * errorCallback or the timeout runnable; each clears isTakingPicture and notifies the
 * PictureTakenListener and then the StillImageCapturedCallback. Because isTakingPicture is cleared
 * first, any of the three that arrives later returns early. A cancel check through the
 * CameraScanPreviewContext runs before any auto capture.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold an camera object and take still image for documents.
 */
class CameraStillImageModule extends CameraModule implements
        Camera.PictureCallback, Camera.AutoFocusMoveCallback, Camera.AutoFocusCallback {

    /**
     * Application context.
     */
    private CameraScanPreviewContext mPreviewContext;

    /**
     * MobileScanner module.
     */
    private StillImageCapturedCallback mPreviewCaptureCallback;

    /**
     * Is auto-focus done & focus is locked.
     */
    public boolean isFocused;

    /**
     * TAG
     */
    private static final String TAG = "CameraStillImageModule";
    
    /**
     * Bounds of the focus area coordinates.
     */
    private final static int FOCUS_BOUND = 1000;
    /**
     * Clamp applied to the focus rectangle only when Build.DEVICE is "F04H"; every other device is
     * clamped to ±1000 in takePictureWithAutoFocusing.
     */
    private final static int FOCUS_BOUND_LIMIT = 900;
    
    /**
     * Camera picture taken listener class
     */
    private MobileScannerDocumentController.PictureTakenListener mPictureTakenListener;

    /**
     * Blur threshold
     */
    private final static double BLUR_THRESHOLD = 5.0d;
    
    /**
     * Auto-focus callback for retry.
     */
    private RetryAutoFocusCallback mRetryAutoFocusCallback;
    
    /**
     * Whether auto-focus is running
     */
    private boolean isAutofocusRunning = false;
    
    
    /**
     * Whether taking picture
     */
    public boolean isTakingPicture;
    
    /**
     * Whether take picture success
     */
    public boolean isTakePictureSuccess = false;
    
    /**
     * Time out handler of taking picture 
     */
    private Handler mTakePictureTimeoutHandler;
    
    /**
     * Time out runnable of taking picture 
     */
    private Runnable mTakePictureTimeoutRunnable;
    
    /**
     * Dummy shutter callback class.
     */
    final Camera.ShutterCallback dummyCallback = new Camera.ShutterCallback() {
        // Passed as the shutter callback in the auto and manual capture paths; it does nothing
        // when the shutter fires.
        public void onShutter() {
            // Stub method...
        }
    };
    
    /**
     * Camera Error callback class.
     */
    final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        // Ends the current capture with an error code, but only while isTakingPicture is set;
        // otherwise it only logs and returns.
        public void onError(int error, Camera camera) {
            Log.e(TAG, "onError:" + error);
            if (!isTakingPicture) {
                Log.e(TAG, "onError:stop");
                return;
            }
            // 撮影中フラグを消す
            if (mPictureTakenListener != null) {
                mPictureTakenListener.onTakePictureEnd();
            }
            // Cleared before notifying, so a late onPictureTaken or timeout for this capture
            // returns early.
            isTakingPicture = false;
            // takePictureタイムアウト用Handlerにキャンセル処理を呼び出す
            mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
            // エラーコールバックを一旦外す
            if (camera != null) {
                // Unregistered after each finished capture; every capture path registers it again
                // before calling takePicture.
                camera.setErrorCallback(null);
            }
            // onErrorに通知
            mPreviewCaptureCallback.onTakePictureError(error);
        }
    };
    
    /**
     * Picture callback class.
     */
    private Camera.PictureCallback mPictureCallback;
    
    /**
     * May be left null; each path that ends a capture checks for null before calling
     * onTakePictureEnd.
     */
    public void setPictureTakenListener(MobileScannerDocumentController.PictureTakenListener listener) {
        mPictureTakenListener = listener;
    }
    
    /**
     * restartScanningForAutoMode is called when an auto capture is skipped because of cancel;
     * onFailedAutoFocus gets false and a message when a capture step throws.
     */
    public interface RetryAutoFocusCallback {
        public void restartScanningForAutoMode();
        public void onFailedAutoFocus(boolean isSetHandleAutoFocus , String errorMessage);
    }
    
    /**
     * Gets the outcome of a capture: the rotated bitmap (null if decoding or rotation failed), a
     * timeout, or the camera's error code.
     */
    public interface StillImageCapturedCallback {
        public void completeCaptureStillImage(Bitmap stillImageBitmap);
        public void onTakePictureTimeout();
        public void onTakePictureError(int error);
    }

    /**
     * mCamera comes from CameraModule and is used right after super returns, so the superclass
     * constructor must leave it non-null.
     */
    public CameraStillImageModule(CameraScanPreviewContext context, StillImageCapturedCallback callback, 
            RetryAutoFocusCallback retryAutoFocusCallback) {
        super(context.getBaseContext());

        // This object is its own JPEG callback, so every takePicture call ends in onPictureTaken
        // below.
        mPictureCallback = this;

        mPreviewCaptureCallback = callback;

        mRetryAutoFocusCallback = retryAutoFocusCallback;

        // Set autofocus callback.
        mCamera.setAutoFocusMoveCallback(this);
        
        // 撮影時のタイムアウト処理設定
        mTakePictureTimeoutHandler = new Handler(Looper.getMainLooper());
        // The handler is bound to the main looper, so the timeout always runs onTakePictureTimeout
        // on the main thread.
        mTakePictureTimeoutRunnable = new TakePictureTimeoutRunnable();

        mPictureTakenListener = null;
        
        isFocused = false;
        isTakingPicture = false;
        isTakePictureSuccess = false;

        mPreviewContext = context;
    }
    
    /**
     * Take still image.
     */
    public void takeStillImage() {
        // Sets the flag only: no error callback, timeout or preview-callback reset is set up here,
        // unlike the other capture paths.
        isTakingPicture = true;
        mCamera.takePicture(null, null, mPictureCallback);
    }
    
    /**
     * Automatically, take still image.
     */
    public void takePictureContinuous() {
        // Reset first, so it stays false if the capture is skipped or throws before the request is
        // made.
        isTakePictureSuccess = false;
        try {
            // Do not take picture, if canceled.
            if (mPreviewContext.isCancel()) {
                isTakingPicture = false;
                // On cancel, no capture is made and the scanner is asked to restart auto mode.
                mRetryAutoFocusCallback.restartScanningForAutoMode();
                return;
            }
            
            // エラーコールバックを登録
            mCamera.setErrorCallback(errorCallback);
            
            // タイムアウト用Handlerを一旦クリア
            mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
            // 撮影タイムアウト時間10s
            mTakePictureTimeoutHandler.postDelayed(mTakePictureTimeoutRunnable, 10 * 1000);
            // プレビューコールバックのクリア
            mCamera.setPreviewCallback(null);
            
            // 撮影フラグを立てる
            isTakingPicture = true;
            // Set before takePicture so that an onAutoFocus arriving from an earlier retry loop
            // returns without a second capture.
            isTakePictureSuccess = true;
            
            mCamera.takePicture(dummyCallback, null, mPictureCallback);
            mPreviewContext.lockScreenOrientation();
            mPreviewContext.displayProgressbarBar(true);
        } catch (Exception e) {
            // Any exception while setting up or requesting the capture is reported as an
            // auto-focus failure, and both flags are cleared.
            isTakingPicture = false;
            isAutofocusRunning = false;
            mRetryAutoFocusCallback.onFailedAutoFocus(false, "It failed to auto focus. " + e.getMessage());
        }
    }
    
    /**
     * Automatically, take still image.
     */
    public void takePictureManualContinuous() {
        // Same steps as takePictureContinuous, except that on cancel it returns without clearing
        // isTakingPicture or restarting scanning.
        isTakePictureSuccess = false;
        try {
            
            // Do not take picture, if canceled.
            if (mPreviewContext.isCancel()) {
                return;
            }
            
            // エラーコールバックを登録
            mCamera.setErrorCallback(errorCallback);
            
            // タイムアウト用Handlerを一旦クリア
            mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
            // 撮影タイムアウト時間10s
            mTakePictureTimeoutHandler.postDelayed(mTakePictureTimeoutRunnable, 10 * 1000);
            // プレビューコールバックのクリア
            mCamera.setPreviewCallback(null);
            
            // 撮影フラグを立てる
            isTakingPicture = true;
            isTakePictureSuccess = true;
           
            mCamera.takePicture(dummyCallback, null, mPictureCallback);
            mPreviewContext.lockScreenOrientation();
            mPreviewContext.displayProgressbarBar(true);
        } catch (Exception e) {
            isTakingPicture = false;
            isAutofocusRunning = false;
            mRetryAutoFocusCallback.onFailedAutoFocus(false, "It failed to auto focus. " + e.getMessage());
        }
    }

    
    /**
     * points holds four corners as x,y pairs (indexes 0 to 7) in preview pixels; the bounding box
     * of those corners becomes the focus area. With retryUntilFocused it captures only after a
     * successful focus; otherwise it captures after one focus attempt, whatever the result.
     */
    public void takePictureWithAutoFocusing(int[] points, boolean retryUntilFocused){
        
        int leftCoordinate = Integer.MAX_VALUE;
        int rightCoordinate = Integer.MIN_VALUE;
        int topCoordinate = Integer.MAX_VALUE;
        int bottomCoordinate = Integer.MIN_VALUE;
        // Min and max start at the opposite integer extremes, so the first corner always sets all
        // four bounds.
        for (int p = 0; p < 4; ++p) {
            int xIndex = p*2;
            int yIndex = xIndex + 1;
            
            if (points[xIndex] < leftCoordinate) {
                leftCoordinate = points[xIndex];
            }
            if (rightCoordinate < points[xIndex]) {
                rightCoordinate = points[xIndex];
            }
            
            if (points[yIndex] < topCoordinate) {
                topCoordinate = points[yIndex];
            }
            if (bottomCoordinate < points[yIndex]) {
                bottomCoordinate = points[yIndex];
            }
        }
        
        Camera.Parameters parameters = mCamera.getParameters();
        
        // A focus area is set only if the camera supports one and the box has positive width and
        // height; otherwise the parameters are written back unchanged.
        if (0 < parameters.getMaxNumFocusAreas()) {
            if((leftCoordinate < rightCoordinate)&&(topCoordinate < bottomCoordinate)){
                
                Camera.Size preSize = parameters.getPreviewSize();
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                
                // Convert preview coordinates to the focus area range (-1000..1000).
                int left = (int)((double)(leftCoordinate*2000f)/preSize.width - 1000.0);
                // Maps 0..height onto -1000..1000, with the cast truncating toward zero: with a
                // preview height of 720, y = 180 gives 180*2000/720 - 1000 = -500.
                int top = (int)((double)(topCoordinate*2000f)/preSize.height - 1000.0);
                int right = (int)((double)(rightCoordinate*2000f)/preSize.width - 1000.0);
                int bottom = (int)((double)(bottomCoordinate*2000f)/preSize.height - 1000.0);
                
                String deviceName = android.os.Build.DEVICE;
                // Corners outside the preview can map past the range, so on this device each edge
                // is clamped to ±900, for example left -1040 becomes -900.
                if(deviceName.equals("F04H")) {
                    if(left < -FOCUS_BOUND_LIMIT) {
                        left = -FOCUS_BOUND_LIMIT;
                    }
                    if(top < -FOCUS_BOUND_LIMIT) {
                        top = -FOCUS_BOUND_LIMIT;
                    }
                    if(FOCUS_BOUND_LIMIT < right) {
                        right = FOCUS_BOUND_LIMIT;
                    }
                    if(FOCUS_BOUND_LIMIT < bottom) {
                        bottom = FOCUS_BOUND_LIMIT;
                    }
                }else{
                    // Clamped to ±1000, the range a Camera.Area rectangle must lie in.
                    if(left < -1000) {
                        left = -1000;
                    }
                    if(top < -1000) {
                        top = -1000;
                    }
                    if(1000 < right) {
                        right = 1000;
                    }
                    if(1000 < bottom) {
                        bottom = 1000;
                    }
                }
                
                // Single area with weight 1.
                focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 1));
                
                parameters.setFocusAreas(focusAreas);
                
            }
        }
        
        mCamera.setParameters(parameters);
        // Preview is restarted and any running focus is cancelled before the new autoFocus begins.
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
        // Read by stopCameraStillImage, and cleared again when the focus callback arrives.
        isAutofocusRunning = true;
        
        // Cleared so that onAutoFocus does not treat this pass as already captured.
        isTakePictureSuccess = false;

        if (retryUntilFocused) {
            // Hands off to onAutoFocus below, which repeats autoFocus until it succeeds, the scan
            // is cancelled or an exception occurs.
            mCamera.autoFocus(this);
        } else {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    
                    isAutofocusRunning = false;
                    
                    
                    try {
                        
                        // Do not take picture, if canceled.
                        if (mPreviewContext.isCancel()) {
                            // On cancel this path returns quietly, without restarting scanning.
                            return;
                        }
                        
                        // エラーコールバックを登録
                        mCamera.setErrorCallback(errorCallback);

                        // タイムアウト用Handlerを一旦クリア
                        mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                        // 撮影タイムアウト時間10s
                        mTakePictureTimeoutHandler.postDelayed(mTakePictureTimeoutRunnable, 10 * 1000);
                        // プレビューコールバックのクリア
                        mCamera.setPreviewCallback(null);
                        
                        // 撮影フラグを立てる
                        isTakingPicture = true;
                        isTakePictureSuccess = true;
                        
                    
                        mCamera.takePicture(dummyCallback, null, mPictureCallback);
                        mPreviewContext.lockScreenOrientation();
                        mPreviewContext.displayProgressbarBar(true);
                    } catch (Exception e) {
                        isTakingPicture = false;
                        isAutofocusRunning = false;
                        mRetryAutoFocusCallback.onFailedAutoFocus(false, "It failed to auto focus. " + e.getMessage());
                    }
                }
            });
        }
    }
    


    
    /**
     * Callback method for getting the still image.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        // 撮影停止中時に呼び出された場合は処理をしない
        if (!isTakingPicture) {
            // Ignores pictures that arrive after a timeout, an error or restartCameraStillImage
            // has cleared the flag.
            Log.d(TAG, "onPictureTaken:stop");
            return;
        }
        // 撮影中フラグを消す
        if (mPictureTakenListener != null) {
            mPictureTakenListener.onTakePictureEnd();
        }
        // Cleared before the slow decode, so a timeout firing meanwhile returns early.
        isTakingPicture = false;
        // takePictureタイムアウト用Handlerにキャンセル処理を呼び出す
        mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
        // エラーコールバックを一旦外す
        if (camera != null) {
            camera.setErrorCallback(null);
        }
        // Turn off the camera preview.
        stopCapturingPreview();
        
        // Rotation comes from getCameraDegrees, so the delivered bitmap is already turned to the
        // camera's orientation.
        Matrix mat = new Matrix();
        mat.setRotate(getCameraDegrees());
        
        // Rotate the image to the orientation of the camera.
        Bitmap stillImageBitmap = null;
        try{
            // decodeByteArray returns null for data it cannot decode; the next line then throws,
            // the catch below logs it, and the callback receives null.
            Bitmap decodeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            stillImageBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), mat, true);
        } catch (OutOfMemoryError e){
            Log.e("onPictureTaken", e.getMessage());
        } catch (Exception e){
            Log.e("onPictureTaken", e.getMessage());
        }
        // Called on every path past the guard, even when stillImageBitmap is null.
        mPreviewCaptureCallback.completeCaptureStillImage(stillImageBitmap);
    }

    /**
     * Returns the stored width of still image.
     */
    public int getStillImageWidth() {
        // Reads the configured picture size from the camera's current parameters; returns 0 when
        // there is no camera.
        if (mCamera != null) {
            return mCamera.getParameters().getPictureSize().width;
        }
        return 0;
    }

    /**
     * Returns the stored height of still image.
     */
    public int getStillImageHeight() {
        if (mCamera != null) {
            return mCamera.getParameters().getPictureSize().height;
        }
        return 0;
    }

    /**
     * Callback method for notifying that the auto-focus has moved.
     */
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // isFocused tracks only continuous-focus movement: it is true once the lens stops moving,
        // which does not mean focus succeeded.
        if (start) {
            isFocused = false;
        } else {
            isFocused = true;
        }
    }

    /**
     * Callback method for notifying if auto-focus is succeeded.
     */
    public void onAutoFocus(boolean success, Camera camera) {
        // Retry loop for takePictureWithAutoFocusing(points, true): a success captures, a failure
        // restarts autoFocus with this object as the callback.
        isAutofocusRunning = false;
        
        try {
            
            // Once a capture has been requested, any later focus results are ignored.
            if (isTakePictureSuccess) {
                return;
            }
            
            if (success) {
                // Do not take picture, if canceled.
                if (mPreviewContext.isCancel()) {
                    isTakingPicture = false;
                    mRetryAutoFocusCallback.restartScanningForAutoMode();
                    return;
                }

                // エラーコールバックを登録
                mCamera.setErrorCallback(errorCallback);
                // タイムアウト用Handlerを一旦クリア
                mTakePictureTimeoutHandler.removeCallbacks(mTakePictureTimeoutRunnable);
                // 撮影タイムアウト時間10s
                mTakePictureTimeoutHandler.postDelayed(mTakePictureTimeoutRunnable, 10 * 1000);
                // プレビューコールバックのクリア
                mCamera.setPreviewCallback(null);
                
                // 撮影フラグを立てる
                isTakingPicture = true;
                isTakePictureSuccess = true;
                
                // Uses the camera passed to the callback rather than mCamera.
                camera.takePicture(dummyCallback, null, mPictureCallback);
                mPreviewContext.lockScreenOrientation();
                mPreviewContext.displayProgressbarBar(true);
            } else {
                // Cancel, then start autoFocus again; this callback is called once more, so the
                // loop only ends on success, cancel or an exception.
                camera.cancelAutoFocus();
                isAutofocusRunning = true;
                camera.autoFocus(this);
            }
        } catch (Exception e) {
            isTakingPicture = false;
            isAutofocusRunning = false;
            mRetryAutoFocusCallback.onFailedAutoFocus(false, "It failed to auto focus. " + e.getMessage());
        }
    }

    /**
     * タイムアウトハンドラー処理
     */
    private class TakePictureTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the main looper 10 seconds after a capture request, unless removed first.
            onTakePictureTimeout();
        }
    }
    
    /**
     * タイムアウト処理
     */
    private void onTakePictureTimeout() {
        Log.e(TAG, "onTakePictureTimeout");
        // 撮影停止中時に呼び出された場合は処理をしない
        if (!isTakingPicture) {
            // The capture already ended through onPictureTaken, onError or
            // restartCameraStillImage.
            Log.e(TAG, "onTakePictureTimeout:stop");
            return;
        }
        
        // 撮影中フラグを消す
        if (mPictureTakenListener != null) {
            mPictureTakenListener.onTakePictureEnd();
        }
        // Cleared so a picture or error arriving after the timeout returns early.
        isTakingPicture = false;
        // エラーコールバックを一旦外す
        if (mCamera != null) {
            mCamera.setErrorCallback(null);
        }
        
        // onTakePictureTimeoutに通知
        mPreviewCaptureCallback.onTakePictureTimeout();
    }
    
    public void restartCameraStillImage() {
        // Only clears the flag; a pending timeout or picture for the old capture then returns at
        // its guard.
        isTakingPicture = false;
    }
    
    public void stopCameraStillImage() {
        if (null != mCamera) {
            try {
                // Cancel is attempted even if no focus is running, and any exception it throws is
                // only logged.
                mCamera.cancelAutoFocus();
            } catch (Exception e) {
                Log.e("cancelAutoFocus", e.getMessage());
            }
            
            String deviceName = Build.DEVICE;
            // On this device, if a focus pass is still flagged as running, the caller is blocked
            // for one second after cancelling.
            if(deviceName.equals("SO-05G")) {
                if(isAutofocusRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch(Exception e) {
                        
                    }
                }
            }
        }
    }
}
