/*
 * Drives the PDLCameraScan SDK's shared instance to capture an identity document. The constructor
 * makes this object the SDK's delegate and log callback. The expected order is setConfig, then
 * prepareResource, which stores the instance for use, then startCameraScan and finally
 * deinitResource. Scan outcomes arrive through the delegate methods and go to the listener from
 * the latest startCameraScan. If getCameraInfo reports a hardware failure, setConfig still applies
 * the config but sets isRequestingPermission. The next start then checks the camera permission
 * and, once it is granted, rebuilds the SDK resources.
 */
package jp.belnonex.finplex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScan;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanDelegate;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanError;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanErrorCode;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogCallbackBlock;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogInfo;
import com.belnonex.pfu.pdlcamerascan.PDLDocInfo;
import com.belnonex.pfu.pdlcamerascan.PDLScanCameraInfo;
import com.belnonex.pfu.pdlcamerascan.PDLScanConfig;
import com.belnonex.pfu.pdlcamerascan.PDLScanPreviewDirection;

import java.util.HashMap;
import java.util.Map;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.interfaces.CameraCaptureListener;

/**
 * * 名称 : Camera scan util
 * * 目的 : カメラSDKの初期化や、実行、リソース開放などの処理を行う
 */

public class CameraScanUtil implements PDLCameraScanLogCallbackBlock,
                                     PDLCameraScanDelegate{
    /**
     * Also cast to BaseActivity for the screen ID in error logs, so setConfig and its error paths
     * need an activity of that type.
     */
    private Context context;
    private PDLCameraScan cameraScan;
    /**
     * Set by setConfig when the camera reports CamScanHardwareFailed and cleared once the camera
     * permission is found granted.
     */
    public boolean isRequestingPermission = false; // 権限要請中
    /**
     * Replaced on every startCameraScan; the delegate callbacks forward to it.
     */
    CameraCaptureListener _listener;
    /**
     * コンストラクト
     * @param ctx
     */
    public CameraScanUtil(Context ctx) {
        context = ctx;
        init();

    }
    /**
     * The SDK's shared instance, used by setConfig and prepareResource before cameraScan is set.
     */
    PDLCameraScan ins;
    private void init() {
        // It's a singleton pattern
        if(cameraScan != null) return;
        // The SDK instance is shared, so constructing another CameraScanUtil moves the delegate
        // and log callback to the new object.
        ins = PDLCameraScan.getInstance();
        ins.delegate = this;
        ins.logCallbackBlocks = this;
    }

    /** コンフィグの設定 */
    public boolean setConfig() throws Exception {

        try {
            // The config object comes from the SDK, is changed here and takes effect only when
            // ins.setConfig sends it back below.
            PDLScanConfig configInfo = ins.getConfig();

            configInfo.previewParam.previewDirection = PDLScanPreviewDirection.Landscape;
            configInfo.guideParam.visible = true;
            configInfo.cameraParam.detectedDocSizeThreshold = 0.8;


            PDLScanCameraInfo cameInfo = new PDLScanCameraInfo();
            PDLCameraScanError error = ins.getCameraInfo(context,cameInfo);
            if (error.getCode() == PDLCameraScanErrorCode.OK) {
                // Zoom changes only when the camera info call succeeded and the sensor diagonal
                // reaches the threshold; otherwise the SDK's zoom stays as it was.
                if (cameInfo.getSensorDiagonal() >= ExConst.CAMERA_SENSOR_DIAGONAL_THRESHOLD) {
                    configInfo.cameraParam.zoomFactor = ExConst.CAMERA_ZOOM_FACTOR_THRESHOLD;
                }
            }
            else
            {
                // If the error log cannot be written, setConfig returns false at once, whatever
                // the error code.
                if(!CommonUtil.writeErrorLog(context, "本人確認書類撮影", error.getCode().toString(),
                        ((BaseActivity)context).getScreenId())) {
                    return false;
                }
                // A hardware failure does not stop configuration; it only marks that the next
                // start must recheck the permission. Every other error returns false.
                if ( error.getCode() == PDLCameraScanErrorCode.CamScanHardwareFailed )
                {
                    isRequestingPermission = true;
                }
                else
                {
                    return false;
                }
            }

            // Pushes the changed config to the SDK; a rejected config is logged and reported as
            // false.
            error = ins.setConfig(configInfo);
            if (error.getCode() != PDLCameraScanErrorCode.OK) {
                CommonUtil.writeErrorLog(context, "本人確認書類撮影",
                        error.getCode().toString(), ((BaseActivity)context).getScreenId());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return true;
    }
    /**
     * 費用しているリソースのリロード
     */
    public boolean prepareResource() throws Exception {



        try {
            PDLCameraScanError error = ins.prepareResource(context);
            if (error.getCode() != PDLCameraScanErrorCode.OK) {
                return false;
            }
            // cameraScan is set only after resources are ready, and startCameraScan and
            // deinitResource call it directly, so a successful prepareResource must come first.
            cameraScan = ins;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return true;
    }

    public PDLCameraScanErrorCode startCameraScan(CameraCaptureListener listener) throws Exception {

        // null means the capture started; otherwise the SDK error code is returned, and exceptions
        // are rethrown after the stack trace is printed.
        PDLCameraScanErrorCode result = null;

        _listener = listener;
        try {

            rePrepareResourceAfterGetPermission();

            // The scan result does not come back here; it arrives later through didScanSuccess,
            // didScanFailure or didScanCancel.
            PDLCameraScanError err = cameraScan.captureOnce(context);
            if ( err.getCode() != PDLCameraScanErrorCode.OK )
            {
                result =  err.getCode();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    /**
     * 費用しているリソースの解放
     */
    public boolean deinitResource() throws Exception {
        try {
            PDLCameraScanError error = cameraScan.deinitResource();
            if (error.getCode() != PDLCameraScanErrorCode.OK){
                return false;
            }

            MainApplication app = MainApplication.getInstance();
            // The application drops its reference only when the SDK release succeeds; on failure
            // false is returned and the reference stays.
            app.setCameraScanUtil(null);
        } catch (Exception e) {
             e.printStackTrace();
             throw e;
        }
        return true;
    }
    // 依頼権限後、クラスとメソッドの準備待ち
    private void rePrepareResourceAfterGetPermission() throws Exception {
        if ( isRequestingPermission ) {
            // Checked only while a hardware failure is pending; until the permission is granted
            // the flag stays set and capture goes ahead with the current resources.
            boolean result = (context.checkSelfPermission("android.permission.CAMERA")
                    == PackageManager.PERMISSION_GRANTED);
            if ( result ) {
                // The flag is cleared before the rebuild, so a failed release or rebuild is not
                // retried on the next start.
                isRequestingPermission = false;
                PDLCameraScanError err = cameraScan.deinitResource();
                if ( err.getCode() != PDLCameraScanErrorCode.OK ){
                    return;
                }

                // Resources are prepared again only if the new config is accepted.
                if( setConfig() ){
                    prepareResource();
                }
            }
        }
    }
    /**
     *  成功。
     * @param docInfo
     */
    public void didScanSuccess(PDLDocInfo docInfo)
    {
        // Goes to the listener from the most recent startCameraScan.
        _listener.didScanSuccess(docInfo);
    }

    //doument角定失敗。
    public void didScanFailure(PDLCameraScanError error)
    {
        _listener.didScanFailure(error);
    }

    public void didScanCancel()
    {
        _listener.didScanCancel();
    }

    // logger call back
    public void getLogData(PDLCameraScanLogInfo logInfo, String logName, int lineNo, String logData)
    {
        Map <String, String> dict = new HashMap<>(4);
        // The SDK's log details are gathered under four keys: the numeric mode, the source name,
        // lineNo and the message text.
        dict.put("mode", String.valueOf(logInfo.toNumber()));
        dict.put("srcName", logName);
        dict.put("lineNumber", String.valueOf(lineNo));
        dict.put("detail", logData);
    }
}
