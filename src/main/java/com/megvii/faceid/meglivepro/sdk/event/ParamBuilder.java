/*
 * Gathers the biz token, the app's package name and DeviceInfo's platform fields into one JSON
 * object.
 */
package com.megvii.faceid.meglivepro.sdk.event;

import android.content.Context;

import com.megvii.faceid.meglivepro.sdk.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and session parameters sent with the start event.
 */
public class ParamBuilder {

    private final Context context;

    public ParamBuilder(Context context) {
        this.context = context;
    }

    /**
     * All puts share one try block, so if one throws, the keys before it stay, the rest are
     * skipped, and the partial object is still returned.
     */
    public JSONObject buildParams(String bizToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("biz_token", bizToken);
            params.put("bundle_id", context.getPackageName());
            params.put("platform", DeviceInfo.getPlatform());
            params.put("os_version", DeviceInfo.getVersionRelease());
            params.put("model", DeviceInfo.getModel());
            params.put("fingerprint", DeviceInfo.getFingerprint());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
