package com.megvii.faceid.meglivepro.sdk.callback;

/**
 * 模块名： CheckCompareCallback
 * <p>
 * <p>
 * 模块描述：卡证识别时，需要继续执行云端比对时，需要业务来继续执行后续流程，业务层需要调用此结果接口，
 * 告诉SDK云端比对的结果
 * </p>
 */
public interface CheckCompareCallback {

    /**
     * 云端比对结束时调用
     *
     * @param isSuccess true为比对成功，false为比对失败
     */
    void compareFinish(boolean isSuccess);
}
