/*
 * Builds the liveness-config and grant-access endpoint URLs by appending fixed paths to a
 * caller-supplied base address.
 */
package com.megvii.faceid.meglivepro.sdk.api;

public class ApiPaths {

    public static String livenessConfigUrl(String megLiveHttp) {
        return megLiveHttp + "/faceid/v3/sdk/get_liveness_config";
    }

    public static String grantAccessUrl(String megLiveHttp) {
        return megLiveHttp + "/faceid/v3/sdk/internal/grant_access";
    }

}
