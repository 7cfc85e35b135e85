// Stands in for the face SDK's native silent (FMP) liveness detector (jni.MegFMPLiveDetector): from its start,
// 4 frames of face quality (a "no face" tip on the first two), 10 frames of detecting, then finished with
// SilentLiveFailedType None or the failure -Dstandin.faceid.failure names (e.g. FaceIDSilentLiveFailedTypeTimeout).
package standin.faceid;

import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.jni.MegFMPLiveDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MegFMPLiveDetector.class)
public class StandInFmpDetector {
    private static final int QUALITY = 4;
    private static final int DETECTING = 10;

    private static final class State {
        String bizToken;
        boolean running;
        int frames;
    }

    private static final Map<Long, State> states = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeCreateSilentHandle(String bizToken, int verticalCheckType, long timeoutMillis) {
        State state = new State();
        state.bizToken = bizToken;
        long handle = Script.newHandle();
        states.put(handle, state);
        return handle;
    }

    @Implementation
    protected boolean nativeLoadSilentModel(long handle, byte[] faceRect, byte[] landmark, byte[] action) {
        return states.containsKey(handle);
    }

    @Implementation
    protected void nativeSilentSetConfig(long handle, float a, float b, float c, float d, float e, float f, float g,
                                         float h, float i, float j, float k, float l, float m, float n, float o) {
    }

    @Implementation
    protected void nativeStartSilentLiveDetect(long handle) {
        State state = states.get(handle);
        state.running = true;
        state.frames = 0;
    }

    @Implementation
    protected void nativeStopSilentLiveDetect(long handle) {
        states.get(handle).running = false;
    }

    @Implementation
    protected void nativeSilentDetectReset(long handle) {
        states.get(handle).frames = 0;
    }

    @Implementation
    protected void nativeSilentLiveDetect(long handle, byte[] image, int width, int height, int rotation) {
        State state = states.get(handle);
        if (state.running && image != null && image.length >= width * height) {
            state.frames++;
        }
    }

    @Implementation
    protected int getSilentCurrentStep(long handle) {
        int frames = states.get(handle).frames;
        return frames <= QUALITY ? 0 : frames <= QUALITY + DETECTING ? 1 : 2;
    }

    @Implementation
    protected int getSilentQualityErrorType(long handle) {
        int frames = states.get(handle).frames;
        return frames >= 1 && frames <= 2 ? 1 : 0;
    }

    @Implementation
    protected float getProgress(long handle) {
        return Math.min(1f, Math.max(0, states.get(handle).frames - QUALITY) / (float) DETECTING);
    }

    @Implementation
    protected int getSilentDetectFailedType(long handle) {
        return Script.failure(EventBuilder.SilentLiveFailedType.class);
    }

    @Implementation
    protected String getSilentDeltaInfo(long handle, String bizToken, boolean success, String failedType, String events,
                                        byte[] image) {
        State state = states.get(handle);
        return Script.delta("silent", state.bizToken, state.frames, getSilentDetectFailedType(handle), events);
    }

    @Implementation
    protected void nativeSilentRelease(long handle) {
        states.remove(handle);
    }
}
