package com.megvii.faceid.meglivepro.sdk.callback;

/**
 * 模块名： LiveVerifyCallback
 * <p>
 * <p>
 * 模块描述：活体检测时，需要继续执行云端比对时，需要业务来继续执行后续流程，业务层需要调用此接口，
 * 告诉SDK云端比对已结束
 * </p>
 *
 */
public interface LiveVerifyCallback {
    /***
     * 云端比对结束时调用
     */
    void onVerifyFinish();
}
