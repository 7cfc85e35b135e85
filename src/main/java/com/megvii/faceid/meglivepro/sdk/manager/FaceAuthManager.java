/*
 * Runs a face-verification flow from one shared instance. preDetect validates its inputs and
 * stores the application context, biz token, host URL and language. It then sends an access
 * request whose reply may install a license and refresh a cached expiry time. startLiveDetect and
 * startIDCardCheck read that stored state, so they need a completed preDetect first. The live flow
 * fetches a liveness configuration that picks which detection activity to launch, while the
 * ID-card flow launches its activity directly; the activities report back through the public
 * notify and finish methods, which forward to the caller's callback and then drop it.
 */
package com.megvii.faceid.meglivepro.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.faceid.meglivepro.sdk.api.ApiClient;
import com.megvii.faceid.meglivepro.sdk.event.EventBuilder;
import com.megvii.faceid.meglivepro.sdk.event.EventReporter;
import com.megvii.faceid.meglivepro.sdk.event.ParamBuilder;
import com.megvii.faceid.meglivepro.sdk.callback.CheckCompareCallback;
import com.megvii.faceid.meglivepro.sdk.callback.IDCardCheckCallBack;
import com.megvii.faceid.meglivepro.sdk.callback.LiveDetectCallback;
import com.megvii.faceid.meglivepro.sdk.callback.LiveVerifyCallback;
import com.megvii.faceid.meglivepro.sdk.callback.PreCallback;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;
import com.megvii.faceid.meglivepro.sdk.config.LiveDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.PreDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.ProcessStep;
import com.megvii.faceid.meglivepro.sdk.extras.ConfigKeys;
import com.megvii.faceid.meglivepro.sdk.listener.DataListener;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;
import com.megvii.faceid.meglivepro.sdk.detect.action.ActionDetectActivity;
import com.megvii.faceid.meglivepro.sdk.detect.fmp.FmpDetectActivity;
import com.megvii.faceid.meglivepro.sdk.detect.idcardcheck.IDCardCheckActivity;
import com.megvii.faceid.meglivepro.sdk.util.CapabilityUtils;
import com.megvii.faceid.meglivepro.sdk.util.KeyUtils;
import com.megvii.faceid.meglivepro.sdk.util.LivenessConfigStore;
import com.megvii.faceid.meglivepro.sdk.util.Logger;
import com.megvii.faceid.meglivepro.sdk.util.NetworkUtils;
import com.megvii.faceid.meglivepro.sdk.jni.MegAuth;
import com.megvii.faceid.meglivepro.sdk.jni.MegDelta;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three flows share the instance fields, so a later preDetect overwrites the token, host and
 * language that an earlier flow's notifications still read.
 */
public class FaceAuthManager {

    /**
     * Application context, assigned only after checkPreParams passes; while it is null,
     * checkLiveParams and checkIDCardParams fail with PROCESS_ERROR.
     */
    private Context context;
    /**
     * Each callback field is cleared by its finish notifier after one call, so a second finish for
     * the same flow is silently dropped.
     */
    private PreCallback preCallback;
    private LiveDetectCallback liveDetectCallback;
    private IDCardCheckCallBack idCardCheckCallback;
    /**
     * Taken from the PreDetectConfig and reused by every later request; it is also passed back in
     * every callback.
     */
    private String bizToken;
    private String language;
    private String hostUrl;


    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private FaceAuthManager() {

    }

    /**
     * Returns the shared instance without loading the native libraries; init does both.
     */
    public static FaceAuthManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Catching Throwable is what catches UnsatisfiedLinkError, which is an Error rather than an
     * Exception; on any failure null is returned, though libraries loaded before the failing one
     * stay loaded.
     */
    public static FaceAuthManager init() {
        try {
            System.loadLibrary("bucket2-new");
            System.loadLibrary("MegviiInnerUtils-0.0.2");
            System.loadLibrary("Meglive-jni-1.0.0");


        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return FaceAuthManager.InstanceHolder.instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The callback is stored before validation so checkPreParams can report argument errors
     * through it; the application context is kept instead of the given one because the instance
     * outlives any single Activity.
     */
    public void preDetect(Context context, PreDetectConfig preDetectConfig, PreCallback preCallback) {
        this.preCallback = preCallback;
        if (!(checkPreParams(context, preDetectConfig))) {
            return;
        }
        this.context = context.getApplicationContext();
        bizToken = preDetectConfig.getBizToken();
        hostUrl = preDetectConfig.getHostUrl();
        language = preDetectConfig.getLanguage();

        // requestAuth reads this.context and bizToken, so the fields must be assigned before this
        // call.
        requestAuth(preDetectConfig, preCallback);
    }

    /**
     * Requires a successful preDetect: a missing context, token or host gives PROCESS_ERROR and a
     * cached expiry of zero or less gives AUTHENTICATION_FAIL.
     */
    public void startLiveDetect(LiveDetectConfig detectConfig, LiveDetectCallback detectCallback) {
        this.liveDetectCallback = detectCallback;
        if (!checkLiveParams(detectConfig)) {
            return;
        }

        ParamBuilder paramBuilder = new ParamBuilder(context);
        // The start event is reported before the configuration request, so it is sent even when
        // that request later fails.
        EventReporter.clear();
        EventReporter.report(EventBuilder.getInstance().buildEvent(paramBuilder.buildParams(bizToken)));
        requestLivenessConfig(bizToken, hostUrl, detectConfig);
    }

    /**
     * Unlike live detection, no network request is made; the activity gets the config object and
     * the language stored by preDetect.
     */
    public void startIDCardCheck(IDCardCheckConfig cardCheckConfig, IDCardCheckCallBack checkCallback) {

        this.idCardCheckCallback = checkCallback;
        if (!(checkIDCardParams(cardCheckConfig))) {
            return;
        }
        ParamBuilder paramBuilder = new ParamBuilder(context);
        EventReporter.clear();
        EventReporter.report(EventBuilder.getInstance().buildEvent(paramBuilder.buildParams(bizToken)));
        Intent intent = new Intent(context, IDCardCheckActivity.class);
        intent.putExtra(ConfigKeys.cardCheckConfigKey, cardCheckConfig);
        intent.putExtra(ConfigKeys.languageKey, language);
        // NEW_TASK is required because context is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks run in order (context, config, token, host, camera) and stop at the first failure;
     * the first four format the field name into the BAD_ARGUMENTS message, e.g. an empty host
     * gives that message filled with hostUrl. The bizToken sent to the callback here is still the
     * previous value, since the field is assigned only after validation.
     */
    private boolean checkPreParams(Context context, PreDetectConfig preDetectConfig) {
        if (context == null) {
            notifyPreFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "Context"));
            return false;
        }
        if (preDetectConfig == null) {
            notifyPreFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "PreDetectConfig"));
            return false;
        }
        if (TextUtils.isEmpty(preDetectConfig.getBizToken())) {
            notifyPreFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "bizToken"));
            return false;
        }
        if (TextUtils.isEmpty(preDetectConfig.getHostUrl())) {
            notifyPreFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "hostUrl"));
            return false;
        }
        // Uses the parameter because this.context is not yet assigned at this point.
        if (!CapabilityUtils.isCameraSupported(context)) {
            reportPreError(ResultCode.MOBILE_PHONE_NOT_SUPPORT);
            return false;
        }
        return true;
    }


    /**
     * The first two failures go through finishWithError, which also sends PROCESS_DETECT_END;
     * argument failures below send only the finish. verifyTimeOut must be above 0 and at most 70,
     * so 0 and 71 are both rejected.
     */
    private boolean checkLiveParams(LiveDetectConfig detectConfig) {
        if (context == null || TextUtils.isEmpty(bizToken) || TextUtils.isEmpty(hostUrl)) {
            finishWithError(ResultCode.PROCESS_ERROR);
            return false;
        }
        if (CapabilityUtils.getCacheExpireTime(context) <= 0) {
            finishWithError(ResultCode.AUTHENTICATION_FAIL);
            return false;
        }
        if (detectConfig == null) {
            notifyLiveDetectFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "LiveDetectConfig"));
            return false;
        }
        if (detectConfig.getVerifyTimeOut() <= 0 || detectConfig.getVerifyTimeOut() > 70) {
            notifyLiveDetectFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "verifyTimeOut"));
            return false;
        }

        return true;
    }

    /**
     * Accepted ranges: faceDetectTimeout 10 to 60 inclusive, faceDetectContinueTime above 0 up to
     * 3, compareTimeout and videoTime above 0 up to 10, cardCheckGuidance exactly 0 or 1. Every
     * failure passes a null image to the callback.
     */
    private boolean checkIDCardParams(IDCardCheckConfig cardCheckConfig) {
        if (context == null || TextUtils.isEmpty(bizToken) || TextUtils.isEmpty(hostUrl)) {
            finishIDCardWithError(ResultCode.PROCESS_ERROR, null);
            return false;
        }
        if (CapabilityUtils.getCacheExpireTime(context) <= 0) {
            finishIDCardWithError(ResultCode.AUTHENTICATION_FAIL, null);
            return false;
        }
        if (cardCheckConfig == null) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "IDCardCheckConfig"), null);
            return false;
        }

        if (cardCheckConfig.getFaceDetectTimeout() < 10 || cardCheckConfig.getFaceDetectTimeout() > 60) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "faceDetectTimeout"), null);
            return false;
        }

        if (cardCheckConfig.getFaceDetectContinueTime() <= 0 || cardCheckConfig.getFaceDetectContinueTime() > 3) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "FaceDetectContinueTime"), null);
            return false;
        }

        if (cardCheckConfig.getCompareTimeout() <= 0 || cardCheckConfig.getCompareTimeout() > 10) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "compareTimeout"), null);
            return false;
        }

        if (cardCheckConfig.getVideoTime() <= 0 || cardCheckConfig.getVideoTime() > 10) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "videoTime"), null);
            return false;
        }

        if (cardCheckConfig.getCardCheckGuidance() != 0 && cardCheckConfig.getCardCheckGuidance() != 1) {
            notifyIDCardCheckFinish(ResultCode.BAD_ARGUMENTS.getCode(), String.format(ResultCode.BAD_ARGUMENTS.getName(), "cardCheckGuidance"), null);
            return false;
        }
        return true;
    }

    /**
     * Hands a captured image from the detection screen to the caller together with the token and
     * the given LiveVerifyCallback; once the flow has finished and the callback is cleared, this
     * does nothing.
     */
    public void notifyLiveVerify(byte[] imageData, LiveVerifyCallback callback) {
        if (liveDetectCallback != null) {
            liveDetectCallback.onLiveDetectVerify(bizToken, imageData, callback);
        }
    }

    /**
     * PROCESS_DETECT_END is sent first because the finish clears the callback, after which a
     * process step would be dropped.
     */
    public void finishWithError(ResultCode resultCode) {
        notifyLiveDetectProcess(ProcessStep.PROCESS_DETECT_END);
        notifyLiveDetectFinish(resultCode.getCode(), resultCode.getName());
    }

    /**
     * Clearing after the call makes the finish one-shot; the callback is cleared only if
     * onLiveDetectFinish returns normally.
     */
    private void notifyLiveDetectFinish(int resultCode, String msg) {
        if (liveDetectCallback != null) {
            liveDetectCallback.onLiveDetectFinish(bizToken, resultCode, msg);

            liveDetectCallback = null;
        }
    }

    private void notifyLiveDetectProcess(ProcessStep processStep) {
        if (liveDetectCallback != null) {
            liveDetectCallback.onLiveDetectProcess(processStep);
        }
    }

    /**
     * Like notifyLiveVerify, this forwards the image and the given compare callback, and is
     * ignored once the ID-card flow has finished.
     */
    public void notifyIDCardCompare(byte[] imageData, CheckCompareCallback callback) {
        if (idCardCheckCallback != null) {
            idCardCheckCallback.onIDCardCheckCompare(bizToken, imageData, callback);
        }
    }

    /**
     * Used for ID-card failures; unlike finishWithError, no process step is sent.
     */
    public void finishIDCardWithError(ResultCode resultCode, byte[] imageData) {
        notifyIDCardCheckFinish(resultCode.getCode(), resultCode.getName(), imageData);
    }

    /**
     * Public so the ID-card activity can deliver its final result and image; cleared after one
     * call like the other finishes.
     */
    public void notifyIDCardCheckFinish(int resultCode, String msg, byte[] imageData) {
        if (idCardCheckCallback != null) {
            idCardCheckCallback.onIDCardCheckFinish(bizToken, resultCode, msg, imageData);
            idCardCheckCallback = null;
        }
    }

    private void reportPreError(ResultCode resultCode) {
        notifyPreFinish(resultCode.getCode(), resultCode.getName());
    }

    /**
     * One-shot finish for preDetect, used for both errors and the INIT_FINISH success.
     */
    private void notifyPreFinish(int resultCode, String msg) {
        if (preCallback != null) {
            preCallback.onPreFinish(bizToken, resultCode, msg);

            preCallback = null;
        }
    }

    /**
     * The random key from KeyUtils goes into the request and is later passed to
     * MegDelta.decodeJsonStr to read the reply, so request and reply are tied to this one key.
     */
    private void requestAuth(final PreDetectConfig preDetectConfig, PreCallback preCallback) {
        final String key = KeyUtils.generateKey();
        // Reported through the passed-in callback, which is the same object preDetect stored in
        // preCallback.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            preCallback.onPreFinish(bizToken, ResultCode.NETWORK_ERROR.getCode(), ResultCode.NETWORK_ERROR.getName());
            return;
        }
        // Set to 1 when the cached expiry is zero or less and 0 otherwise; the final copy
        // is_update lets the listener choose the outcome through finishPreDetect.
        int is_update_license = 1;

        if (CapabilityUtils.getCacheExpireTime(context) <= 0) {
            is_update_license = 1;
        } else {
            is_update_license = 0;
        }
        String uuid = UUID.randomUUID().toString();
        final int is_update = is_update_license;
        // This local named context shadows the field, hence this.context for the package name
        // below.
        String context = MegAuth.nativeGetContext(uuid, "MegLiveStill 3.0.0A");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("biz_token", bizToken);
            jsonObject.put("auth_msg", context);
            jsonObject.put("version", "MegliveSuper 1.0.5A");
            jsonObject.put("bundle_id", this.context.getPackageName());
            jsonObject.put("key", key);
            jsonObject.put("is_update_license", is_update_license);
        } catch (JSONException e) {
            e.printStackTrace();
            finishPreDetect(is_update);
            return;
        }
        Logger.logDebug("access", "delta prepared");
        String jsondiff = MegDelta.encodeJsonStr(jsonObject.toString());

        // onMessage handles a successful reply; onImageData receives the failure code and raw
        // body.
        ApiClient.getInstance().requestAccess(this.context, preDetectConfig.getHostUrl(), preDetectConfig.getBizToken(), jsondiff, new DataListener() {
            @Override
            public void onMessage(String responseBody) {
                Logger.warn("access success", "responseBody = " + responseBody);
                String license = null;
                int isUpdateLicense = 1;
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.optString("result");
                    JSONObject data = null;
                    // The result text is Base64-decoded and read with the request key; a missing
                    // license yields an empty string from optString, and a missing
                    // is_update_license defaults to 1.
                    if (result != null) {

                        byte[] responseData = Base64.decode(result, Base64.DEFAULT);
                        byte[] tmpBytes = MegDelta.decodeJsonStr(key, responseData);
                        String dataStr = new String(tmpBytes);

                        data = new JSONObject(dataStr);
                        Logger.warn("dataStr", "length = " + dataStr.length());


                        license = data.optString("license");
                        isUpdateLicense = data.optInt("is_update_license", 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishPreDetect(is_update);
                    return;
                }

                // If a license must be installed and nativeSetLicence returns false, preDetect
                // ends with AUTHENTICATION_FAIL before any expiry is stored.
                if (isUpdateLicense == 1) {
                    boolean iSsetLicence = MegAuth.nativeSetLicence(license);
                    if (!iSsetLicence) {
                        reportPreError(ResultCode.AUTHENTICATION_FAIL);
                        return;
                    }
                }

                // Stores the native expiry, then re-reads the cached expiry through
                // CapabilityUtils; only a positive value leads to INIT_FINISH, and the live and
                // ID-card checks test the same value.
                long expireTime = MegAuth.nativeGetExpireTime("MegLiveStill 3.0.0A");
                LivenessConfigStore.setExpireTime(FaceAuthManager.this.context, expireTime);

                long cacheExpireTime = CapabilityUtils.getCacheExpireTime(FaceAuthManager.this.context);

                if (cacheExpireTime <= 0) {
                    reportPreError(ResultCode.AUTHENTICATION_FAIL);
                    return;
                }
                reportPreError(ResultCode.INIT_FINISH);

            }

            @Override
            public void onImageData(int code, byte[] responseBody) {
                Logger.logError("access failure", "code= " + code + "  responseBody = " + responseBody);

                // 500 and -1 fall back to finishPreDetect, so with a license already cached
                // (is_update 0) preDetect ends with LIVENESS_FINISH instead of a failure; other
                // codes go to handleAuthError.
                if (code == 500 || code == -1) {
                    finishPreDetect(is_update);
                } else {
                    handleAuthError(code, responseBody);
                }
            }
        });
    }

    /**
     * Public, but it reads this.context and the stored language field, so it too needs a prior
     * successful preDetect. PROCESS_CHECK_START is sent only after the network check, so an
     * offline failure emits DETECT_END with no CHECK_START.
     */
    public void requestLivenessConfig(final String bizToken, String hostUrl, final LiveDetectConfig detectConfig) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            finishWithError(ResultCode.NETWORK_ERROR);
            return;
        }
        notifyLiveDetectProcess(ProcessStep.PROCESS_CHECK_START);

        String os = "android";
        final String key = KeyUtils.generateKey();
        // The language sent in the request comes from LivenessConfigStore, while the launched
        // activities get the language field set by preDetect.
        final String language = LivenessConfigStore.getLanguage(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_token", bizToken);
            jsonObject.put("os", os);
            jsonObject.put("key", key);
            jsonObject.put("language", language);

        } catch (JSONException e) {
            e.printStackTrace();
            finishWithError(ResultCode.ILLEGAL_PARAMETER);
            return;
        }

        Logger.logDebug("getLivenessConfig  ", "json prepared");
        String jsondiff = MegDelta.encodeJsonStr(jsonObject.toString());

        ApiClient.getInstance().fetchLivenessConfig(context, hostUrl, bizToken, jsondiff, new DataListener() {
            @Override
            public void onMessage(String responseBody) {
                byte[] tmpBytes = null;
                String dataStr = null;
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.optString("result");
                    if (result != null) {

                        byte[] responseData = Base64.decode(result, Base64.DEFAULT);

                        tmpBytes = MegDelta.decodeJsonStr(key, responseData);

                        //解密

                        dataStr = new String(tmpBytes);
                    }

                } catch (JSONException e) {
                    // A malformed outer reply ends with ILLEGAL_PARAMETER, whereas a malformed
                    // decoded payload below ends with AUTHENTICATION_FAIL.
                    e.printStackTrace();
                    finishWithError(ResultCode.ILLEGAL_PARAMETER);
                    return;
                }

                try {
                    JSONObject data = new JSONObject(dataStr);
                    Logger.logDebug("getLivenessConfig  success", "responseBody = " + responseBody);
                    Logger.logDebug("getLivenessConfig  success", "dataStr = " + data.toString());


                    //处理配置信息

                    if (data.has("liveness_config")) {
                        // The raw liveness_config JSON is stored first so getLivenessConfig can
                        // parse it and yield the liveness type used below.
                        JSONObject livenessObject = data.getJSONObject("liveness_config");
                        LivenessConfigStore.setConfig(context, livenessObject.toString());


                        int type = LivenessConfigStore.getLivenessConfig(context).getLivenessType();

                        LivenessConfigStore.setBizToken(context, bizToken);

                        // Check end and detect start are sent before launching, so an unknown type
                        // still ends with ILLEGAL_PARAMETER after DETECT_START.
                        notifyLiveDetectProcess(ProcessStep.PROCESS_CHECK_END);
                        notifyLiveDetectProcess(ProcessStep.PROCESS_DETECT_START);


                        // Type 1 launches FmpDetectActivity and type 2 ActionDetectActivity, each
                        // with the same extras: language, the vertical check type as its enum
                        // ordinal, and the verify timeout; any other type ends the flow.
                        if (type == 1) {

                            Intent intent = new Intent(FaceAuthManager.this.context, FmpDetectActivity.class);
                            intent.putExtra(ConfigKeys.languageKey, FaceAuthManager.this.language);

                            intent.putExtra(ConfigKeys.verticalCheckTypeKey, detectConfig.getVerticalCheckType().ordinal());
                            intent.putExtra(ConfigKeys.verifyTimeoutKey, detectConfig.getVerifyTimeOut());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            FaceAuthManager.this.context.startActivity(intent);
                        } else if (type == 2) {
                            Intent intent = new Intent(FaceAuthManager.this.context, ActionDetectActivity.class);
                            intent.putExtra(ConfigKeys.languageKey, FaceAuthManager.this.language);

                            intent.putExtra(ConfigKeys.verticalCheckTypeKey, detectConfig.getVerticalCheckType().ordinal());
                            intent.putExtra(ConfigKeys.verifyTimeoutKey, detectConfig.getVerifyTimeOut());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            FaceAuthManager.this.context.startActivity(intent);
                        } else {
                            finishWithError(ResultCode.ILLEGAL_PARAMETER);
                        }


                    } else {
                        finishWithError(ResultCode.ILLEGAL_PARAMETER);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    finishWithError(ResultCode.AUTHENTICATION_FAIL);
                }
            }

            @Override
            public void onImageData(int code, byte[] responseBody) {

                Logger.logDebug("getLivenessConfig failure", "code= " + code + "  responseBody = " + responseBody);

                // Every failure code maps to ILLEGAL_PARAMETER here, unlike requestAuth, which
                // treats 400, 500 and -1 differently.
                finishWithError(ResultCode.ILLEGAL_PARAMETER);
            }
        });
    }

    /**
     * is_update 0 means a valid license was cached before the request, so a failed or unreadable
     * reply still ends with LIVENESS_FINISH; 1 means none was, giving AUTHENTICATION_FAIL.
     */
    private void finishPreDetect(int is_update) {
        if (is_update == 0) {
            reportPreError(ResultCode.LIVENESS_FINISH);
        } else {
            reportPreError(ResultCode.AUTHENTICATION_FAIL);
        }
    }


    /**
     * Only code 400 has its body parsed as JSON and its error string matched exactly: a biz_token
     * error gives BIZ_TOKEN_DENIED, bundle_id or auth_msg gives INVALID_BUNDLE_ID. Anything else,
     * including unparsable bodies and all other codes, gives ILLEGAL_PARAMETER.
     */
    private void handleAuthError(int code, byte[] responseBody) {
        if (code == 400) {
            try {
                JSONObject object = new JSONObject(new String(responseBody));
                String error = object.optString("error", "");
                if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                    reportPreError(ResultCode.BIZ_TOKEN_DENIED);
                } else {
                    if ("BAD_ARGUMENTS: bundle_id".equals(error) || "BAD_ARGUMENTS: auth_msg".equals(error)) {
                        reportPreError(ResultCode.INVALID_BUNDLE_ID);
                    } else {
                        reportPreError(ResultCode.ILLEGAL_PARAMETER);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reportPreError(ResultCode.ILLEGAL_PARAMETER);
            }
        } else {
            reportPreError(ResultCode.ILLEGAL_PARAMETER);
        }
    }

    /**
     * Holder idiom: the JVM initializes this class once, on first access from getInstance or init,
     * so exactly one instance is created, lazily.
     */
    private static final class InstanceHolder {
        private static final FaceAuthManager instance = new FaceAuthManager();
    }
}
