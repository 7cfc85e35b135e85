/*
 * Base screen behaviour shared by the SDK's activities: onCreate registers the activity with
 * AppManager, sets up the title bar and content layout, and pins the font scale to 1.0. It also
 * handles the title-bar back and close buttons, face ID result dialogs, document image masking,
 * camera scanner setup and checks on which documents and methods are enabled. Subclasses plug in
 * through hook methods such as getContentLayoutId, initComponents, getActivityTitle, getScreenId,
 * getCloseMsgId, finalizeBeforeReturn and postFaceIdFinishDialog. The isRun flag is shared by the
 * title buttons and the dialogs to block repeated taps. Results and counters are written into the
 * verify data held by MainApplication.
 */
package jp.belnonex.finplex.com.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.BreakListener;
import jp.belnonex.finplex.service.SF016.SendInformation;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.FaceTrustUncaughtExceptionHandler;
import jp.belnonex.finplex.utils.GpsUtil;
import jp.belnonex.finplex.utils.SystemCodeUtil;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.ResultModel;

/**
 * This is finplex base activity
 */
public class BaseActivity extends AppCompatActivity {
    protected TextView title = null;
    protected LinearLayout left = null;
    protected LinearLayout right = null;
    protected int nTitleBarId = -1;
    /**
     * Set to true by the first title-button tap so later taps are ignored; cleared in onCreate,
     * onNewIntent, onResume, on dialog cancel and before a face ID retry.
     */
    protected boolean isRun = false;
    /**
     * Polled once a second by runProcessRecreatedLogic; the recreation dialog sets it to false
     * just before the process exits.
     */
    protected boolean isErrorDialogNotFinished = true;


    /**
     * The default -1 from getTitleBarId would request a window with no title instead of keeping a
     * title bar layout id.
     */
    protected int getTitleBarId() {
        return R.layout.layout_tool_bar;
    }
    /**
     * Passed straight to setContentView, so a subclass returns a layout that contains the title,
     * left and right views that setTitleControlsInfo looks up.
     */
    protected int getContentLayoutId() {
        return -1;
    }
    protected void initComponents() {

    }
    protected String getActivityTitle() {
        return "";
    }
    public String getScreenId() { return ""; }

    /**
     * This function is activity base on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a process restarted by Android stops on the error dialog
        // before any screen setup happens.
        checkIsRecreateAfterMemoryRelease();
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Has to come before setContentView, because Android only accepts requestWindowFeature
        // before content is added to the window.
        setTitleBarId(getTitleBarId());
        int contentId = getContentLayoutId();
        setContentView(contentId);
        initComponents();
        // A recreated or restarted instance starts with the title buttons enabled again.
        isRun = false;
        FaceTrustUncaughtExceptionHandler.registFaceTrustHandler();
    }
    @Override
    protected void onDestroy() {
        try{
            // Exceptions here are ignored so that super.onDestroy always runs.
            ExProgressDialog.close();
        }catch (Exception e){
            // Do nothing
        }

        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-enables the title buttons when the activity is brought back with a new intent.
        isRun = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every content change also rebinds the title text and button listeners through
        // setTitleControlsInfo.
        super.setContentView(layoutResID);
        setTitleControlsInfo();
    }

    /**
     * @see android.content.res.Configuration#fontScale
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 获取当前系统字体大小
        if (newBase.getResources().getConfiguration().fontScale != 1.0f) {
            // 重写字体大小
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.fontScale = 1.0f;// Prevent font size from changing
            // The override configuration is built from the incoming one with only fontScale
            // changed, so text keeps its layout size whatever the system font setting is.
            applyOverrideConfiguration(configuration);
        }
        super.attachBaseContext(newBase);
    }

    private void setTitleBarId(int nId) {
        if (nId != -1) {
            nTitleBarId = nId;
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * There is title bar and set text
     */
    protected void setTitleControlsInfo() {
        // Finds the view through super.findViewById; the layout must contain R.id.title, R.id.left
        // and R.id.right, or the calls below fail.
        TextView title = super.findViewById(R.id.title);
        title.setText(getActivityTitle());
        left = (LinearLayout) findViewById(R.id.left);
        right = (LinearLayout) findViewById(R.id.right);

        // Listeners are only attached to buttons that are visible when the content is set, so
        // showing a button later does not make it clickable.
        if (left.getVisibility() == View.VISIBLE) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isRun){
                        return;
                    }
                    // Set before the subclass hook runs, so a second tap during finishing does
                    // nothing.
                    isRun = true;
                    BaseActivity.this.finalizeBeforeReturn();
                    BaseActivity.this.finish();
                }
            });
        }
        if (right.getVisibility() == View.VISIBLE) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isRun){
                        return;
                    }
                    // Stays true while the close dialog is open; only its cancel path clears it.
                    isRun = true;
                    BaseActivity.this.finalizeBeforeClose();
                }
            });
        }
    }

    /**
     * This function is activity base on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRun = false;
        FaceTrustUncaughtExceptionHandler.setActivity(this);
    }

    protected void finalizeBeforeReturn() {

    }
    @Override
    public void onBackPressed() {
        // Do nothing
    }
    protected String getCloseMsgId() {
        return "";
    }

    protected void finalizeBeforeClose() {
        // Asks with a Yes/No dialog; the message is the string resource named by getCloseMsgId,
        // resolved through CommonUtil.getResource.
        ToastUtil.showAlertNormalTwoBtn(this, getString(CommonUtil.getResource(getCloseMsgId())), "はい","いいえ",new BreakListener() {
            @Override
            public void sure() {
                //add log
                if (!CommonUtil.writeEventLog(BaseActivity.this, getString(R.string.LOG_CLOSE_BTN), getScreenId())) {
                    return;
                }
                // Records the session as interrupted, with the close message id as the error code,
                // before the log is sent and the SDK finished with this data.
                MainApplication.getInstance().getVerfyData().SDK_RESULT = ExConst.SDK_RESULT_INTERRUPTED;
                MainApplication.getInstance().getVerfyData().ERROR_CODE = getCloseMsgId();
                MainApplication.getInstance().getVerfyData().ERROR_INFO = "";
                CommonUtil.sendLog(BaseActivity.this);
                CommonUtil.finishSdk(BaseActivity.this, MainApplication.getInstance().getVerfyData());
            }

            @Override
            public void cancel() {
                isRun = false;
            }
        });
    }

    /**
     * Creates and prepares the camera scanner once
     * @return
     * @throws Exception
     */
    protected boolean initCameraScanUtil() throws Exception {
        // The scanner is kept in MainApplication, so after one successful setup later calls from
        // any activity return true without preparing again.
        CameraScanUtil cameraScanUtil = MainApplication.getInstance().getCameraScanUtil();
        boolean isSuccess = true;
        if (cameraScanUtil == null) {
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_CAMERA_INIT), getScreenId())) {
                return false;
            }
            cameraScanUtil = new CameraScanUtil(this);
            // Stored before configuration, then cleared below if setConfig or prepareResource
            // fails, so the next call builds a fresh scanner.
            MainApplication.getInstance().setCameraScanUtil(cameraScanUtil);
            isSuccess = cameraScanUtil.setConfig();
            if (isSuccess) {
                isSuccess = cameraScanUtil.prepareResource();
            }
        }
        if (!isSuccess) {
            MainApplication.getInstance().setCameraScanUtil(null);
        }
        return isSuccess;
    }

    /**
     * This is callback result from requesting permission
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == GpsUtil.REQUEST_CODE_GPS) {
                // Only a granted first result starts GPS; the information send below runs whether
                // permission was granted or denied.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    GpsUtil.startGetGPS(this);
                    // Send Information
                    SendInformation.getInstance().sendInfor(this);
                } else {
                    // permission denied
                    // Send Information
                    SendInformation.getInstance().sendInfor(this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the result handling goes to CommonUtil.doException instead of
            // propagating to the framework.
            CommonUtil.doException(this, e);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A result with request code 200 triggers the same information send as the GPS
            // permission result.
            if (requestCode == 200) {
                // Send Information
                SendInformation.getInstance().sendInfor(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }



    /**
     * Hook that a subclass overrides to react after the user dismisses a retryable face ID error;
     * the base version does nothing.
     */
    protected void postFaceIdFinishDialog(String errorCode, ErrorHandle.FACE_ID_TYPE faceIdType){
        //do nothing
    }

    /**
     * Image max size
     * @return
     */
    protected int getImageViewMaxSize() {
        // Pixel width left for an image: screen width minus the four padding and margin dimensions
        // and 10 more pixels.
        return CommonUtil.getScreenWidthPix(this)
                - (int) getResources().getDimension(R.dimen.faceTrust_base_padding_left)
                - (int) getResources().getDimension(R.dimen.faceTrust_base_padding_right)
                - (int) getResources().getDimension(R.dimen.faceTrust_base_margin_left)
                - (int) getResources().getDimension(R.dimen.faceTrust_base_margin_right)
                - 10;//Display after subtracting scroll bar

    }

    public int getScale() {
        // Available width in dp divided by 640 pixels converted to dp, times 100. With density 2,
        // getDp1(640) is 320; an available width of 300 gives 300/320*100 = 93.75, truncated to
        // 93.
        return  (int)((double)(CommonUtil.getScreenWidth(this)-getDp(R.dimen.faceTrust_base_padding_left)
                -getDp(R.dimen.faceTrust_base_padding_right)
                -getDp(R.dimen.faceTrust_base_margin_left)
                -getDp(R.dimen.faceTrust_base_margin_right)
                -10)/getDp1(640)*100.0);
    }

    /**
     * Reads the dimension in pixels, then converts it to dp with getDp1.
     */
    private int getDp(int resId){
        return getDp1((int)getResources().getDimension(resId));
    }
    private int getDp1(int pix){
        final float scale = getResources().getDisplayMetrics().density;
        // Divides pixels by density and adds 0.5 before truncating, which rounds to the nearest
        // dp: 100 px at density 2.75 gives 36.36 + 0.5, so 36.
        return (int) (pix/scale + 0.5f);
    }

    protected void doImageMask() {
        // Masking runs only when the config IMG_MASK is 1 and the gain type is not "2".
        if (1 != MainApplication.getInstance().getConfigFileData().IMG_MASK) {
            return;
        }

        if ("2".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)) {
            return;
        }
        mask();
    }

    /**
     * Masks the obverse and, if present, the reverse document image
     */
    private void mask() {
        int imageNo = 0;
        ArrayList<String> imageList = new ArrayList<String>();

        try {
            // The number of images for the document type comes from OTHER1 of the ID_DOC_KBN
            // system code; a parse failure is printed and rethrown to the caller.
            imageNo = Integer.parseInt(SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN, String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE)).OTHER1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // One image masks the obverse only; two or more also mask the reverse. A document type
        // outside "1" to "5" leaves the list empty and nothing is masked.
        if (imageNo > 0) {
            if ("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_DRIVING_LICENSE_FRONT;
            } else if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_MY_NUMBER_CARD_FRONT;
            } else if ("3".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_PASSPORT_FRONT;
            } else if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_RESIDENCE_CARD_FRONT;
            } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT;
            }
            if (imageList.size() != 0) {
                Bitmap bitmap = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
                // Replaces the stored image with the masked bitmap returned by CommonUtil.doMask.
                MainApplication.getInstance().getVerfyData().OBVERSE_IMG = CommonUtil.doMask(bitmap, imageList);
            }
        }
        if (imageNo > 1) {
            if ("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_DRIVING_LICENSE_BACK;
            } else if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_MY_NUMBER_CARD_BACK;
            } else if ("3".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_PASSPORT_BACK;
            } else if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_RESIDENCE_CARD_BACK;
            } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                imageList = ExConst.MASK_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_BACK;
            }
            if (imageList.size() != 0) {
                Bitmap bitmap = MainApplication.getInstance().getVerfyData().REVERSE_IMG;
                MainApplication.getInstance().getVerfyData().REVERSE_IMG = CommonUtil.doMask(bitmap, imageList);
            }
        }
    }

    public boolean checkNfc() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public void showNfcSupportErrorDialog(NfcAdapter nfcAdapter) {
        ToastUtil.showAlertNormalOneBtn(this, getString(R.string.IC01_009), new AlertListener() {
            @Override
            public void sure() {
                if (nfcAdapter != null) {
                    // Stops reader mode when the dialog is acknowledged; no adapter means there is
                    // nothing to stop.
                    nfcAdapter.disableReaderMode(BaseActivity.this);
                }
            }
        });
    }

    /**
     * Handles the result of a face ID process, counting attempts and showing errors
     */
    public void doFaceIdFinish(ResultModel result, ErrorHandle.FACE_ID_TYPE faceIdType) {
        String functionName;
        // The label chosen here goes to CommonUtil.doFinish together with the result.
        if (faceIdType == ErrorHandle.FACE_ID_TYPE.COMPARE) {
            functionName = "本人確認書類の撮影処理";
        } else if (faceIdType == ErrorHandle.FACE_ID_TYPE.VERIFY) {
            functionName = "自然人検知";
        } else {
            functionName = "BizToken";
        }
        if (result.isCount) {
            boolean isOverLimit = false;
            String limitErrorCode = "";
            if (faceIdType == ErrorHandle.FACE_ID_TYPE.COMPARE) {
                // The counter is incremented before the test, so the limit is reached once the
                // count is at least the limit. With a limit of 3, the third counted result gives 3
                // + 1 > 3.
                MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK++;
                if (MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK + 1
                        > MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_OK_LIMIT) {
                    limitErrorCode = "IC99_003";
                    isOverLimit = true;
                }
            } else if (faceIdType == ErrorHandle.FACE_ID_TYPE.VERIFY) {
                MainApplication.getInstance().getVerfyData().LIVENESS_ACTION++;
                // Liveness stops only when the incremented count equals the limit exactly; with a
                // limit of 3, the third counted result triggers it.
                if (MainApplication.getInstance().getVerfyData().LIVENESS_ACTION
                        == MainApplication.getInstance().getConfigFileData().LIVENESS_ACTION_LIMIT) {
                    limitErrorCode = "IC99_002";
                    isOverLimit = true;
                }
            }
            if (isOverLimit) {
                faceIdOverLimitErrorDialog(limitErrorCode, functionName, result.errorInfo);
                // Reaching a limit shows only the limit dialog, and the result's own error dialog
                // is skipped.
                return;
            }
        }
        // No dialog appears when there is no error flag or the error code is empty, and the
        // caller's flow continues.
        if (result.hasError && !CommonUtil.isEmpty(result.errorCode)) {
            ToastUtil.showAlertNormalOneBtn(this, getString(CommonUtil.getResource(result.errorCode)), new AlertListener() {
                @Override
                public void sure() {
                    // A retryable error re-enables the buttons and calls the subclass hook; any
                    // other error ends the SDK with an abnormal result.
                    if (result.isRetry) {
                        isRun = false;
                        postFaceIdFinishDialog(result.errorCode, faceIdType);
                    } else {
                        CommonUtil.doFinish(BaseActivity.this, ExConst.SDK_RESULT_ABNORMAL, result.errorCode,
                                result.errorInfo, false, functionName, getScreenId());
                    }
                }
            });
        }
    }

    public void faceIdOverLimitErrorDialog(String errorCode, String functionName, String errorInfo) {
        ToastUtil.showAlertNormalOneBtn(this, getString(CommonUtil.getResource(errorCode)), new AlertListener() {
            @Override
            public void sure() {
                // Ends the SDK as interrupted; unlike the abnormal path above, the fifth argument
                // is true.
                CommonUtil.doFinish(BaseActivity.this, ExConst.SDK_RESULT_INTERRUPTED, errorCode, errorInfo, true,
                        functionName, getScreenId());
            }
        });
    }

    public static boolean checkCameraAvailable(String docType){
        return checkMethodAvailable(docType, ExConst.CAM_BIT_ON);
    }

    public static boolean checkNfcAvailable(String docType){
        return checkMethodAvailable(docType, ExConst.NFC_BIT_ON);
    }

    public static boolean checkMethodAvailable(String docType, int method) {
        // Bitwise test that every bit of method is set in the document's enabled mask: mask 3 with
        // method 1 gives 3 & 1 = 1, so true; mask 2 with method 1 gives 0, so false.
        return (MainApplication.getInstance().getConfigFileData().DOC_ENABLE_METHOD_MAP.get(docType) & method) == method;
    }

    //True is available
    public static boolean checkOtherDocAvailable(String docType) {
        // Each accepted document type is paired with one DOC_AVAILABLE value, and the result is
        // true when the start parameter differs from it. For example, "1" with DOC_AVAILABLE 1 is
        // false and with 2 is true.
        int available = 2;
        switch (docType) {
            case "1":
                available = 1;
                break;
            case "2":
                available = 2;
                break;
            case "4":
                // For "4" and "5", a DOC_AVAILABLE of 4 or 8 gives false at once; otherwise the
                // paired value is 12.
                if (MainApplication.getInstance().getStartParamData().DOC_AVAILABLE == 4
                        || MainApplication.getInstance().getStartParamData().DOC_AVAILABLE == 8) {
                    return false;
                }
                available = 12;
                break;
            case "5":
                if (MainApplication.getInstance().getStartParamData().DOC_AVAILABLE == 4
                        || MainApplication.getInstance().getStartParamData().DOC_AVAILABLE == 8) {
                    return false;
                }
                available = 12;
                break;
            default:
                // Any other document type is reported as unavailable.
                return false;
        }
        return MainApplication.getInstance().getStartParamData().DOC_AVAILABLE != available;
    }

    public void checkIsRecreateAfterMemoryRelease(){
        if (MainApplication.getInstance().getIsRecreatedByAndroid()) {
            if (MainApplication.getInstance().getIsRecreatedLogicNotRan()) {
                // The flag is cleared before the logic runs, so only the first activity created in
                // a recreated process shows the dialog.
                MainApplication.getInstance().setIsRecreatedLogicNotRan(false);
                runProcessRecreatedLogic();
            }
        }
    }

    /**
     * This is the process when Android recreates the Activity instance (the whole process is restarted)
     */

    private void runProcessRecreatedLogic() {
        try{
            isErrorDialogNotFinished = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The dialog is shown from a new thread that needs its own Looper, and
                    // Looper.loop keeps that thread alive to run it.
                    Looper.prepare();
                    ToastUtil.showAlertNormalOneBtn(BaseActivity.this, BaseActivity.this.getResources().getString(R.string.EC99_101), () -> {
                        isErrorDialogNotFinished = false;
                        exitProcess();
                    });
                    Looper.loop();
                }
            };
            thread.start();
        } catch (Exception e) {
            exitProcess();
        }
        // Blocks the calling thread, here onCreate, in one-second sleeps until the dialog callback
        // clears the flag; the process then exits.
        while (isErrorDialogNotFinished) {
            try{
                Thread.sleep(1000); }catch(Exception e){
                exitProcess();
            }
        }
    }

    /**
     * This is the process of ending the process.
     */
    private void exitProcess() {
        this.finishAffinity();
        this.moveTaskToBack(true);
        // After finishing every activity in the task and moving the task to the back, the process
        // ends with status 1.
        System.exit(1);
    }


}
