/*
 * Holds app configuration values as public fields that start at placeholder values (-1, 0, empty
 * string or empty array) until putDataFromMap overwrites most of them with fixed constants from
 * ExConst. That call turns all five document-type flags off and leaves DOC_ENABLE_METHOD_MAP as it
 * was, so a map assigned earlier survives it. Code that enables document types has to run after
 * the call, since calling it again resets them.
 */
package jp.belnonex.finplex.model;

import java.util.Map;

import jp.belnonex.finplex.com.model.BaseModel;
import jp.belnonex.finplex.utils.ExConst;

public class CONFIG_FILE_DATA extends BaseModel {

    // ドキュメントタイプの有効化データ
    public Map<String, Integer> DOC_ENABLE_METHOD_MAP = null;

    // 有効ドキュメント種別
    public int IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE = -1;                // ドライバーズライセンス
    public int IDENTIFICATION_DOCUMENT_MYNUMBER = -1;                       // マイナンバー
    public int IDENTIFICATION_DOCUMENT_PASSPORT = -1;                       // パスポート
    public int IDENTIFICATION_DOCUMENT_RESIDENCE = -1;                      // 住民基本台帳カード
    public int IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE = -1;  // 特別永住者証明書

    // アプリ設定データ
    public int LIVENESS_ACTION_LIMIT = 0;
    public int SHOOT_THICKNESS_OK_LIMIT = 0;
    public int OCR_LIMIT = 0;
    public String LIVENESS_TYPE = "";
    public String LIVENESS_TIMEOUT = "";
    public int TAKE_VIDEO_TIME = 0;
    public int LIVENESS_ACTION_COUNT = 0;
    /**
     * putDataFromMap assigns the ExConst array itself rather than a copy, so writing into its
     * elements through this field also changes the constant.
     */
    public char[] APPKEY_HEAD6 = {};
    public int LOG_OUTPUT_LIMIT = 0;
    public int CHECK_OCR_STATUS = -1;
    public int OCR_READ_CHECK_FLG = -1;
    /**
     * OCR_ENABLE, SHOOT_THICKNESS_ENABLE, SAVE_IMAGE_FLG and MAIN_ACCOUNT are not set by
     * putDataFromMap, so they keep these initial values unless assigned directly.
     */
    public int OCR_ENABLE = -1;
    public int SHOOT_THICKNESS_ENABLE = -1;
    public int SAVE_IMAGE_FLG = -1;
    public int IMG_MASK = -1;

    //JOURNAL
    public String MAIN_ACCOUNT = "";


    public CONFIG_FILE_DATA() {
    }

    /**
     * Set the fixed default values of the app settings
     */
    public void putDataFromMap() {
        // APPKEY_HEAD6
        APPKEY_HEAD6 = ExConst.APPKEY_HEAD6;

        // DOC_ENABLE_METHOD_MAPは保持しておく

        // 有効ドキュメント種別
        IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE = ExConst.IDENTIFICATION_DOCUMENT_OFF;                // ドライバーズライセンス
        IDENTIFICATION_DOCUMENT_MYNUMBER = ExConst.IDENTIFICATION_DOCUMENT_OFF;                       // マイナンバー
        IDENTIFICATION_DOCUMENT_PASSPORT = ExConst.IDENTIFICATION_DOCUMENT_OFF;                       // パスポート
        IDENTIFICATION_DOCUMENT_RESIDENCE = ExConst.IDENTIFICATION_DOCUMENT_OFF;                      // 住民基本台帳カード
        IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE = ExConst.IDENTIFICATION_DOCUMENT_OFF;  // 特別永住者証明書

        LIVENESS_ACTION_LIMIT = ExConst.LIVENESS_ACTION_LIMIT;
        SHOOT_THICKNESS_OK_LIMIT = ExConst.SHOOT_THICKNESS_OK_LIMIT;
        OCR_LIMIT = ExConst.OCR_LIMIT;
        LIVENESS_TYPE = ExConst.LIVENESS_TYPE;
        LIVENESS_TIMEOUT = ExConst.LIVENESS_TIMEOUT;
        LIVENESS_ACTION_COUNT = ExConst.LIVENESS_ACTION_COUNT;
        LOG_OUTPUT_LIMIT = ExConst.LOG_OUTPUT_LIMIT;
        CHECK_OCR_STATUS = ExConst.CHECK_OCR_STATUS;
        IMG_MASK = ExConst.IMG_MASK;
        TAKE_VIDEO_TIME = ExConst.TAKE_VIDEO_TIME;
        OCR_READ_CHECK_FLG = ExConst.OCR_READ_CHECK_FLG;
    }

}
