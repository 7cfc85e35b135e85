/*
 * Builds each session event as a JSON object and returns it for the caller to report. Every
 * builder except buildEvent starts from base, which sets the event name, biz token and build time,
 * then adds one more field. All writes go through put, so calls can nest. getInstance and create
 * return the same stateless object.
 */
package com.megvii.faceid.meglivepro.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the events of a detect session (one JSON object each) for EventReporter. The failure
 * types below are compared by ordinal with what the detectors report.
 */
public class EventBuilder {

    /**
     * The constant order fixes the numbers: none is 0, timeout 1, action error 2.
     */
    public enum ActionFailureType {
        FaceIDActionLiveFAILEDTYPENONE,
        FaceIDActionLiveFAILEDTYPETIMEOUT,
        FaceIDActionLiveFAILEDTYPEACTIONERROR
    }

    public enum SilentLiveFailedType {
        FaceIDSilentLiveFailedTypeNone,
        FaceIDSilentLiveFailedTypeTimeout,
        FaceIDSilentLiveFailedTypeNotLive
    }

    /**
     * Moving a constant shifts the ordinals after it; None must stay first to keep 0, the value
     * DetectFailedType's only constant also has.
     */
    public enum CardDetectFailedType {
        MegFaceIDFujitsuCardDetectFailedTypeNone,
        MegFaceIDFujitsuCardDetectFailedTypeFaceTimeout,
        MegFaceIDFujitsuCardDetectFailedTypeVerifyTimeout,
        MegFaceIDFujitsuCardDetectFailedTypeVerifyFailed
    }

    /**
     * Same ordinal as CardDetectFailedType's None.
     */
    public enum DetectFailedType {
        MegFaceIDFujitsuCardDetectFailedTypeNone
    }

    private static final EventBuilder instance = new EventBuilder();

    public static EventBuilder getInstance() {
        return instance;
    }

    public static EventBuilder create() {
        return instance;
    }

    /**
     * The session start event, carrying the device parameters.
     */
    public JSONObject buildEvent(JSONObject params) {
        return put(put(new JSONObject(), "event", "start_detect"), "params", params);
    }

    public JSONObject build(String event, String bizToken, int mode) {
        return put(base(event, bizToken), "liveness_mode", mode);
    }

    public JSONObject event(String event, String bizToken, int retry) {
        return put(base(event, bizToken), "retry", retry);
    }

    /**
     * The result holds event, biz_token, time, retry and quality.
     */
    public JSONObject event(String event, String bizToken, int retry, int quality) {
        return put(event(event, bizToken, retry), "quality", quality);
    }

    /**
     * The time is read when the object is built, in milliseconds since the epoch.
     */
    private JSONObject base(String event, String bizToken) {
        JSONObject object = put(new JSONObject(), "event", event);
        put(object, "biz_token", bizToken);
        return put(object, "time", System.currentTimeMillis());
    }

    /**
     * A JSONException is printed and the key left out; the same object is returned either way, so
     * calls can nest as in buildEvent.
     */
    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
