/*
 * Shows document data as HTML in a WebView and, once the user ticks the checkbox, requests a face
 * ID token before moving to StartDetectFaceActivity. init picks the data: for DOC_TYPE "4" or "5"
 * with OCR enabled, it merges VERFY_DATA fields into the stored NFC result JSON; otherwise it uses
 * the NFC result as stored. It also shows warning messages that hide the checkbox. The Next button
 * calls callSF104, whose callback records the photo hash and error code in cachedResponseError and
 * then either proceeds or passes the error to doFaceIdFinish.
 */
package jp.belnonex.finplex.component.G0090;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0070.InputPasswordActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.security.ShaUtil;
import jp.belnonex.finplex.service.SF104.AppComFaceID;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.HtmlShowUtil;
import jp.belnonex.finplex.utils.faceid.ErrorHandle;
import jp.belnonex.finplex.utils.faceid.FaceIdHttpResult;
import jp.belnonex.finplex.utils.faceid.ResultModel;

import org.json.JSONObject;

public class NFCReadResultActivity extends BaseActivity {
    //画面IDを定義
    private static final String SCREEN_ID = "G0090-01";

    /**
     * HTML payload for the WebView; it stays null if building the OCR JSON throws.
     */
    String data;
    Bitmap bitPhoto;
    String nfcValue;
    String cardType;
    Button nextBtn;
    CheckBox chk;
    WebView webView;
    TextView loadingMsg1;
    TextView loadingMsg2;

    ErrorHandle errorHandle;
    /**
     * Holds the photo hash and error code of the last token attempt, keyed by ExConst.CACHE_KEYS;
     * a null error code records a success.
     */
    private Map<ExConst.CACHE_KEYS, String> cachedResponseError = new HashMap<>();

    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0090_title);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0090_layout_nfc_read_result;
    }

    @Override
    protected void initComponents() {
        loadingMsg1 = findViewById(R.id.testview_loadingmsg);
        loadingMsg2 = findViewById(R.id.testview_loadingmsg2);
        webView = findViewById(R.id.webview_img);
        chk = findViewById(R.id.button_check);
        nextBtn = findViewById(R.id.button_next);

        //html長押し操作を禁止（文字列のコピーを禁止）
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chk.isChecked()) {
                    // チェックを入れたら、次へを有効にする
                    nextBtn.setBackground(ContextCompat.getDrawable(NFCReadResultActivity.this, R.drawable.btn_border_line_white));
                    nextBtn.setEnabled(true);
                } else {
                    // チェックを外したら、次へを無効にする
                    nextBtn.setBackground(ContextCompat.getDrawable(NFCReadResultActivity.this, R.drawable.btn_border_line_white_disabled));
                    nextBtn.setEnabled(false);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isRun is set before logging, so repeated taps are ignored; nothing in this class
                // clears it.
                if(isRun) return;
                isRun=true;
                // This step and later ones go ahead only when the event log write reports success.
                if (!CommonUtil.writeEventLog(NFCReadResultActivity.this, getString(R.string.LOG_NEXT_BTN), getScreenId())) return;
                // Created on each tap before callSF104 because the token callback reads
                // errorHandle.
                errorHandle = new ErrorHandle(NFCReadResultActivity.this);
                callSF104();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init reads nextBtn and chk, which only initComponents assigns, so it depends on that
        // having run during super.onCreate.
        init();
    }

    /**
     * 画面が表示時の処理。
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // Next starts disabled and the checkbox unchecked; only the checkbox listener enables
        // Next.
        nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
        nextBtn.setEnabled(false);
        chk.setChecked(false);

        ProgressBar progressBar = findViewById(R.id.toolbar_progressbar);
        progressBar.setProgress(60);

        cardType = MainApplication.getInstance().getVerfyData().DOC_TYPE;
        bitPhoto = MainApplication.getInstance().getVerfyData().PHOTO_IMG;

        boolean isResidentOcr = false;
        boolean isSpecialOcr = false;
        // OCR data is used only for types "4" and "5" when OCR_ENABLE is on; any other case shows
        // the stored NFC result unchanged.
        if ((cardType.equals("4") || cardType.equals("5")) && MainApplication.getInstance().getConfigFileData().OCR_ENABLE == ExConst.OCR_ENABLE_ON) {
            isResidentOcr = cardType.equals("4");
            isSpecialOcr = cardType.equals("5");
            try {
                if (isResidentOcr) {
                    data = getResidentOcrHtmlData();
                } else if (isSpecialOcr) {
                    data = getSpecialOcrHtmlData();
                }
            } catch (Exception e) {
            }
        } else {
            data = MainApplication.getInstance().getNfcReadResult();
        }

        //警告メッセージ設定
        setNoContinuableMsg();

        // An alpha of 1 out of 255 makes the WebView background almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // JSONObject.quote turns data into a quoted, escaped string literal before it is handed to
        // the page.
        HtmlShowUtil.showDocHtml(webView, getScale(), cardType, JSONObject.quote(data));
    }

    private void setNoContinuableMsg() {
        // 警告メッセージ設定
        String msg1 = "";
        String msg2 = "";

        String cardType = MainApplication.getInstance().getVerfyData().DOC_TYPE;

        // 運転免許証に欠字がある場合
        if(MainApplication.getInstance().getVerfyData().NFC_DL_KETSUJI){
            msg1 = getString(R.string.G0090_nfc_dl_gaiji);
            // The first check that passes chooses msg2: camera available, then another document
            // available, otherwise the message with no alternative.
            if (checkCameraAvailable(cardType)) {
                msg2 = getString(R.string.G0090_nfc_dl_gaiji_camera_on_doc_ok);
            } else if (checkOtherDocAvailable(cardType)){
                msg2 = getString(R.string.G0090_nfc_dl_gaiji_camera_off_doc_ok);
            } else {
                msg2 = getString(R.string.G0090_nfc_dl_gaiji_camera_off_doc_ng);
            }
        }

        // 住所などがない場合
        if(MainApplication.getInstance().getVerfyData().NFC_RC_NO_ADDRESS){
            msg1 = getString(R.string.G0090_nfc_rc_no_address);
            if (checkCameraAvailable(cardType)) {
                msg2 = getString(R.string.G0090_nfc_rc_no_address_camera_on_doc_ok);
            } else if (checkOtherDocAvailable(cardType)){
                msg2 = getString(R.string.G0090_nfc_rc_no_address_camera_off_doc_ok);
            } else {
                msg2 = getString(R.string.G0090_nfc_rc_no_address_camera_off_doc_ng);
            }
        }

        // Any warning disables and hides the checkbox, so the user cannot enable Next on this
        // screen.
        if(!"".equals(msg1)){
            loadingMsg1.setText(msg1);
            loadingMsg1.setTextAppearance(R.style.FaceTrustErrorMsgTextStyle);
            loadingMsg2.setText(msg2);
            loadingMsg2.setTextAppearance(R.style.FaceTrustErrorMsgTextStyle);
            chk.setEnabled(false);
            chk.setVisibility(View.INVISIBLE);
        }
    }

    private void goToNextActivity() {
        //次へ進む
        Intent intent = new Intent(this, StartDetectFaceActivity.class);
        startActivity(intent);
    }

    private void callSF104() {
        // プログレスダイアログ開始
        ExProgressDialog.show(this);

        if(canSkipToken()) {
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_SF_104_FACE_TOKEN)+"(skip)", getScreenId())) return;
            ExProgressDialog.close();
            goToNextActivity();
            return;
        }

        if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_SF_104_FACE_TOKEN), getScreenId())) return;
        // Token request; returnResult closes the progress dialog before it handles success or
        // error.
        AppComFaceID.getInstance().getToken(this, new FaceIdHttpResult(){

            @Override
            public void returnResult(int reqCode, Object result) {
                ExProgressDialog.close();

                // processHTTPError turns the request code and raw result into a ResultModel, and
                // hasError selects the branch.
                ResultModel resultModel = errorHandle.processHTTPError(reqCode, result, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_NFC_RESULT);
                if(!resultModel.hasError){
                    if (!CommonUtil.writeEventLog(NFCReadResultActivity.this, "BizToken_FaceIDトークン取得処理完了", getScreenId())) return;
                    // A null error code stored with the current photo hash marks a successful
                    // token for this image.
                    saveTokenErrorForCache(null);

                    goToNextActivity();
                } else {
                    if (!CommonUtil.writeErrorLog(NFCReadResultActivity.this, "BizToken", reqCode + result.toString(), getScreenId())) return;

                    // The error code is stored with the photo hash so that isSameTokenFaceImg can
                    // later tell whether the same image already failed.
                    saveTokenErrorForCache(resultModel.errorCode);

                    doFaceIdFinish(resultModel, ErrorHandle.FACE_ID_TYPE.BIZ_TOKEN_NFC_RESULT);
                }
            }

        }, getScreenId());

    }

    /**
     * HTML表示
     */
    private String getResidentOcrHtmlData() throws Exception {
        JSONObject jhtml = new JSONObject();
        // 画面データの読込
        VERFY_DATA verfydata = MainApplication.getInstance().getVerfyData();
        nfcValue = MainApplication.getInstance().getNfcReadResult();

        try {
            // Starts from the stored NFC result JSON and adds or overwrites the rc- keys with
            // VERFY_DATA values; invalid JSON throws, and the exception is rethrown to init.
            jhtml = new JSONObject(nfcValue);
            jhtml.put("rc-name", verfydata.NAME);
            jhtml.put("rc-addr", verfydata.ADDRESS);
            jhtml.put("rc-birth", verfydata.BIRTH);
            jhtml.put("rc-sex", verfydata.GENDER);
            jhtml.put("rc-number", verfydata.NUMBER);
            jhtml.put("rc-nation", verfydata.NATIONALITY);
            jhtml.put("rc-expire", verfydata.DATE_OF_EXPIRATION);
            jhtml.put("rc-date-of-issue", verfydata.ISSUANCE_DATE);
            jhtml.put("rc-period-of-validity-jp", verfydata.EXPIRATION);
            jhtml.put("rc-reverse-address", verfydata.REVERSE_ADDRESS);
            jhtml.put("rc-reverse-comprehensive-permission", verfydata.REVERSE_COMPREHENSIVE_PERMISSION);
            jhtml.put("rc-reverse-individual-permission", verfydata.REVERSE_INDIVIDUAL_PERMISSION);
            jhtml.put("rc-reverse-update-status", verfydata.REVERSE_UPDATE_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return jhtml.toString();
    }

    /**
     * HTML表示
     */
    private String getSpecialOcrHtmlData() throws Exception {
        JSONObject jhtml = new JSONObject();
        // 画面データの読込
        VERFY_DATA verfydata = MainApplication.getInstance().getVerfyData();
        nfcValue = MainApplication.getInstance().getNfcReadResult();

        try {
            // Same merge as getResidentOcrHtmlData but without the
            // rc-reverse-comprehensive-permission, rc-reverse-individual-permission and
            // rc-reverse-update-status keys.
            jhtml = new JSONObject(nfcValue);
            jhtml.put("rc-name", verfydata.NAME);
            jhtml.put("rc-addr", verfydata.ADDRESS);
            jhtml.put("rc-birth", verfydata.BIRTH);
            jhtml.put("rc-sex", verfydata.GENDER);
            jhtml.put("rc-number", verfydata.NUMBER);
            jhtml.put("rc-nation", verfydata.NATIONALITY);
            jhtml.put("rc-expire", verfydata.DATE_OF_EXPIRATION);
            jhtml.put("rc-date-of-issue", verfydata.ISSUANCE_DATE);
            jhtml.put("rc-period-of-validity-jp", verfydata.EXPIRATION);
            jhtml.put("rc-reverse-address", verfydata.REVERSE_ADDRESS);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return jhtml.toString();
    }

    /**
     * 「戻る」ボタン押下時の処理。
     */
    @Override
    protected void finalizeBeforeReturn() {
        try {
            // If the log write fails, the screen does not unwind; otherwise
            // InputPasswordActivity's class name goes to AppManager.exitPreActivity, and any
            // exception is passed to CommonUtil.doException.
            if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_RETURN_BTN), getScreenId()))return;
            AppManager.getAppManager().exitPreActivity(InputPasswordActivity.class.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtil.doException(this, ex);
        }
    }

    public void saveTokenErrorForCache(String errorCode){
        // The hash comes from PHOTO_IMG at save time, so a later change of photo makes
        // isSameTokenFaceImg return false.
        cachedResponseError.put(ExConst.CACHE_KEYS.TOKEN_FILE_HASH, getFaceImgHash());
        cachedResponseError.put(ExConst.CACHE_KEYS.TOKEN_ERROR, errorCode);
    }

    private boolean isSameFaceImg(String hash){
        // A missing stored hash, as before any token attempt, counts as a different image.
        if(hash == null) return false;
        return hash.equals(getFaceImgHash());
    }

    private String getFaceImgHash(){
        try {
            Bitmap bitmap = MainApplication.getInstance().getVerfyData().PHOTO_IMG;
            if(bitmap == null) return null;
            // SHA-256 over the bytes from CommonUtil.bitmapToByte; it returns null when there is
            // no photo or hashing throws, and a null current hash never matches.
            return ShaUtil.SHA256(CommonUtil.bitmapToByte(bitmap));
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean isSameTokenFaceImg(){
        return isSameFaceImg(cachedResponseError.get(ExConst.CACHE_KEYS.TOKEN_FILE_HASH));
    }

    public boolean canSkipToken(){
        return false;
    }

    /**
     * 共通処理：「閉じる」ボタン押下時に表示するメッセージ。
     */
    @Override
    protected String getCloseMsgId() {
        return "IC00_008";
    }

    /**
     * 画面IDを取得します。
     * @return 画面ID
     */
    @Override
    public String getScreenId() {
        return SCREEN_ID;
    }
}
