/*
 * Holds, in public mutable fields, the state of one document-verification pass: the document type
 * and read method, result and score strings, face and card bitmaps, dozens of text fields read
 * from the card, location and crop coordinates, tokens and IDs, counters and flags, and lists that
 * build up across passes. The constructor gives every string it touches an empty value, the
 * bitmaps and byte array null, the numbers 0, the flags false and the lists fresh empty instances.
 * Three clear methods reset shrinking subsets: clearOnSelNecessaryDoc also resets DOC_TYPE,
 * clearOnSelReadMethod keeps it, and clearOnNFCReadResult also keeps the images, scores, location,
 * crop positions and tokens. The two image setters store a bitmap and may reset
 * REVERSE_CHECK_IMAGE_DONE. Nothing here is synchronized.
 */
package jp.belnonex.finplex.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.belnonex.finplex.application.MainApplication;

/**
 * No member validates or converts values: dates, scores, coordinates and card numbers are all kept
 * as the strings callers supply, so a caller that needs a number or a date must parse it itself.
 */
public class VERFY_DATA {
    /**
     * Set false here and by the constructor, and left alone by every clear method, so once a
     * caller sets it true it stays true across document changes until a caller resets it.
     */
    public boolean DENSITY_CHANGED = false; //密度変更判定を管理
    /**
     * The boxed Integer lets null mean that no height has been recorded; like DENSITY_CHANGED it
     * survives all three clear methods, and unboxing it while it is still null throws
     * NullPointerException.
     */
    public Integer CAMERA_DIALOG_MIN_HEIGHT = null;    //カメラダイアログの最小高さ
    // 書類種別
    public String DOC_TYPE;
    //取得方法
    public String GAIN_TYPE;
    // 判定結果

    public String RESULT;
    // 偽造見込スコア

    public String SCORE;
    // FAR
    public String FAR;
    // FRR
    public String FRR;
    // 顔写真
    public Bitmap PHOTO_IMG;
    // カメラ撮影顔写真
    public String CAMERA_IMG;
    // 画像（表）
    public Bitmap OBVERSE_IMG;
    // 画像（裏）
    public Bitmap REVERSE_IMG;
    // 氏名
    public String NAME;
    // フリガナ
    public String KANA;
    // 住所
    public String ADDRESS;
    // 生年月日
    public String BIRTH;
    // 官職・免許証番号
    public String NUMBER;
    // 本籍地
    public String PERMANENT_ADDRESS;
    // 系統
    public String TYPE;
    // 帯色
    public String BAND_COLOR;
    // 性別
    public String GENDER;
    // 有効期限
    public String EXPIRATION;
    // 交付日
    public String ISSUANCE_DATE;
    // 種別(数値)
    public String TYPE_NUM;
    // 条件1
    public String CONDITION_1;
    // 条件2
    public String CONDITION_2;
    // 条件3
    public String CONDITION_3;
    // 条件4
    public String CONDITION_4;
    // 二・小・原
    public String DATE_NIKOGEN;
    // 他
    public String DATE_OTHER;
    // 二種
    public String DATE_SECOND;
    // 官職
    public String COMMISSION;
    // 統合名称
    public String COMMON_NAME;
    // 統一名称
    public String UNIFY_NAME;
    // 参考番号
    public String REFERENCE_NUMBER;
    // 大型免許
    public String DATE_OGATA;
    // 普通免許
    public String DATE_FUTSU;
    // 大特免許
    public String DATE_OTOKU;
    // 大型二輪免許
    public String DATE_DAIJINI;
    // 普通二輪免許
    public String DATE_FUJINI;
    // 小特免許
    public String DATE_KOTOKU;
    // 原付免許
    public String DATE_GEN;
    // 牽引免許
    public String DATE_KEIN;
    // 種別大型二種
    public String DATE_DAINI;
    // 種別普通二種
    public String DATE_FUNI;
    // 種別大特二種
    public String DATE_DAITOKUNI;
    // 種別牽引二種
    public String DATE_KEINNI;
    // 種別中型
    public String DATE_CHUGATA;
    // 種別中型二種
    public String DATE_CHUNI;
    // 種別準中型
    public String DATE_JUNCHUGATA;
    // 新免許・官職
    public String NEW_COMMISSION_1;
    /**
     * NEW_COMMISSION runs from 1 to 15, while the numbered groups below stop at 8 and
     * NEW_PERMANENT_ADDRESS at 5; each slot is its own field, so adding one means adding it to the
     * constructor and to every clear method that should reset it.
     */
    public String NEW_COMMISSION_2;
    public String NEW_COMMISSION_3;
    public String NEW_COMMISSION_4;
    public String NEW_COMMISSION_5;
    public String NEW_COMMISSION_6;
    public String NEW_COMMISSION_7;
    public String NEW_COMMISSION_8;
    public String NEW_COMMISSION_9;
    public String NEW_COMMISSION_10;
    public String NEW_COMMISSION_11;
    public String NEW_COMMISSION_12;
    public String NEW_COMMISSION_13;
    public String NEW_COMMISSION_14;
    public String NEW_COMMISSION_15;
    // 新氏名
    public String NEW_NAME_1;
    public String NEW_NAME_2;
    public String NEW_NAME_3;
    public String NEW_NAME_4;
    public String NEW_NAME_5;
    public String NEW_NAME_6;
    public String NEW_NAME_7;
    public String NEW_NAME_8;
    // 新フリガナ
    public String NEW_KANA_1;
    public String NEW_KANA_2;
    public String NEW_KANA_3;
    public String NEW_KANA_4;
    public String NEW_KANA_5;
    public String NEW_KANA_6;
    public String NEW_KANA_7;
    public String NEW_KANA_8;
    // 新住所
    public String NEW_ADDRESS_1;
    public String NEW_ADDRESS_2;
    public String NEW_ADDRESS_3;
    public String NEW_ADDRESS_4;
    public String NEW_ADDRESS_5;
    public String NEW_ADDRESS_6;
    public String NEW_ADDRESS_7;
    public String NEW_ADDRESS_8;
    // 新条件
    public String NEW_CONDITION_1;
    public String NEW_CONDITION_2;
    public String NEW_CONDITION_3;
    public String NEW_CONDITION_4;
    public String NEW_CONDITION_5;
    public String NEW_CONDITION_6;
    public String NEW_CONDITION_7;
    public String NEW_CONDITION_8;
    // 条件解除
    public String CONDITION_CANCEL_1;
    public String CONDITION_CANCEL_2;
    public String CONDITION_CANCEL_3;
    public String CONDITION_CANCEL_4;
    public String CONDITION_CANCEL_5;
    public String CONDITION_CANCEL_6;
    public String CONDITION_CANCEL_7;
    public String CONDITION_CANCEL_8;
    // 摘要
    public String REMARKS_1;
    public String REMARKS_2;
    public String REMARKS_3;
    public String REMARKS_4;
    public String REMARKS_5;
    public String REMARKS_6;
    public String REMARKS_7;
    public String REMARKS_8;
    // 予備
    public String RESERVE_1;
    public String RESERVE_2;
    public String RESERVE_3;
    public String RESERVE_4;
    public String RESERVE_5;
    public String RESERVE_6;
    public String RESERVE_7;
    public String RESERVE_8;
    // 新本籍地
    public String NEW_PERMANENT_ADDRESS_1;
    public String NEW_PERMANENT_ADDRESS_2;
    public String NEW_PERMANENT_ADDRESS_3;
    public String NEW_PERMANENT_ADDRESS_4;
    public String NEW_PERMANENT_ADDRESS_5;
    // 通し番号
    public String SERIAL_NUM;
    // 交付権者
    public String ISSUER;
    // 使用者
    public String MAIN_PERSON;
    // 緯度
    public String LATITUDE;
    // 経度
    public String LONGITUDE;
    // フィールド1切り取り位置X1
    public String PHOTO_POSITION_X1;
    // フィールド1切り取り位置Y1
    public String PHOTO_POSITION_Y1;
    // フィールド2切り取り位置X2
    public String PHOTO_POSITION_X2;
    // フィールド2切り取り位置Y2
    public String PHOTO_POSITION_Y2;
    //厚み動画判定
    public byte[] THICKNESS_VIDEO;
    /**
     * ERROR_CODE and ERROR_INFO are never assigned in this class, so they start null rather than
     * empty and keep any stored value through every clear method; compare them null-safely.
     */
    public String ERROR_CODE;
    public String ERROR_INFO;
    //国籍
    public String NATIONALITY;
    //有効期限
    public String DATE_OF_EXPIRATION;
    /**
     * SEARCH_KEY starts empty and is reset by all three clear methods, unlike the five fields that
     * follow it.
     */
    public String SEARCH_KEY;
    /**
     * PROCESS_UUID, EXPIRATION_DATE, SDK_RESULT, FACEID_SIGNATURE and FACETRUST_SIGNATURE are set
     * neither by the constructor nor by any clear method, so they start null and a value stored
     * for one document outlives every reset.
     */
    public String PROCESS_UUID;
    public String EXPIRATION_DATE;
    public String SDK_RESULT;
    /**
     * BIZ_TOKEN and REQUEST_ID are reset by both selection clears but kept by
     * clearOnNFCReadResult, so they carry over when card data is read again.
     */
    public String BIZ_TOKEN;
    public String REQUEST_ID;
    public String FACEID_SIGNATURE; //faceID API 署名情報
    public String FACETRUST_SIGNATURE; //iengine API 署名情報
    //-- log出力状態管理flg
    public int LOG_OUTPUT;
    //OCR判定方法を管理
    public int OCR_REQUEST;
    //座標のセット位置を管理
    public int LIVENESS_ACTION;
    //保存画面で使う厚み動画判定の管理用
    public int SHOOT_THICKNESS_OK;
    //保存画面で使う厚み動画判定の管理用
    public int SHOOT_THICKNESS_NG;
    /**
     * Created empty by the constructor; no method here empties or replaces it, so entries added
     * for each pass accumulate through every clear for the life of the object.
     */
    public ArrayList<JOURNAL_RESULT> JOURNAL_RESULT_DATA;  //受領結果保存用

    
    /**
     * PROCESS_ID_LIST and REQUEST_ID_LIST, like their _CURRENT counterparts, are separate
     * instances made in the constructor and untouched by the clear methods, so IDs added to them
     * persist across document and read-method changes.
     */
    public ArrayList<String> PROCESS_ID_LIST;

    
    public ArrayList<String> REQUEST_ID_LIST;
    /**
     * Reset to false by both selection clears but not by clearOnNFCReadResult, so its value
     * survives a repeated card read.
     */
    public boolean NFC_DL_KETSUJI;
    /**
     * The four REVERSE_ strings and REVERSE_CHECK are reset by all three clear methods, so they
     * never carry reverse-side data from an earlier read into a new one.
     */
    public String REVERSE_ADDRESS;
    public String REVERSE_COMPREHENSIVE_PERMISSION;
    public String REVERSE_INDIVIDUAL_PERMISSION;
    public String REVERSE_UPDATE_STATUS;
    public boolean REVERSE_CHECK;
    /**
     * REVERSE_CHECK_ISSHOWN is reset only by the two selection clears; clearOnNFCReadResult leaves
     * it as it was.
     */
    public boolean REVERSE_CHECK_ISSHOWN;
    /**
     * Goes back to false whenever setREVERSE_IMG_OCR runs, whenever setOBVERSE_IMG_OCR runs while
     * DOC_TYPE is "2", and on both selection clears; clearOnNFCReadResult leaves it alone.
     */
    public boolean REVERSE_CHECK_IMAGE_DONE;
    /**
     * A long that starts at 0 and is reset by no clear method, so it keeps whatever a caller
     * stored across document changes.
     */
    public long LAUNCH_TIME;
    public ArrayList<String> PROCESS_ID_LIST_CURRENT;

    
    public ArrayList<String> REQUEST_ID_LIST_CURRENT;
    /**
     * Reset only by the two selection clears, like NFC_DL_KETSUJI.
     */
    public boolean NFC_RC_NO_ADDRESS;
    //最新の氏名・フリガナ・住所
    public String LATEST_NAME;
    public String LATEST_KANA;
    public String LATEST_ADDRESS;

    //読取確認画面
    public String OCR_READ_CHECK;


    /**
     * A new object matches the state clearOnSelNecessaryDoc leaves, plus the values no clear
     * method touches: DENSITY_CHANGED false, CAMERA_DIALOG_MIN_HEIGHT null, the five int counters
     * and LAUNCH_TIME at 0, and five new empty lists; the seven string fields it skips stay null.
     */
    public VERFY_DATA() {
        DENSITY_CHANGED = false;
        CAMERA_DIALOG_MIN_HEIGHT = null;
        DOC_TYPE = "";
        GAIN_TYPE = "";
        RESULT = "";
        SCORE = "";
        FAR = "";
        FRR = "";
        // The face and card bitmaps start null rather than as empty images, so any code that draws
        // or encodes them must check for null first.
        PHOTO_IMG = null;
        CAMERA_IMG = "";
        OBVERSE_IMG = null;
        REVERSE_IMG = null;
        NAME = "";
        KANA = "";
        ADDRESS = "";
        BIRTH = "";
        NUMBER = "";
        PERMANENT_ADDRESS = "";
        TYPE = "";
        BAND_COLOR = "";
        GENDER = "";
        EXPIRATION = "";
        ISSUANCE_DATE = "";
        TYPE_NUM = "";
        CONDITION_1 = "";
        CONDITION_2 = "";
        CONDITION_3 = "";
        CONDITION_4 = "";
        DATE_NIKOGEN = "";
        DATE_OTHER = "";
        DATE_SECOND = "";
        COMMISSION = "";
        COMMON_NAME = "";
        UNIFY_NAME = "";
        REFERENCE_NUMBER = "";
        DATE_OGATA = "";
        DATE_FUTSU = "";
        DATE_OTOKU = "";
        DATE_DAIJINI = "";
        DATE_FUJINI = "";
        DATE_KOTOKU = "";
        DATE_GEN = "";
        DATE_KEIN = "";
        DATE_DAINI = "";
        DATE_FUNI = "";
        DATE_DAITOKUNI = "";
        DATE_KEINNI = "";
        DATE_CHUGATA = "";
        DATE_CHUNI = "";
        DATE_JUNCHUGATA = "";
        NEW_COMMISSION_1 = "";
        NEW_COMMISSION_2 = "";
        NEW_COMMISSION_3 = "";
        NEW_COMMISSION_4 = "";
        NEW_COMMISSION_5 = "";
        NEW_COMMISSION_6 = "";
        NEW_COMMISSION_7 = "";
        NEW_COMMISSION_8 = "";
        NEW_COMMISSION_9 = "";
        NEW_COMMISSION_10 = "";
        NEW_COMMISSION_11 = "";
        NEW_COMMISSION_12 = "";
        NEW_COMMISSION_13 = "";
        NEW_COMMISSION_14 = "";
        NEW_COMMISSION_15 = "";
        NEW_NAME_1 = "";
        NEW_NAME_2 = "";
        NEW_NAME_3 = "";
        NEW_NAME_4 = "";
        NEW_NAME_5 = "";
        NEW_NAME_6 = "";
        NEW_NAME_7 = "";
        NEW_NAME_8 = "";
        NEW_KANA_1 = "";
        NEW_KANA_2 = "";
        NEW_KANA_3 = "";
        NEW_KANA_4 = "";
        NEW_KANA_5 = "";
        NEW_KANA_6 = "";
        NEW_KANA_7 = "";
        NEW_KANA_8 = "";
        NEW_ADDRESS_1 = "";
        NEW_ADDRESS_2 = "";
        NEW_ADDRESS_3 = "";
        NEW_ADDRESS_4 = "";
        NEW_ADDRESS_5 = "";
        NEW_ADDRESS_6 = "";
        NEW_ADDRESS_7 = "";
        NEW_ADDRESS_8 = "";
        NEW_CONDITION_1 = "";
        NEW_CONDITION_2 = "";
        NEW_CONDITION_3 = "";
        NEW_CONDITION_4 = "";
        NEW_CONDITION_5 = "";
        NEW_CONDITION_6 = "";
        NEW_CONDITION_7 = "";
        NEW_CONDITION_8 = "";
        CONDITION_CANCEL_1 = "";
        CONDITION_CANCEL_2 = "";
        CONDITION_CANCEL_3 = "";
        CONDITION_CANCEL_4 = "";
        CONDITION_CANCEL_5 = "";
        CONDITION_CANCEL_6 = "";
        CONDITION_CANCEL_7 = "";
        CONDITION_CANCEL_8 = "";
        REMARKS_1 = "";
        REMARKS_2 = "";
        REMARKS_3 = "";
        REMARKS_4 = "";
        REMARKS_5 = "";
        REMARKS_6 = "";
        REMARKS_7 = "";
        REMARKS_8 = "";
        RESERVE_1 = "";
        RESERVE_2 = "";
        RESERVE_3 = "";
        RESERVE_4 = "";
        RESERVE_5 = "";
        RESERVE_6 = "";
        RESERVE_7 = "";
        RESERVE_8 = "";
        NEW_PERMANENT_ADDRESS_1 = "";
        NEW_PERMANENT_ADDRESS_2 = "";
        NEW_PERMANENT_ADDRESS_3 = "";
        NEW_PERMANENT_ADDRESS_4 = "";
        NEW_PERMANENT_ADDRESS_5 = "";
        SERIAL_NUM = "";
        ISSUER = "";
        MAIN_PERSON = "";
        LATITUDE = "";
        LONGITUDE = "";
        PHOTO_POSITION_X1 = "";
        PHOTO_POSITION_Y1 = "";
        PHOTO_POSITION_X2 = "";
        PHOTO_POSITION_Y2 = "";
        // THICKNESS_VIDEO starts null, not as a zero-length array, so reading its length needs a
        // null check.
        THICKNESS_VIDEO = null;
        BIZ_TOKEN = "";
        NATIONALITY = "";
        DATE_OF_EXPIRATION = "";
        SEARCH_KEY = "";
        REQUEST_ID = "";
        LOG_OUTPUT = 0;
        OCR_REQUEST = 0;
        LIVENESS_ACTION = 0;
        SHOOT_THICKNESS_OK = 0;
        SHOOT_THICKNESS_NG = 0;
        // Each list is created per object, so two VERFY_DATA objects share no list unless a caller
        // assigns the same one to both.
        JOURNAL_RESULT_DATA = new ArrayList<>();
        PROCESS_ID_LIST = new ArrayList<>();
        REQUEST_ID_LIST = new ArrayList<>();
        REVERSE_ADDRESS = "";
        REVERSE_COMPREHENSIVE_PERMISSION = "";
        REVERSE_INDIVIDUAL_PERMISSION = "";
        REVERSE_UPDATE_STATUS = "";
        REVERSE_CHECK = false;
        NFC_DL_KETSUJI = false;
        REVERSE_CHECK_ISSHOWN = false;
        REVERSE_CHECK_IMAGE_DONE = false;
        LAUNCH_TIME = 0;
        PROCESS_ID_LIST_CURRENT = new ArrayList<>();
        REQUEST_ID_LIST_CURRENT = new ArrayList<>();
        NFC_RC_NO_ADDRESS = false;
        LATEST_NAME = "";
        LATEST_KANA = "";
        LATEST_ADDRESS = "";
        OCR_READ_CHECK = "";
    }

    /*******************************************************
     * Description : 必要書類選択画面 変数クリア
     *******************************************************/
    public void clearOnSelNecessaryDoc() {
        // Resets every document-level field including DOC_TYPE, so afterwards the object holds no
        // document type, images, read values, tokens or reverse-side state; the counters,
        // LAUNCH_TIME, DENSITY_CHANGED, CAMERA_DIALOG_MIN_HEIGHT, all five lists and the seven
        // never-initialised strings are left as they are.
        this.DOC_TYPE = "";
        this.GAIN_TYPE = "";
        this.RESULT = "";
        this.SCORE = "";
        this.FAR = "";
        this.FRR = "";
        // Setting a bitmap field to null only drops this object's reference; any other holder of
        // the same Bitmap still sees it unchanged.
        this.PHOTO_IMG = null;
        this.CAMERA_IMG = "";
        this.OBVERSE_IMG = null;
        this.REVERSE_IMG = null;
        this.NAME = "";
        this.KANA = "";
        this.ADDRESS = "";
        this.BIRTH = "";
        this.NUMBER = "";
        this.PERMANENT_ADDRESS = "";
        this.TYPE = "";
        this.BAND_COLOR = "";
        this.GENDER = "";
        this.EXPIRATION = "";
        this.ISSUANCE_DATE = "";
        this.TYPE_NUM = "";
        this.CONDITION_1 = "";
        this.CONDITION_2 = "";
        this.CONDITION_3 = "";
        this.CONDITION_4 = "";
        this.DATE_NIKOGEN = "";
        this.DATE_OTHER = "";
        this.DATE_SECOND = "";
        this.COMMISSION = "";
        this.COMMON_NAME = "";
        this.UNIFY_NAME = "";
        this.REFERENCE_NUMBER = "";
        this.DATE_OGATA = "";
        this.DATE_FUTSU = "";
        this.DATE_OTOKU = "";
        this.DATE_DAIJINI = "";
        this.DATE_FUJINI = "";
        this.DATE_KOTOKU = "";
        this.DATE_GEN = "";
        this.DATE_KEIN = "";
        this.DATE_DAINI = "";
        this.DATE_FUNI = "";
        this.DATE_DAITOKUNI = "";
        this.DATE_KEINNI = "";
        this.DATE_CHUGATA = "";
        this.DATE_CHUNI = "";
        this.DATE_JUNCHUGATA = "";
        this.NEW_COMMISSION_1 = "";
        this.NEW_COMMISSION_2 = "";
        this.NEW_COMMISSION_3 = "";
        this.NEW_COMMISSION_4 = "";
        this.NEW_COMMISSION_5 = "";
        this.NEW_COMMISSION_6 = "";
        this.NEW_COMMISSION_7 = "";
        this.NEW_COMMISSION_8 = "";
        this.NEW_COMMISSION_9 = "";
        this.NEW_COMMISSION_10 = "";
        this.NEW_COMMISSION_11 = "";
        this.NEW_COMMISSION_12 = "";
        this.NEW_COMMISSION_13 = "";
        this.NEW_COMMISSION_14 = "";
        this.NEW_COMMISSION_15 = "";
        this.NEW_NAME_1 = "";
        this.NEW_NAME_2 = "";
        this.NEW_NAME_3 = "";
        this.NEW_NAME_4 = "";
        this.NEW_NAME_5 = "";
        this.NEW_NAME_6 = "";
        this.NEW_NAME_7 = "";
        this.NEW_NAME_8 = "";
        this.NEW_KANA_1 = "";
        this.NEW_KANA_2 = "";
        this.NEW_KANA_3 = "";
        this.NEW_KANA_4 = "";
        this.NEW_KANA_5 = "";
        this.NEW_KANA_6 = "";
        this.NEW_KANA_7 = "";
        this.NEW_KANA_8 = "";
        this.NEW_ADDRESS_1 = "";
        this.NEW_ADDRESS_2 = "";
        this.NEW_ADDRESS_3 = "";
        this.NEW_ADDRESS_4 = "";
        this.NEW_ADDRESS_5 = "";
        this.NEW_ADDRESS_6 = "";
        this.NEW_ADDRESS_7 = "";
        this.NEW_ADDRESS_8 = "";
        this.NEW_CONDITION_1 = "";
        this.NEW_CONDITION_2 = "";
        this.NEW_CONDITION_3 = "";
        this.NEW_CONDITION_4 = "";
        this.NEW_CONDITION_5 = "";
        this.NEW_CONDITION_6 = "";
        this.NEW_CONDITION_7 = "";
        this.NEW_CONDITION_8 = "";
        this.CONDITION_CANCEL_1 = "";
        this.CONDITION_CANCEL_2 = "";
        this.CONDITION_CANCEL_3 = "";
        this.CONDITION_CANCEL_4 = "";
        this.CONDITION_CANCEL_5 = "";
        this.CONDITION_CANCEL_6 = "";
        this.CONDITION_CANCEL_7 = "";
        this.CONDITION_CANCEL_8 = "";
        this.REMARKS_1 = "";
        this.REMARKS_2 = "";
        this.REMARKS_3 = "";
        this.REMARKS_4 = "";
        this.REMARKS_5 = "";
        this.REMARKS_6 = "";
        this.REMARKS_7 = "";
        this.REMARKS_8 = "";
        this.RESERVE_1 = "";
        this.RESERVE_2 = "";
        this.RESERVE_3 = "";
        this.RESERVE_4 = "";
        this.RESERVE_5 = "";
        this.RESERVE_6 = "";
        this.RESERVE_7 = "";
        this.RESERVE_8 = "";
        this.NEW_PERMANENT_ADDRESS_1 = "";
        this.NEW_PERMANENT_ADDRESS_2 = "";
        this.NEW_PERMANENT_ADDRESS_3 = "";
        this.NEW_PERMANENT_ADDRESS_4 = "";
        this.NEW_PERMANENT_ADDRESS_5 = "";
        this.SERIAL_NUM = "";
        this.ISSUER = "";
        this.MAIN_PERSON = "";
        this.LATITUDE = "";
        this.LONGITUDE = "";
        this.PHOTO_POSITION_X1 = "";
        this.PHOTO_POSITION_Y1 = "";
        this.PHOTO_POSITION_X2 = "";
        this.PHOTO_POSITION_Y2 = "";
        // Goes back to null, the same as the constructor, not to an empty array.
        this.THICKNESS_VIDEO = null;
        this.BIZ_TOKEN = "";
        this.REQUEST_ID = "";
        this.NATIONALITY = "";
        this.DATE_OF_EXPIRATION = "";
        this.SEARCH_KEY = "";
        this.REVERSE_ADDRESS = "";
        this.REVERSE_COMPREHENSIVE_PERMISSION = "";
        this.REVERSE_INDIVIDUAL_PERMISSION = "";
        this.REVERSE_UPDATE_STATUS = "";
        this.REVERSE_CHECK = false;
        this.NFC_DL_KETSUJI = false;
        this.REVERSE_CHECK_ISSHOWN = false;
        this.REVERSE_CHECK_IMAGE_DONE = false;
        // NFC_RC_NO_ADDRESS is reset here and in clearOnSelReadMethod but not in
        // clearOnNFCReadResult.
        this.NFC_RC_NO_ADDRESS = false;
        this.LATEST_NAME = "";
        this.LATEST_KANA = "";
        this.LATEST_ADDRESS = "";
        this.OCR_READ_CHECK = "";
    }



    /*******************************************************
     * Description : 読取方法選択画面 変数クリア
     *******************************************************/
    public void clearOnSelReadMethod() {
        // Same reset as clearOnSelNecessaryDoc except that DOC_TYPE is kept, so the chosen
        // document type survives a change of read method; for example a DOC_TYPE of "2" stays "2",
        // and setOBVERSE_IMG_OCR goes on resetting REVERSE_CHECK_IMAGE_DONE after this call.
        this.GAIN_TYPE = "";
        this.RESULT = "";
        this.SCORE = "";
        this.FAR = "";
        this.FRR = "";
        this.PHOTO_IMG = null;
        this.CAMERA_IMG = "";
        this.OBVERSE_IMG = null;
        this.REVERSE_IMG = null;
        this.NAME = "";
        this.KANA = "";
        this.ADDRESS = "";
        this.BIRTH = "";
        this.NUMBER = "";
        this.PERMANENT_ADDRESS = "";
        this.TYPE = "";
        this.BAND_COLOR = "";
        this.GENDER = "";
        this.EXPIRATION = "";
        this.ISSUANCE_DATE = "";
        this.TYPE_NUM = "";
        this.CONDITION_1 = "";
        this.CONDITION_2 = "";
        this.CONDITION_3 = "";
        this.CONDITION_4 = "";
        this.DATE_NIKOGEN = "";
        this.DATE_OTHER = "";
        this.DATE_SECOND = "";
        this.COMMISSION = "";
        this.COMMON_NAME = "";
        this.UNIFY_NAME = "";
        this.REFERENCE_NUMBER = "";
        this.DATE_OGATA = "";
        this.DATE_FUTSU = "";
        this.DATE_OTOKU = "";
        this.DATE_DAIJINI = "";
        this.DATE_FUJINI = "";
        this.DATE_KOTOKU = "";
        this.DATE_GEN = "";
        this.DATE_KEIN = "";
        this.DATE_DAINI = "";
        this.DATE_FUNI = "";
        this.DATE_DAITOKUNI = "";
        this.DATE_KEINNI = "";
        this.DATE_CHUGATA = "";
        this.DATE_CHUNI = "";
        this.DATE_JUNCHUGATA = "";
        this.NEW_COMMISSION_1 = "";
        this.NEW_COMMISSION_2 = "";
        this.NEW_COMMISSION_3 = "";
        this.NEW_COMMISSION_4 = "";
        this.NEW_COMMISSION_5 = "";
        this.NEW_COMMISSION_6 = "";
        this.NEW_COMMISSION_7 = "";
        this.NEW_COMMISSION_8 = "";
        this.NEW_COMMISSION_9 = "";
        this.NEW_COMMISSION_10 = "";
        this.NEW_COMMISSION_11 = "";
        this.NEW_COMMISSION_12 = "";
        this.NEW_COMMISSION_13 = "";
        this.NEW_COMMISSION_14 = "";
        this.NEW_COMMISSION_15 = "";
        this.NEW_NAME_1 = "";
        this.NEW_NAME_2 = "";
        this.NEW_NAME_3 = "";
        this.NEW_NAME_4 = "";
        this.NEW_NAME_5 = "";
        this.NEW_NAME_6 = "";
        this.NEW_NAME_7 = "";
        this.NEW_NAME_8 = "";
        this.NEW_KANA_1 = "";
        this.NEW_KANA_2 = "";
        this.NEW_KANA_3 = "";
        this.NEW_KANA_4 = "";
        this.NEW_KANA_5 = "";
        this.NEW_KANA_6 = "";
        this.NEW_KANA_7 = "";
        this.NEW_KANA_8 = "";
        this.NEW_ADDRESS_1 = "";
        this.NEW_ADDRESS_2 = "";
        this.NEW_ADDRESS_3 = "";
        this.NEW_ADDRESS_4 = "";
        this.NEW_ADDRESS_5 = "";
        this.NEW_ADDRESS_6 = "";
        this.NEW_ADDRESS_7 = "";
        this.NEW_ADDRESS_8 = "";
        this.NEW_CONDITION_1 = "";
        this.NEW_CONDITION_2 = "";
        this.NEW_CONDITION_3 = "";
        this.NEW_CONDITION_4 = "";
        this.NEW_CONDITION_5 = "";
        this.NEW_CONDITION_6 = "";
        this.NEW_CONDITION_7 = "";
        this.NEW_CONDITION_8 = "";
        this.CONDITION_CANCEL_1 = "";
        this.CONDITION_CANCEL_2 = "";
        this.CONDITION_CANCEL_3 = "";
        this.CONDITION_CANCEL_4 = "";
        this.CONDITION_CANCEL_5 = "";
        this.CONDITION_CANCEL_6 = "";
        this.CONDITION_CANCEL_7 = "";
        this.CONDITION_CANCEL_8 = "";
        this.REMARKS_1 = "";
        this.REMARKS_2 = "";
        this.REMARKS_3 = "";
        this.REMARKS_4 = "";
        this.REMARKS_5 = "";
        this.REMARKS_6 = "";
        this.REMARKS_7 = "";
        this.REMARKS_8 = "";
        this.RESERVE_1 = "";
        this.RESERVE_2 = "";
        this.RESERVE_3 = "";
        this.RESERVE_4 = "";
        this.RESERVE_5 = "";
        this.RESERVE_6 = "";
        this.RESERVE_7 = "";
        this.RESERVE_8 = "";
        this.NEW_PERMANENT_ADDRESS_1 = "";
        this.NEW_PERMANENT_ADDRESS_2 = "";
        this.NEW_PERMANENT_ADDRESS_3 = "";
        this.NEW_PERMANENT_ADDRESS_4 = "";
        this.NEW_PERMANENT_ADDRESS_5 = "";
        this.SERIAL_NUM = "";
        this.ISSUER = "";
        this.MAIN_PERSON = "";
        this.LATITUDE = "";
        this.LONGITUDE = "";
        this.PHOTO_POSITION_X1 = "";
        this.PHOTO_POSITION_Y1 = "";
        this.PHOTO_POSITION_X2 = "";
        this.PHOTO_POSITION_Y2 = "";
        // Like the other clears that touch it, this sets THICKNESS_VIDEO to null rather than to an
        // empty array.
        this.THICKNESS_VIDEO = null;
        this.BIZ_TOKEN = "";
        this.REQUEST_ID = "";
        this.NATIONALITY = "";
        this.DATE_OF_EXPIRATION = "";
        this.SEARCH_KEY = "";
        this.REVERSE_ADDRESS = "";
        this.REVERSE_COMPREHENSIVE_PERMISSION = "";
        this.REVERSE_INDIVIDUAL_PERMISSION = "";
        this.REVERSE_UPDATE_STATUS = "";
        this.REVERSE_CHECK = false;
        this.NFC_DL_KETSUJI = false;
        this.REVERSE_CHECK_ISSHOWN = false;
        this.REVERSE_CHECK_IMAGE_DONE = false;
        this.NFC_RC_NO_ADDRESS = false;
        this.LATEST_NAME = "";
        this.LATEST_KANA = "";
        this.LATEST_ADDRESS = "";
        this.OCR_READ_CHECK = "";
    }

    /**
     * NFC画像読取後のデータクリア
     */
    public void clearOnNFCReadResult() {
        // Clears the values read from the card but keeps GAIN_TYPE, the result and score strings,
        // CAMERA_IMG, the obverse and reverse bitmaps, location, crop positions, THICKNESS_VIDEO,
        // BIZ_TOKEN, REQUEST_ID and the NFC and reverse-check flags apart from REVERSE_CHECK, so
        // card data can be refilled without losing the captured images or tokens.
        this.PHOTO_IMG = null;
        this.NAME = "";
        this.KANA = "";
        this.ADDRESS = "";
        this.BIRTH = "";
        // NUMBER is emptied only when DOC_TYPE is "1" or "2", and that DOC_TYPE is read from the
        // object MainApplication.getInstance().getVerfyData() returns, not from this one; the two
        // readings agree only when this is that object, and for any other value, including "",
        // NUMBER keeps its earlier content.
        if(MainApplication.getInstance().getVerfyData().DOC_TYPE.equals("1")||MainApplication.getInstance().getVerfyData().DOC_TYPE.equals("2")){
            this.NUMBER = "";
        }
        this.PERMANENT_ADDRESS = "";
        this.TYPE = "";
        this.BAND_COLOR = "";
        this.GENDER = "";
        this.EXPIRATION = "";
        this.ISSUANCE_DATE = "";
        this.TYPE_NUM = "";
        this.CONDITION_1 = "";
        this.CONDITION_2 = "";
        this.CONDITION_3 = "";
        this.CONDITION_4 = "";
        this.DATE_NIKOGEN = "";
        this.DATE_OTHER = "";
        this.DATE_SECOND = "";
        this.COMMISSION = "";
        this.COMMON_NAME = "";
        this.UNIFY_NAME = "";
        this.REFERENCE_NUMBER = "";
        this.DATE_OGATA = "";
        this.DATE_FUTSU = "";
        this.DATE_OTOKU = "";
        this.DATE_DAIJINI = "";
        this.DATE_FUJINI = "";
        this.DATE_KOTOKU = "";
        this.DATE_GEN = "";
        this.DATE_KEIN = "";
        this.DATE_DAINI = "";
        this.DATE_FUNI = "";
        this.DATE_DAITOKUNI = "";
        this.DATE_KEINNI = "";
        this.DATE_CHUGATA = "";
        this.DATE_CHUNI = "";
        this.DATE_JUNCHUGATA = "";
        this.NEW_COMMISSION_1 = "";
        this.NEW_COMMISSION_2 = "";
        this.NEW_COMMISSION_3 = "";
        this.NEW_COMMISSION_4 = "";
        this.NEW_COMMISSION_5 = "";
        this.NEW_COMMISSION_6 = "";
        this.NEW_COMMISSION_7 = "";
        this.NEW_COMMISSION_8 = "";
        this.NEW_COMMISSION_9 = "";
        this.NEW_COMMISSION_10 = "";
        this.NEW_COMMISSION_11 = "";
        this.NEW_COMMISSION_12 = "";
        this.NEW_COMMISSION_13 = "";
        this.NEW_COMMISSION_14 = "";
        this.NEW_COMMISSION_15 = "";
        this.NEW_NAME_1 = "";
        this.NEW_NAME_2 = "";
        this.NEW_NAME_3 = "";
        this.NEW_NAME_4 = "";
        this.NEW_NAME_5 = "";
        this.NEW_NAME_6 = "";
        this.NEW_NAME_7 = "";
        this.NEW_NAME_8 = "";
        this.NEW_KANA_1 = "";
        this.NEW_KANA_2 = "";
        this.NEW_KANA_3 = "";
        this.NEW_KANA_4 = "";
        this.NEW_KANA_5 = "";
        this.NEW_KANA_6 = "";
        this.NEW_KANA_7 = "";
        this.NEW_KANA_8 = "";
        this.NEW_ADDRESS_1 = "";
        this.NEW_ADDRESS_2 = "";
        this.NEW_ADDRESS_3 = "";
        this.NEW_ADDRESS_4 = "";
        this.NEW_ADDRESS_5 = "";
        this.NEW_ADDRESS_6 = "";
        this.NEW_ADDRESS_7 = "";
        this.NEW_ADDRESS_8 = "";
        this.NEW_CONDITION_1 = "";
        this.NEW_CONDITION_2 = "";
        this.NEW_CONDITION_3 = "";
        this.NEW_CONDITION_4 = "";
        this.NEW_CONDITION_5 = "";
        this.NEW_CONDITION_6 = "";
        this.NEW_CONDITION_7 = "";
        this.NEW_CONDITION_8 = "";
        this.CONDITION_CANCEL_1 = "";
        this.CONDITION_CANCEL_2 = "";
        this.CONDITION_CANCEL_3 = "";
        this.CONDITION_CANCEL_4 = "";
        this.CONDITION_CANCEL_5 = "";
        this.CONDITION_CANCEL_6 = "";
        this.CONDITION_CANCEL_7 = "";
        this.CONDITION_CANCEL_8 = "";
        this.REMARKS_1 = "";
        this.REMARKS_2 = "";
        this.REMARKS_3 = "";
        this.REMARKS_4 = "";
        this.REMARKS_5 = "";
        this.REMARKS_6 = "";
        this.REMARKS_7 = "";
        this.REMARKS_8 = "";
        this.RESERVE_1 = "";
        this.RESERVE_2 = "";
        this.RESERVE_3 = "";
        this.RESERVE_4 = "";
        this.RESERVE_5 = "";
        this.RESERVE_6 = "";
        this.RESERVE_7 = "";
        this.RESERVE_8 = "";
        this.NEW_PERMANENT_ADDRESS_1 = "";
        this.NEW_PERMANENT_ADDRESS_2 = "";
        this.NEW_PERMANENT_ADDRESS_3 = "";
        this.NEW_PERMANENT_ADDRESS_4 = "";
        this.NEW_PERMANENT_ADDRESS_5 = "";
        this.SERIAL_NUM = "";
        this.ISSUER = "";
        this.MAIN_PERSON = "";
        this.NATIONALITY = "";
        this.DATE_OF_EXPIRATION = "";
        this.SEARCH_KEY = "";
        this.REVERSE_ADDRESS = "";
        this.REVERSE_COMPREHENSIVE_PERMISSION = "";
        this.REVERSE_INDIVIDUAL_PERMISSION = "";
        this.REVERSE_UPDATE_STATUS = "";
        // REVERSE_CHECK is reset here, while REVERSE_CHECK_ISSHOWN and REVERSE_CHECK_IMAGE_DONE
        // keep their values.
        this.REVERSE_CHECK = false;
        this.LATEST_NAME = "";
        this.LATEST_KANA = "";
        this.LATEST_ADDRESS = "";
        // OCR_READ_CHECK is the last field reset, and like LATEST_ADDRESS before it is emptied by
        // all three clear methods.
        this.OCR_READ_CHECK = "";
    }

    // 画像セット
    public void setOBVERSE_IMG_OCR(Bitmap value) {
        // Stores the reference as given; null is accepted and simply clears the obverse image.
        this.OBVERSE_IMG = value;
        // Putting the literal first makes a null DOC_TYPE yield false instead of throwing; for
        // DOC_TYPE "1" or "" the flag keeps its current value.
        if ("2".equals(DOC_TYPE))
            REVERSE_CHECK_IMAGE_DONE = false;
    }

    /**
     * Unlike the obverse setter, this sets REVERSE_CHECK_IMAGE_DONE back to false for every
     * DOC_TYPE, so storing any reverse image, even null, leaves that flag false until a caller
     * sets it again.
     */
    public void setREVERSE_IMG_OCR(Bitmap value) {
        this.REVERSE_IMG = value;
        REVERSE_CHECK_IMAGE_DONE = false;
    }
}
