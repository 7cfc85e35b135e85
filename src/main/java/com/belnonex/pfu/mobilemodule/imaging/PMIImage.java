package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Shared parts of the imaging calls: status codes, corner checks and the Bitmap to Mat bridge.
 */
final class PMIImage {
    static final int OK = 0;
    static final int FAILURE = 1;
    static final int ARGUMENT = 2;
    static final int MEMORY = 3;
    static final int INTERNAL = 4;

    private PMIImage() {
    }

    static boolean isCorners(double[] points) {
        if (points == null || points.length < 8) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (Double.isNaN(points[i]) || Double.isInfinite(points[i])) {
                return false;
            }
        }
        return true;
    }

    static boolean isImage(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** Grey 8-bit Mat of the bitmap; loads the natives on first use. */
    static Mat toGray(Bitmap bitmap) {
        Mat rgba = toRgba(bitmap);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        rgba.release();
        return gray;
    }

    static Mat toRgba(Bitmap bitmap) {
        if (!OpenCVLoader.initDebug()) {
            throw new IllegalStateException("OpenCV is not available");
        }
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        return rgba;
    }

    /** Length of the side from corner i to corner i+1 (corners 0..3, wrapping). */
    static double side(double[] p, int i) {
        int j = (i + 1) % 4;
        return Math.hypot(p[2 * j] - p[2 * i], p[2 * j + 1] - p[2 * i + 1]);
    }

    /** Maps an exception to its status code. */
    static void fail(PMIStatus status, Throwable t) {
        status.set(t instanceof OutOfMemoryError ? MEMORY : INTERNAL);
    }
}
