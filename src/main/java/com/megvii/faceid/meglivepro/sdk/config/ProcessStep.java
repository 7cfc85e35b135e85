package com.megvii.faceid.meglivepro.sdk.config;

/**
 * 模块名： ProcessStep
 * <p>
 * <p>
 * 模块描述：流程的运行步骤
 * </p>
 *
 */
public enum  ProcessStep {

    /**
     * 检查开始
     */
     PROCESS_CHECK_START,
    /**
     * 检查结束
     */
    PROCESS_CHECK_END,

    /***
     * 检测开始
     */
     PROCESS_DETECT_START,

    /***
     * 检测结束
     */
    PROCESS_DETECT_END
}
