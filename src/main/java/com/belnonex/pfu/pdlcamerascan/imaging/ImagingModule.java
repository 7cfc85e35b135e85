/*
 * Static wrappers over the PMI imaging library for document capture: finding four page corners in
 * a bitmap, checking how far they moved from a previous frame, judging whether they form an
 * acceptable rectangle, estimating the page's aspect ratio, warping the region flat and testing it
 * for blur. Corner arrays hold eight numbers, an x,y pair for each of four points. Each wrapper
 * passes a PMIStatus through so the library can report errors. Only checkShiftLength reads that
 * status to build its result.
 */
package com.belnonex.pfu.pdlcamerascan.imaging;

import android.graphics.Bitmap;

import com.belnonex.pfu.mobilemodule.imaging.PMIAspectRatio;
import com.belnonex.pfu.mobilemodule.imaging.PMIBlurDetection;
import com.belnonex.pfu.mobilemodule.imaging.PMICropping;
import com.belnonex.pfu.mobilemodule.imaging.PMIJudgeRectangle;
import com.belnonex.pfu.mobilemodule.imaging.PMIPerspectiveTransform;
import com.belnonex.pfu.mobilemodule.imaging.PMIStatus;
import com.belnonex.pfu.mobilemodule.imaging.Size;
import com.belnonex.pfu.mobilemodule.imaging.SizeF;

public class ImagingModule {
    /**
     * Status codes compared with PMIStatus.get(); only RET_OK is tested in this class.
     */
    public static final int RET_OK = 0;
    public static final int RET_FAILURE = 1;
    public static final int RET_ARGUMENT_ERROR = 2;
    public static final int RET_MEMORY_ERROR = 3;
    public static final int RET_INTERNAL_ERROR = 4;
    public static final int RET_UNKNOWN_ERROR = 5;

    public static final int FOUR_CORNERS_COMPONENTS_NUM = 8;

    public static final int MODE_CROPPING_NORMAL = 0;
    public static final int MODE_CROPPING_WHITE_BACKGROUND = 1;

    /**
     *
     * @param bitmap : the source bitmap
     * @param error : PMIStatus
     * @return double[] points
     */
    public static double[] detectCorners(Bitmap bitmap, PMIStatus error) {
        // Normal mode is always used here; the white-background mode is never passed.
        double[] points = PMICropping.detectCorners(bitmap, MODE_CROPPING_NORMAL, error);
        return points;
    }

    /**
     * Returns whether the shift between two sets of points is acceptable or not.
     *
     * @param points: 4 points
     * @param previousPoints: 4 previous points
     * @param thresh : threshold value.
     */

    public static boolean checkShiftLength(double[] points, double[] previousPoints, int thresh, PMIStatus errCode) {

        PMICropping.checkShiftLength(points, previousPoints, thresh, errCode);

        // The library's return value is dropped; acceptance depends only on the status code left
        // in errCode.
        return errCode.get() == RET_OK;
    }

    /**
     *
     * @param points: 4 points
     * @param intrinsicParams: information about imaging device
     * @param errCode: PMIStatus
     * @return: value of aspect ratio
     */
    public static double calculateAspectRatio(double[] points, double[] intrinsicParams, PMIStatus errCode) {

        // Reads the layout filled by the preview: [0] and [1] give the image size in pixels, and
        // [3] and [4] give the sensor size; [2] is not read here.
        Size imageSize = new Size((int) intrinsicParams[0], (int) intrinsicParams[1]);
        SizeF sensorSize = new SizeF((float) intrinsicParams[3], (float) intrinsicParams[4]);

        double arationRatio = PMIAspectRatio.calculateAspectRatio(points, imageSize, sensorSize, (float) intrinsicParams[3], errCode);

        // The library ratio is inverted, so 1.414 becomes about 0.707; a zero ratio gives Infinity
        // rather than an exception.
        return 1 / arationRatio;
    }

    /**
     * Calculate aspect ratio on any devices
     */
    public static double calculateAspectRatioOnAnyDevice(double[] points, int width, int height,
                                                         PMIStatus errCode) {

        // Needs only the image size in pixels, so no device intrinsics are required; 4 and 70 are
        // fixed arguments.
        double aspectRatio = PMIAspectRatio.calculateAspectRatio2(points, new Size(width, height),
                4, 70, errCode);

        return 1 / aspectRatio;
    }

    public static double calculateLongestEdge(double[] points, PMIStatus errCode) {
        return PMIAspectRatio.calculateLongestEdge(points, errCode);
    }

    public static Bitmap perspectiveTransform(Bitmap image, double[] points, int width, int height, PMIStatus errCode) {

        Bitmap resultImage;

        resultImage = PMIPerspectiveTransform.remap(image, points, width, height, errCode);

        return resultImage;
    }


    /**
     *
     * @param transformedInput : the transformed image
     * @param threshold : threshold blur value
     * @param errCode: PMIStatus
     *
     * @return true when transformedInput is not blurred. Otherwise return false
     */
    public static boolean isImageNotBlurred(Bitmap transformedInput,
            double threshold, PMIStatus errCode) {

        // The threshold reaches the library both directly and through this one-element array, and
        // the array is not read afterwards.
        double[] value = new double[1];
        value[0] = threshold;
        boolean check = PMIBlurDetection.isImageNotBlurred(transformedInput, threshold, 0, 0, value, errCode);

        return check;
    }

    public static boolean judgeRectangle(int imageWidth,
                                         int imageHeight,
                                         double[] corners,
                                         double mAcceptableCosValue,
                                         double mAcceptableLengthRatio,
                                         PMIStatus errCode) {

        // The reference shape is the whole image frame, starting at the top-left corner and going
        // clockwise; a 640x480 image gives (0,0), (640,0), (640,480), (0,480).
        double[] judgePoints = new double[8];
        judgePoints[0] = 0;
        judgePoints[1] = 0;
        judgePoints[2] = imageWidth;
        judgePoints[3] = 0;
        judgePoints[4] = imageWidth;
        judgePoints[5] = imageHeight;
        judgePoints[6] = 0;
        judgePoints[7] =imageHeight;

        // Returns doJudge's result as is; errCode is not checked here.
        if(PMIJudgeRectangle.doJudge(judgePoints, corners,
                mAcceptableCosValue, mAcceptableLengthRatio, errCode))
            return true;
        else
            return false;
    }

}
