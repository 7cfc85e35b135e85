/*
 * A Fragment that shows the camera's live preview in a TextureView it builds itself, and offers
 * that preview as an IPreviewCapturable source. The caller opens the camera with resetDevice,
 * starts and stops the preview, and closes the camera with releaseDevice. The camera gets its
 * preview texture in one of two places: in onSurfaceTextureAvailable, which needs the camera
 * already open and also fills the intrinsic values, or in resetDevice when the camera is opened
 * after the surface already exists.
 */
package com.belnonex.pfu.pdlcamerascan.gui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.belnonex.pfu.pdlcamerascan.camera.IPreviewCapturable;

import java.io.IOException;

public class UiDisplayPreview extends Fragment implements TextureView.SurfaceTextureListener, IPreviewCapturable {
    private TextureView mUiPreview;
    private Camera mCamera;
    private boolean isCapturingPreview;
    /**
     * Set once onSurfaceTextureAvailable has run, so resetDevice can attach the existing surface
     * to a newly opened camera.
     */
    private boolean isSurfaceTextureSet;
    /**
     * Five values from setIntrinsicParams: view width, view height, focal length divided by 2.5,
     * and width and height each multiplied by 0.0012.
     */
    private double[] mIntrinsicParams;


    @Override
    public Bitmap getPreviewImage() {
        return mUiPreview.getBitmap();
    }

    public int getPreviewWidth() {
        return mUiPreview.getWidth();
    }

    public int getPreviewHeight() {
        return mUiPreview.getHeight();
    }

    @Override
    public boolean isReadyToCapture() {
        // Ready as soon as a camera is open, even before any preview texture is attached.
        return (mCamera != null);
    }

    @Override
    public boolean isCapturingPreview() {
        return isCapturingPreview;
    }

    @Override
    public double[] getIntrinsicParams() {
        return mIntrinsicParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUiPreview = new TextureView(getActivity());
        // A new array for each view creation; every entry stays zero until the surface becomes
        // available.
        mIntrinsicParams = new double[5];
        isCapturingPreview = false;
        isSurfaceTextureSet = false;

        mUiPreview.setSurfaceTextureListener(this);
        return mUiPreview;
    }

    @Override
    public boolean startCapturingPreview() {
        // Refuses when no camera is open or the preview is already running, so startPreview is not
        // called twice from here.
        if (!isReadyToCapture() || isCapturingPreview()) {
            return false;
        }

        mCamera.startPreview();
        isCapturingPreview = true;
        return true;
    }

    @Override
    public boolean stopCapturingPreview() {
        if (!isCapturingPreview()) {
            return false;
        }

        mCamera.stopPreview();
        isCapturingPreview = false;
        return true;
    }

    @Override
    public void resetDevice() {
        // Read before prepareCamera, because prepareCamera makes mCamera non-null; only a camera
        // opened by this call needs the texture attached here.
        boolean opening = (mCamera == null);
        prepareCamera();
        // If the surface arrived earlier, onSurfaceTextureAvailable does not fire again, so the
        // texture is attached now.
        if (opening && isSurfaceTextureSet && mUiPreview.isAvailable()) {
            try {
                mCamera.setPreviewTexture(mUiPreview.getSurfaceTexture());
            } catch (IOException ioe) {
            }
        }
    }

    @Override
    public void releaseDevice() {
        mCamera.release();
        mCamera = null;
        // Clearing the flag lets startCapturingPreview run again after resetDevice reopens a
        // camera.
        isCapturingPreview = false;
    }

    private void prepareCamera() {
        if (mCamera == null) {
            // Opens only when no camera is held, so repeated resetDevice calls keep the same
            // Camera and its focus setting.
            mCamera = Camera.open();

            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode("continuous-video");
            mCamera.setParameters(params);
        }
    }

    private void setIntrinsicParams() {
        Camera.Parameters params = mCamera.getParameters();

        mIntrinsicParams[0] = mUiPreview.getWidth();
        mIntrinsicParams[1] = mUiPreview.getHeight();
        mIntrinsicParams[2] = params.getFocalLength() / 2.5;
        // For example, a 1080x1920 view gives 1.296 and 2.304.
        mIntrinsicParams[3] = mUiPreview.getWidth() * 0.0012;
        mIntrinsicParams[4] = mUiPreview.getHeight() * 0.0012;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surf, int width, int height) {
        try {
            mCamera.setPreviewTexture(surf);
        } catch (IOException ioe) {
        }

        // Done here because the view has its laid-out size by the time its surface exists.
        setIntrinsicParams();

        isSurfaceTextureSet = true;
    }

    public SurfaceTexture getSurfaceTexture(){
        return null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
