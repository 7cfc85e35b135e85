/*
 * Runs the document-thickness video capture step: tapping Next shows the introduction dialog, and
 * confirming it starts the SDK ID-card check with limits, timeouts and guidance taken from app
 * configuration. The SDK passes a card image to onIDCardCheckCompare, which sends a compare
 * request; the response is scored against confidence thresholds, and the verdict goes back through
 * the SDK's CheckCompareCallback. When the SDK finishes, onIDCardCheckFinish combines the stored
 * compare outcome with the SDK result code to either keep the video and move on or hand off to
 * error handling. The isCheckOk and compareResult fields are shared by these asynchronous
 * callbacks, so a compare response that arrives after the finish callback is counted as a failure.
 */
package jp.belnonex.finplex.component.G0130;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.FaceIDLiveDetectMananger;
import com.megvii.faceid.meglivepro.sdk.callback.CheckCompareCallback;
import com.megvii.faceid.meglivepro.sdk.callback.IDCardCheckCallBack;
import com.megvii.faceid.meglivepro.sdk.config.FaceDetectLevel;
import com.megvii.faceid.meglivepro.sdk.config.IDCardCheckConfig;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0150.SendInformationActivity;
import jp.belnonex.finplex.http.VolleyHelper;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;
import jp.belnonex.finplex.utils.faceid.ResultModel;

import org.json.JSONObject;

/**
 * Animated face control screen
 */
public class StartShootingThicknessActivity extends BaseActivity implements IDCardCheckCallBack {
    /**
     * Becomes true when onIDCardCheckFinish runs; a compare response that arrives after that has
     * its verdict forced to false. It is reset in onResume, in doNext and on each
     * onIDCardCheckCompare.
     */
    boolean isCheckOk = false;
    /**
     * errorHandle
     */
    private ErrorHandle errorHandle;
    /**
     * callback
     */
    private CheckCompareCallback checkCompareCallback;

    /**
     * Holds the latest compare verdict. The compare response handler writes it, and
     * onIDCardCheckFinish reads it.
     */
    private boolean compareResult = false;

    /**
     * on create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from super.onCreate is printed and passed to CommonUtil.doException rather
        // than propagating.
        try {

            super.onCreate(savedInstanceState);

        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtil.doException(this, ex);
        }
    }

    /**
     * on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen clears the finished-check flag left over from an earlier run.
        isCheckOk = false;

    }

    /**
     * @return layout id
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.g0130_layout_start_shooting_thickness;
    }

    /**
     * @return title name
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0130_title);
    }

    /**
     * @return close message id
     */
    @Override
    protected String getCloseMsgId() {
        return "IC00_011";
    }

    /**
     * Initialization
     */
    @Override
    protected void initComponents() {
        // Uses the same DOC_TYPE "2" rule as the dialog to pick between the two prompt texts.
        if (("2").equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            ((TextView) findViewById(R.id.text_view_prompt)).setText(R.string.G0130_prompt1);
        } else {
            ((TextView) findViewById(R.id.text_view_prompt)).setText(R.string.G0130_prompt);
        }

        Button nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 連続タップ禁止処理
                if (isRun) {
                    return;
                }
                isRun = true;
                // If logging fails, this returns with isRun still set, so the Next button stays
                // blocked.
                if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                        getString(R.string.LOG_NEXT_BTN),
                        getScreenId())) {
                    return;
                }

                // errorHandle is created here, before the SDK can start, because both the compare
                // response handler and onIDCardCheckFinish dereference it.
                errorHandle = new ErrorHandle(StartShootingThicknessActivity.this);

                showShootingThicknessIntroductionDialog();

            }
        });
        // set progress bar
        ((ProgressBar) findViewById(R.id.toolbar_progressbar)).setProgress(90);
        //リターンボタンを描画しない
        left.setVisibility(View.INVISIBLE);
    }

    /**
     * do next
     */
    private void doNext() {
        //撮影成功回数が最大数を超える場合、エラーダイアログを表示
        if (MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK + 1 > MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_OK_LIMIT) {
            // The limit check comes first. Example: SHOOT_THICKNESS_OK 3 with
            // SHOOT_THICKNESS_OK_LIMIT 3 gives 4 > 3, so the over-limit error dialog is shown and
            // the SDK is not started.
            faceIdOverLimitErrorDialog("IC99_003", "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406", "FOOTBUTTON");
            return;
        }
        if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                getString(R.string.LOG_FACEID_THICKNESS_START),
                getScreenId())) {
            return;
        }

        // Clears the flag so compare responses for this new session are not treated as late.
        isCheckOk = false;
        IDCardCheckConfig idCardCheckConfig = new IDCardCheckConfig();
        idCardCheckConfig.setCompareTimeout(ExConst.IDCARD_CHECK_CONFIG_COMPARE_TIMEOUT);
        idCardCheckConfig.setFaceDetectContinueTime(ExConst.IDCARD_CHECK_CONFIG_FACE_DETECT_CONTINUE_TIME);
        idCardCheckConfig.setFaceDetectMaxContinueTime(ExConst.IDCARD_CHECK_CONFIG_FACE_DETECT_CONTINUE_MAX_TIME);
        idCardCheckConfig.setFaceDetectLevel(FaceDetectLevel.FaceDetectLevelNormal);
        idCardCheckConfig.setFaceDetectTimeout(ExConst.IDCARD_CHECK_CONFIG_FACE_DETECT_TIMEOUT);
        // The guidance value follows the same document-type split: 0 for type "2" and 1 otherwise.
        if (("2").equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            idCardCheckConfig.setCardCheckGuidance(0);
        } else {
            idCardCheckConfig.setCardCheckGuidance(1);
        }
        //最大数と一致の場合、SDKの再撮影ボタンを押せないように
        if (MainApplication.getInstance().getVerfyData().SHOOT_THICKNESS_OK + 1 == MainApplication.getInstance().getConfigFileData().SHOOT_THICKNESS_OK_LIMIT) {
            idCardCheckConfig.setHideRetryBtn(true);
        } else {
            idCardCheckConfig.setHideRetryBtn(false);
        }
        // live time
        idCardCheckConfig.setVideoTime(MainApplication.getInstance().getConfigFileData().TAKE_VIDEO_TIME);
        //SDK 開始
        FaceIDLiveDetectMananger.getInstance().startIDCardCheck(idCardCheckConfig, StartShootingThicknessActivity.this);
    }

    /**
     * compare
     *
     * @param imgData
     */
    private void doCompare(final byte[] imgData) throws Exception {
        // If this log fails, no compare is sent and the SDK's compare callback is never answered.
        if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                getString(R.string.LOG_FACEID_COMPARE),
                getScreenId())) {
            return;
        }
        compare(imgData);
    }

    /**
     * compare
     *
     * @param imgData
     */
    private void compare(final byte[] imgData) {
        // The request is asynchronous, and returnResult receives the status code and body when it
        // completes.
        AppComFaceID.getInstance().compare(this, imgData, new FaceIdHttpResult() {
            @Override
            public void returnResult(int resultCode, Object body) {
                // compare失敗
                if (errorHandle.processHTTPError(resultCode, body, ErrorHandle.FACE_ID_TYPE.COMPARE).hasError) {
                    if (!CommonUtil.writeErrorLog(StartShootingThicknessActivity.this,
                            "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406",
                            resultCode + (body instanceof byte[] ? new String((byte[]) body) : String.valueOf(body)),
                            getScreenId())) {
                        return;
                    }
                } else {
                    // compare正常
                    if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                            "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406_compare\u5b8c\u4e86",
                            getScreenId())) {
                        return;

                    }
                }

                try {
                    // If the check has already finished, a late response counts as a failure.
                    // Otherwise, an empty errorHandle._response also gives false, and a non-empty
                    // one is scored by editData.
                    if (!isCheckOk) {
                        // compare正常
                        if (!CommonUtil.isEmpty(errorHandle._response)) {
                            //compare 判定
                            compareResult = editData(errorHandle._response);
                        } else {
                            compareResult = false;
                        }
                    } else {
                        compareResult = false;
                    }
                    //SDKループ検出コールバック
                    if (checkCompareCallback != null) {
                        checkCompareCallback.compareFinish(compareResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommonUtil.doException(StartShootingThicknessActivity.this, ex);
                }
            }
        }, getScreenId());
    }

    /**
     * @param response
     * @return compare判定結果
     */
    private boolean editData(String response) throws Exception {
        // The thresholds start at 0, so if THREHOLDS_LEVEL is none of the four listed values, any
        // non-negative confidence passes.
        float con1 = 0;
        float con2 = 0;
        float level1 = 0;
        float level2 = 0;
        try {
            // The expected shape is verification.verify1 and verification.verify2, each holding a
            // confidence and a thresholds object. A missing object makes getJSONObject throw, and
            // a missing or non-numeric value makes parseFloat throw.
            JSONObject object = new JSONObject(response);
            JSONObject verObject = object.getJSONObject("verification");

            JSONObject verify1 = verObject.getJSONObject("verify1");
            JSONObject verify2 = verObject.getJSONObject("verify2");

            con1 = Float.parseFloat(verify1.optString("confidence"));
            con2 = Float.parseFloat(verify2.optString("confidence"));

            JSONObject threholds1 = verify1.getJSONObject("thresholds");
            JSONObject threholds2 = verify2.getJSONObject("thresholds");
            // 判定のしきい値(レベル)
            StartConfig.THREHOLDS_LEVEL_ENUM levelConfig = MainApplication.getInstance().getStartParamData().THREHOLDS_LEVEL;
            // Levels ONE to FOUR read the thresholds keyed "1e-3" to "1e-6" in turn. The same key
            // is read for both verify entries.
            if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.ONE) {
                level1 = Float.parseFloat(threholds1.optString("1e-3"));  //level1
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.TWO) {
                level1 = Float.parseFloat(threholds1.optString("1e-4"));   //level2
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.THREE) {
                level1 = Float.parseFloat(threholds1.optString("1e-5")); //level3
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.FOUR) {
                level1 = Float.parseFloat(threholds1.optString("1e-6")); //level4
            }

            if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.ONE) {
                level2 = Float.parseFloat(threholds2.optString("1e-3"));  //level1
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.TWO) {
                level2 = Float.parseFloat(threholds2.optString("1e-4"));   //level2
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.THREE) {
                level2 = Float.parseFloat(threholds2.optString("1e-5")); //level3
            } else if (levelConfig == StartConfig.THREHOLDS_LEVEL_ENUM.FOUR) {
                level2 = Float.parseFloat(threholds2.optString("1e-6")); //level4
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the caller's catch block reports the failure through doException.
            throw e;
        }

        // ConfidenceとThreholdsを比較する
        return (con1 >= level1 && con2 >= level2);

    }


    /**
     * @param requestId
     * @param idCardImage
     * @param compareResultCallback
     * @throws Exception
     */
    private void idCardCheckCompare(String requestId, byte[] idCardImage,
                                    CheckCompareCallback compareResultCallback) throws Exception {
        // The callback is stored so the asynchronous compare response can answer the SDK through
        // it.
        checkCompareCallback = compareResultCallback;
        doCompare(idCardImage);
    }

    /**
     * @param requestId
     * @param idCardImage
     * @param checkCompareCallback
     */
    @Override
    public void onIDCardCheckCompare(String requestId, byte[] idCardImage,
                                     CheckCompareCallback checkCompareCallback) {
        try {
            // A new compare request marks the check as not yet finished, so its response will be
            // scored.
            isCheckOk = false;
            idCardCheckCompare(requestId, idCardImage, checkCompareCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
            // 重大なエラー
            CommonUtil.doException(StartShootingThicknessActivity.this, ex);
        }
    }

    /**
     * @param requestId
     * @param code:     結果コード
     * @param message:   結果メッセージ
     * @param video:    動画データ
     */
    @Override
    public void onIDCardCheckFinish(String requestId, int code,
                                    String message, byte[] video) {

        // Any compare request still pending is cancelled, and isCheckOk is set so that a response
        // delivered anyway is scored as false.
        VolleyHelper.getInstance(this).cancelRequest(AppComFaceID.REQUEST_TAG.COMPARE.tag);
        isCheckOk = true;

        // 録画回数カウント用フラグ
        boolean isCountUp = false;

        // compare判定済みの場合
        if (!CommonUtil.isEmpty(errorHandle._response)) {
            // compare判定NGの場合
            if (!compareResult) {
                // 顔動画本人確認NG
                // インテリジェントチェック本人確認結果エラーログ出力
                if (!CommonUtil.writeErrorLog(StartShootingThicknessActivity.this,
                        "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406",
                        code + message,
                        getScreenId())) {
                    return;
                }

                // アプリエラー処理
                doFaceIdFinish(errorHandle.processFinishOkError(ErrorHandle.FACE_ID_TYPE.COMPARE), ErrorHandle.FACE_ID_TYPE.COMPARE);

                // Compare実施後、処理終了
                return;
            } else {
                // 顔動画本人確認OK

                // 成功した動画データを保持
                if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                        getString(R.string.LOG_FACEID_RETURN_THICKNESS_VIDEO),
                        getScreenId())) {
                    return;
                }

                // The successful video is kept in the shared verify data for later screens.
                MainApplication.getInstance().getVerfyData().THICKNESS_VIDEO = video;

                // 録画回数カウント用フラグ
                isCountUp = true;
            }

        }
        // processSDKError decides from the SDK code and message whether the capture failed.
        // isCount is forced true only when the compare passed.
        ResultModel cardCheckResult = errorHandle.processSDKError(code, message);
        if (isCountUp) {
            cardCheckResult.isCount = true;
        }

        // SDKエラーなしの場合
        if (!cardCheckResult.hasError) {
            // 本人確認書類の撮影成功
            // SDK正常本人確認書類の撮影成功のログ(SDK 撮影成功時)　を出力する
            if (!CommonUtil.writeEventLog(StartShootingThicknessActivity.this,
                    "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406_\u64ae\u5f71\u5b8c\u4e86",
                    getScreenId())) {
                return;
            }

            // Reached only when the SDK reports no error. A failed compare has already returned
            // above.
            doFinishOk();

        } else {

            // 本人確認書類の撮影失敗
            // SDKエラー
            if (!CommonUtil.writeErrorLog(StartShootingThicknessActivity.this,
                    "\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u306e\u64ae\u5f71\u51e6\u7406",
                    code + message,
                    getScreenId())) {
                return;
            }

            // The SDK error result goes to the same finish handling as a failed compare, tagged
            // COMPARE.
            doFaceIdFinish(cardCheckResult, ErrorHandle.FACE_ID_TYPE.COMPARE);

        }

    }

    /**
     * after conpare ok
     */
    public void doFinishOk() {

        // 画像保存フラグONの場合
        if (MainApplication.getInstance().getConfigFileData().SAVE_IMAGE_FLG == 1) {
            // 情報送信ログを出力

            if (!CommonUtil.writeEventLog(this,
                    getString(R.string.LOG_SEND_INFO),
                    getScreenId())) {
                return;
            }


            // 情報送信画面へ遷移
            Intent intent = new Intent(this, SendInformationActivity.class);
            startActivity(intent);
            return;
        }

        // 画像保存フラグOFFの場合

        CommonUtil.doFinish(this, ExConst.SDK_RESULT_NORMAL, "", "", false, "", getScreenId());

    }


    /**
     * finalizeBeforeReturn
     */
    @Override
    protected void finalizeBeforeReturn() {

    }


    /**
     * @return screen id
     */
    @Override
    public String getScreenId() {
        // This screen id tags every event and error log written by this activity.
        return "G0130-01";
    }

    /**
     * Choosing yes in the dialog starts the SDK via doNext. Choosing no re-enables the Next
     * button. The fail callback does nothing.
     */
    private void showShootingThicknessIntroductionDialog() {
        // テロップ表示ダイアログ生成して、表示
       new ShootingThicknessIntroductionDialog(StartShootingThicknessActivity.this, new DialogDismissListener() {
            @Override
            public void onSeccessDismiss() {
                // 次画面へ
                doNext();
            }

            @Override
            public void onCancelDismiss() {
                // Clearing isRun lets the user tap Next again after declining.
                isRun = false;
            }

            @Override
            public void onFailDismiss() {
            }
        }).show();
    }

}
