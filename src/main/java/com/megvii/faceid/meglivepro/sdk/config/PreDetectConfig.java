/*
 * Holds the biz token, language and host URL for preloading; all three start null, and only
 * setLanguage returns the config, so it can be chained as in new
 * PreDetectConfig().setLanguage(lang).
 */
package com.megvii.faceid.meglivepro.sdk.config;

import java.io.Serializable;

/**
 * 模块名： PreDetectConfig
 * <p>
 * <p>
 * 模块描述：预加载配置
 * </p>
 *
 */
public class PreDetectConfig implements Serializable{

    private String bizToken;
    private String language;
    private String hostUrl;

    public String getBizToken() {
        return bizToken;
    }

    public void setBizToken(String bizToken) {
        this.bizToken = bizToken;
    }

    public String getLanguage() {
        return language;
    }

    public PreDetectConfig setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }
}
