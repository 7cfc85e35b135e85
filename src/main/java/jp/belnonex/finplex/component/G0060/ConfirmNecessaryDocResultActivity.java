/*
 * Shows the captured front and back images of an identity document. The user confirms each image
 * with a checkbox or recaptures it, and must answer the address radio group before Next is
 * enabled. Next runs server OCR on a background thread when the config enables it; the listener
 * posts each result to the handler on the UI thread. A success or a skip goes on to a face-ID
 * token request and then to StartDetectFaceActivity. Shared state lives in MainApplication's
 * verify data (images, crop results, the OCR_REQUEST counter) plus a local cache of the
 * front-image hash and the last error, and the inherited isRun flag blocks clicks while a request,
 * scan or dialog is pending.
 */
package jp.belnonex.finplex.component.G0060;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScanError;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogInfo;
import com.belnonex.pfu.pdlcamerascan.PDLDocInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.component.G0170.CameraTipActivity;
import jp.belnonex.finplex.component.G0170.CameraTipDialog;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.CameraCaptureListener;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.interfaces.OcrResponseListener;
import jp.belnonex.finplex.model.SYSTEM_CODE;
import jp.belnonex.finplex.security.ShaUtil;
import jp.belnonex.finplex.service.SF010.OCRRead;
import jp.belnonex.finplex.service.SF011.DrawFaceImage;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.MattersCheckUtils;
import jp.belnonex.finplex.utils.SystemCodeUtil;
import jp.belnonex.finplex.utils.ToastUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;
import jp.belnonex.finplex.utils.faceid.ResultModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves Next, both recapture buttons and the camera tip link, telling them apart
 * by view id.
 */
public class ConfirmNecessaryDocResultActivity extends BaseActivity implements View.OnClickListener {
    CheckBox chkFront; //表
    CheckBox chkBack; //裏
    RadioGroup chkBackStatus; //精算要否
    Button nextBtn; //NEXTボタン
    ScrollView scrollView;
    TextView titleFront; //表
    TextView titleBack; //裏
    Button recaptureFront; //表
    Button recaptureBack; //裏
    ImageView imageViewFront; //表
    ImageView imageViewBack; //裏
    /**
     * True when the stored trim result for that side is non-empty and not "0". While true, that
     * side's checkbox is hidden and the prompt shows an error.
     */
    boolean isObverseCropFailed = false; //表
    boolean isReverseCropFailed = false; //裏

    int cardType;

    /**
     * Delay in milliseconds before an OCR success or error message is handled on the UI thread.
     */
    private final int UPDATE_LIST_DELAY_TIME = 200;
    /**
     * Tells chkAllCheck which control changed. Only BACK_CB changes its behaviour: the scroll to
     * the radio group after the back checkbox is checked.
     */
    private final int FRONT_CB = 1;
    private final int BACK_CB = 2;
    private final int BACK_RD = 0;
    /**
     * Stops checkAddressField from starting a second MattersCheckTask while one is running. The
     * task callback clears it, and so does a failure to start the task.
     */
    private boolean isMatterChecking = false;
    /**
     * Keyed by ExConst.CACHE_KEYS, this holds the SHA-256 hash of the front image beside the last
     * OCR error and the last token error. A null error under a hash means the last call for that
     * image succeeded.
     */
    private Map<ExConst.CACHE_KEYS, String> cachedResponseError = new HashMap<>();
    /**
     * When one of these codes is cached against an unchanged front image, Next shows it again
     * without calling the server or counting a request.
     */
    private final String[] OCR_IMG_ERRORS = {"IC01_020", "IC01_021", "IC01_022", "IC01_034", "IC01_035"};
    private Dialog addressChangeConfirmationDialog;
    private CheckImageReflectionDialog checkImageReflectionDialog;

    /**
     * Token errors that end the flow with IC99_001 once OCR_REQUEST has reached OCR_LIMIT. In
     * postFaceIdFinishDialog they also reset the front checkbox.
     */
    private static final Set<String> TOKEN_CHECK_OCR_LIMIT_ERRORS = new HashSet<>(Arrays.asList("IC01_029", "IC01_037", "IC01_038"));

    /**
     * Recreated on each Next click. getBizToken's callback uses it to turn the HTTP code and
     * result into a ResultModel.
     */
    private ErrorHandle errorHandle;
    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0060_title);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0060_layout_confirm_necessary_doc_result;
    }

    /**
     * Looks up the views and wires the listeners. Every checkbox or radio change goes through
     * chkAllCheck, which recomputes all button states from the three controls together.
     */
    @Override
    protected void initComponents() {
        // 表側
        imageViewFront = findViewById(R.id.imageview_img_front);
        chkFront = findViewById(R.id.button_check_front);
        recaptureFront = findViewById(R.id.button_recapture_front);

        // 裏側
        imageViewBack = findViewById(R.id.imageview_img_back);
        chkBack = findViewById(R.id.button_check_back);
        recaptureBack = findViewById(R.id.button_recapture_back);
        chkBackStatus = findViewById(R.id.button_check_back_status_area);

        // 次に進むNEXTボタン
        nextBtn = findViewById(R.id.button_next);
        titleFront = findViewById(R.id.textview_title_front);
        titleBack = findViewById(R.id.textview_title_back);
        scrollView = findViewById(R.id.scrollView_contents);

        // ボタン押下監視
        recaptureFront.setOnClickListener(this);
        recaptureBack.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        scrollView.setSmoothScrollingEnabled(true);

        //撮影Tips
        TextView cameraTip = (TextView) this.findViewById(R.id.cameraTip);
        cameraTip.setOnClickListener(this);

        // お届け住所と表面に記載の住所の変更の有無（精算要否）
        chkBackStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A radio change only recomputes the recapture and Next button states.
                chkAllCheck(BACK_RD);
            }
        });

        // 表のチェックボックス
        chkFront.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chkAllCheck(FRONT_CB);
                // When the back image is hidden, the front checkbox is the last confirmation, so
                // checking it starts the address check instead.
                if (isChecked && imageViewBack.getVisibility() != View.VISIBLE) {
                    processAddressChangeCheckLogic();
                }
            }
        });

        // 裏のチェックボックス
        chkBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chkAllCheck(BACK_CB);
                // With the back image shown, checking the back checkbox is what starts the address
                // check.
                if (isChecked) {
                    processAddressChangeCheckLogic();
                }
            }
        });

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Permits every operation on this thread for the rest of its life. This is set before
            // the base onCreate and init run.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            super.onCreate(savedInstanceState);
            // Any exception from base setup or init goes to CommonUtil.doException instead of
            // escaping onCreate.
            init();

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are cancelled and nulled so they do not outlive the window. The callbacks
        // null-check these fields and skip them afterwards.
        if (checkImageReflectionDialog != null) {
            checkImageReflectionDialog.cancel();
            checkImageReflectionDialog = null;
        }
        if (addressChangeConfirmationDialog != null) {
            addressChangeConfirmationDialog.cancel();
            addressChangeConfirmationDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 初期化処理
     */
    private void init() {
        // 表ボタンBG全線表示と有効化処理
        recaptureFront.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
        // Both recapture buttons start enabled with a red border. chkAllCheck greys a button out
        // whenever its checkbox is checked.
        recaptureFront.setEnabled(true);

        // 裏ボタンBG全線表示と有効化処理
        recaptureBack.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
        recaptureBack.setEnabled(true);

        // ProgressBarを2個目の黄色に
        ProgressBar progressBar = findViewById(R.id.toolbar_progressbar);
        progressBar.setProgress(50);

        // 表、裏のImageViewのサイズ調整
        resizeImageView();

        //　次へボタン非活性
        nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
        // Next starts disabled. Only chkAllCheck and restImageCheckBox enable it again.
        nextBtn.setEnabled(false);

        // チェックボックス初期化
        chkFront.setChecked(false);
        chkBack.setChecked(false);
        isMatterChecking = false;

        // 「お届け案内書」送付住所 ＝ 本人確認書類・裏面記載の現住所 の選択状態を設定
        if (MainApplication.getInstance().getVerfyData().REVERSE_CHECK) {
            // transferToNext writes REVERSE_CHECK from the radio group, so returning here restores
            // an earlier "true" answer. A false value leaves no button selected, which forces a
            // new choice.
            chkBackStatus.check(R.id.button_check_back_status_true);
        } else {
            chkBackStatus.clearCheck();
        }

        // 表側のチェック
        if (CommonUtil.isEmpty(MainApplication.getInstance().getObverseImgTrim())) {
            isObverseCropFailed = false;
        } else {
            // Empty or "0" means the crop succeeded; any other value, for example "3", marks the
            // side as failed.
            isObverseCropFailed = "0".equals(MainApplication.getInstance().getObverseImgTrim()) ? false : true;
        }
        // 裏側のチェック
        if (CommonUtil.isEmpty(MainApplication.getInstance().getReverseImgTrim())) {
            isReverseCropFailed = false;
        } else {
            isReverseCropFailed = "0".equals(MainApplication.getInstance().getReverseImgTrim()) ? false : true;
        }
        // Must run after both crop flags are set, because the prompt text is chosen from them.
        showNextBtnAndMsg();

        // IMG画面表示とRecaptureBTN表示
        showImgAndRecaptureBtn();
        // CheckBox表示
        showCheckBox();
        ExProgressDialog.close();

        // Looks up the system code for the document kind using DOC_TYPE. OTHER1 "1" hides the back
        // image, checkbox and recapture button; the back title is left as showImgAndRecaptureBtn
        // set it.
        SYSTEM_CODE data = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN,
                String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE));
        if (data != null) {
            // This runs after showCheckBox, so it overrides the back visibility set there.
            // chkAllCheck then treats the hidden back as confirmed only if no reverse trim result
            // is stored.
            if ("1".equals(data.OTHER1)) {//書類情報_住所印字有無区分=無の場合は裏面表示しない
                //1：無し
                imageViewBack.setVisibility(View.GONE);
                chkBack.setVisibility(View.GONE);
                recaptureBack.setVisibility(View.GONE);
            } else if ("2".equals(data.OTHER1)) {
                //2：有り
            }
        }
    }

    /**
     * リサイズ画像サイズ
     */
    private void resizeImageView() {
        // The height keeps a 1014:634 ratio to the width. For example, a width of 1014 gives 634,
        // and a width of 507 gives 317.
        int width = this.getImageViewMaxSize();
        double height = width / 1014.0 * 634;
        if (imageViewFront.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = imageViewFront.getLayoutParams();
            params.width = width;
            params.height = (int) height;
            imageViewFront.setLayoutParams(params);
            // FIT_XY stretches the bitmap to fill exactly the computed box. Only views visible at
            // this point are resized.
            imageViewFront.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (imageViewBack.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = imageViewBack.getLayoutParams();
            params.width = width;
            params.height = (int) height;
            imageViewBack.setLayoutParams(params);
            imageViewBack.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * NEXTボタン活性処理
     */
    private void showNextBtnAndMsg() {
        // Chooses one of four prompts from the two crop flags. In the error cases the style
        // switches and the view scrolls to the top so the message is in sight. This is called from
        // init and after each successful rescan.
        TextView testViewMsg = findViewById(R.id.testview_loadingmsg);
        if (isObverseCropFailed) {
            if (isReverseCropFailed) {
                // 表、裏共に撮影失敗
                testViewMsg.setText(R.string.G0060_prompt_both_ng);
            } else {
                // 表撮影失敗の場合、裏は撮影失敗しない
                testViewMsg.setText(R.string.G0060_prompt_front_ng);
            }
            testViewMsg.setTextAppearance(R.style.FaceTrustErrorMsgTextStyle);
            scrollToTop();
        } else if (isReverseCropFailed) {
            // 表は撮影失敗しない、裏のみ撮影失敗
            testViewMsg.setText(R.string.G0060_prompt_back_ng);
            testViewMsg.setTextAppearance(R.style.FaceTrustErrorMsgTextStyle);
            scrollToTop();
        } else {
            testViewMsg.setText(R.string.G0060_prompt);
            testViewMsg.setTextAppearance(R.style.FaceTrustMsgTextStyle);
        }
    }

    /**
     * IMG画面表示とRecaptureBTN表示
     */
    private void showImgAndRecaptureBtn() {
        // 表画面表示とRecaptureBTN表示
        Bitmap bmpObverse = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
        // A null bitmap hides that side's image and recapture button. The front title stays
        // visible in both branches, while the back title hides with its image.
        if (bmpObverse != null) {
            imageViewFront.setImageBitmap(bmpObverse);
            recaptureFront.setVisibility(View.VISIBLE);
            titleFront.setVisibility(View.VISIBLE);
        } else {
            imageViewFront.setVisibility(View.GONE);
            recaptureFront.setVisibility(View.GONE);
            titleFront.setVisibility(View.VISIBLE);
        }

        // 裏画面表示とRecaptureBTN表示
        Bitmap bmpReverse = MainApplication.getInstance().getVerfyData().REVERSE_IMG;
        if (bmpReverse != null) {
            imageViewBack.setImageBitmap(bmpReverse);
            recaptureBack.setVisibility(View.VISIBLE);
            titleBack.setVisibility(View.VISIBLE);
        } else {
            imageViewBack.setVisibility(View.GONE);
            recaptureBack.setVisibility(View.GONE);
            titleBack.setVisibility(View.GONE);
        }
    }


    /**
     * チェックボックス表示
     */
    private void showCheckBox() {
        // 表側チェックボックス表示
        if (isObverseCropFailed) {
            chkFront.setVisibility(View.GONE);
        } else {
            chkFront.setVisibility(View.VISIBLE);
            chkFront.setChecked(false);
        }

        // 裏側チェックボックス表示
        if (isReverseCropFailed) {
            chkBack.setVisibility(View.GONE);
        } else {
            chkBack.setVisibility(View.VISIBLE);
            chkBack.setChecked(false);
        }
    }

    /**
     * ボタン共通処理
     *
     * @param v ボタン本体
     */
    @Override
    public void onClick(View v) {
        // isRun is set by whichever action is in progress, and clicks are ignored until a callback
        // or dialog clears it.
        if (isRun) {
            return;
        }

        try {
            if (v.getId() == R.id.button_next) {// 次へボタン押下
                // Throughout this class, a false return from CommonUtil's log writers stops the
                // current step.
                if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_NEXT_BTN), getScreenId())) {
                    return;
                }
                // A fresh ErrorHandle is created before transferToNext, whose token callback
                // depends on this field.
                errorHandle=new ErrorHandle(this);
                isRun = true;
                ExProgressDialog.show(this);
                transferToNext();

            } else if (v.getId() == R.id.button_recapture_front) {
                // 表 リカプチャーボタン処理
                isRun = true;
                // isRun is set before logging and starting the camera. The scan's success or
                // cancel callback clears it.
                if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_RECAPTURE_BTN), getScreenId())) {
                    return;
                }
                doCameraScan(imageViewFront, true);
            } else if (v.getId() == R.id.button_recapture_back) {
                // 裏 リカプチャーボタン処理
                isRun = true;
                if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_RECAPTURE_BTN), getScreenId())) {
                    return;
                }
                doCameraScan(imageViewBack, false);
            } else if (v.getId() == R.id.cameraTip) {
                // The tip dialog does not set isRun, so it can be opened at any time.
                CameraTipDialog cameraTipDialog = new CameraTipDialog(this);
                cameraTipDialog.show();
            }
        } catch (Exception e) {
            // Catches exceptions thrown by doCameraScan and the Next flow.
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * 確認全チェック
     */
    private void chkAllCheck(final int id) {
        // 表チェックボタン
        boolean f = false;
        if (chkFront.getVisibility() == View.VISIBLE) {
            if (chkFront.isChecked()) {
                recaptureFront.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
                recaptureFront.setEnabled(false);
                //   Front and chk back is not show, scroll to Address.
                if (chkBack.getVisibility() != View.VISIBLE && MainApplication.getInstance().getVerfyData().REVERSE_CHECK_IMAGE_DONE) {
                    scrollView.smoothScrollTo(0, this.chkBackStatus.getBottom());
                }
                f = true;
            } else {
                recaptureFront.setEnabled(true);
                recaptureFront.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
                f = false;
            }
        }

        // 裏チェックボタン
        boolean b = false;
        if (chkBack.getVisibility() == View.VISIBLE) {
            if (chkBack.isChecked()) {
                recaptureBack.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
                recaptureBack.setEnabled(false);

                // Scrolls only when the back checkbox itself changed, not when the front checkbox
                // or the radio group changed.
                if (id == BACK_CB && MainApplication.getInstance().getVerfyData().REVERSE_CHECK_IMAGE_DONE) {
                    scrollView.smoothScrollTo(0, this.chkBackStatus.getBottom());
                }
                b = true;
            } else {
                recaptureBack.setEnabled(true);
                recaptureBack.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red));
                b = false;
            }
        } else {
            // A hidden back counts as confirmed only when no reverse trim result is stored. Any
            // stored value keeps b false.
            if (CommonUtil.isEmpty(MainApplication.getInstance().getReverseImgTrim())) {
                b = true;
            }
        }
        // 精算チェック
        boolean k = chkBackStatus.getCheckedRadioButtonId() != -1;

        // 次へ又は完了ボタン
        if (f && b && k) {
            nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
            nextBtn.setEnabled(false);
        }
    }


    /**
     * 次へボタンの共通処理
     */
    private void transferToNext() {
        // 返済条件
        MainApplication.getInstance().getVerfyData().REVERSE_CHECK = chkBackStatus.getCheckedRadioButtonId() == R.id.button_check_back_status_true;

        // OCR機能をチェック
        if (MainApplication.getInstance().getConfigFileData().OCR_ENABLE == ExConst.OCR_ENABLE_ON) {
            // OCRの機能する場合
            if (canSkipOcr()) {
                if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                    // カメラ再撮影促すポップアップ_表示
                    if (1 == MainApplication.getInstance().getConfigFileData().OCR_READ_CHECK_FLG && MainApplication.getInstance().getVerfyData().OCR_READ_CHECK.equals("1")) {
                        showCheckImageReflectionDialog(true);
                    } else {
                        getBizToken(ConfirmNecessaryDocResultActivity.this, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
                    }
                } else {
                    getBizToken(ConfirmNecessaryDocResultActivity.this, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
                }
            } else {
                // The OCR cannot be skipped here. If the image is unchanged and its cached error
                // is one of OCR_IMG_ERRORS, that error is shown again with no server call and no
                // count toward the limit.
                if (isSameOcrObvImg()) {
                    String key = cachedResponseError.get(ExConst.CACHE_KEYS.OCR_ERROR);
                    for (final String errCode : OCR_IMG_ERRORS) {
                        if (errCode.equals(key)) {
                            // ファイルログ出力
                            if (!CommonUtil.writeErrorLog(this, "サーバOCR", errCode + "_(skip)", getScreenId())) {
                                return;
                            }

                            ExProgressDialog.close();
                            ToastUtil.showAlertNormalOneBtn(this, getString(CommonUtil.getResource(errCode)), new AlertListener() {
                                @Override
                                public void sure() {
                                    // チェックボックス初期化
                                    if ("IC01_035".equals(errCode)) {
                                        // IC01_035 resets only the front checkbox and leaves the
                                        // back as it is; the other codes uncheck both.
                                        restImageCheckBox(false, null);
                                    } else {
                                        restImageCheckBox(false, false);
                                    }
                                    scrollToFrontTitle();
                                    isRun = false;
                                }
                            });
                            return;
                        }
                    }
                }
                // 本人確認書類識別
                if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                    if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_SF_010_OCR), getScreenId())) {
                        return;
                    }
                    // The upload runs on a new thread. Its results return through handler, so UI
                    // work stays on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                doOcr();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtil.doException(ConfirmNecessaryDocResultActivity.this, e);
                            }
                        };
                    }.start();
                } else {
                    ExProgressDialog.close();
                    ToastUtil.showAlertNormalOneBtn(this, getString(R.string.IC99_001), new AlertListener() {
                        @Override
                        public void sure() {
                            // 本人確認書類撮影のログアウト_ログアウト実行_ファイルログ出力する
                            CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, ExConst.SDK_RESULT_INTERRUPTED
                                    , "IC99_001", "FOOTERBUTTON_" + MainApplication.getInstance().getVerfyData().DOC_TYPE, false, "サーバOCR", getScreenId());
                        }
                    });
                }
            }
        } else if (MainApplication.getInstance().getConfigFileData().OCR_ENABLE == ExConst.OCR_ENABLE_OFF) {
            // OCRを利用しない場合、
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_SF_010_FACE_DRAW), getScreenId())) {
                return;
            }

            // With OCR off, the face is trimmed from the front image and the token is requested
            // with the DOC_RESULT type.
            ExProgressDialog.show(this);
            // 顔トリミング
            DrawFaceImage.faceTrim(MainApplication.getInstance().getVerfyData().OBVERSE_IMG
                    , MainApplication.getInstance().getVerfyData().DOC_TYPE);
            // BizToken_FaceIDトークン取得開始
            getBizToken(this, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_DOC_RESULT);
        }
    }

    /**
     * OCR処理
     *
     * @throws Exception
     */
    private void doOcr() throws Exception {
        // サーバーOCRを実施
        OCRRead.getInstance().uploadImage(ConfirmNecessaryDocResultActivity.this, getScreenId(), new OcrResponseListener() {
            @Override
            public void onResponse(Object data) {
                // UIスレッドに移行
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessageDelayed(msg, UPDATE_LIST_DELAY_TIME);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // UIスレッドに移行
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = errorCode;
                handler.sendMessageDelayed(msg, UPDATE_LIST_DELAY_TIME);
            }

            @Override
            public void onConnError() {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's Looper, and handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // キャシュファイルを削除
                saveOcrErrorForCache(null);

                // *******************
                // サーバーOCR実行回数
                // *******************
                MainApplication.getInstance().getVerfyData().OCR_REQUEST = MainApplication.getInstance().getVerfyData().OCR_REQUEST + 1;

                // カメラ再撮影促す
                if (1 == MainApplication.getInstance().getConfigFileData().OCR_READ_CHECK_FLG && MainApplication.getInstance().getVerfyData().OCR_READ_CHECK.equals("1")) {
                    // The argument is evaluated after the increment. For example, with a limit of
                    // 3 and OCR_REQUEST now 3, the dialog is shown with false.
                    showCheckImageReflectionDialog(MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT);
                } else {
                    getBizToken(ConfirmNecessaryDocResultActivity.this, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
                }
            } else if (msg.what == 2) {
                // By default the flow ends abnormally with EC99_003, logging the server code as
                // errorInfo; the branches below change this for some codes.
                ExProgressDialog.close();
                // リトライ可能かどうか
                boolean bRet = false;
                // チェックボックスを初期化して表の位置までスクロールするかどうか
                boolean needToScroll = false;
                String SDKThrowParamKey = ExConst.SDK_RESULT_ABNORMAL;
                String SDKThrowParamValue = "EC99_003";
                String errorInfo = msg.obj.toString();
                // These four server codes keep the default abnormal finish.
                if ("ES00_1001".equals(msg.obj) || "ES00_2001".equals(msg.obj)
                        || "ES00_3001".equals(msg.obj) || "ES08_9000".equals(msg.obj)) {

                } else if ("ES00_3002".equals(msg.obj)) {
                    SDKThrowParamValue = "EC00_001";
                } else if ("EC010_003".equals(msg.obj)) {

                    // EC010_003 counts as a request. Below the limit, DOC_TYPE "1", "2", "4" and
                    // "5" map to IC01_020, 021, 022 and 034, and the user may retry. Exactly at
                    // the limit, the flow is interrupted with IC99_001, logging DOC_TYPE; for
                    // example, with a limit of 3, the third failure reaches it.
                    MainApplication.getInstance().getVerfyData().OCR_REQUEST = MainApplication.getInstance().getVerfyData().OCR_REQUEST + 1;
                    if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        if ("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                            SDKThrowParamValue = "IC01_020";
                        } else if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                            SDKThrowParamValue = "IC01_021";
                        } else if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                            SDKThrowParamValue = "IC01_022";
                        } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                            SDKThrowParamValue = "IC01_034";
                        }
                        bRet = true; // ファイルログ出力する
                        needToScroll = true;
                    } else if (MainApplication.getInstance().getVerfyData().OCR_REQUEST == MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        SDKThrowParamKey = ExConst.SDK_RESULT_INTERRUPTED;
                        SDKThrowParamValue = "IC99_001";
                        errorInfo = MainApplication.getInstance().getVerfyData().DOC_TYPE;
                    } else {
                        bRet = true;
                    }
                } else if ("ES08_1001".equals(msg.obj)) {
                    // ES08_1001 follows the same counting, with IC01_035 as its retry message. At
                    // the limit, errorInfo stays as the server code.
                    MainApplication.getInstance().getVerfyData().OCR_REQUEST = MainApplication.getInstance().getVerfyData().OCR_REQUEST + 1;
                    if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        SDKThrowParamValue = "IC01_035";
                        bRet = true;
                        needToScroll = true;
                    } else if (MainApplication.getInstance().getVerfyData().OCR_REQUEST == MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        SDKThrowParamKey = ExConst.SDK_RESULT_INTERRUPTED;
                        SDKThrowParamValue = "IC99_001";
                    } else {
                        bRet = true;
                    }
                }

                // Only retryable outcomes are written to the error log here. The finishing path
                // passes its codes to CommonUtil.doFinish.
                if (bRet) {
                    if (!CommonUtil.writeErrorLog(ConfirmNecessaryDocResultActivity.this, "サーバOCR", msg.obj.toString() + "_" + errorInfo, getScreenId())) {
                        return;
                    }
                }

                //キャシュファイルを追加
                saveOcrErrorForCache(SDKThrowParamValue);

                // Copied into final locals so the anonymous AlertListener can read them.
                final boolean bRetTmp = bRet;
                final boolean needToScrollTmp = needToScroll;
                final String SDKThrowParamKeyTmp = SDKThrowParamKey;
                final String SDKThrowParamValueTmp = SDKThrowParamValue;
                final String errorInfoTmp = errorInfo;
                ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this, getString(CommonUtil.getResource(SDKThrowParamValue)), new AlertListener() {
                    @Override
                    public void sure() {
                        // A retryable error only clears isRun, after optionally resetting the
                        // checkboxes. Any other error finishes the flow with the chosen key and
                        // code.
                        if (bRetTmp) {
                            if (needToScrollTmp) {
                                // チェックボックス初期化
                                if ("IC01_035".equals(SDKThrowParamValueTmp)) {
                                    // 裏のチェックボタンは表示されない場合には表のチェックボタンだけをチェック
                                    restImageCheckBox(false, null);
                                } else {
                                    restImageCheckBox(false, false);
                                }
                                scrollToFrontTitle();
                            }
                            isRun = false;
                        } else {
                            // 本人確認書類撮影のログアウト_ログアウト実行_ファイルログ出力する
                            CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, SDKThrowParamKeyTmp
                                    , SDKThrowParamValueTmp, errorInfoTmp, false, "サーバOCR", getScreenId());
                        }
                    }
                });

            } else if (msg.what == 3) {
                // IC01_101 is not in OCR_IMG_ERRORS and is non-null, so the next Next runs OCR
                // again. Connection errors never increase OCR_REQUEST.
                ExProgressDialog.close();
                //キャシュファイルを追加
                saveOcrErrorForCache("IC01_101");
                ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this, getString(R.string.IC01_101), new AlertListener() {
                    @Override
                    public void sure() {
                        isRun = false;
                    }
                });
            }
        }
    };


    /**
     * Bizトークン取得処理
     */
    private void getBizToken(final Context context, ErrorHandle.FACE_ID_TYPE type) {
        // canSkipToken returns false, so the request branch always runs.
        if (canSkipToken()) {
            if (!CommonUtil.writeEventLog(context, getString(R.string.LOG_SF_104_FACE_TOKEN) + "(skip)", getScreenId())) {
                return;
            }

            goToNextActivity();
        } else {
            // ファイルログ出力
            if (!CommonUtil.writeEventLog(context, getString(R.string.LOG_SF_104_FACE_TOKEN), getScreenId())) {
                return;
            }
            if (!CommonUtil.writeEventLog(context, getString(R.string.LOG_SF_010_FACE_DRAW), getScreenId())) {
                return;
            }

            // 顔トリミング
            DrawFaceImage.faceTrim(MainApplication.getInstance().getVerfyData().OBVERSE_IMG
                    , MainApplication.getInstance().getVerfyData().DOC_TYPE);

            AppComFaceID.getInstance().getToken(context, new FaceIdHttpResult() {
                @Override
                public void returnResult(int code, Object result) {
                    // processHTTPError folds the HTTP code and body into a ResultModel, using the
                    // type to classify the error.
                    ResultModel model=errorHandle.processHTTPError(code,result, type);

                    if (!model.hasError) {
                        // On success, the reflection dialog is closed, the camera is released if
                        // one was used, the token error is cleared, and the flow moves to face
                        // detection.
                        if (checkImageReflectionDialog != null) {
                            checkImageReflectionDialog.dismiss();
                            checkImageReflectionDialog = null;
                        }

                        // ************************************
                        // BizToken_FaceID_トークン取得処理完了
                        // ************************************
                        if (!CommonUtil.writeEventLog(ConfirmNecessaryDocResultActivity.this, "BizToken_FaceIDトークン取得処理完了", getScreenId())) {
                            return;
                        }

                        // 該当カメラを解放します。
                        if (_caScanUtil != null) {
                            if (!CommonUtil.writeEventLog(context, context.getString(R.string.LOG_CAMERA_FINISH), getScreenId())) {
                                return;
                            }
                            try {
                                _caScanUtil.deinitResource();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtil.doException(context, e);
                            }
                        }

                        //キャシュファイルを削除
                        saveTokenErrorForCache(null);
                        goToNextActivity();

                    } else {
                        // isRun is cleared before logging, so the user can act again even if the
                        // log write stops this callback.
                        ExProgressDialog.close();
                        isRun = false;
                        // ファイルログ出力
                        if (!CommonUtil.writeErrorLog(ConfirmNecessaryDocResultActivity.this, "BizToken", code + result.toString(), getScreenId())) {
                            return;
                        }

                        //キャシュファイルを追加
                        saveTokenErrorForCache(model.errorCode);

                       // After the OCR limit, these token errors cannot be fixed by recapturing,
                       // so the flow ends with IC99_001 tagged "_(skip)".
                       if (TOKEN_CHECK_OCR_LIMIT_ERRORS.contains(model.errorCode)
                                && MainApplication.getInstance().getVerfyData().OCR_REQUEST >= MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                            if (checkImageReflectionDialog != null) {
                                checkImageReflectionDialog.dismiss();
                                checkImageReflectionDialog = null;
                            }
                            ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this, getString(R.string.IC99_001), new AlertListener() {
                                @Override
                                public void sure() {
                                    CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, ExConst.SDK_RESULT_INTERRUPTED
                                            , "IC99_001", "FOOTERBUTTON_" + MainApplication.getInstance().getVerfyData().DOC_TYPE + "_(skip)"
                                            , false, "サーバOCR", getScreenId());
                                }
                            });
                        } else {
                            // IC01_101 leaves the reflection dialog open and clears its isRun so
                            // its buttons respond again. Any other error closes the dialog before
                            // the base class handles the failure.
                            if (Objects.equals(model.errorCode, "IC01_101")) {
                                if (checkImageReflectionDialog != null && checkImageReflectionDialog.isShowing()) {
                                    checkImageReflectionDialog.isRun = false;
                                }
                            } else {
                                if (checkImageReflectionDialog != null) {
                                    checkImageReflectionDialog.dismiss();
                                    checkImageReflectionDialog = null;
                                }
                            }
                            doFaceIdFinish(model,type);
                        }
                    }
                }
            }, this.getScreenId());
        }
    }

    @Override
    protected void postFaceIdFinishDialog(String errorCode, ErrorHandle.FACE_ID_TYPE type) {
        super.postFaceIdFinishDialog(errorCode, type);
        if (TOKEN_CHECK_OCR_LIMIT_ERRORS.contains(errorCode)) {
            restImageCheckBox(false, null);
            scrollToFrontTitle();
        }
    }

    /**
     * 顔照合
     *
     */
    private void goToNextActivity() {
        // This activity is not finished, so it stays on the back stack under face detection.
        ExProgressDialog.close();
        Intent goToNextActivieit = new Intent(ConfirmNecessaryDocResultActivity.this, StartDetectFaceActivity.class);
        startActivity(goToNextActivieit);
    }

    /**
     * チェックボックス＆NEXTボタンリセット
     */
    private void restImageCheckBox(boolean frontChecked, Boolean backChecked) {
        // 表チェックボタン
        chkFront.setChecked(frontChecked);
        // A null backChecked leaves the back checkbox untouched; Next is enabled only when
        // frontChecked is true and backChecked is null or true. For example, (false, null) unchecks
        // the front and disables Next.
        if (backChecked != null) {
            // setChecked fires the checkbox listeners when the state changes, so chkAllCheck may
            // already have updated Next.
            chkBack.setChecked(backChecked);
            frontChecked = frontChecked && backChecked;
        }
        // Runs after those listener calls, so the Next state set here overrides theirs.
        int rId = frontChecked ? R.drawable.btn_border_line_white : R.drawable.btn_border_line_white_disabled;
        nextBtn.setBackground(ContextCompat.getDrawable(this, rId));
        nextBtn.setEnabled(frontChecked);
    }

    /**
     * scroll to top
     */
    private void scrollToTop() {
        this.scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 撮影Tipsの下までスクロール
     */
    private void scrollToFrontTitle() {
        // Scrolls so the view just below the camera tip link, the front image title, comes into
        // view.
        int bottomPosition = this.findViewById(R.id.cameraTip).getBottom();
        this.scrollView.smoothScrollTo(0, bottomPosition);
    }

    /**
     * 本人確認書類のカメラ撮影処理
     */
    CameraScanUtil _caScanUtil;

    /**
     * initCameraScanUtil returning false ends the flow with EC99_002 "INIT". Otherwise the shared
     * CameraScanUtil is kept in _caScanUtil for later release.
     */
    private void doCameraScan(ImageView iv, Boolean isObv) throws Exception {
        if (this.initCameraScanUtil()) {
            _caScanUtil = MainApplication.getInstance().getCameraScanUtil();
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_CAMERA_START), getScreenId()))
                return;

            // A non-null return from startCameraScan is treated as a failure to start and ends the
            // flow with EC99_002 "CONFIG".
            if (_caScanUtil.startCameraScan(new CameraCaptureListener() {
                /**
                 * カメラ正常操作を完了し、画像を取得する
                 * @param docInfo DocInfo
                 */
                @Override
                public void didScanSuccess(PDLDocInfo docInfo) {
                    // A new image closes the reflection dialog and clears isRun. The image is
                    // stored in the verify data's OCR image and shown, and its crop result is
                    // saved as the trim string that init and chkAllCheck read.
                    if (checkImageReflectionDialog != null) {
                        checkImageReflectionDialog.dismiss();
                        checkImageReflectionDialog = null;
                    }
                    isRun = false;
                    if (isObv) {
                        // 表画面表示
                        MainApplication.getInstance().getVerfyData().setOBVERSE_IMG_OCR(docInfo.getImage());
                        imageViewFront.setImageBitmap(docInfo.getImage());
                        MainApplication.getInstance().setObverseImgTrim(String.valueOf(docInfo.getCropResult().toNumber()));
                        // A crop result of 0 shows the checkbox unchecked and disables Next, so
                        // the new image must be confirmed again. Any other value hides the
                        // checkbox and marks that side as failed.
                        if ("0".equals(String.valueOf(docInfo.getCropResult().toNumber()))) {
                            chkFront.setVisibility(View.VISIBLE);
                            chkFront.setChecked(false);
                            nextBtn.setBackground(ContextCompat.getDrawable(ConfirmNecessaryDocResultActivity.this, R.drawable.btn_border_line_white_disabled));
                            nextBtn.setEnabled(false);
                            isObverseCropFailed = false;
                        } else {
                            chkFront.setVisibility(View.GONE);
                            isObverseCropFailed = true;
                        }
                    } else {
                        // 裏画面表示
                        MainApplication.getInstance().getVerfyData().setREVERSE_IMG_OCR(docInfo.getImage());
                        imageViewBack.setImageBitmap(docInfo.getImage());
                        MainApplication.getInstance().setReverseImgTrim(String.valueOf(docInfo.getCropResult().toNumber()));
                        if ("0".equals(String.valueOf(docInfo.getCropResult().toNumber()))) {
                            chkBack.setVisibility(View.VISIBLE);
                            chkBack.setChecked(false);
                            nextBtn.setBackground(ContextCompat.getDrawable(ConfirmNecessaryDocResultActivity.this, R.drawable.btn_border_line_white_disabled));
                            nextBtn.setEnabled(false);
                            isReverseCropFailed = false;
                        } else {
                            chkBack.setVisibility(View.GONE);
                            isReverseCropFailed = true;
                        }
                    }
                    // Refreshes the prompt, since one crop flag may have changed.
                    showNextBtnAndMsg();
                }

                /**
                 * カメラ処理が失敗であり、エラー情報が返す
                 * @param error Error
                 */
                @Override
                public void didScanFailure(PDLCameraScanError error) {
                    if (checkImageReflectionDialog != null) {
                        checkImageReflectionDialog.dismiss();
                        checkImageReflectionDialog = null;
                    }
                    // Only a failure that carries a code ends the flow, with EC99_002 and "RUN_"
                    // plus that code.
                    if (error.getCode() != null) {
                        ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this
                                , getString(R.string.EC99_002), new AlertListener() {
                            @Override
                            public void sure() {
                                CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, ExConst.SDK_RESULT_ABNORMAL
                                        , "EC99_002", "RUN" + "_" + error.getCode(), false, getString(R.string.LOG_CAMERA_START), getScreenId());
                            }
                        });
                    }
                }

                /**
                 * カメラ処理のキャンセルを実行する
                 */
                @Override
                public void didScanCancel() {
                    // A cancel clears isRun, re-enables the reflection dialog's buttons if it is
                    // showing, and releases the camera.
                    isRun = false;
                    if (checkImageReflectionDialog != null && checkImageReflectionDialog.isShowing()) {
                        checkImageReflectionDialog.isRun = false;
                    }
                    if (!CommonUtil.writeEventLog(ConfirmNecessaryDocResultActivity.this, getString(R.string.LOG_CAMERA_FINISH), getScreenId())) {
                        return;
                    }
                    if (_caScanUtil != null) {
                        try {
                            _caScanUtil.deinitResource();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.doException(ConfirmNecessaryDocResultActivity.this, e);
                        }
                    }
                }

                /**
                 * ログ情報をアップロードします
                 * @param logInfo ログ情報
                 * @param message ログメッセージ
                 * @param errorCode ErrorCode
                 * @param extraInfo 追加情報
                 */
                @Override
                public void getLogData(PDLCameraScanLogInfo logInfo, String message, int errorCode, String extraInfo) {

                }
            }) != null) {
                ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this
                        , getString(R.string.EC99_002), new AlertListener() {
                    @Override
                    public void sure() {
                        CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, ExConst.SDK_RESULT_ABNORMAL
                                , "EC99_002", "CONFIG" + "_", false, getString(R.string.MSG_CAMERA_START), getScreenId());
                    }
                });
                return;
            }
        } else {
            ToastUtil.showAlertNormalOneBtn(ConfirmNecessaryDocResultActivity.this
                    , getString(R.string.EC99_002), new AlertListener() {
                @Override
                public void sure() {
                    CommonUtil.doFinish(ConfirmNecessaryDocResultActivity.this, ExConst.SDK_RESULT_ABNORMAL
                            , "EC99_002", "INIT", false, getString(R.string.MSG_CAMERA_START), getScreenId());
                }
            });
        }
    }

    /**
     * ログアウトボタン対処
     */
    @Override
    protected void finalizeBeforeReturn() {
        // The return button logs, releases the camera if a recapture used it, and passes
        // CameraTipActivity's class name to AppManager.exitPreActivity.
        try {
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_RETURN_BTN), getScreenId()))
                return;

            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_CAMERA_FINISH), getScreenId()))
                return;

            if (_caScanUtil != null) {
                _caScanUtil.deinitResource();
            }
            AppManager.getAppManager().exitPreActivity(CameraTipActivity.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * OCRエラーを画像ハッシュと共にキャッシュに保存
     *
     * */

    public void saveOcrErrorForCache(String errorCode) {
        // Pairs the error with the hash of the current front image; a null error records a
        // success. If the image is null, the hash is null, so a later comparison fails.
        cachedResponseError.put(ExConst.CACHE_KEYS.OCR_FILE_HASH, getImageHash());
        cachedResponseError.put(ExConst.CACHE_KEYS.OCR_ERROR, errorCode);
    }

    /**
     * トークン取得エラーを画像ハッシュと共にキャッシュに保存
     *
     * */

    public void saveTokenErrorForCache(String errorCode) {
        // Same pairing for the token request, under the token keys.
        cachedResponseError.put(ExConst.CACHE_KEYS.TOKEN_FILE_HASH, getImageHash());
        cachedResponseError.put(ExConst.CACHE_KEYS.TOKEN_ERROR, errorCode);
    }

    /**
     * 画像が同じかどうかチェック
     *
     * */
    private boolean isSameObvImg(String encryptKey) {
        // With no stored hash, such as before any OCR, the image never counts as the same.
        if (encryptKey == null) return false;

        return encryptKey.equals(getImageHash());
    }

    /**
     * 画像SHA256生成
     *
     * */
    private String getImageHash() {
        // SHA-256 of the front bitmap's bytes from CommonUtil.bitmapToByte. Any exception leaves
        // the hash null, which matches nothing.
        String hash = null;
        try {
            Bitmap images = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
            if (images == null) return null;

            byte[] data = CommonUtil.bitmapToByte(images);
            hash = ShaUtil.SHA256(data);
        } catch (Exception e) {
            // ignored
        }
        return hash;
    }

    /**
     * OCR実施に画像が繰り返し確認
     *
     * */
    public boolean isSameOcrObvImg() {
        // True only when the cached OCR hash equals the hash of the current front image.
        return isSameObvImg(cachedResponseError.get(ExConst.CACHE_KEYS.OCR_FILE_HASH));
    }

    /**
     * 顔照合トークン取得に画像が繰り返し確認
     *
     * */
    public boolean isSameTokenObvImg() {
        return isSameObvImg(cachedResponseError.get(ExConst.CACHE_KEYS.TOKEN_FILE_HASH));
    }

    /**
     * OCR処理をスキップできるかどうか判断
     *
     * */
    public boolean canSkipOcr() {
        // Example: a first OCR succeeds, storing the hash with a null error, so this is true for
        // the same image. After a recapture changes the image, the hashes differ and it becomes
        // false.
        return isSameOcrObvImg() && cachedResponseError.get(ExConst.CACHE_KEYS.OCR_ERROR) == null;
    }

    public boolean canSkipToken() {
        // Always false, so getBizToken always requests a new token.
        return false;
    }

    /**
     * Checks the front image for DOC_TYPE "2" and the back image otherwise. The task is started
     * with execute(), and the callback from getMattersCheckTaskCallback clears isMatterChecking.
     */
    private void checkAddressField() {
        if (isMatterChecking)
            return;
        isMatterChecking = true;
        ExProgressDialog.show(this);
        String docType = MainApplication.getInstance().getVerfyData().DOC_TYPE;
        Bitmap srcImage = MainApplication.getInstance().getVerfyData().REVERSE_IMG;
        if ("2".equals(docType)) {
            srcImage = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
        }
        try {
            byte[] data = CommonUtil.bitmapToByte(srcImage);
            new MattersCheckTask(data, docType, getMattersCheckTaskCallback()).execute();
        } catch (Exception e) {
            // If converting the bitmap or starting the task throws, the flag and the progress
            // dialog are reset so a later checkbox change can try again.
            isMatterChecking = false;
            ExProgressDialog.close();
            e.printStackTrace();
            CommonUtil.writeErrorLog(this, "裏面OCR", e.toString(), getScreenId());
        }

    }

    private void showAddressChangeConfirmationDialog() {
        // Confirming selects the "true" radio button and cancelling selects "false". Each
        // selection fires the radio listener, so chkAllCheck reruns before the scroll; the fail
        // callback changes nothing.
        addressChangeConfirmationDialog = new AddressChangeConfirmationDialog(this, new DialogDismissListener() {
            @Override
            public void onSeccessDismiss() {
                chkBackStatus.check(R.id.button_check_back_status_true);
                scrollView.smoothScrollTo(0, chkBackStatus.getBottom());
            }

            @Override
            public void onFailDismiss() {

            }

            @Override
            public void onCancelDismiss() {
                chkBackStatus.check(R.id.button_check_back_status_false);
                scrollView.smoothScrollTo(0, chkBackStatus.getBottom());
            }
        });
        addressChangeConfirmationDialog.show();
    }

    private void processAddressChangeCheckLogic() {
        // The address check runs only when no answer is chosen yet, REVERSE_CHECK_ISSHOWN is false
        // and no earlier check has finished. The callback sets REVERSE_CHECK_IMAGE_DONE, so a
        // finished check is not repeated.
        if (chkBackStatus.getCheckedRadioButtonId() != -1) {
        } else if (MainApplication.getInstance().getVerfyData().REVERSE_CHECK_ISSHOWN) {
        } else if (MainApplication.getInstance().getVerfyData().REVERSE_CHECK_IMAGE_DONE) {
        } else {
            checkAddressField();
        }
    }

    private MattersCheckTask.MattersCheckTaskCallback getMattersCheckTaskCallback() {
        return new MattersCheckTask.MattersCheckTaskCallback() {
            @Override
            public void processBackOcr(MattersCheckTask task) {
                isMatterChecking = false;
                // Marked done even when the task reports a cause, so a failed check is not retried
                // on the next checkbox change.
                MainApplication.getInstance().getVerfyData().REVERSE_CHECK_IMAGE_DONE = true;
                ExProgressDialog.close();
                if (task.getCause() != null) {
                    if (!CommonUtil.writeErrorLog(ConfirmNecessaryDocResultActivity.this, "裏面OCR", MattersCheckUtils.getCause().toString(), getScreenId()))
                        return;
                }
                if (!CommonUtil.writeEventLog(ConfirmNecessaryDocResultActivity.this, "裏面OCR_" + task.getResult(), getScreenId()))
                    return;
                try {
                    JSONObject j = new JSONObject(task.getResult());
                    // optString returns "" for a missing key, so any checkFlg other than "0",
                    // including a missing one, opens the confirmation dialog. A result that is not
                    // valid JSON also opens it.
                    if (!"0".equals(j.optString("checkFlg"))) {
                        showAddressChangeConfirmationDialog();
                    } else {
                        scrollView.smoothScrollTo(0, chkBackStatus.getBottom());
                    }
                } catch (JSONException e) {
                    showAddressChangeConfirmationDialog();
                }
            }

        };
    }

    // 再撮影促すポップアップを表示する
    private void showCheckImageReflectionDialog(boolean isOcrLimitNotReached) {
        // ファイルログ出力 "再撮影促すポップアップ_表示"
        if (!CommonUtil.writeEventLog(this, "再撮影促すポップアップ_表示", getScreenId())) {
            // The dialog is shown only if the event log write succeeds.
            return;
        }

        // The dialog receives the front image and whether the OCR limit is still not reached. Its
        // three callbacks choose between recapturing, stopping, or going on to the token request.
        checkImageReflectionDialog = new CheckImageReflectionDialog(this, MainApplication.getInstance().getVerfyData().OBVERSE_IMG, isOcrLimitNotReached, new DialogDismissListener() {
            @Override
            public void onSeccessDismiss() {
                ExProgressDialog.close();
                isRun = false;
                if (chkFront.isChecked()) {
                    // performClick toggles the front checkbox off, which runs chkAllCheck to
                    // re-enable the front recapture button and disable Next before the rescan.
                    chkFront.performClick();
                }
                // isRun is cleared above so that this simulated click is not ignored by onClick.
                recaptureFront.performClick();
            }

            @Override
            public void onFailDismiss() {
                ExProgressDialog.close();
                isRun = false;
            }

            @Override
            public void onCancelDismiss() {
                ExProgressDialog.close();
                // The progress dialog is closed and shown again before the token request continues
                // with the OCR_RESULT type.
                ExProgressDialog.show(ConfirmNecessaryDocResultActivity.this);
                getBizToken(ConfirmNecessaryDocResultActivity.this, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_OCR_RESULT);
            }
        });
        checkImageReflectionDialog.show();
    }


    @Override
    protected String getCloseMsgId() {
        // Message id returned to the base class for closing this screen.
        return "IC00_005";
    }

    @Override
    public String getScreenId() {
        // Screen id attached to every event and error log written by this activity.
        return "G0060-01";
    }


}
