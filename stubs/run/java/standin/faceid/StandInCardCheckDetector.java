// Stands in for the face SDK's native ID-card check detector (jni.MegIDCardCheckDetector): from its start,
// step 1 face search (a "no face" tip on the first two frames) for 6 frames, step 2 first face for 5, step 3 card
// face and user face (capture: waits for nativeCompareFinish, at most the compare timeout), step 4 compare passed
// for 3, step 5 recording for the video time, step 6 done. Failure types by CardDetectFailedType ordinal (None 0):
// VerifyFailed when the compare fails, VerifyTimeout when it does not come in time, FaceTimeout at the end of the
// face search when -Dstandin.faceid.failure=MegFaceIDFujitsuCardDetectFailedTypeFaceTimeout. A stand-in second is
// Script.SECOND frames.
package standin.faceid;

import com.megvii.faceid.meglivepro.sdk.event.EventBuilder.CardDetectFailedType;
import com.megvii.faceid.meglivepro.sdk.jni.MegIDCardCheckDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MegIDCardCheckDetector.class)
public class StandInCardCheckDetector {
    private static final int SEARCH = 6;
    private static final int FIRST_FACE = 5;
    private static final int PASSED = 3;

    private static final class State {
        String bizToken;
        long compareSeconds;
        long videoSeconds;
        boolean running;
        int step;
        int frames;
        int failedType;
        int quality;
    }

    private static final Map<Long, State> states = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeCreateIDCardCheckHandle(String bizToken, long faceTimeout, long continueTime, long maxContinue,
                                                 long compareTimeout, long videoTime, boolean idMode) {
        State state = new State();
        state.bizToken = bizToken;
        state.compareSeconds = compareTimeout;
        state.videoSeconds = videoTime;
        long handle = Script.newHandle();
        states.put(handle, state);
        return handle;
    }

    @Implementation
    protected boolean nativeLoadIDCardCheckModel(long handle, byte[] model1, byte[] model2, byte[] model3) {
        return states.containsKey(handle);
    }

    @Implementation
    protected void nativeCardSetConfig(long handle, float a, float b, float c, float d, float e, float f, float g, float h,
                                       float i, float j, float k, float l, float m, float n, float o, float p) {
    }

    @Implementation
    protected void nativeStartIDCardDetect(long handle) {
        State state = states.get(handle);
        state.running = true;
        if (state.step == 0) {
            go(state, 1);
        }
    }

    @Implementation
    protected void nativeStopIDCardDetect(long handle) {
        states.get(handle).running = false;
    }

    @Implementation
    protected void nativeResetDetect(long handle) {
        State state = states.get(handle);
        go(state, 0);
        state.failedType = 0;
    }

    private static void go(State state, int step) {
        state.step = step;
        state.frames = 0;
    }

    @Implementation
    protected synchronized void nativeFaceCardDetect(long handle, byte[] image, int width, int height, int rotation) {
        State state = states.get(handle);
        if (!state.running || image == null || image.length < width * height || state.step == 6) {
            return;
        }
        state.frames++;
        state.quality = state.step == 1 && state.frames <= 2 ? 1 : 0;
        if (state.step == 1 && state.frames > SEARCH) {
            int failure = Script.failure(CardDetectFailedType.class);
            if (failure == CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeFaceTimeout.ordinal()) {
                finish(state, failure);
            } else {
                go(state, 2);
            }
        } else if (state.step == 2 && state.frames > FIRST_FACE) {
            go(state, 3);
        } else if (state.step == 3 && state.frames > state.compareSeconds * Script.SECOND) {
            finish(state, CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeVerifyTimeout.ordinal());
        } else if (state.step == 4 && state.frames > PASSED) {
            go(state, 5);
        } else if (state.step == 5 && state.frames > state.videoSeconds * Script.SECOND) {
            finish(state, CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeNone.ordinal());
        }
    }

    private static void finish(State state, int failedType) {
        state.failedType = failedType;
        go(state, 6);
    }

    @Implementation
    protected synchronized void nativeCompareFinish(long handle, boolean ok) {
        State state = states.get(handle);
        if (state.step == 3) {
            if (ok) {
                go(state, 4);
            } else {
                finish(state, CardDetectFailedType.MegFaceIDFujitsuCardDetectFailedTypeVerifyFailed.ordinal());
            }
        }
    }

    @Implementation
    protected int nativeGetCurrentStep(long handle) {
        return states.get(handle).step;
    }

    @Implementation
    protected int nativeGetQualityErrorType(long handle) {
        return states.get(handle).quality;
    }

    @Implementation
    protected int nativeGetFailedType(long handle) {
        return states.get(handle).failedType;
    }

    @Implementation
    protected boolean nativeHasFace(long handle) {
        return states.get(handle).step >= 2;
    }

    @Implementation
    protected boolean nativeHasCardFace(long handle) {
        return states.get(handle).step >= 3;
    }

    /** Left, top, right, bottom as fractions of the frame. */
    @Implementation
    protected float[] nativeGetFaceRect(long handle) {
        return new float[] {0.3f, 0.3f, 0.7f, 0.62f};
    }

    @Implementation
    protected String nativeGetIDCardDeltaInfo(long handle, String config, boolean idMode, String events) {
        State state = states.get(handle);
        return Script.delta("idcard " + config, state.bizToken, state.frames, state.failedType, events);
    }

    @Implementation
    protected void nativeRelease(long handle) {
        states.remove(handle);
    }
}
