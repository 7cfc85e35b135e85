package com.megvii.faceid.meglivepro.sdk.config;

/**
 * 模块名：  VerticalCheckType
 * <p>
 * <p>
 * 模块描述： 纵向检测类型
 * </p>
 *
 */
public enum VerticalCheckType {

    /**
     * name() and valueOf() use the VERITICAL spelling exactly as written here.
     */
    VERITICAL_FRONT,

    VERITICAL_KEEP,

    VERITICAL_DISABLE
}
