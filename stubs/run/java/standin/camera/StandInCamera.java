// Stands in for the device camera (android.hardware.Camera, camera 0 back and camera 1 front) in runs under Robolectric:
// camera info and parameters of a plain phone camera, preview frames (NV21, through the preview callbacks, every 33 ms
// on the main looper while previewing) and the still picture (JPEG at the picture size) made from one image file, the
// sensor's own (landscape) view. Set the file with setImageFile, or -Dstandin.camera.image=FILE;
// stubs/camera/test-card.jpg by default; open() fails when the file cannot be read. Autofocus always succeeds.
package standin.camera;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SizeF;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.robolectric.Shadows.shadowOf;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    /** Time between two preview frames. */
    public static final long FRAME_MS = 33;

    /** Parameters of the stand-in camera, in the camera's own key=value form. */
    private static final String DEVICE_PARAMS = "preview-size-values=1280x720,640x480;preview-size=1280x720;"
            + "picture-size-values=4000x3000,3200x1800,1280x720;picture-size=3200x1800;picture-format=jpeg;"
            + "preview-format-values=yuv420sp;preview-format=yuv420sp;"
            + "preview-fps-range-values=(15000,30000),(30000,30000);preview-fps-range=30000,30000;"
            + "focus-mode-values=continuous-picture,auto;focus-mode=auto;max-num-focus-areas=1;"
            + "focal-length=4.0;horizontal-view-angle=70.0;vertical-view-angle=42.0;zoom-supported=false";

    private static volatile File imageFile;
    private static String cachedKey;
    private static byte[] cachedData;

    @RealObject
    private Camera camera;
    /**
     * Frame, autofocus and picture callbacks are always posted to the main looper here, whereas
     * Android's Camera calls them on the looper of the thread that called open when that thread
     * has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<byte[]> buffers = new ConcurrentLinkedQueue<>();
    private volatile Camera.PreviewCallback callback;
    private boolean withBuffer;
    private boolean oneShot;
    private volatile boolean previewOn;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // the app may drop the callback from another thread meanwhile
            Camera.PreviewCallback target = callback;
            // Returning without posting again ends the frame loop, so a callback installed after
            // startPreview found none, or after a one-shot frame, gets no frames until the next
            // startPreview; Android delivers frames to a callback installed at any time during the
            // preview.
            if (!previewOn || target == null) {
                return;
            }
            Camera.Size size = getParameters().getPreviewSize();
            byte[] data = image("nv21", size.width, size.height);
            byte[] out = data.clone();
            if (withBuffer) {
                out = buffers.poll();
                if (out != null && out.length >= data.length) {
                    System.arraycopy(data, 0, out, 0, data.length);
                } else {
                    out = null;
                }
            }
            if (oneShot) {
                callback = null;
            }
            if (out != null) {
                target.onPreviewFrame(out, camera);
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /** The image the camera sees from now on (null: the default). */
    public static void setImageFile(File file) {
        imageFile = file;
    }

    public static File getImageFile() {
        if (imageFile != null) {
            return imageFile;
        }
        return new File(System.getProperty("standin.camera.image",
                new File(System.getProperty("user.dir"), "stubs/camera/test-card.jpg").getPath()));
    }

    /**
     * Run setup for the camera: the CAMERA permission and the camera2 description of both cameras
     * (focal length, sensor size, aperture).
     */
    public static void install(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        CameraManager manager = (CameraManager) app.getSystemService(Application.CAMERA_SERVICE);
        for (int id = 0; id < 2; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, id == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
            shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
            shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[] {2.0f});
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, id == 0 ? 90 : 270);
            shadowOf(manager).addCamera(String.valueOf(id), characteristics);
        }
    }

    /**
     * Lets the camera and the app run for a while: the main looper's clock moves on in small steps
     * and the app's own threads get the same time for real.
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        addCameraInfos();
        // Here open succeeds or fails only on whether the image file is readable; Android's open
        // throws when the camera cannot be connected, for example when it is in use or disabled.
        if (!getImageFile().canRead()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        addCameraInfos();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        addCameraInfos();
        return ShadowCamera.getNumberOfCameras();
    }

    private static void addCameraInfos() {
        if (ShadowCamera.getNumberOfCameras() > 0) {
            return;
        }
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            addCameraInfo(id, info);
        }
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("focal-length") == null) {
            parameters.unflatten(parameters.flatten() + ";" + DEVICE_PARAMS);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        // turns only the preview on the screen: the camera's mounting (CameraInfo.orientation) stays, which
        // ShadowCamera would overwrite
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewOn = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MS);
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        previewOn = false;
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        setCallback(cb, false, false);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        setCallback(cb, false, true);
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        setCallback(cb, true, false);
    }

    private void setCallback(Camera.PreviewCallback cb, boolean buffered, boolean once) {
        callback = cb;
        withBuffer = buffered;
        oneShot = once;
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        handler.post(() -> cb.onAutoFocus(true, camera));
    }

    @Implementation
    @Override
    protected void cancelAutoFocus() {
        super.cancelAutoFocus();
    }

    /** The preview stops, then the shutter, raw (no data) and JPEG callbacks follow on the main looper. */
    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Size size = getParameters().getPictureSize();
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(image("jpeg", size.width, size.height), camera);
            }
        });
    }

    /** The image file filling width x height (scaled, centre cut), as NV21 or JPEG bytes. */
    private static synchronized byte[] image(String kind, int width, int height) {
        File file = getImageFile();
        String key = kind + width + "x" + height + file.getAbsolutePath() + file.lastModified();
        if (key.equals(cachedKey)) {
            return cachedData;
        }
        nu.pattern.OpenCV.loadLocally();
        Mat source = Imgcodecs.imread(file.getPath());
        if (source.empty()) {
            throw new IllegalStateException("camera stand-in: cannot read the image " + file);
        }
        double scale = Math.max((double) width / source.cols(), (double) height / source.rows());
        Mat scaled = new Mat();
        Imgproc.resize(source, scaled, new org.opencv.core.Size(Math.ceil(source.cols() * scale), Math.ceil(source.rows() * scale)),
                0, 0, Imgproc.INTER_AREA);
        Mat view = scaled.submat(new Rect((scaled.cols() - width) / 2, (scaled.rows() - height) / 2, width, height));
        byte[] data;
        if (kind.equals("jpeg")) {
            MatOfByte jpeg = new MatOfByte();
            Imgcodecs.imencode(".jpg", view, jpeg, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 90));
            data = jpeg.toArray();
        } else {
            Mat i420 = new Mat();
            Imgproc.cvtColor(view, i420, Imgproc.COLOR_BGR2YUV_I420);
            byte[] planar = new byte[width * height * 3 / 2];
            i420.get(0, 0, planar);
            int ySize = width * height;
            int quarter = ySize / 4;
            data = new byte[planar.length];
            System.arraycopy(planar, 0, data, 0, ySize);
            for (int i = 0; i < quarter; i++) {
                data[ySize + 2 * i] = planar[ySize + quarter + i];
                data[ySize + 2 * i + 1] = planar[ySize + i];
            }
        }
        cachedKey = key;
        cachedData = data;
        return data;
    }
}
