package com.megvii.faceid.meglivepro.sdk.extras;

/**
 * String keys for configuration entries. KEY_CONFIG copies cardCheckConfigKey's value when the
 * class is initialized, so reassigning either field later leaves the other unchanged.
 */
public class ConfigKeys {
    /**
     * 纵向检查类型 KEY
     */
    public static String verticalCheckTypeKey = "KEY_VERTICAL_CHECKTYPE";

    public static String languageKey = "KEY_LANGUAGE";

    /**
     * 证件核对配置参数 KEY
     */
    public static String cardCheckConfigKey = "KEY_CARDCHECK_CONFIG";

    public static String KEY_CONFIG = cardCheckConfigKey;

    /**
     * 核验超时时间 KEY
     */
    public static String verifyTimeoutKey = "KEY_VERIFY_TIMEOUT";
}
