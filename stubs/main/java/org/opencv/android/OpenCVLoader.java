// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader of the OpenCV Android package), which the
// desktop package org.openpnp:opencv lacks: initDebug loads that package's own natives for this machine.
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV natives; false when they cannot be loaded here. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
