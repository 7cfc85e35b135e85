package com.megvii.faceid.meglivepro.sdk.callback;

/**
 * 模块名： IDCardCheckCallBack
 * <p>
 * <p>
 * 模块描述：卡证识别回调接口
 * </p>
 *
 */
public interface IDCardCheckCallBack {
    /**
     * 卡证识别结束回调
     *
     * @param bizToken        业务token
     * @param resultCheckCode 结果码
     * @param data            结果数据
     * @param deltaBin        检测数据
     */
    void onIDCardCheckFinish(String bizToken, int resultCheckCode, String data,
                                byte[] deltaBin);


    /**
     * 云端比对回调，比对结束后通过checkCompareCallback告诉SDK比对结果
     *
     * @param bizToken             业务token
     * @param deltaBin             检测数据
     * @param checkCompareCallback 比对结果回调
     */
    void onIDCardCheckCompare(String bizToken, byte[] deltaBin, CheckCompareCallback checkCompareCallback);

}
