/*
 * Runs the card-and-face check on camera preview frames. start reads the session config and
 * initialises the detector. Preview frames are queued by onPreviewFrame and taken by a background
 * DetectThread, which runs the native detector and passes each result to handleResult. The step
 * numbers 0–6 in a result drive the flow: a change of step goes through updateState for view
 * callbacks and event reports, and per-frame work draws the face rectangle or shows throttled
 * quality tips. Step 5 starts recording the camera into a file, and step 6 stops detection, checks
 * the video and reports the finish. Step and path fields are shared between the detect thread, the
 * recorder callback and callers.
 */
package com.megvii.faceid.meglivepro.sdk.detect.idcardcheck;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import com.megvii.faceid.meglivepro.sdk.base.BasePresenter;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;
import com.megvii.faceid.meglivepro.sdk.detect.contract.IDCardCheckView;
import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.media.MediaTask;
import com.megvii.faceid.meglivepro.sdk.media.RecordTask;
import com.megvii.faceid.meglivepro.sdk.media.VideoSaveTask;
import com.megvii.faceid.meglivepro.sdk.model.DetectSession;
import com.megvii.faceid.meglivepro.sdk.model.IdCardCheckResult;
import com.megvii.faceid.meglivepro.sdk.util.ConfigJson;
import com.megvii.faceid.meglivepro.sdk.util.FileUtils;
import com.megvii.faceid.meglivepro.sdk.util.Logger;
import com.megvii.faceid.meglivepro.sdk.util.ScreenInfo;
import com.megvii.faceid.meglivepro.sdk.util.VideoUtils;

import java.io.File;
import java.util.Arrays;

public class IdCardCheckPresenter extends BasePresenter<IDCardCheckView, IdCardCheckDetector>
        implements Camera.PreviewCallback {

    /**
     * Step of the latest result; -1 before the first one, and set back to -1 after recordListener
     * reports the finish.
     */
    private int currentStep = -1;
    /**
     * Compared with currentStep so that updateState runs once per change of step, not on every
     * frame.
     */
    private int previousStep = -1;

    private DetectThread detectThread;
    private DetectSession session;
    private Camera.Size previewSize;
    private int previewRotation;

    private MediaRecorder recorder;
    private RecordTask recordTask;

    /**
     * Minimum gap between two quality tips sent to the view.
     */
    private final long callbackIntervalMs = 1200;
    private long lastCallbackTime = 0;

    /**
     * Last quality code shown to the view; cleared on entering step 2 so an earlier code can be
     * shown again.
     */
    private int lastErrorType = -1;
    private int lastCallbackStep = -1;
    private boolean needCloseCameraAfterFinish = true;
    private boolean isLocalCancel = false;
    private String videoPath = "";
    /**
     * Detect result captured at step 6, passed to onDetectFinish by both updateState and
     * recordListener.
     */
    private int failedType = -1;

    @Override
    protected IdCardCheckDetector createDetector() {
        return new IdCardCheckDetector();
    }

    @Override
    public void start() {
        super.start();

        // 根据当前时间生成路径，保证不会重名
        videoPath = createVideoPath(getView().getContext(), ".mp4");

        // The session carries the token, thresholds and the images and video that init loads as
        // models.
        session = getView().getDetectParams().getSession();
        IDCardCheckConfig config = session.getConfig();

        // 录制录像时长
        videoTimeSec = config.getVideoTime();

        // The result of init is not checked; if no handle was created, setConfig and every later
        // detector call do nothing.
        getDetector().init(session.getBizToken(), config.getFaceDetectTimeout(),
                config.getFaceDetectContinueTime(), config.getFaceDetectMaxContinueTime(),
                config.getCompareTimeout(), config.getVideoTime(), session.getFaceImage(),
                session.getCardImage(), session.getVideoData()
        );

        getDetector().setConfig(session.getThresholds());
    }

    /**
     * Returns false while the base detector field or the view's surface texture is missing, so the
     * caller can try again once the surface exists; any thrown error also gives false.
     */
    public boolean attachCamera() {
        try {
            if (detector == null || getView().getSurfaceTexture() == null) {
                return false;
            }
            detector.setCallback(this);
            detector.setPreview(getView().getSurfaceTexture());
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public void stopPreview() {
        try {
            if (detector != null) {
                detector.stop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Native detection is started before the thread runs, so the first frames the thread takes
     * reach an active detector.
     */
    public void startDetectThread() {
        detectThread = new DetectThread();

        // For cameraFacing 0 the rotation is reduced by 180: 270 becomes 90, and 90 becomes -90,
        // so negative values reach the detector.
        previewRotation = detector.rotation;
        // 后置摄像头相反
        if (detector.cameraFacing == 0) {
            previewRotation -= 180;
        }
        if (detectThread != null) {
            EventReporter.report(EventBuilder.create().event("start_card_face_detect",
                    session.getBizToken(), session.getRetryCount()));
            getDetector().startDetect();
            detectThread.setRunning(true);
            detectThread.start();
        }
    }

    /**
     * Resets native detection state only; the detect thread keeps running and the array argument
     * is not read.
     */
    public void reset(int[] types) {
        getDetector().resetDetect();
    }

    public void stopDetectThread() {
        try {
            if (detectThread != null) {
                // Clearing the flag before interrupting matters: the interrupt wakes a take()
                // blocked on an empty queue, the loop catches the exception, re-checks the flag
                // and exits. handleResult also calls this at step 6 from the detect thread itself.
                detectThread.setRunning(false);
                getDetector().stopDetect();
                detectThread.interrupt();
                detectThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isDetecting() {
        if (detectThread != null) {
            return detectThread.isRunning();
        }
        return false;
    }

    /**
     * Any failure in serialising the config or in the native call yields "".
     */
    public String getDeltaInfo(IDCardCheckConfig config) {
        try {
            String json = ConfigJson.toJson(config);
            return getDetector().getDeltaInfo(json, true, EventReporter.getLogs());
        } catch (Throwable e) {
            // delta info unavailable, fall back to empty
        }
        return "";
    }

    public boolean hasFrame() {
        // True once the first preview frame has arrived.
        return firstFrame != null;
    }

    public void compareFinish(boolean success) {
        getDetector().compareFinish(success);
    }

    class DetectThread extends Thread {
        private boolean running = false;

        public void setRunning(boolean running) {
            this.running = running;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Blocks until a frame is queued. Frames taken before the preview size is
                    // known are dropped, which can happen to the first frame because
                    // onPreviewFrame queues it before reading the size.
                    byte[] data = (byte[]) frameQueue.take();
                    if (previewSize == null) {
                        continue;
                    }
                    IdCardCheckResult result = getDetector().detect(data,
                            previewSize.width, previewSize.height,
                            previewRotation);
                    Logger.warn("IDCardCheckResult", String.valueOf(result));
                    // A null result, returned when there is no handle, is ignored inside
                    // handleResult.
                    handleResult(result, data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Synchronized because it runs on the detect thread and also from the recorder's max-duration
     * listener. updateState runs before previousStep is overwritten, so it still sees the step
     * being left.
     */
    private synchronized void handleResult(IdCardCheckResult result, byte[] data) {
        if (result == null) {
            return;
        }
        currentStep = result.getCurrentStep();
        if (previousStep != currentStep) {
            updateState(result);
        }
        previousStep = currentStep;
        if (currentStep == 0) {
        } else if (currentStep == 1) {
            int qualityResult = result.getQualityResult();
            // Only codes 1–12 count. The event is reported once per change of code, and tips go
            // through reportError, which also suppresses the last shown code.
            if (qualityResult > 0 && qualityResult < 13 && lastFailType != qualityResult) {
                EventReporter.report(EventBuilder.create()
                        .event("fail_detect_face", session.getBizToken(),
                                session.getRetryCount(), qualityResult));
                lastFailType = qualityResult;
            }
            if (qualityResult > 0 && qualityResult < 13 && lastErrorType != qualityResult) {
                Logger.warn("showToast", "errorType = " + qualityResult);
                // For example, code 3 at 0 ms is shown, code 4 at 500 ms is suppressed by the 1200
                // ms gap, and code 4 at 1300 ms is shown.
                reportError(2, qualityResult);
            }
        } else if (currentStep == 2) {
            drawFaceRect();
        } else if (currentStep == 3) {
            drawFaceRect();
        } else if (currentStep == 4) {
            drawFaceRect();
        } else if (currentStep == 5) {
            drawFaceRect();
        } else if (currentStep == 6) {
            // Step 6 fills the progress and stops the detect thread; later frames stay in the
            // queue unprocessed.
            getView().onRecordProgress(1f);
            stopDetectThread();
        }
    }

    private void drawFaceRect() {
        float[] rects = getDetector().getFaceRect();
        // Expects exactly four values: left, top, right, bottom; the view takes left, top, width,
        // height. The empty array returned without a handle is skipped.
        if (rects != null && rects.length == 4) {
            Logger.logDebug("drawFaceRect", Arrays.toString(rects) + ",curStep= " + currentStep);
            float left = rects[0];
            int screenWidth = ScreenInfo.screenWidth;
            float top = rects[1];
            int screenHeight = ScreenInfo.screenHeight;
            float right = rects[2];
            int rightScreenWidth = ScreenInfo.screenWidth;
            float bottom = rects[3];
            int bottomScreenHeight = ScreenInfo.screenHeight;
            // Corners become a size, e.g. [100, 200, 300, 450] is sent as left 100, top 200, width
            // 200, height 250.
            getView().onFaceRect(currentStep,
                    rects[0],
                    rects[1],
                    rects[2] - rects[0],
                    rects[3] - rects[1]);
        }
    }

    /**
     * Stops any record task and takes its output path as the video path; errors are only printed.
     */
    private void finishRecording() {
        try {
            if (recordTask != null) {
                recordTask.stop();
                videoPath = recordTask.path;
                recordTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seconds of video; sets the recorder's maximum duration and the shortest accepted length at
     * step 6.
     */
    private int videoTimeSec = 10;

    /**
     * Called only when the step changes. The view is told the new step before any step-specific
     * work.
     */
    private void updateState(IdCardCheckResult result) {
        getView().onStepChanged(currentStep);
        if (currentStep == 0) {
        } else if (currentStep == 1) {
            // Arriving from step 0 means the card was found; any other previous step, including
            // the initial -1, is reported as the user's face being lost.
            if (previousStep == 0) {
                getView().onCardDetected();
            } else {
                EventReporter.report(EventBuilder.create().event("fail_detect_two_faces:user_face_lost",
                        session.getBizToken(), session.getRetryCount()));
            }
            EventReporter.report(EventBuilder.create().event("enter_card_face_detect",
                    session.getBizToken(), session.getRetryCount()));
        } else if (currentStep == 2) {
            lastErrorType = -1;
            EventReporter.report(EventBuilder.create().event("first_detect_face",
                    session.getBizToken(), session.getRetryCount()));
        } else if (currentStep == 3) {
            EventReporter.report(EventBuilder.create().event("first_detect_two_faces",
                    session.getBizToken(), session.getRetryCount()));
            // Card face and user face are both found: capture them for the compare.
            getView().onFaceCaptured();
        } else if (currentStep == 4) {
            // 通过
            EventReporter.report(EventBuilder.create().event("pass_card_face_detect",
                    session.getBizToken(), session.getRetryCount()));
            // Step 4 reports the pass event, then tells the view the card is stable.
            getView().onCardStable();
        } else if (currentStep == 5) {
            // 录制视频
            startRecording();
            // Recording starts before the view is told to prompt turning the card.
            getView().onStartTurnCard();
        } else if (currentStep == 6) {
            // 录制结束
            failedType = result.getDetectResult();
            // 判断本地是否出错
            if (failedType != EventBuilder.DetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeNone.ordinal()) {
                getView().onDetectFinish(failedType, "");
            } else {
                // 检测视频是否有效
                try {
                    // A video that fails the check is deleted and its path blanked. A valid one
                    // must also last at least videoTimeSec - 1 seconds: with 10 s, a 8500 ms file
                    // is deleted and a 9000 ms file is kept.
                    if (!VideoUtils.isValid(videoPath, true)) {
                        if (videoPath != null && !"".equals(videoPath)) {
                            File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        videoPath = "";
                    } else {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        String time;
                        try {
                            retr.setDataSource(videoPath);
                            time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            retr.release();
                        }
                        // parseLong throws when no duration was read; the catch below swallows it
                        // and the finish callback still runs with the current path.
                        long timeInMillisecond = Long.parseLong(time);
                        if (timeInMillisecond < (videoTimeSec - 1) * 1000) {
                            if (videoPath != null && !"".equals(videoPath)) {
                                File file = new File(videoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            videoPath = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getView().onDetectFinish(failedType, videoPath);
            }
        }
    }

    /**
     * Throttles tips across all codes by time; the step argument is passed straight to the view.
     */
    private void reportError(int step, int errorType) {
        if ((System.currentTimeMillis() - lastCallbackTime) > callbackIntervalMs) {
            getView().onQualityTips(step, errorType);
            lastCallbackStep = step;
            lastErrorType = errorType;
            lastCallbackTime = System.currentTimeMillis();
        }
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.reset();
            // The camera must be unlocked before the recorder can use it, and the setters below
            // follow MediaRecorder's required order: source, then format, then encoder, size and
            // output, all before prepare.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Recording stops itself after videoTimeSec seconds, e.g. 10 s gives 10000 ms.
            recorder.setMaxDuration(videoTimeSec * 1000);
            int width = 1280;
            int height = 720;
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(4096000);
            recorder.setVideoSize(width, height);
            recorder.setOrientationHint(270);
            recorder.setOutputFile(videoPath);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                    // At the time limit the recorder is stopped and released here, and a made-up
                    // step-6 result with detect result 0 is fed into handleResult. This ends
                    // detection as if the native detector had reported step 6.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // 录像到达最大时长，停止录像
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        IdCardCheckResult result = new IdCardCheckResult();
                        result.setCurrentStep(6);
                        result.setDetectResult(0);
                        handleResult(result, null);
                    }
                }
            });

            recorder.prepare();
            recorder.start();

        } catch (Exception e) {
            // On any setup failure the recorder is released and the camera is locked again; a
            // failure to relock is ignored.
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public boolean isRecording() {
        // True once startRecording has created a recorder, until stopRecord or a setup failure
        // clears the field.
        return recorder != null;
    }

    public void stopRecord() {
        MediaRecorder mediaRecorder = recorder;
        // The field is cleared before stopping, so isRecording turns false even when stop throws.
        recorder = null;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (RuntimeException e) {
                // already stopped when it reached its maximum duration
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (firstFrame == null) {
            firstFrame = data;
        }
        frameQueue.offer(data);
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    @Override
    public void destroy() {
        try {
            // Stops first, then finishes recording, then releases the native handle; release waits
            // for any frame in progress because both are synchronized.
            stop();
            finishRecording();
            if (getDetector() != null) {
                getDetector().release();
            }
            super.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前时间读取视频临时文件生成路径
     * 规则：文件名为当前系统时间的毫秒表示
     */
    private String createVideoPath(Context context, String fileName) {
        // Deletes the whole video directory, including any earlier recording, before making a new
        // path. The argument is the extension, giving a name such as <millis>.mp4; null is
        // returned when the directory cannot be written.
        File filesDir = context.getFilesDir();
        File videoFile = new File(filesDir, "megviiVideo");
        // 删除上次录制的文件
        FileUtils.deleteRecursively(videoFile.getAbsolutePath());
        videoFile.mkdirs();
        if (videoFile.canWrite()) {
            return new File(videoFile, System.currentTimeMillis() + fileName).getAbsolutePath();
        }
        return null;
    }

    private final MediaTask.Listener recordListener = new MediaTask.Listener() {
        @Override
        public void onStarted(MediaTask task) {

        }

        @Override
        public void onFailed(MediaTask task) {

        }

        @Override
        public void onCompleted(MediaTask task) {
            // Only a completed VideoSaveTask at step 6 finishes the check: it deletes an invalid
            // video, reports the finish, then sets currentStep to -1 so it cannot finish twice.
            // Any other completion deletes the video file.
            if (task instanceof VideoSaveTask && currentStep == 6) {
                try {
                    // 检验视频是否无效
                    if (!VideoUtils.isValid(videoPath, true)) {
                        if (videoPath != null && !"".equals(videoPath)) {
                            File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        videoPath = "";
                    }
                    getView().onDetectFinish(failedType, videoPath);
                    currentStep = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (videoPath != null && !"".equals(videoPath)) {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
