package com.belnonex.pfu.mobilemodule.imaging;

/**
 * Real height/width ratio of a rectangular document from its four corners in an image, and the
 * length of its longest edge. The corners are x,y pairs: top-left, top-right, bottom-right,
 * bottom-left.
 */
public class PMIAspectRatio {

    /**
     * Ratio for a camera whose lens is not known: the focal length follows from the field of view.
     *
     * @param parallelTolerance angle in degrees under which opposite sides count as parallel; the
     *                          edge lengths then give the ratio directly
     * @param fieldOfView       field of view across the long side of the image, in degrees
     * @return height / width of the document; 0 with status 1 for a degenerate quadrilateral
     */
    public static double calculateAspectRatio2(double[] points, Size imageSize, int parallelTolerance, int fieldOfView, PMIStatus status) {
        if (!PMIImage.isCorners(points) || imageSize == null || imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0
                || fieldOfView <= 0 || fieldOfView >= 180 || parallelTolerance < 0) {
            status.set(PMIImage.ARGUMENT);
            return 0;
        }
        double focal = Math.max(imageSize.getWidth(), imageSize.getHeight()) / 2.0 / Math.tan(Math.toRadians(fieldOfView / 2.0));
        return ratio(points, imageSize, focal, parallelTolerance, status);
    }

    /**
     * Ratio for a known lens.
     *
     * @param sensorSize  sensor size in millimetres
     * @param focalLength focal length in millimetres
     */
    public static double calculateAspectRatio(double[] points, Size imageSize, SizeF sensorSize, float focalLength, PMIStatus status) {
        if (!PMIImage.isCorners(points) || imageSize == null || imageSize.getWidth() <= 0 || imageSize.getHeight() <= 0
                || sensorSize == null || !(sensorSize.getWidth() > 0) || !(focalLength > 0)) {
            status.set(PMIImage.ARGUMENT);
            return 0;
        }
        double focal = focalLength * imageSize.getWidth() / sensorSize.getWidth();
        return ratio(points, imageSize, focal, 0, status);
    }

    /** Longest of the four edges in pixels. */
    public static double calculateLongestEdge(double[] points, PMIStatus status) {
        if (!PMIImage.isCorners(points)) {
            status.set(PMIImage.ARGUMENT);
            return 0;
        }
        double longest = 0;
        for (int i = 0; i < 4; i++) {
            longest = Math.max(longest, PMIImage.side(points, i));
        }
        status.set(PMIImage.OK);
        return longest;
    }

    /**
     * Rectangle aspect ratio from a projected quadrilateral (Zhang and He, whiteboard
     * rectification), with the principal point at the image centre.
     */
    private static double ratio(double[] p, Size imageSize, double focal, int parallelTolerance, PMIStatus status) {
        for (int i = 0; i < 4; i++) {
            if (PMIImage.side(p, i) < 1) {
                status.set(PMIImage.FAILURE);
                return 0;
            }
        }
        double result;
        if (angle(p, 0, 1, 3, 2) <= parallelTolerance && angle(p, 0, 3, 1, 2) <= parallelTolerance) {
            result = (PMIImage.side(p, 1) + PMIImage.side(p, 3)) / (PMIImage.side(p, 0) + PMIImage.side(p, 2));
        } else {
            double u0 = imageSize.getWidth() / 2.0;
            double v0 = imageSize.getHeight() / 2.0;
            double[] m1 = {p[0] - u0, p[1] - v0, 1};
            double[] m2 = {p[2] - u0, p[3] - v0, 1};
            double[] m4 = {p[4] - u0, p[5] - v0, 1};
            double[] m3 = {p[6] - u0, p[7] - v0, 1};
            double[] m14 = cross(m1, m4);
            double k2 = dot(m14, m3) / dot(cross(m2, m4), m3);
            double k3 = dot(m14, m2) / dot(cross(m3, m4), m2);
            double[] n2 = {k2 * m2[0] - m1[0], k2 * m2[1] - m1[1], k2 - 1};
            double[] n3 = {k3 * m3[0] - m1[0], k3 * m3[1] - m1[1], k3 - 1};
            double f2 = focal * focal;
            double width2 = (n2[0] * n2[0] + n2[1] * n2[1]) / f2 + n2[2] * n2[2];
            double height2 = (n3[0] * n3[0] + n3[1] * n3[1]) / f2 + n3[2] * n3[2];
            result = Math.sqrt(height2 / width2);
        }
        if (Double.isNaN(result) || Double.isInfinite(result) || result <= 0) {
            status.set(PMIImage.FAILURE);
            return 0;
        }
        status.set(PMIImage.OK);
        return result;
    }

    /** Angle in degrees between the lines a-b and c-d (corner indices). */
    private static double angle(double[] p, int a, int b, int c, int d) {
        double a1 = Math.atan2(p[2 * b + 1] - p[2 * a + 1], p[2 * b] - p[2 * a]);
        double a2 = Math.atan2(p[2 * d + 1] - p[2 * c + 1], p[2 * d] - p[2 * c]);
        double diff = Math.abs(Math.toDegrees(a1 - a2)) % 180;
        return Math.min(diff, 180 - diff);
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
