/*
 * Lists the SDK result codes, each with a number and a name string that getCode and getName
 * return. The thousands digit groups them: 1000s for finished steps, 2000s for setup and call
 * errors, 3000s for liveness failures, 4000s for card-stage failures and 5000s for leaving the app
 * or cancelling.
 */
package com.megvii.faceid.meglivepro.sdk.model;

/**
 * The enum Result code.
 */
public enum ResultCode {
    LIVENESS_FINISH(1000, "LIVENESS_FINISH", "活体完成"),
    CARD_VIDEO_FINISH(1001, "CARD_VIDEO_FINISH", "卡证视频拍摄完成"),
    INIT_FINISH(1002, "INIT_FINISH", "初始化完成"),

    BIZ_TOKEN_DENIED(2000, "BIZ_TOKEN_DENIED", "传入的 biz_token 不符合要求"),

    AUTHENTICATION_FAIL(2001, "AUTHENTICATION_FAIL", "鉴权失败"),
    MOBILE_PHONE_NOT_SUPPORT(2002, "MOBILE_PHONE_NOT_SUPPORT", "手机在不支持列表里"),

    ILLEGAL_PARAMETER(2003, "ILLEGAL_PARAMETER", "传入参数不合法"),
    NO_CAMERA_PERMISSION(2004, "NO_CAMERA_PERMISSION", "没有打开相机的权限，请开启权限后重试"),
    DEVICE_NOT_SUPPORT(2005, "DEVICE_NOT_SUPPORT", "无法启动相机，请确认摄像头功能完好"),
    NETWORK_ERROR(2006, "NETWORK_ERROR", "连不上互联网，请连接上互联网后重试"),
    INVALID_BUNDLE_ID(2007, "INVALID_BUNDLE_ID", "Bundle ID不合法"),
    INIT_FAIL(2008, "INIT_FAIL", "SDK初始化失败"),
    NOT_ADD_RESOURCE(2009, "NOT_ADD_RESOURCE", "未添加资源包"),
    PROCESS_ERROR(2010, "PROCESS_ERROR", "调用流程错误"),
    /**
     * Shares code 2003 with ILLEGAL_PARAMETER, so comparing codes alone cannot tell them apart;
     * its name holds a %s slot for String.format to fill.
     */
    BAD_ARGUMENTS(2003, "ILLEGAL_PARAMETER:<%s>", "某个参数传参不合法"),
    /**
     * 活体阶段错误码
     */
    MEGLIVE_LIVENESS_FAILURE(3000, "MEGLIVE_LIVENESS_FAILURE", "动作活体动作失败"),
    MEGLIVE_LIVENESS_TIMEOUT(3001, "MEGLIVE_LIVENESS_TIMEOUT", "动作活体超时"),
    STILL_LIVENESS_TIMEOUT(3002, "STILL_LIVENESS_TIMEOUT", "静默活体超时"),
    LIVENESS_WAITING_TIMEOUT(3003, "LIVENESS_WAITING_TIMEOUT", "活体阶段等待云端比对结果超时"),
    /**
     * 卡证阶段检测错误码
     */
    CARD_FACE_IMAGE_FAILURE(4000, "CARD_FACE_IMAGE_FAILURE", "卡证阶段未截取到符合要求的人脸图"),
    CARD_WAITING_TIMEOUT(4001, "CARD_WAITING_TIMEOUT", "卡证阶段等待云端比对结果超时"),
    USER_VIDEO_RETRY(4002, "USER_VIDEO_RETRY", "卡证阶段用户请求重新拍摄卡证视频"),
    CARD_COMPARE_FAILURE(4003, "CARD_COMPARE_FAILURE", "卡证阶段，云端比对失败"),
    CARD_VIDEO_WRONG_FORMAT(4004, "CARD_VIDEO_WRONG_FORMAT", "卡证阶段，视频格式错误"),
    GO_TO_BACKGROUND(5000, "GO_TO_BACKGROUND", "应用退到后台，验证失败。"),
    USER_CANCEL(5001, "USER_CANCEL", "用户取消此次操作");
    /**
     * Every name equals its constant's name() except BAD_ARGUMENTS, whose name starts with
     * ILLEGAL_PARAMETER.
     */
    int code;
    String name;


    ResultCode(int code, String name, String exp) {
        this.code = code;
        this.name = name;
    }


    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        // Returns the number given in the constant's declaration, such as 4003 for
        // CARD_COMPARE_FAILURE.
        return code;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
