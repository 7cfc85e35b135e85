// Stands in for RenderScript's YUV to RGB intrinsic (android.renderscript.ScriptIntrinsicYuvToRGB) under Robolectric:
// converts the NV21 bytes of the input allocation into the output allocation's bitmap (with OpenCV).
package standin.camera;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicYuvToRGB.class)
public class StandInYuvToRgb {
    private Allocation input;

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        byte[] nv21 = input == null ? null : ((StandInAllocation) Shadow.extract(input)).data;
        Bitmap bitmap = ReflectionHelpers.getField(aout, "mBitmap");
        if (nv21 == null || bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        nu.pattern.OpenCV.loadLocally();
        Mat yuv = new Mat(h * 3 / 2, w, CvType.CV_8UC1);
        yuv.put(0, 0, nv21);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        try {
            Utils.matToBitmap(rgba, bitmap);
        } catch (IllegalStateException e) {
            // the app recycled the output bitmap from another thread meanwhile (it released the camera)
        }
        yuv.release();
        rgba.release();
    }
}
