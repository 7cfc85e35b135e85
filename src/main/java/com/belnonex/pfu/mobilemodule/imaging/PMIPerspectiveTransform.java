/*
 * Warps the quadrilateral given by four corner points of a bitmap onto a new upright bitmap of the
 * requested size, using OpenCV's perspective transform. Arguments are checked first, then the
 * bitmap is copied into an RGBA Mat, warped and copied back into a new bitmap. Every outcome is
 * reported through PMIStatus, and every native Mat this method creates is released before it
 * returns.
 */
package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Cuts a quadrilateral out of an image and straightens it to a rectangle.
 */
public class PMIPerspectiveTransform {

    /**
     * Maps the corners (top-left, top-right, bottom-right, bottom-left as x,y pairs) onto the
     * corners of a new width x height ARGB_8888 bitmap. Null and a non-zero status on failure.
     */
    public static Bitmap remap(Bitmap src, double[] points, int width, int height, PMIStatus status) {
        // Bad input returns before any native memory is allocated, so nothing needs releasing on
        // this path.
        if (!PMIImage.isImage(src) || !PMIImage.isCorners(points) || width <= 0 || height <= 0) {
            status.set(PMIImage.ARGUMENT);
            return null;
        }
        Mat rgba = null;
        Mat out = null;
        MatOfPoint2f from = null;
        MatOfPoint2f to = null;
        try {
            rgba = PMIImage.toRgba(src);
            out = new Mat();
            // The targets are the last pixel indices: for width 100 and height 50 the corners land
            // on (0,0), (99,0), (99,49) and (0,49).
            int w = width - 1;
            int h = height - 1;
            from = new MatOfPoint2f(new Point(points[0], points[1]), new Point(points[2], points[3]),
                    new Point(points[4], points[5]), new Point(points[6], points[7]));
            to = new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
            Mat transform = Imgproc.getPerspectiveTransform(from, to);
            Imgproc.warpPerspective(rgba, out, transform, new Size(width, height), Imgproc.INTER_LINEAR);
            transform.release();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(out, result);
            status.set(PMIImage.OK);
            return result;
        } catch (Throwable t) {
            // OutOfMemoryError gives status 3; anything else, including the OpenCV load failure
            // thrown by toRgba, gives status 4.
            PMIImage.fail(status, t);
            return null;
        } finally {
            if (rgba != null) {
                rgba.release();
            }
            if (out != null) {
                out.release();
            }
            if (from != null) {
                from.release();
            }
            if (to != null) {
                to.release();
            }
        }
    }
}
