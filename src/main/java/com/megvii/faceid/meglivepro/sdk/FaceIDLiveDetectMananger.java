/*
 * A single shared entry point that forwards pre-detection, liveness detection and ID-card checks
 * to a FaceAuthManager created once. When that manager is null, each call reports
 * MOBILE_PHONE_NOT_SUPPORT straight to the given callback, or does nothing if the callback is
 * null. Results come only through callbacks, never as return values.
 */
package com.megvii.faceid.meglivepro.sdk;

import android.content.Context;

import com.megvii.faceid.meglivepro.sdk.callback.IDCardCheckCallBack;
import com.megvii.faceid.meglivepro.sdk.callback.LiveDetectCallback;
import com.megvii.faceid.meglivepro.sdk.callback.PreCallback;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;
import com.megvii.faceid.meglivepro.sdk.config.LiveDetectConfig;
import com.megvii.faceid.meglivepro.sdk.config.PreDetectConfig;
import com.megvii.faceid.meglivepro.sdk.manager.FaceAuthManager;
import com.megvii.faceid.meglivepro.sdk.model.ResultCode;

/**
 * 接口管理类
 */
public class FaceIDLiveDetectMananger {

    /**
     * Each entry method checks this for null and takes the unsupported path when it is null.
     */
    private FaceAuthManager mManagerImpl;

    private FaceIDLiveDetectMananger() {
        mManagerImpl = FaceAuthManager.init();
    }

    /**
     * 获取管理类实例对象
     *
     * @return 返回管理类单例对象
     */
    public static FaceIDLiveDetectMananger getInstance() {
        return FaceIDLiveDetectMananger.SingletonHolder.instance;
    }

    /**
     * 单例持有类
     */
    private static final class SingletonHolder {
        /**
         * The JVM initializes this holder on the first getInstance call, so FaceAuthManager.init
         * runs once and late; class initialization gives one instance even across threads.
         */
        private static final FaceIDLiveDetectMananger instance = new FaceIDLiveDetectMananger();
    }


    /**
     * 预检测，结果通过 PreCallback 的回调方法返回。
     * 实现不可用时直接回调 MOBILE_PHONE_NOT_SUPPORT。
     *
     * @param context  上下文
     * @param config   预检测配置，详细参数设置请看 {@link PreDetectConfig}
     * @param callback 结果通过此回调方法返回
     */
    public void preDetect(Context context, PreDetectConfig config, PreCallback callback) {
        if (null != mManagerImpl) {
            mManagerImpl.preDetect(context, config, callback);
        } else {
            if (null != callback) {
                // Only preDetect echoes the biz token from its config; it stays empty when config
                // is null.
                String biztoken = "";
                if (config != null) {
                    biztoken = config.getBizToken();
                }
                callback.onPreFinish(biztoken, ResultCode.MOBILE_PHONE_NOT_SUPPORT.getCode(),
                        ResultCode.MOBILE_PHONE_NOT_SUPPORT.getName());
            }
        }
    }

    /**
     * 活体检测。结束后会通过 LiveDetectCallback 的回调方法。
     *
     * @param config   检测配置，详细参数设置请看 {@link LiveDetectConfig}
     * @param callback 结果通过此回调方法返回
     */
    public void startLiveDetect(LiveDetectConfig config, LiveDetectCallback callback) {
        if (null != mManagerImpl) {
            mManagerImpl.startLiveDetect(config, callback);
        } else {
            if (null != callback) {
                // No token is available on this path, so an empty string is reported.
                callback.onLiveDetectFinish("", ResultCode.MOBILE_PHONE_NOT_SUPPORT.getCode(),
                        ResultCode.MOBILE_PHONE_NOT_SUPPORT.getName());
            }
        }
    }

    /**
     * 证件检测。结束后会通过 IDCardCheckCallBack 的回调方法。
     *
     * @param config   检测配置，详细参数设置请看 {@link IDCardCheckConfig}
     * @param callBack 结果通过此回调方法返回
     */
    public void startIDCardCheck(IDCardCheckConfig config, IDCardCheckCallBack callBack) {
        if (null != mManagerImpl) {
            mManagerImpl.startIDCardCheck(config, callBack);
        } else {
            if (null != callBack) {
                // The fourth argument is null because no card result exists on this path.
                callBack.onIDCardCheckFinish("", ResultCode.MOBILE_PHONE_NOT_SUPPORT.getCode(),
                        ResultCode.MOBILE_PHONE_NOT_SUPPORT.getName(), null);
            }
        }
    }

    /**
     * @return 返回 SDK Build
     */
    public String getSDKBuild() {
        return "4ef93ec72de8fc72a42ea7d87b6c197629ebe957,92,20230228094133";
    }


    /**
     * @return 返回 SDK 版本号
     */
    public String getSDKVersion() {
        // The concatenation gives "MegliveSuper 1.0.5A".
        return "MegliveSuper" + " 1.0.5" + "A";
    }

}
