/*
 * Callback for live detection: step progress, a final code with data, and a verify hand-off
 * carrying delta bytes.
 */
package com.megvii.faceid.meglivepro.sdk.callback;

import com.megvii.faceid.meglivepro.sdk.config.ProcessStep;

public interface LiveDetectCallback {

    void onLiveDetectFinish(String bizToken, int resultDetectCode, String data);

    void onLiveDetectProcess(ProcessStep processStep);

    void onLiveDetectVerify(String bizToken, byte[] deltaBin, LiveVerifyCallback liveVerifyCallback);
}
