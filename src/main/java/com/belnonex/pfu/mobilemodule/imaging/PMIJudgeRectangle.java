package com.belnonex.pfu.mobilemodule.imaging;

/**
 * Decides whether a detected quadrilateral has the shape of a document seen from the front.
 */
public class PMIJudgeRectangle {

    /**
     * True (status 0) when the quadrilateral lies inside the image, is convex, every corner is
     * within acceptableAngle degrees of a right angle and opposite sides differ by at most
     * acceptableLengthRatio percent. False with status 1 otherwise, status 2 for bad arguments.
     *
     * @param imageCorners the image's own corners (top-left, top-right, bottom-right, bottom-left)
     * @param corners      the detected corners in the same order
     */
    public static boolean doJudge(double[] imageCorners, double[] corners, double acceptableAngle,
                                  double acceptableLengthRatio, PMIStatus status) {
        if (!PMIImage.isCorners(imageCorners) || !PMIImage.isCorners(corners)
                || !(acceptableAngle >= 0) || !(acceptableLengthRatio >= 0)) {
            status.set(PMIImage.ARGUMENT);
            return false;
        }
        double left = Math.min(imageCorners[0], imageCorners[6]);
        double right = Math.max(imageCorners[2], imageCorners[4]);
        double top = Math.min(imageCorners[1], imageCorners[3]);
        double bottom = Math.max(imageCorners[5], imageCorners[7]);
        double crossSign = 0;
        for (int i = 0; i < 4; i++) {
            double x = corners[2 * i];
            double y = corners[2 * i + 1];
            if (x < left || x > right || y < top || y > bottom) {
                status.set(PMIImage.FAILURE);
                return false;
            }
            int prev = (i + 3) % 4;
            int next = (i + 1) % 4;
            double ax = corners[2 * prev] - x, ay = corners[2 * prev + 1] - y;
            double bx = corners[2 * next] - x, by = corners[2 * next + 1] - y;
            double la = Math.hypot(ax, ay), lb = Math.hypot(bx, by);
            double cross = ax * by - ay * bx;
            if (la == 0 || lb == 0 || cross == 0 || crossSign * cross < 0) {
                status.set(PMIImage.FAILURE);
                return false;
            }
            crossSign = cross;
            double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, (ax * bx + ay * by) / (la * lb)))));
            if (Math.abs(angle - 90) > acceptableAngle) {
                status.set(PMIImage.FAILURE);
                return false;
            }
        }
        for (int i = 0; i < 2; i++) {
            double a = PMIImage.side(corners, i);
            double b = PMIImage.side(corners, i + 2);
            if ((Math.max(a, b) - Math.min(a, b)) * 100 > acceptableLengthRatio * Math.max(a, b)) {
                status.set(PMIImage.FAILURE);
                return false;
            }
        }
        status.set(PMIImage.OK);
        return true;
    }
}
