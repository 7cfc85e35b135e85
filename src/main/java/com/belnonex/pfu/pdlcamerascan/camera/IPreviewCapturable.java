/*
 * Declares the operations a preview-capture camera device exposes: capture readiness and control,
 * fetching the preview bitmap, device release or reset, and intrinsic parameters.
 */
package com.belnonex.pfu.pdlcamerascan.camera;

import android.graphics.Bitmap;

public interface IPreviewCapturable {
	public abstract boolean isReadyToCapture();
	public abstract boolean startCapturingPreview();
	public abstract boolean stopCapturingPreview();
	public abstract boolean isCapturingPreview();
	public abstract Bitmap getPreviewImage();
	public abstract void releaseDevice();
	public abstract void resetDevice();
	double[] getIntrinsicParams();
}
