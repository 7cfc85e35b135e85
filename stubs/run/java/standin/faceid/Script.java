// Shared by the face SDK's native detector stand-ins (StandInFmpDetector, StandInActionDetector,
// StandInCardCheckDetector): no face analysis is done; each detector moves through its steps by the number of
// preview frames it is given, and ends in success or in the failure a run's setting names.
package standin.faceid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

final class Script {
    /** Frames that stand for one second of a detector's timings (the camera stand-in sends ~30 a second). */
    static final int SECOND = 5;

    private static final AtomicLong handles = new AtomicLong(0x5100);

    private Script() {
    }

    static long newHandle() {
        return handles.incrementAndGet();
    }

    /**
     * Ordinal of the failure the setting -Dstandin.faceid.failure (or System.setProperty) names, when it is a
     * constant of the given type; otherwise the ordinal of its first constant (no failure).
     */
    static <E extends Enum<E>> int failure(Class<E> type) {
        String name = System.getProperty("standin.faceid.failure", "");
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value.ordinal();
            }
        }
        return 0;
    }

    /** The detector's delta: what it saw, for the face API (never empty). */
    static String delta(String kind, String bizToken, int frames, int failedType, String events) {
        try {
            return new JSONObject().put("standin_delta", kind).put("biz_token", String.valueOf(bizToken))
                    .put("frames", frames).put("failed_type", failedType).put("events", String.valueOf(events)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
