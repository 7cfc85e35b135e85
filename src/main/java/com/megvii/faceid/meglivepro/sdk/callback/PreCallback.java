package com.megvii.faceid.meglivepro.sdk.callback;

/**
 * 模块名： PreCallback
 * <p>
 * <p>
 * 模块描述：预加载回调
 * </p>
 *
 */
public interface PreCallback {

    /**
     * 预加载结果
     */
    void onPreFinish(String bizToken, int resultPreDetectCode, String data);
}
