package com.megvii.faceid.meglivepro.sdk.jni;

/**
 * 提供身份证人脸比对SDK功能
 */

public class MegIDCardCheckDetector {

    /**
     * 加载身份证人脸比对模型
     * @param handle
     * @param idcardModel 身份证人脸比对的主模型
     * @param detectModel 检测人脸模型
     * @return 是否成功
     */
    public native boolean nativeLoadIDCardCheckModel(long handle,byte[] idcardModel,byte[] detectModel,byte[] mveModel);

    /**
     * 创建sdk的handle
     * @param apiKey
     * @param apiSecret
     * @param context  获取的context字段
     * @param width  视频宽度
     * @param height 视频高度
     * @param safe  分辨率
     * @return 成功返回handle 失败返回0
     */
    public native long nativeCreateIDCardCheckHandle(String apiKey, long apiSecret, long context,
                                               long width, long height, long safe,boolean isIDMode);

    /**
     * 释放sdk资源
     * @param handle
     */
    public native void nativeRelease(long handle);

    /**
     * 设置人脸检测的参数
     *  face_filter_threshold_; face_occlude_threshold_; face_blur_threshold_;
     *  pose_yaw_;pose_pitch_;pose_roll_; sharpness_threshold_;   //人脸去模糊阈值（大于））;
     *  brightness_upper_; brightness_lower_;
     *  idcard_box_area_ratio_lower_; //身份证平均值的40%
     *  idcard_box_ratio_upper_;  //身份证的外框长宽比的上限
     *  idcard_box_ratio_lower_;  //身份证的外框长宽比的下限
     *  idcard_ocr_detect_; //检测区域必须小于图片区域40%
     *  sdk_face_detect_out_rate_;
     *
     * @param face_filter_threshold_
     * @param face_occlude_threshold_
     * @param face_blur_threshold_
     * @param pose_yaw_
     * @param pose_pitch_
     * @param pose_roll_
     * @param sharpness_threshold_
     * @param brightness_upper_
     * @param brightness_lower_
     * @param idcard_box_area_ratio_lower_
     * @param idcard_box_ratio_upper_
     * @param idcard_box_ratio_lower_
     * @param idcard_ocr_detect_
     * @param sdk_face_detect_out_rate_
     * @param ocr_threshold_
     * @param extra_config_
     */
    public native void nativeCardSetConfig(long handle,float face_filter_threshold_,float face_occlude_threshold_,float face_blur_threshold_,
                                           float pose_yaw_,float pose_pitch_,float pose_roll_, float sharpness_threshold_,
                                           float brightness_upper_, float brightness_lower_,
                                           float idcard_box_area_ratio_lower_,float idcard_box_ratio_upper_,float idcard_box_ratio_lower_,
                                           float idcard_ocr_detect_, float sdk_face_detect_out_rate_,float ocr_threshold_,
                                           float extra_config_);
    /**
     * 检测人脸 摄像头获取的数据
     * @param handle  sdk Handle
     * @param imageData YUV data
     * @param height  图片高度
     * @param width
     * @param rotation  检测角度
     */
    public native void nativeFaceCardDetect(long handle,byte[] imageData,int height, int width, int rotation);

    /**
     * 开始身份证检测
     * @param handle sdk Handle
     */
    public native void nativeStartIDCardDetect(long handle);

    /**
     * 活体结束之后需要调用
     * @param handle
     */
    public native void nativeStopIDCardDetect(long handle);

    /**
     * 自动倒计时之后，根据接口返回判断是否重新测试
     * @param handle
     * @return
     */
    public native boolean nativeHasFace(long handle);

    /**
     *
     * @param handle
     * @return 获取最大脸
     */
    public native float[] nativeGetFaceRect(long handle);
    /**
     * 重置检测
     * @param handle sdk Handle
     */
    public native void nativeResetDetect(long handle);

    /**
     * 获取身份证和人脸的Delta
     * @param handle sdk handle
     * @param base64 图片数据
     * @param isIDMode 是否是身份证
     * @param code  测试方向
     */
    public native String nativeGetIDCardDeltaInfo(long handle, String base64, boolean isIDMode, String code);

    /**
     * Every method here takes the handle returned by nativeCreateIDCardCheckHandle, which returns
     * 0 on failure, so a 0 handle should not be passed on. These are instance natives, so a
     * MegIDCardCheckDetector object is needed even though state is keyed by the handle.
     */
    public native boolean nativeHasCardFace(long handle);

    public native int nativeGetCurrentStep(long mHandle);

    public native int nativeGetFailedType(long mHandle);

    /**
     * The result is passed back into native code as a boolean.
     */
    public native void nativeCompareFinish(long mHandle,boolean ret);



    public native int nativeGetQualityErrorType(long mHandle);
}
