/*
 * Shows the OCR result for the scanned identity document and lets the user either go on to face
 * verification or scan the document again. On creation it shows the stored front image, builds a
 * JSON object from the shared VERFY_DATA for the current DOC_TYPE, and hands it to HtmlShowUtil to
 * render in the WebView. Ticking the checkbox enables the next button and disables recapture, and
 * unticking reverses this. Next requests a FaceID token and opens StartDetectFaceActivity on
 * success. Recapture starts a camera scan whose result replaces the stored OCR image before this
 * screen closes. Both buttons share the isRun flag so that only one action starts per tap
 * sequence.
 */
package jp.belnonex.finplex.component.G0160;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScanError;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanErrorCode;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogInfo;
import com.belnonex.pfu.pdlcamerascan.PDLDocInfo;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0060.ConfirmNecessaryDocResultActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.CameraCaptureListener;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.HtmlShowUtil;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;
import jp.belnonex.finplex.utils.faceid.ResultModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class OCRReadResultActivity extends BaseActivity {

    // 1 ドキュメントのイメージ
    ImageView imageView;
    /**
     * Shows the HTML rendering of the OCR fields, filled from the JSON built in onCreate.
     */
    WebView webView;

    // 2 免責事項チェック
    CheckBox chk;

    // 3 ボタン
    Button recapture;
    Button nextBtn;

    /**
     * Created fresh on each next tap just before doNext, because the token callback in doNext
     * reads it to classify the HTTP result.
     */
    ErrorHandle errorHandle;

    /**
     * CameraScanUtilを定義する
     */
    CameraScanUtil _caScanUtil;

    @Override
    protected int getContentLayoutId() {
        // Layout resource the base class inflates; it must contain every view id looked up in
        // initComponents.
        return R.layout.g0160_layout_ocr_read_result;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0160_title);
    }

    @Override
    protected void initComponents() {
        // Views are looked up here, and onCreate wires their listeners after super.onCreate, so
        // this method has to run from the base class before those listeners are attached.
        imageView = findViewById(R.id.imageview_img);
        webView = findViewById(R.id.webview_img);
        // 2 免責事項チェック
        chk = findViewById(R.id.button_check);

        // 3 ボタン
        recapture = findViewById(R.id.button_recapture);
        nextBtn = findViewById(R.id.button_next);

        // 禁止长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the WebView's own long-press
                // behaviour does not run on the rendered document.
                return true;
            }
        });

        // The toolbar progress bar is set to a fixed 60 for this screen.
        ProgressBar progressBar1 = findViewById(R.id.toolbar_progressbar);
        progressBar1.setProgress(60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate runs first so that the base class can set up the layout and fields
            // used below; any exception here or later in onCreate goes to CommonUtil.doException.
            super.onCreate(savedInstanceState);

            showPicture();
            // Starts as an empty object, so a DOC_TYPE other than "1", "2", "4" or "5" renders
            // with "{}" as its data.
            JSONObject assets = new JSONObject();
            // 証明書種類
            if("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)){
                // 証明書種類による webデータを取得する
                assets = getDrivingOcrHtmlData();
            } else if("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                // 証明書種類による webデータを取得する
                assets = getMyNumOcrHtmlData();
            } else if("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                // 証明書種類による webデータを取得する
                assets = getResidentOcrHtmlData();
            } else if("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                // 証明書種類による webデータを取得する
                assets = getSpecialOcrHtmlData();
            }
            // 指定した画面を表示する
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            // JSONObject.quote turns the object's text into one JSON string literal, with
            // surrounding quotes and escaped inner quotes, so the whole payload passes as a single
            // string argument.
            String jsonData = JSONObject.quote(assets.toString());
            // The DOC_TYPE is passed along with the data, so the HTML chosen must match the key
            // set built above (dl-, cardinfo- or rc- prefixes).
            HtmlShowUtil.showDocHtml(webView, getScale(), MainApplication.getInstance().getVerfyData().DOC_TYPE, jsonData);

            // The listener is registered before init runs, so init's setChecked(false) on an
            // already-ticked box also goes through onCheckChange and leaves the same button state.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onCheckChange();
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRun blocks a second tap while a previous next or recapture action is still
                    // in progress; within this file it is cleared only by the scan success and
                    // cancel callbacks.
                    if (isRun) {
                        return;
                    }

                    isRun = true;

                    // If the event log cannot be written the tap stops here and isRun is left set.
                    if (!CommonUtil.writeEventLog(OCRReadResultActivity.this
                            , getString(R.string.LOG_NEXT_BTN)
                            , getScreenId())) {
                        return;
                    }

                    // Must be assigned before doNext, whose asynchronous token callback uses it.
                    errorHandle = new ErrorHandle(OCRReadResultActivity.this);

                    doNext();
                }
            });

            recapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the same isRun guard as the next button, so next and recapture cannot
                    // both start.
                    if (isRun) {
                        return;
                    }

                    isRun = true;

                    if (!CommonUtil.writeEventLog(OCRReadResultActivity.this
                            , getString(R.string.LOG_RECAPTURE_BTN)
                            , getScreenId())) {
                        return;
                    }

                    // Exceptions thrown while starting the scan are reported here rather than
                    // escaping the click handler.
                    try {
                        doCameraScan();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CommonUtil.doException(OCRReadResultActivity.this, ex);
                    }
                }
            });
            // Sizing runs after the image is set, and init resets the button and checkbox state
            // last.
            resizeImageView();
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtil.doException(OCRReadResultActivity.this, ex);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Calling init again on every resume clears the checkbox and disables next, so the
            // user must confirm again after coming back from another screen.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtil.doException(OCRReadResultActivity.this, ex);
        }
    }

    /**
     * 戻るイベント
     */
    @Override
    protected void finalizeBeforeReturn() {
        try {
            // The back event is logged first; if logging fails the method returns without
            // releasing the camera scan resources.
            if (!CommonUtil.writeEventLog(this
                    , getString(R.string.LOG_RETURN_BTN)
                    , getScreenId())) {
                return;
            }

            // _caScanUtil is only assigned once a recapture has started, so it is null if the user
            // never rescanned.
            if (_caScanUtil != null) {
                _caScanUtil.deinitResource();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtil.doException(OCRReadResultActivity.this, ex);
        }
    }

    private void init() {
        // Default state: next is disabled with the disabled drawable, and recapture is enabled
        // with the red drawable.
        nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
        nextBtn.setEnabled(false);
        recapture.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
        recapture.setEnabled(true);
        // Unticking makes the user confirm the OCR result again before next becomes usable.
        chk.setChecked(false);
    }

    private void resizeImageView() {

        // The width comes from the base class; the height is derived from it with a fixed 1014:634
        // ratio.
        int screenWidth = getImageViewMaxSize();

        // 高度（免許証の縦横≒ 1014 * 634）
        double screenHeight = (screenWidth / 1014.0) * 634.0;

        // Sizing applies only when the image view is visible. For example, a width of 1014 gives a
        // height of 634, and a width of 507 gives 317.0, cast to 317. FIT_XY stretches the bitmap
        // to exactly that box.
        if (imageView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = (int) screenHeight;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void showPicture() {
        // Reads the front image kept in the application's shared VERFY_DATA, while a recapture
        // stores its result in OBVERSE_IMG_OCR.
        imageView.setImageBitmap(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);
    }

    private void onCheckChange() {

        // The two buttons are mutually exclusive: a ticked box allows only next, and an unticked
        // box allows only recapture.
        if (chk.isChecked()) {
            recapture.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
            recapture.setEnabled(false);
            nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            nextBtn.setEnabled(true);
        } else {
            recapture.setEnabled(true);
            recapture.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
            nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
            nextBtn.setEnabled(false);
        }
    }

    /**
     * ボタン押下後処理
     */
    private void doNext () {
        // SF_104_1 BizTokenID取得
        // ログ出力
        if (!CommonUtil.writeEventLog(this
                , getString(R.string.LOG_SF_104_FACE_TOKEN)
                , getScreenId())) {
            return;
        }

        // Progress表示
        ExProgressDialog.show(this);

        // The callback closes the progress dialog and releases any scan resources, then lets
        // errorHandle classify the status and response as BIZ_TOKEN_OCR_RESULT. With no error it
        // logs completion and opens StartDetectFaceActivity. On error it writes the status code
        // concatenated with response.toString() to the error log, then hands the result to
        // doFaceIdFinish. Either branch returns early if its log write fails.
        AppComFaceID.getInstance().getToken(this, new FaceIdHttpResult() {
            @Override
            public void returnResult(int httpStatusCode, Object response) {

                // Progress非表示
                ExProgressDialog.close();

                // Scan resources from an earlier recapture are released before the screen moves
                // on; failures are reported but do not stop the token handling below.
                if(_caScanUtil != null){
                    try {
                        _caScanUtil.deinitResource();
                    } catch (Exception ex){
                        ex.printStackTrace();
                        CommonUtil.doException(OCRReadResultActivity.this, ex);
                    }
                }

                // エラー判定
                ResultModel result = errorHandle.processHTTPError(httpStatusCode, response, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
                // エラーなしの場合
                if (!result.hasError) {

                    // ログ出力
                    if (!CommonUtil.writeEventLog(OCRReadResultActivity.this
                            , "BizToken_FaceIDトークン取得処理完了"
                            , getScreenId())) {
                        return;
                    }

                    Intent intent = new Intent(OCRReadResultActivity.this, StartDetectFaceActivity.class);
                    startActivity(intent);
                } else {
                    // エラーログ
                    if (!CommonUtil.writeErrorLog(OCRReadResultActivity.this
                            , "BizToken"
                            , "" + httpStatusCode + response.toString()
                            , getScreenId())) {
                        return;
                    }

                    //エラーダイアログ表示
                    doFaceIdFinish(result, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
                }
            }
        }, getScreenId());
    }

    // 画像を読取り
    private void doCameraScan() throws Exception {

        // If the scan utility cannot be initialised, an alert is shown and confirming it ends the
        // flow through doFinish with code EC99_002 and detail "INIT".
        if (!initCameraScanUtil()) {
            //エラーダイアログ表示
            ToastUtil.showAlertNormalOneBtn(this,
                    getString(R.string.EC99_002),
                    new AlertListener() {
                        @Override
                        public void sure() {
                            CommonUtil.doFinish(OCRReadResultActivity.this
                                    , ExConst.SDK_RESULT_ABNORMAL
                                    , "EC99_002"
                                    , "INIT"
                                    , false
                                    , getString(R.string.MSG_CAMERA_START)
                                    , getScreenId());
                        }
                    });

            return;
        }

        // The shared instance is kept so that the callbacks, finalizeBeforeReturn and doNext can
        // release it later.
        _caScanUtil = MainApplication.getInstance().getCameraScanUtil();

        // ログ出力
        if (!CommonUtil.writeEventLog(this
                , getString(R.string.LOG_CAMERA_START)
                , getScreenId())) {
            return;
        }

        // The scan runs asynchronously: startCameraScan returns at once with a configuration error
        // or null, and the outcome arrives later through one of the listener methods.
        PDLCameraScanErrorCode error = this._caScanUtil.startCameraScan(new CameraCaptureListener() {
            @Override
            public void didScanSuccess(PDLDocInfo docInfo) {

                // ログ出力
                if (!CommonUtil.writeEventLog(OCRReadResultActivity.this
                        , getString(R.string.LOG_CAMERA_FINISH)
                        , getScreenId())) {
                    return;
                }

                // Resources are released before the new image is stored, so a later doNext or back
                // event finds nothing left to free except through the null check.
                if(_caScanUtil != null){
                    try {
                        _caScanUtil.deinitResource();
                    } catch (Exception ex){
                        ex.printStackTrace();
                        CommonUtil.doException(OCRReadResultActivity.this, ex);
                    }
                }

                // 取得した画像をグローバルへ保留
                MainApplication.getInstance().getVerfyData().setOBVERSE_IMG_OCR(docInfo.getImage());
                // 取得した画像の剪切状態をグローバルへ保留
                MainApplication.getInstance().setObverseImgTrim(String.valueOf(docInfo.getCropResult().toNumber()));

                // isRun is cleared before finishing so the flag does not stay set if this activity
                // is reused.
                isRun = false;

                // Removes the earlier ConfirmNecessaryDocResultActivity through AppManager. This
                // screen then finishes, so neither stays on the back stack after a successful
                // rescan.
                AppManager.getAppManager().exitPreActivity(ConfirmNecessaryDocResultActivity.class.getName());

                // 自身activityを破棄
                finish();
            }
            @Override
            public void didScanFailure(PDLCameraScanError error) {
                // エラー発生場合
                if(error.getCode() != null){
                    //エラーダイアログ表示
                    ToastUtil.showAlertNormalOneBtn(OCRReadResultActivity.this,
                            getString(R.string.EC99_002),
                            new AlertListener() {
                                @Override
                                public void sure() {
                                    // Runs only when the failure carries a non-null code; the
                                    // detail string is "RUN_" followed by that code, and a failure
                                    // without a code shows nothing.
                                    CommonUtil.doFinish(OCRReadResultActivity.this
                                            , ExConst.SDK_RESULT_ABNORMAL
                                            , "EC99_002"
                                            , "RUN_" + error.getCode()
                                            , false
                                            , getString(R.string.LOG_CAMERA_START)
                                            , getScreenId());
                                }
                            });
                }
            }
            @Override
            public void didScanCancel() {
                // A cancelled scan only clears isRun, so the user can tap next or recapture again.
                isRun = false;
            }
            @Override
            public void getLogData(PDLCameraScanLogInfo logInfo, String tag, int logLevel, String msg) {
            }
        });

        // A non-null return means the scan never started; the detail passed to doFinish is the
        // fixed "CONFIG_".
        if (error != null) {
            //エラーダイアログ表示
            ToastUtil.showAlertNormalOneBtn(OCRReadResultActivity.this,
                    getString(R.string.EC99_002),
                    new AlertListener() {
                        @Override
                        public void sure() {
                            CommonUtil.doFinish(OCRReadResultActivity.this
                                    , ExConst.SDK_RESULT_ABNORMAL
                                    , "EC99_002"
                                    , "CONFIG_"
                                    , false
                                    , getString(R.string.MSG_CAMERA_START)
                                    , getScreenId());
                        }
                    });
        }
    }

    /**
     * 免許htmlと連携するデータ取得
     *
     * @return JSONObject
     * @throws Exception
     */
    private JSONObject getDrivingOcrHtmlData() throws Exception {
        // Builds the driving-licence payload from the shared VERFY_DATA. Each key is prefixed
        // "dl-" and the category array comes from getType. Exceptions are printed and rethrown to
        // onCreate.
        JSONObject webData = new JSONObject();
        VERFY_DATA vdData = MainApplication.getInstance().getVerfyData();
        try {
            webData.put("dl-name", vdData.NAME);
            webData.put("dl-kana", vdData.KANA);
            webData.put("dl-birth", vdData.BIRTH);
            webData.put("dl-addr", vdData.ADDRESS);
            webData.put("dl-issue", vdData.ISSUANCE_DATE);
            webData.put("dl-expire", vdData.EXPIRATION);
            webData.put("dl-color-class", vdData.BAND_COLOR);
            webData.put("dl-condition1", vdData.CONDITION_1);
            webData.put("dl-condition2", vdData.CONDITION_2);
            webData.put("dl-condition3", vdData.CONDITION_3);
            webData.put("dl-condition4", vdData.CONDITION_4);
            webData.put("dl-number", vdData.NUMBER);
            // TYPE is a string of '0'/'1' flags whose character positions getType reads one by
            // one.
            String type = vdData.TYPE;
            // Web調整用：長さ足りないサポート
            JSONArray jsonArray = new JSONArray();
            // When the length equals ExConst.OCR_TYPE_LENGTH_14 a single "0" is appended, making
            // the string one character longer so a flag slot past the original end reads as not
            // held.
            if(ExConst.OCR_TYPE_LENGTH_14 == type.length()){
                type = type + "0";
            }
            webData.put("dl-categories", getType(vdData, type));
            webData.put("dl-sc", MainApplication.getInstance().getVerfyData().COMMISSION);
            // The photo is sent as a data URI: the base64 text from CommonUtil.bitmapToBase64
            // follows a "data:image/png;base64," prefix.
            webData.put("dl-photo", "data:image/png;base64,"+CommonUtil.bitmapToBase64(MainApplication.getInstance().getVerfyData().PHOTO_IMG));
            return webData;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns seventeen objects. Tags 25 to 38 each carry a category label, an empty date and
     * licensed true, and tags 22, 23 and 24 carry only the dates DATE_NIKOGEN, DATE_OTHER and
     * DATE_SECOND. The flag index per tag is 25→0, 26→12, 27→14, 28→1, 29→2, 30→3, 31→4, 32→5,
     * 33→6, 34→8, 35→13, 36→9 and 37→10, and tag 38 combines indices 7 and 11.
     */
    private JSONArray getType(VERFY_DATA vdData, String type) throws Exception {
        JSONArray jsonArray = new JSONArray();
        JSONObject drivingJsonObject1 = new JSONObject();
        drivingJsonObject1.put("tag", 25);
        // The same pattern holds for every tag from 25 to 37. When TYPE_NUM is "?", the name is
        // "ー". Otherwise, if the string reaches the index, a '1' gives the label and anything else
        // gives "ー"; a string too short for the index leaves "name" unset. For example,
        // "100000000000000" labels only tag 25 with "大型".
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject1.put("name", "ー");
        } else if(type.length() > 0){
            if("1".equals(type.substring(0,1))){
                drivingJsonObject1.put("name", "大型");
            }else {
                drivingJsonObject1.put("name", "ー");
            }
        }
        drivingJsonObject1.put("date", "");
        drivingJsonObject1.put("licensed", true);
        jsonArray.put(drivingJsonObject1);
        JSONObject drivingJsonObject2 = new JSONObject();
        drivingJsonObject2.put("tag", 26);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject2.put("name", "ー");
        } else if(type.length() > 12){
            if("1".equals(type.substring(12,13))){
                drivingJsonObject2.put("name", "中型");
            }else {
                drivingJsonObject2.put("name", "ー");
            }
        }
        drivingJsonObject2.put("date", "");
        drivingJsonObject2.put("licensed", true);
        jsonArray.put(drivingJsonObject2);
        JSONObject drivingJsonObject3 = new JSONObject();
        drivingJsonObject3.put("tag", 27);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject3.put("name", "ー");
        } else if(type.length() > 14){
            if("1".equals(type.substring(14,15))){
                drivingJsonObject3.put("name", "準中型");
            }else {
                drivingJsonObject3.put("name", "ー");
            }
        }
        drivingJsonObject3.put("date", "");
        drivingJsonObject3.put("licensed", true);
        jsonArray.put(drivingJsonObject3);
        JSONObject drivingJsonObject4 = new JSONObject();
        drivingJsonObject4.put("tag", 28);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject4.put("name", "ー");
        } else if(type.length() > 1){
            if("1".equals(type.substring(1,2))){
                drivingJsonObject4.put("name", "普通");
            }else {
                drivingJsonObject4.put("name", "ー");
            }
        }
        drivingJsonObject4.put("date", "");
        drivingJsonObject4.put("licensed", true);
        jsonArray.put(drivingJsonObject4);
        JSONObject drivingJsonObject5 = new JSONObject();
        drivingJsonObject5.put("tag", 29);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject5.put("name", "ー");
        } else if(type.length() > 2){
            if("1".equals(type.substring(2,3))){
                drivingJsonObject5.put("name", "大特");
            }else {
                drivingJsonObject5.put("name", "ー");
            }
        }
        drivingJsonObject5.put("date", "");
        drivingJsonObject5.put("licensed", true);
        jsonArray.put(drivingJsonObject5);
        JSONObject drivingJsonObject6 = new JSONObject();
        drivingJsonObject6.put("tag", 30);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject6.put("name", "ー");
        } else if(type.length() > 3){
            if("1".equals(type.substring(3,4))){
                drivingJsonObject6.put("name", "大自二");
            }else {
                drivingJsonObject6.put("name", "ー");
            }
        }
        drivingJsonObject6.put("date", "");
        drivingJsonObject6.put("licensed", true);
        jsonArray.put(drivingJsonObject6);
        JSONObject drivingJsonObject7 = new JSONObject();
        drivingJsonObject7.put("tag", 31);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject7.put("name", "ー");
        } else if(type.length() > 4){
            if("1".equals(type.substring(4,5))){
                drivingJsonObject7.put("name", "普自二");
            }else {
                drivingJsonObject7.put("name", "ー");
            }
        }
        drivingJsonObject7.put("date", "");
        drivingJsonObject7.put("licensed", true);
        jsonArray.put(drivingJsonObject7);
        JSONObject drivingJsonObject8 = new JSONObject();
        drivingJsonObject8.put("tag", 32);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject8.put("name", "ー");
        } else if(type.length() > 5){
            if("1".equals(type.substring(5,6))){
                drivingJsonObject8.put("name", "小特");
            }else {
                drivingJsonObject8.put("name", "ー");
            }
        }
        drivingJsonObject8.put("date", "");
        drivingJsonObject8.put("licensed", true);
        jsonArray.put(drivingJsonObject8);
        JSONObject drivingJsonObject9 = new JSONObject();
        drivingJsonObject9.put("tag", 33);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject9.put("name", "ー");
        } else if(type.length() > 6){
            if("1".equals(type.substring(6,7))){
                drivingJsonObject9.put("name", "原付");
            }else {
                drivingJsonObject9.put("name", "ー");
            }
        }
        drivingJsonObject9.put("date", "");
        drivingJsonObject9.put("licensed", true);
        jsonArray.put(drivingJsonObject9);
        JSONObject drivingJsonObject10 = new JSONObject();
        drivingJsonObject10.put("tag", 34);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject10.put("name", "ー");
        } else if(type.length() > 8){
            if("1".equals(type.substring(8,9))){
                drivingJsonObject10.put("name", "大二");
            }else {
                drivingJsonObject10.put("name", "ー");
            }
        }
        drivingJsonObject10.put("date", "");
        drivingJsonObject10.put("licensed", true);
        jsonArray.put(drivingJsonObject10);
        JSONObject drivingJsonObject11 = new JSONObject();
        drivingJsonObject11.put("tag", 35);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject11.put("name", "ー");
        } else if(type.length() > 13){
            if("1".equals(type.substring(13,14))){
                drivingJsonObject11.put("name", "中二");
            }else {
                drivingJsonObject11.put("name", "ー");
            }
        }
        drivingJsonObject11.put("date", "");
        drivingJsonObject11.put("licensed", true);
        jsonArray.put(drivingJsonObject11);
        JSONObject drivingJsonObject12 = new JSONObject();
        drivingJsonObject12.put("tag", 36);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject12.put("name", "ー");
        } else if(type.length() > 9){
            if("1".equals(type.substring(9,10))){
                drivingJsonObject12.put("name", "普二");
            }else {
                drivingJsonObject12.put("name", "ー");
            }
        }
        drivingJsonObject12.put("date", "");
        drivingJsonObject12.put("licensed", true);
        jsonArray.put(drivingJsonObject12);
        JSONObject drivingJsonObject13 = new JSONObject();
        drivingJsonObject13.put("tag", 37);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject13.put("name", "ー");
        } else if(type.length() > 10){
            if("1".equals(type.substring(10,11))){
                drivingJsonObject13.put("name", "大特二");
            }else {
                drivingJsonObject13.put("name", "ー");
            }
        }
        drivingJsonObject13.put("date", "");
        drivingJsonObject13.put("licensed", true);
        jsonArray.put(drivingJsonObject13);
        JSONObject drivingJsonObject14 = new JSONObject();
        drivingJsonObject14.put("tag", 38);
        if(vdData.TYPE_NUM.equals("?")){
            drivingJsonObject14.put("name", "ー");
        } else if(type.length() > 11){
            // Tag 38 needs length 12 or more and reads two flags. Index 7 alone gives "け引", index
            // 11 alone "け引二", both give "引・引二" and neither gives "ー". A character other than '0'
            // or '1' in either slot leaves "name" unset.
            if("1".equals(type.substring(7,8)) && "0".equals(type.substring(11,12))){
                drivingJsonObject14.put("name", "け引");
            }else if("0".equals(type.substring(7,8)) && "1".equals(type.substring(11,12))){
                drivingJsonObject14.put("name", "け引二");
            }else if("1".equals(type.substring(7,8)) && "1".equals(type.substring(11,12))){
                drivingJsonObject14.put("name", "引・引二");
            }else if("0".equals(type.substring(7,8)) && "0".equals(type.substring(11,12))){
                drivingJsonObject14.put("name", "ー");
            }
        }
        drivingJsonObject14.put("date", "");
        drivingJsonObject14.put("licensed", true);
        jsonArray.put(drivingJsonObject14);
        JSONObject drivingJsonObject15 = new JSONObject();
        // These three entries have no name or licensed field, only a date taken from VERFY_DATA.
        drivingJsonObject15.put("tag", 22);
        drivingJsonObject15.put("date", MainApplication.getInstance().getVerfyData().DATE_NIKOGEN);
        jsonArray.put(drivingJsonObject15);
        JSONObject drivingJsonObject16 = new JSONObject();
        drivingJsonObject16.put("tag", 23);
        drivingJsonObject16.put("date", MainApplication.getInstance().getVerfyData().DATE_OTHER);
        jsonArray.put(drivingJsonObject16);
        JSONObject drivingJsonObject17 = new JSONObject();
        drivingJsonObject17.put("tag", 24);
        drivingJsonObject17.put("date", MainApplication.getInstance().getVerfyData().DATE_SECOND);
        jsonArray.put(drivingJsonObject17);
        return jsonArray;
    }

    /**
     * 個人番号htmlと連携するデータ取得
     *
     * @return JSONObject
     * @throws Exception
     */
    private JSONObject getMyNumOcrHtmlData() throws Exception {
        // Builds the payload with "cardinfo-" keys. ISSUANCE_DATE goes under
        // "cardinfo-cert-expire", separate from EXPIRATION under "cardinfo-expire". Exceptions are
        // printed and rethrown.
        JSONObject webData = new JSONObject();
        VERFY_DATA vdData = MainApplication.getInstance().getVerfyData();
        try {
            webData.put("cardinfo-name", vdData.NAME);
            webData.put("cardinfo-kana", vdData.KANA);
            webData.put("cardinfo-addr", vdData.ADDRESS);
            webData.put("cardinfo-birth", vdData.BIRTH);
            webData.put("cardinfo-sex", vdData.GENDER);
            webData.put("cardinfo-expire", vdData.EXPIRATION);
            webData.put("cardinfo-mynumber", vdData.NUMBER);
            webData.put("cardinfo-cert-expire", vdData.ISSUANCE_DATE);
            // The photo is encoded the same way as the licence photo, as a base64 data URI with a
            // PNG prefix.
            webData.put("cardinfo-photo", "data:image/png;base64,"+CommonUtil.bitmapToBase64(MainApplication.getInstance().getVerfyData().PHOTO_IMG));
            return webData;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 在留カードhtmlと連携するデータ取得
     *
     * @return JSONObject
     * @throws Exception
     */
    private JSONObject getResidentOcrHtmlData() throws Exception {
        // Builds the payload with "rc-" keys. "rc-expire" takes DATE_OF_EXPIRATION, while
        // "rc-period-of-validity-jp" takes EXPIRATION. Exceptions are printed and rethrown.
        JSONObject webData = new JSONObject();
        VERFY_DATA vdData = MainApplication.getInstance().getVerfyData();
        try {
            webData.put("rc-name", vdData.NAME);
            webData.put("rc-addr", vdData.ADDRESS);
            webData.put("rc-birth", vdData.BIRTH);
            webData.put("rc-sex", vdData.GENDER);
            webData.put("rc-number", vdData.NUMBER);
            webData.put("rc-nation", vdData.NATIONALITY);
            webData.put("rc-expire", vdData.DATE_OF_EXPIRATION);
            webData.put("rc-date-of-issue", vdData.ISSUANCE_DATE); // 交付年月日
            webData.put("rc-period-of-validity-jp", vdData.EXPIRATION);
            webData.put("rc-photo", "data:image/png;base64,"+CommonUtil.bitmapToBase64(MainApplication.getInstance().getVerfyData().PHOTO_IMG));
            return webData;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 特別永住者ID証明書htmlと連携するデータ取得
     *
     * @return JSONObject
     * @throws Exception
     */
    private JSONObject getSpecialOcrHtmlData() throws Exception {
        // Uses the same "rc-" key set as getResidentOcrHtmlData, plus "rc-date-of-approval".
        JSONObject webData = new JSONObject();
        VERFY_DATA vdData = MainApplication.getInstance().getVerfyData();
        try {
            webData.put("rc-name", vdData.NAME);
            webData.put("rc-addr", vdData.ADDRESS);
            webData.put("rc-birth", vdData.BIRTH);
            webData.put("rc-sex", vdData.GENDER);
            webData.put("rc-number", vdData.NUMBER);
            webData.put("rc-nation", vdData.NATIONALITY);
            webData.put("rc-expire", vdData.DATE_OF_EXPIRATION);
            // Both "rc-date-of-approval" and the next key are filled from the same ISSUANCE_DATE
            // value.
            webData.put("rc-date-of-approval", vdData.ISSUANCE_DATE); // 交付年月日
            webData.put("rc-date-of-issue", vdData.ISSUANCE_DATE); // 交付年月日
            webData.put("rc-period-of-validity-jp", vdData.EXPIRATION);
            webData.put("rc-photo", "data:image/png;base64,"+CommonUtil.bitmapToBase64(MainApplication.getInstance().getVerfyData().PHOTO_IMG));
            return webData;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * ヘッダー表示/非表示
     *
     * @return int
     */
    @Override
    protected int getTitleBarId() {
        // The fixed -1 is what this screen returns to the base class for the header setting.
        return -1;
    }

    @Override
    protected String getCloseMsgId() {
        // Message id returned to the base class for the close action on this screen.
        return "IC00_009";
    }

    @Override
    public String getScreenId() {
        // This id is passed with every event and error log written from this screen and with the
        // doFinish calls.
        return "G0160-01";
    }
}
