package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Sharpness check: the variance of the Laplacian of the grey image.
 */
public class PMIBlurDetection {

    /**
     * True when the score reaches the threshold.
     *
     * @param marginX pixels left out at the left and right edges
     * @param marginY pixels left out at the top and bottom edges
     * @param value   value[0] receives the score
     */
    public static boolean isImageNotBlurred(Bitmap image, double threshold, int marginX, int marginY, double[] value, PMIStatus status) {
        if (!PMIImage.isImage(image) || marginX < 0 || marginY < 0
                || image.getWidth() <= 2 * marginX || image.getHeight() <= 2 * marginY) {
            status.set(PMIImage.ARGUMENT);
            return false;
        }
        Mat gray = null;
        Mat laplacian = null;
        Mat area = null;
        MatOfDouble mean = null;
        MatOfDouble deviation = null;
        try {
            gray = PMIImage.toGray(image);
            laplacian = new Mat();
            area = gray.submat(new Rect(marginX, marginY, gray.cols() - 2 * marginX, gray.rows() - 2 * marginY));
            Imgproc.Laplacian(area, laplacian, CvType.CV_64F);
            mean = new MatOfDouble();
            deviation = new MatOfDouble();
            Core.meanStdDev(laplacian, mean, deviation);
            double score = deviation.get(0, 0)[0] * deviation.get(0, 0)[0];
            if (value != null && value.length > 0) {
                value[0] = score;
            }
            status.set(PMIImage.OK);
            return score >= threshold;
        } catch (Throwable t) {
            PMIImage.fail(status, t);
            return false;
        } finally {
            if (gray != null) {
                gray.release();
            }
            if (laplacian != null) {
                laplacian.release();
            }
            if (area != null) {
                area.release();
            }
            if (mean != null) {
                mean.release();
            }
            if (deviation != null) {
                deviation.release();
            }
        }
    }
}
