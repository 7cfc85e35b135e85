/*
 * Runs the NFC card-reading screen. It checks NFC support and state in init, then waits for a tag.
 * Each tag starts a reader task chosen by the card type held in the application-wide VERFY_DATA.
 * The public methods editVerifyData, getImageInfo and the dialog helpers take what a read
 * produced, copy the parsed JSON fields into that shared VERFY_DATA, and then either send images
 * to server OCR or go straight to the result screen. The inherited enableNFC flag is shared state
 * across these steps: it is cleared while a dialog or OCR is pending, so tags arriving then are
 * ignored.
 */
package jp.belnonex.finplex.component.G0080;

import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.NfcBaseActivity;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.interfaces.AlertListener;
import jp.belnonex.finplex.interfaces.OcrResponseListener;
import jp.belnonex.finplex.libjeid.DLReaderTask;
import jp.belnonex.finplex.libjeid.INReaderTask;
import jp.belnonex.finplex.libjeid.RCReaderTask;
import jp.belnonex.finplex.libjeid.SPReaderTask;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF010.OCRRead;
import jp.belnonex.finplex.ui.ExProgressDialog;
import jp.belnonex.finplex.ui.NfcProgressDialog;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.SimpleCardImageUtil;
import jp.belnonex.finplex.utils.SystemCodeUtil;
import jp.belnonex.finplex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************
 * NFC読み取り画面のactivity
 *
 * <P>【説明】
 * <P>NFC読み取り画面のactivityクラスです。
 **************************************/
public class NFCReadActivity extends NfcBaseActivity {

    //氏名、住所、生年月日のキー
    public static final String NFC_GAIJI_INFO_KEY_NAME = "name";//氏名キー
    /**
     * Together with the name key, these are the lookup keys that processDLSimpleCard and
     * processMNSimpleCard use to read name, address and birth date from the map they are given.
     */
    public static final String NFC_GAIJI_INFO_KEY_ADDRESS = "address";//住所キー
    public static final String NFC_GAIJI_INFO_KEY_BIRTHDAY = "birth";//生年月日キー
    /**
     * NFC読み取りHTMLのURL
     **/
    private static final String NFC_READ_URL = "file:////android_asset/nfc_read/nfc_read.html";
    /**
     * Maps fifteen DATE_ field names to one bit each, from 0x4000 down to 0x1, filled by the
     * static block at the end; calculateTypeField ORs the bits of every non-empty field into the
     * 15-character TYPE string.
     */
    private static final HashMap<String, Integer> typeMap = new HashMap<>();
    /**
     * Static, so shared by every instance of this screen; it is cancelled, when set, before the
     * support-error dialog and the error dialog are shown.
     */
    private static Toast toastCustom;
    /**
     * キャンセルボタン
     **/
    Button cancelBtn;
    /**
     * NFC画像
     **/
    ImageView imageview;
    /**
     * Intention
     **/
    Intent intent;
    /**
     * NFCアダプター
     **/
    NfcAdapter nfcAdapter;
    /**
     * 暗証番号1
     **/
    String password1;
    /**
     * 暗証番号2
     **/
    String password2;
    /**
     * ＲＣ No
     **/
    String rcNumber;
    /**
     * カードタイプ
     **/
    String cardType;
    /**
     * カード名
     **/
    String cardName;
    /**
     * 遅延時間
     **/
    private final int UPDATE_LIST_DELAY_TIME = 200;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0080_title);
    }

    /**
     * 画面IDを取得する
     *
     * @return　画面ID
     */
    @Override
    public String getScreenId() {
        // Screen ID passed to every event-log, error-log and doFinish call in this class.
        return "G0080-01";
    }

    @Override
    protected String getCloseMsgId() {
        return "IC00_007";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0080_layout_nfc_read;
    }

    @Override
    protected void initComponents() {
        // getDefaultAdapter returns null on devices without NFC hardware, which is why the dialog
        // callbacks null-check nfcAdapter before disabling reader mode.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        cancelBtn = (Button) findViewById(R.id.button_cancel);
        imageview = (ImageView) findViewById(R.id.imageView_nfc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Tags are accepted from here on; onTagDiscovered returns at once whenever this
            // inherited flag is false.
            enableNFC = true;
            //「キャンセル」ボタン押下
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the cancel event cannot be logged, the screen stays open instead of
                    // finishing.
                    if (!CommonUtil.writeEventLog(NFCReadActivity.this, NFCReadActivity.this.getString(R.string.LOG_CANCEL_BTN), getScreenId())) {
                        return;
                    }
                    finish();

                }
            });
            // Any exception from init is only printed, so a failed lookup leaves the screen open
            // without the NFC checks or dialogs.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**********************************************
     * initialization
     *
     * @description 初期化処理
     **********************************************/
    private void init() throws Exception {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.toolbar_progressbar);
        progressBar.setProgress(50);
        intent = getIntent();
        // PINs come from the calling screen's intent extras and are null if an extra is absent;
        // getPin1 and getPin2 return them unchanged.
        password1 = intent.getStringExtra("password1");
        password2 = intent.getStringExtra("password2");
        // Read before any card is parsed, because editVerifyData later clears and, for card type
        // "1", overwrites NUMBER in the same shared object.
        rcNumber = MainApplication.getInstance().getVerfyData().NUMBER;
        // The card type selects every branch below: "1", "2", "4" and "5" each have a reader and a
        // mapping; any other value starts no reader task.
        cardType = MainApplication.getInstance().getVerfyData().DOC_TYPE;
        cardName = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_NFC_KBN, cardType).MSY;
        // When NFC is unsupported, IC01_009 is logged first; if that log write fails, the method
        // returns without showing the error dialog.
        if (!checkNfc()) {//NFCサポートチェック
            //エラーログを出力する。
            if (!CommonUtil.writeErrorLog(this, "NFC読取・検証・マイナンバ", "IC01_009", getScreenId())) {
                return;
            }
            if (toastCustom != null) {
                toastCustom.cancel();
            }
            showNfcSupportErrorDialog(nfcAdapter);
        } else {
            // NFC is present but switched off: log IC01_019, then offer the system settings
            // screen.
            if (!nfcAdapter.isEnabled()) {//NFC機能チェック
                //エラーログを出力する。
                if (!CommonUtil.writeErrorLog(this, "NFC読取・検証・マイナンバ", "IC01_019", getScreenId())) {
                    return;
                }
                showNFCSettingDialog();
            }
        }
    }

    /**********************************************
     * タグ検出時の処理
     **********************************************/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag is taken from the intent extra and passed on as is, so it is null when the
        // intent carries no tag.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        onTagDiscovered(tag);
    }

    @Override
    public void onTagDiscovered(final Tag tag) {
        // Drops tags while an error dialog or OCR step has disabled reading, so no second reader
        // task can start then.
        if (!enableNFC) {
            return;
        }
        // 免許証の場合
        if ("1".equals(cardType)) {
            //「お客様の免許証のIC情報を読み取っています。」進捗ロード
            showNfcProgressDialog(R.string.IC01_001);
            // Each branch shows its own progress message and then starts the reader task that
            // matches the card type, passing this activity, the tag and the type.
            new DLReaderTask(NFCReadActivity.this, tag, cardType).execute();
        } else if ("2".equals(cardType)) {//マイナンバーカード
            //お客様のマイナンバーカードのIC情報を読み取っています。」進捗ロード
            showNfcProgressDialog(R.string.IC01_002);
            new INReaderTask(NFCReadActivity.this, tag, cardType).execute();
        } else if ("4".equals(cardType)) {//居住者カード
            //お客様の居住者カードのIC情報を読み取っています。
            showNfcProgressDialog(R.string.IC01_003);
            new RCReaderTask(NFCReadActivity.this, tag, cardType).execute();
        } else if ("5".equals(cardType)) {
            // 特別永住者証明書の場合
            showNfcProgressDialog(R.string.IC01_033);
            new SPReaderTask(NFCReadActivity.this, tag, cardType).execute();
        }
    }


    /**********************************************
     * NFC読み取り、検証、データマイナンバー進捗バーの表示
     * @param msgId メッセージID
     **********************************************/
    private void showNfcProgressDialog(final int msgId) {
        // Posting to the main looper lets the progress dialog be shown even when onTagDiscovered
        // runs off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NfcProgressDialog.show(NFCReadActivity.this, getString(msgId));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever activity returns a result, and whatever the result, this screen closes.
        finish();
    }

    /**
     * The PIN and RC number getters return the values captured in init.
     */
    public String getPin1() {
        return password1;
    }

    public String getRcNumber() {
        return rcNumber;
    }

    public String getPin2() {
        return password2;
    }

    /**************************************
     * エラーダイアログ
     **************************************/
    public void showDialog(final String errorTemp) {
        // Closes the progress dialog and disables tag handling until the user confirms; on OK,
        // reader mode is turned off, the flag restored and the screen finished.
        NfcProgressDialog.close();
        if (toastCustom != null) {
            toastCustom.cancel();
        }
        enableNFC = false;
        ToastUtil.showAlertNormalOneBtn(this,
                errorTemp
                , new AlertListener() {
                    @Override
                    public void sure() {
                        if (nfcAdapter != null) {
                            nfcAdapter.disableReaderMode(NFCReadActivity.this);
                        }
                        enableNFC = true;
                        finish();
                    }
                });

    }


    /**************************************
     * NFC設定ダイアログ
     **************************************/
    public void showNFCSettingDialog() {
        // Unlike the other dialogs, this one neither finishes the screen nor changes enableNFC; OK
        // opens the system NFC settings page.
        ToastUtil.showAlertNormalOneBtn(this,
                getString(R.string.IC01_019)
                , getString(R.string.faceTrust_setting),
                new AlertListener() {
                    @Override
                    public void sure() {
                        if (nfcAdapter != null) {
                            nfcAdapter.disableReaderMode(NFCReadActivity.this);
                        }
                        Intent intentNFC = new Intent();
                        intentNFC.setAction(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intentNFC);
                    }
                });
    }

    /*********************************************************
     * 通信障害エラーダイアログ
     *********************************************************/
    public void showFatalErrorDialog(final String msgId, final String errorInfo, final String funcName) {
        // msgId is a resource name resolved through CommonUtil.getResource; on OK the screen ends
        // through doFinish with the abnormal SDK result, carrying msgId, errorInfo and funcName.
        NfcProgressDialog.close();
        enableNFC = false;
        //ダイアログ表示し、タップされたら閉じる
        ToastUtil.showAlertNormalOneBtn(this,
                getString(CommonUtil.getResource(msgId))
                , new AlertListener() {
                    @Override
                    public void sure() {
                        if (nfcAdapter != null) {
                            nfcAdapter.disableReaderMode(NFCReadActivity.this);
                        }
                        enableNFC = true;
                        CommonUtil.doFinish(NFCReadActivity.this, ExConst.SDK_RESULT_ABNORMAL, msgId, errorInfo, false, funcName, getScreenId());
                    }
                });

    }

    /*********************************************************
     * NFCエラーログ書きます
     * @return
     *********************************************************/
    public boolean writeNfcErrorLog(String errTemp,String funcName) {
        //日誌書入出力
        return CommonUtil.writeErrorLog(this, funcName, errTemp, getScreenId());
    }

    /*********************************************************
     * 検証データにNFCの内容取得
     * @return
     *********************************************************/
    public boolean editVerifyData(String result, Bitmap face, Bitmap obverseImg) {
        try {
            NfcProgressDialog.close();
            // A malformed result string throws here, which lands in the catch below and makes the
            // method return false.
            JSONObject obj = new JSONObject(result);
            VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
            // Cleared before filling so that values from an earlier read of another card do not
            // remain.
            verfyData.clearOnNFCReadResult();//初期化
            // The face image is stored for every card type, before the type-specific mapping.
            verfyData.PHOTO_IMG = face;

            if ("1".equals(cardType)) {//免許書の場合
                verfyData.NAME = getJsonData(obj, "dl-name");
                verfyData.KANA = getJsonData(obj, "dl-kana");
                verfyData.ADDRESS = getJsonData(obj, "dl-addr");
                verfyData.BIRTH = getJsonData(obj, "dl-birth");
                verfyData.NUMBER = getJsonData(obj, "dl-number");
                verfyData.PERMANENT_ADDRESS = getJsonData(obj, "dl-registered-domicile");
                verfyData.BAND_COLOR = getJsonData(obj, "dl-color-class");
                verfyData.EXPIRATION = getJsonData(obj, "dl-expire");
                // Joins the two strings, e.g. issue "A" and ref "B" give "AB"; a missing key
                // contributes "", so a missing ref leaves just the issue value.
                verfyData.ISSUANCE_DATE = getJsonData(obj, "dl-issue") + getJsonData(obj, "dl-ref");
                verfyData.COMMISSION = getJsonData(obj, "dl-sc");
                verfyData.COMMON_NAME = getJsonData(obj, "dl-aname");
                verfyData.UNIFY_NAME = getJsonData(obj, "dl-cname");
                verfyData.REFERENCE_NUMBER = getJsonData(obj, "dl-ref");
                verfyData.SERIAL_NUM = getJsonData(obj, "dl-serial");
                verfyData.ISSUER = getJsonData(obj, "dl-issuer");
                verfyData.MAIN_PERSON = getJsonData(obj, "dl-signature-subject");

                // Sets CONDITION_1 through CONDITION_4 by reflection; a missing field throws
                // NoSuchFieldException and the whole read fails through the catch below.
                for (int i = 1; i <= 4; i++) {
                    String value = getJsonData(obj, "dl-condition" + String.valueOf(i));
                    setField(verfyData, "CONDITION_" + String.valueOf(i), value);
                }

                // DATE_XXの設定
                List<String> DATE_LIST = new ArrayList<>();
                // The order is significant: the loop below assigns these names to category tags 34
                // upward, so DATE_NIKOGEN is 34, DATE_OTHER 35 and DATE_JUNCHUGATA 51.
                Collections.addAll(DATE_LIST, "DATE_NIKOGEN", "DATE_OTHER", "DATE_SECOND", "DATE_OGATA", "DATE_FUTSU", "DATE_OTOKU", "DATE_DAIJINI", "DATE_FUJINI", "DATE_KOTOKU", "DATE_GEN", "DATE_KEIN", "DATE_DAINI", "DATE_FUNI", "DATE_DAITOKUNI", "DATE_KEINNI", "DATE_CHUGATA", "DATE_CHUNI", "DATE_JUNCHUGATA");
                Map<Integer, String> dateTag = new HashMap<>();
                int tagNum = 34;
                for (String date : DATE_LIST) {
                    dateTag.put(tagNum++, date);
                }

                // DATE_XX設定　BEGIN
                JSONArray arrayCategories = obj.getJSONArray("dl-categories");
                for (int i = 0; i < arrayCategories.length(); i++) {
                    JSONObject objCategories = arrayCategories.getJSONObject(i);
                    // A tag outside 34 to 51 has no entry, so dateTag.get returns null,
                    // getDeclaredField(null) throws, and the read fails.
                    int tag = objCategories.getInt("tag");
                    String date = objCategories.getString("date");
                    // The literal "なし" is stored as an empty string, so calculateTypeField treats
                    // that category as absent.
                    if (objCategories.getString("date").equals("なし")) {
                        date = "";
                    } else {
                        date = objCategories.getString("date");
                    }
                    setField(verfyData, dateTag.get(tag), date);
                }
                // DATE_XX設定　END

                //      dl-remarks各項目設定　BEGIN
                JSONArray arrayRemarks = obj.getJSONArray("dl-remarks");
                // Groups remark texts by label while keeping their array order; each label's list
                // later fills numbered fields.
                Map<String, ArrayList<String>> remarks = new HashMap<>();
                for (int i = 0; i < arrayRemarks.length(); i++) {
                    JSONObject objRemarks = arrayRemarks.getJSONObject(i);
                    String label = objRemarks.getString("label");
                    String text = objRemarks.getString("text");
                    ArrayList<String> labelTextList;
                    // The existing list is extended in place, so putting it back into the map
                    // below changes nothing for a repeated label.
                    if (remarks.containsKey(label)) {
                        labelTextList = remarks.get(label);
                        labelTextList.add(text);
                    } else {
                        labelTextList = new ArrayList<>();
                        labelTextList.add(text);
                    }
                    remarks.put(label, labelTextList);
                }
                // Each label fills exactly fillCount numbered fields, e.g. two "新氏名" remarks set
                // NEW_NAME_1 and NEW_NAME_2 and leave NEW_NAME_3 through NEW_NAME_8 as ""; any
                // remarks beyond the count are dropped.
                setRemarks(verfyData, remarks, "新公安委員会", 15, "NEW_COMMISSION_");
                setRemarks(verfyData, remarks, "新氏名", 8, "NEW_NAME_");
                setRemarks(verfyData, remarks, "新カナ", 8, "NEW_KANA_");
                setRemarks(verfyData, remarks, "新住所", 8, "NEW_ADDRESS_");
                setRemarks(verfyData, remarks, "新条件", 8, "NEW_CONDITION_");
                setRemarks(verfyData, remarks, "条件解除", 8, "CONDITION_CANCEL_");
                setRemarks(verfyData, remarks, "備考", 8, "REMARKS_");
                setRemarks(verfyData, remarks, "予備", 8, "RESERVE_");
                setRemarks(verfyData, remarks, "新本籍", 5, "NEW_PERMANENT_ADDRESS_");
//       dl-remarks 各項目設定　END

                //calculate TYPE field
                calculateTypeField(verfyData);

            } else if ("2".equals(cardType)) {//マイナンバーカードの場合
                verfyData.NAME = getJsonData(obj, "cardinfo-name");
                verfyData.ADDRESS = getJsonData(obj, "cardinfo-addr");
                verfyData.BIRTH = getJsonData(obj, "cardinfo-birth");
                // Keeps only the first character; a missing sex value gives "", and substring(0,
                // 1) on that throws, failing the read through the catch.
                verfyData.GENDER = getJsonData(obj, "cardinfo-sex").substring(0, 1);
                verfyData.EXPIRATION = getJsonData(obj, "cardinfo-expire");
            } else if ("4".equals(cardType)) {//居住者カードの場合

                // The obverse image is only replaced when one is supplied; otherwise this method
                // leaves OBVERSE_IMG untouched.
                if (obverseImg != null)
                    verfyData.OBVERSE_IMG = obverseImg;
                // Residence cards take only reverse-side fields from the JSON; name, address and
                // birth are not set in this branch.
                verfyData.REVERSE_ADDRESS = getJsonData(obj, "rc-reverse-address");
                verfyData.REVERSE_COMPREHENSIVE_PERMISSION = getJsonData(obj, "rc-reverse-comprehensive-permission");
                verfyData.REVERSE_INDIVIDUAL_PERMISSION = getJsonData(obj, "rc-reverse-individual-permission");
                verfyData.REVERSE_UPDATE_STATUS = getJsonData(obj, "rc-reverse-update-status");
            } else if ("5".equals(cardType)) {
                // Card type "5" uses the same rc- address key as type "4" and only that field.
                if (obverseImg != null)
                    verfyData.OBVERSE_IMG = obverseImg;
                verfyData.REVERSE_ADDRESS = getJsonData(obj, "rc-reverse-address");
            }
            return true;
        } catch (Exception e) {
            // Every failure, whether JSON, reflection or cast, ends here: the dialog closes,
            // reader mode is turned off and CommonUtil.doException takes over.
            NfcProgressDialog.close();
            if (nfcAdapter != null) {
                nfcAdapter.disableReaderMode(this);
            }
            CommonUtil.doException(this, e);
            return false;
        }
    }

    /*********************************************************
     * fieldを設定する
     *
     * @param verfyData verfyData
     * @param fieldName fieldName
     * @param value     value
     * @throws Exception
     *********************************************************/
    private void setField(VERFY_DATA verfyData, String fieldName, String value) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones, and throws NoSuchFieldException for unknown names; setAccessible allows private
        // fields to be written.
        Class clazz = verfyData.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(verfyData, value);
    }

    /*********************************************************
     * remarksの項目を設定する
     *
     * @param verfyData verfyData
     * @param remarks   remarks
     * @param key       key
     * @param fillCount fillCount
     * @param valueKey  valueKey
     * @throws Exception
     *********************************************************/
    private void setRemarks(VERFY_DATA verfyData, Map<String, ArrayList<String>> remarks, String key, int fillCount, String valueKey) throws Exception {
        ArrayList<String> value;
        // A label absent from the remarks leaves value null, so every numbered field for it is set
        // to "".
        if (remarks.containsKey(key)) {
            value = remarks.get(key);
        } else {
            value = null;
        }
        // Fields are numbered from 1 while the list is 0-based, so field i takes element i - 1
        // when it exists.
        for (int i = 1; i <= fillCount; i++) {
            String text = "";
            if (value != null && value.size() >= i) {
                text = value.get(i - 1);
            }
            setField(verfyData, valueKey + String.valueOf(i), text);
        }
    }

    /*********************************************************
     * obj からから値を取得
     *
     * @return
     * @throws JSONException
     *********************************************************/
    private String getJsonData(JSONObject obj, String key) throws JSONException {
        String value = "";
        // isNull is true both for a missing key and for a JSON null, so either case yields ""; a
        // non-string value makes the cast throw ClassCastException, which callers catch as a
        // generic exception.
        if (!obj.isNull(key)) {
            value = (String) obj.get(key);
        }
        return value;
    }

    /*********************************************************
     * 画像情報をサーバOCRで処理する
     *********************************************************/
    public void getImageInfo() {//SF010 OCR
        // Both progress dialogs are closed and tag reading is paused before deciding whether OCR
        // runs.
        NfcProgressDialog.close();
        ExProgressDialog.close();
        enableNFC = false;
        // If OCR_ENABLE matches neither constant, nothing further happens and enableNFC stays
        // false.
        if (MainApplication.getInstance().getConfigFileData().OCR_ENABLE == ExConst.OCR_ENABLE_ON) {  // ＯＣＲ使用する場合
            //OCR REQUESTと OCR LIMITが同じの場合、通信障害エラー
            if (MainApplication.getInstance().getVerfyData().OCR_REQUEST == MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                //通信障害共通
                ToastUtil.showAlertNormalOneBtn(this, getString(R.string.IC99_001),
                        new AlertListener() {
                            @Override
                            public void sure() {
                                enableNFC = true;
                                CommonUtil.doFinish(NFCReadActivity.this, ExConst.SDK_RESULT_INTERRUPTED, "IC99_001", cardType, false, "サーバOCR", getScreenId());
                            }
                        });
            } else if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                // If the event log cannot be written, the method returns with dialogs closed and
                // tag reading still disabled.
                if (!CommonUtil.writeEventLog(this, getString(R.string.LOG_SF_010_OCR), getScreenId())) {
                    return;
                }
                //「データ読取中」進捗ロード
                ExProgressDialog.show(this);
                // The upload runs on a worker thread; any exception is passed to doException from
                // that thread.
                new Thread() {
                    public void run() {
                        try {
                            doOcr();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.doException(NFCReadActivity.this, e);
                        }
                    }
                }.start();
            }
        } else if (MainApplication.getInstance().getConfigFileData().OCR_ENABLE == ExConst.OCR_ENABLE_OFF) {  // ＯＣＲ使用しない場合
            enableNFC = true;
            startActivity(new Intent(this, NFCReadResultActivity.class));
        }
    }

    /**
     * doOcr
     *
     * @throws Exception
     */
    private void doOcr() throws Exception {
        // Every outcome is turned into a message for the handler below: success as 1 and server
        // error as 2, each delayed by UPDATE_LIST_DELAY_TIME (200 ms), and connection error as 3
        // with no delay.
        OCRRead.getInstance().uploadImage(this, getScreenId(), new OcrResponseListener() {
            @Override
            public void onResponse(Object obj) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = obj;
                // obj is forwarded unchanged; on success the handler only counts the request and
                // moves on, without reading it.
                handler.sendMessageDelayed(message, UPDATE_LIST_DELAY_TIME);
            }

            @Override
            public void onError(String errInfo1, String errInfo2) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = errInfo1;//エラーコード
                handler.sendMessageDelayed(message, UPDATE_LIST_DELAY_TIME);
            }

            @Override
            public void onConnError() {
                //通信エラー
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * OCR結果を処理するHandler
     */
    private Handler handler = new Handler() {
        // The no-argument Handler is created with the activity on the main thread, so these
        // branches run on the UI thread and may show dialogs.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                ExProgressDialog.close();
                enableNFC = true;
                setOCRResultData(msg.obj);
            } else if (msg.what == 2) {
                //エラーログ書入れ
                //Server error code
                ExProgressDialog.close();
                boolean result;
                // Defaults: abnormal result, error message EC99_003, and the server code itself as
                // the log key.
                String docType = ExConst.SDK_RESULT_ABNORMAL;
                String logInfo = msg.obj.toString();
                String prefix;
                // The prefix is added to the error key passed to doFinish, e.g. DOC_TYPE "4" with
                // ES00_1001 gives key "RC_ES00_1001".
                if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                    prefix = "RC_";
                } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
                    prefix = "SP_";
                } else {
                    prefix = "";
                }
                String errorCode = "EC99_003";
                // These four codes keep the defaults and end with no retry.
                if ("ES00_1001".equals(msg.obj) || "ES00_2001".equals(msg.obj)
                        || "ES00_3001".equals(msg.obj) || "ES08_9000".equals(msg.obj)) {
                    result = false;
                } else if ("ES00_3002".equals(msg.obj)) {
                    result = false;
                    errorCode = "EC00_001";
                } else if ("EC010_003".equals(msg.obj)) {
                    result = false;
                    logInfo = "TYPE";
                } else if ("ES08_1001".equals(msg.obj)) {
                    // Only this code counts toward the OCR limit, e.g. with limit 3 a count of 1
                    // becomes 2, which is below the limit, so IC01_035 and a retry; a count of 2
                    // becomes 3, which equals the limit, so IC99_001 and an interrupted finish.
                    MainApplication.getInstance().getVerfyData().OCR_REQUEST = MainApplication.getInstance().getVerfyData().OCR_REQUEST + 1;
                    if (MainApplication.getInstance().getVerfyData().OCR_REQUEST < MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        errorCode = "IC01_035";
                        result = true;
                    } else if (MainApplication.getInstance().getVerfyData().OCR_REQUEST == MainApplication.getInstance().getConfigFileData().OCR_LIMIT) {
                        errorCode = "IC99_001";
                        docType = ExConst.SDK_RESULT_INTERRUPTED;
                        result = false;
                    } else {
                        // A count already past the limit still retries, using the default EC99_003
                        // message.
                        result = true;
                    }
                } else {
                    result = false;
                }
                // Only retry cases are error-logged here; if that write fails, no dialog is shown.
                if (result) {//再取得
                    if (!CommonUtil.writeErrorLog(NFCReadActivity.this, "サーバOCR", msg.obj.toString() + "_" + logInfo, getScreenId())) {
                        return;
                    }
                }

                //通信障害エラー
                String errorTempKey = prefix + logInfo;
                // Copies into locals the anonymous listener can capture; result, errorCode and
                // docType are reassigned above, so Java does not let the listener use them
                // directly.
                String retErrorCode = errorCode;
                boolean retryFlg = result;
                String retDocType = docType;
                ToastUtil.showAlertNormalOneBtn(NFCReadActivity.this, NFCReadActivity.this.getString(CommonUtil.getResource(retErrorCode))
                        , new AlertListener() {
                            @Override
                            public void sure() {
                                enableNFC = true;
                                if (retryFlg) {//再取得
                                    // Retry clears the inherited isRun flag and closes this
                                    // screen; the other path ends the whole flow through doFinish.
                                    isRun = false;
                                    finish();
                                } else {//差し戻し
                                    CommonUtil.doFinish(NFCReadActivity.this, retDocType, retErrorCode, errorTempKey, false, "サーバOCR", getScreenId());
                                }

                            }
                        });
            } else if (msg.what == 3) {
                //通信エラー
                ExProgressDialog.close();
                // A connection error always takes the retry path: the IC01_101 message, then the
                // screen closes.
                ToastUtil.showAlertNormalOneBtn(NFCReadActivity.this, NFCReadActivity.this.getString(R.string.IC01_101),
                        new AlertListener() {
                            @Override
                            public void sure() {
                                enableNFC = true;
                                isRun = false;
                                finish();
                            }
                        });
            }
        }
    };

    private void setOCRResultData(Object obj) {
        // A successful OCR also counts toward OCR_LIMIT, so successes and ES08_1001 errors share
        // one budget.
        MainApplication.getInstance().getVerfyData().OCR_REQUEST = MainApplication.getInstance().getVerfyData().OCR_REQUEST + 1;
        // Flags an address that begins with "未定" after trimming; a null ADDRESS would throw here.
        setNfcRcNoAddress(MainApplication.getInstance().getVerfyData().ADDRESS.trim().startsWith("未定"));
        // 次ページへ移動
        NFCReadActivity.this.startActivity(new Intent(NFCReadActivity.this, NFCReadResultActivity.class));
    }

    /*********************************************************
     * TYPEを設定する
     *
     * @param verfyData verfyData
     * @throws Exception
     *********************************************************/
    private void calculateTypeField(VERFY_DATA verfyData) throws Exception {

        // The loop visits typeMap in HashMap order, which does not matter because OR gives the
        // same result in any order.
        Integer typeInt = 0;
        for (Map.Entry<String, Integer> entry : typeMap.entrySet()) {
            String key = entry.getKey();

            Class clazz = verfyData.getClass();
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);

            // Each field must be a String; DATE_NIKOGEN, DATE_OTHER and DATE_SECOND are not in
            // typeMap and so never affect TYPE.
            String v = (String) field.get(verfyData);
            if (!TextUtils.isEmpty(v)) {
                typeInt = typeInt | entry.getValue();
            }
        }
        // Left-pads to at least 15 digits; e.g. DATE_FUTSU and DATE_GEN set give 0x2100, binary
        // 10000100000000, and the last 15 characters are "010000100000000"; the maximum, 0x7FFF,
        // is exactly 15 ones.
        String type = "000000000000000" + Integer.toBinaryString(typeInt);
        int typeLen = type.length();
        setField(verfyData, "TYPE", type.substring(typeLen - 15));
        // TYPE_NUM is always reset to "" after a licence read.
        setField(verfyData, "TYPE_NUM", "");

    }

    /**
     * check Tag Lost Exception
     *
     * @param e e
     * @return boolean
     */
    public boolean checkTagLostException(Throwable e) {

        if (e != null) {
            // TagLostException extends IOException, so any IOException anywhere in the cause chain
            // returns true.
            if (e instanceof TagLostException || e instanceof IOException) {
                return true;
            } else {
                // Walks the cause chain; it returns false once getCause yields null.
                return checkTagLostException(e.getCause());
            }
        }
        return false;
    }

    public void setNfcDlKeTsuJI(boolean flg) {
        // Writes straight into the shared VERFY_DATA, so later screens see the flag.
        MainApplication.getInstance().getVerfyData().NFC_DL_KETSUJI = flg;
    }

    public void setNfcRcNoAddress(boolean flg) {
        MainApplication.getInstance().getVerfyData().NFC_RC_NO_ADDRESS = flg;
    }


    /**
     * 運転免許証の簡単情報にデータを処理
     *
     * @param infoData 顧客氏名，住所、生年月日のデータ
     */
    public void processDLSimpleCard(Map<String, String> infoData) {
        // A missing key yields null, which is passed to formatDateString and the image helper
        // unchanged.
        String name = infoData.get(NFC_GAIJI_INFO_KEY_NAME);
        String address = infoData.get(NFC_GAIJI_INFO_KEY_ADDRESS);
        String birthDay = infoData.get(NFC_GAIJI_INFO_KEY_BIRTHDAY);
        // 生年月日を整形
        birthDay = CommonUtil.formatDateString(birthDay);
        // Only an 8-character result is split 4/2/2, e.g. "19800101" becomes "1980年01月01日"; any
        // other length is passed through as formatted.
        if (birthDay.length() == 8) {
            birthDay = birthDay.substring(0, 4) + "年" + birthDay.substring(4, 6) + "月"
                    + birthDay.substring(6) + "日";
        }
        // 画像の処理
        Bitmap img = SimpleCardImageUtil.createNfcDLSimpleCardImage(name, address, birthDay);
        // 画像を設定する
        MainApplication.getInstance().getVerfyData().OBVERSE_IMG = img;
    }


    /**
     * 簡単情報にデータを処理
     *
     * @param infoData 顧客氏名，住所、生年月日のデータ
     */
    public void processMNSimpleCard(Map<String, byte[]> infoData) {
        // Name and address stay raw byte arrays and go to the image helper undecoded; only the
        // birth date is decoded, as UTF-8, and a missing birth entry makes new String throw.
        byte[] name = infoData.get(NFC_GAIJI_INFO_KEY_NAME);
        byte[] address = infoData.get(NFC_GAIJI_INFO_KEY_ADDRESS);
        String birthDay = new String(infoData.get(NFC_GAIJI_INFO_KEY_BIRTHDAY), StandardCharsets.UTF_8);
        // 生年月日を整形
        birthDay = CommonUtil.formatDateString(birthDay);
        if (birthDay.length() == 8) {
            birthDay = birthDay.substring(0, 4) + "年" + birthDay.substring(4, 6) + "月"
                    + birthDay.substring(6) + "日";
        }
        // 画像の処理
        Bitmap img = SimpleCardImageUtil.createNfcMNSimpleCardImage(name, address, birthDay);
        // 画像を設定する
        MainApplication.getInstance().getVerfyData().OBVERSE_IMG = img;
    }

    static {
        // Bits run from 0x4000 for DATE_OGATA to 0x1 for DATE_JUNCHUGATA, so in the TYPE string
        // DATE_OGATA is the leftmost character and DATE_JUNCHUGATA the rightmost.
        typeMap.put("DATE_OGATA", 0x4000);
        typeMap.put("DATE_FUTSU", 0x2000);
        typeMap.put("DATE_OTOKU", 0x1000);
        typeMap.put("DATE_DAIJINI", 0x800);
        typeMap.put("DATE_FUJINI", 0x400);
        typeMap.put("DATE_KOTOKU", 0x200);
        typeMap.put("DATE_GEN", 0x100);
        typeMap.put("DATE_KEIN", 0x80);
        typeMap.put("DATE_DAINI", 0x40);
        typeMap.put("DATE_FUNI", 0x20);
        typeMap.put("DATE_DAITOKUNI", 0x10);
        typeMap.put("DATE_KEINNI", 0x8);
        typeMap.put("DATE_CHUGATA", 0x4);
        typeMap.put("DATE_CHUNI", 0x2);
        typeMap.put("DATE_JUNCHUGATA", 0x1);
    }
}
