// Stands in for the face SDK's native action liveness detector (jni.MegActionLiveDetector): from its start,
// 4 frames of face quality (a "no face" tip on the first two), then 6 frames for each action of the queue
// (blink, mouth, shake, nod as the queue says), then finished with ActionFailureType NONE; or, when
// -Dstandin.faceid.failure names an ActionFailureType (e.g. FaceIDActionLiveFAILEDTYPETIMEOUT), finished with it
// after the first action.
package standin.faceid;

import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.jni.MegActionLiveDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MegActionLiveDetector.class)
public class StandInActionDetector {
    private static final int QUALITY = 4;
    private static final int PER_ACTION = 6;

    private static final class State {
        String bizToken;
        int[] actions = new int[0];
        boolean running;
        int frames;
    }

    private static final Map<Long, State> states = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeCreateActionHandle(String bizToken, int verticalCheckType, int timeoutSeconds) {
        State state = new State();
        state.bizToken = bizToken;
        long handle = Script.newHandle();
        states.put(handle, state);
        return handle;
    }

    @Implementation
    protected boolean nativeLoadActionModel(long handle, byte[] faceRect, byte[] landmark, byte[] action) {
        return states.containsKey(handle);
    }

    @Implementation
    protected void nativeStartActionLiveDetect(long handle, int[] queue, int count) {
        State state = states.get(handle);
        int n = count > 0 ? Math.min(count, queue.length) : queue.length;
        state.actions = Arrays.copyOf(queue, n);
        state.frames = 0;
        state.running = true;
    }

    @Implementation
    protected void nativeStopActionLiveDetect(long handle) {
        states.get(handle).running = false;
    }

    @Implementation
    protected void nativeActionLiveDetect(long handle, byte[] image, int width, int height, int rotation) {
        State state = states.get(handle);
        if (state.running && image != null && image.length >= width * height) {
            state.frames++;
        }
    }

    private static int actionsDone(State state) {
        return Math.max(0, state.frames - QUALITY - 1) / PER_ACTION;
    }

    @Implementation
    protected int getActionCurrentStep(long handle) {
        State state = states.get(handle);
        if (state.frames <= QUALITY) {
            return 0;
        }
        int last = getActionDetectFailedType(handle) == 0 ? state.actions.length : 1;
        return actionsDone(state) < last ? 1 : 2;
    }

    @Implementation
    protected int getActionQualityErrorType(long handle) {
        int frames = states.get(handle).frames;
        return frames >= 1 && frames <= 2 ? 1 : 0;
    }

    @Implementation
    protected int getActionCurrentIndex(long handle) {
        State state = states.get(handle);
        return Math.min(actionsDone(state), Math.max(0, state.actions.length - 1));
    }

    @Implementation
    protected int getActionSelected(long handle) {
        State state = states.get(handle);
        return state.actions.length == 0 ? 0 : state.actions[getActionCurrentIndex(handle)];
    }

    @Implementation
    protected int getActionDetectFailedType(long handle) {
        return Script.failure(EventBuilder.ActionFailureType.class);
    }

    @Implementation
    protected String getActionDeltaInfo(long handle, String bizToken, String events) {
        State state = states.get(handle);
        return Script.delta("action" + Arrays.toString(state.actions), state.bizToken, state.frames,
                getActionDetectFailedType(handle), events);
    }

    @Implementation
    protected void nativeActionRelease(long handle) {
        states.remove(handle);
    }
}
