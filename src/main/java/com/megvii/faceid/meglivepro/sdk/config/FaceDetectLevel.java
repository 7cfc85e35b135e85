package com.megvii.faceid.meglivepro.sdk.config;

/**
 * 模块名： FaceDetectLevel
 * <p>
 * <p>
 * 模块描述：人脸检测敏感度等级
 * </p>
 *
 */
public enum FaceDetectLevel {

    /**
     * 普通
     */
    FaceDetectLevelNormal,

    /**
     * 宽松
     */
    FaceDetectLevelLoose,

    /**
     * 严格
     */
    FaceDetectLevelStrict,

}
