/*
 * Holds the live-detection verify timeout and vertical check type; with no constructor, the
 * timeout starts at 0 and the type at null until their setters run.
 */
package com.megvii.faceid.meglivepro.sdk.config;

import java.io.Serializable;

/**
 * 模块名： LiveDetectConfig
 * <p>
 * <p>
 * 模块描述：活体检测相关配置
 * </p>
 *
 */
public class LiveDetectConfig implements Serializable{

    private int verifyTimeOut;


    private VerticalCheckType verticalCheckType;

    public int getVerifyTimeOut() {
        return verifyTimeOut;
    }

    public void setVerifyTimeOut(int verifyTimeOut) {
        this.verifyTimeOut = verifyTimeOut;
    }

    public VerticalCheckType getVerticalCheckType() {
        return verticalCheckType;
    }

    public void setVerticalCheckType(VerticalCheckType verticalCheckType) {
        this.verticalCheckType = verticalCheckType;
    }

}
