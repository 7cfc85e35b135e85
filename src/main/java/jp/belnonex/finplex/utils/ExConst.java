/*
 * Holds the constants shared by an identity-document and face-check flow: result and error code
 * strings, key names, dialog labels, bit flags, layout lists and a kana normalization map. The
 * class has no methods, so other code reads these static fields directly. Several char arrays and
 * the document-read settings map are taken by reference from FaceTrustConfig, so loading this
 * class also initializes that one. String and primitive fields with literal initializers are
 * compile-time constants that Java copies into every reader, so editing one means recompiling
 * those readers; the lists, arrays and map stay changeable despite final.
 */
package jp.belnonex.finplex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * No constructor is declared, so Java supplies a public no-argument one; since every member is
 * static, an instance would carry no state.
 */
public class ExConst {
	public static final String SDK_VERSION = "1.2.1";


	/**
	 * This holds the same array object as the FaceTrustConfig field, not a copy, so a write to an
	 * element through either name is seen through both; the same holds for the other char arrays
	 * and the settings map taken from FaceTrustConfig.
	 */
	public static final char[] API_KEY = FaceTrustConfig.API_KEY;
	public static final String SIGN_VERSION = "hmac_sha1";
	public static final char[] HTTP_HEADER_IDENT = FaceTrustConfig.HTTP_HEADER_IDENT;
	public static final String HTTP_HEADER_IDENT_NAME = "ident";
	public static final char[] AES_KEY = FaceTrustConfig.AES_KEY;
	public static final char[] AES_IV = FaceTrustConfig.AES_IV;
	public static final String API_KEY_AUTH_TEXT = "api_key_auth";
	public static final String API_SECRET_TEXT = "api_secret";
	public static final String API_KEY_NAME = "APIKey";
	public static final int FACEID_APP_KEY_AUTH = 6;
	public static final String FACETRUST_NAME = "facetrust_sign";


	/**
	 * final fixes only the reference: add or remove on this ArrayList changes the accepted codes
	 * for every reader, and contains matches by String.equals, so "1000" matches but 1000 as a
	 * number would not.
	 */
	public static final ArrayList<String> FACE_VERIFY_OK = new ArrayList<>(Arrays.asList("1000", "2000"));
    /**
     * 1200000 / 60000 = 20, so this is twenty minutes when read as milliseconds, as the trailing
     * note says.
     */
    public static final long FACE_ID_TIMEOUT = 1200000L; // 20分

    public static final String FACETRUST_MINUS = "\uFF0d";// 全角のハイフン"－" （半角は「-」）
    /**
     * U+2212 is the mathematical minus sign and FACETRUST_MINUS is U+FF0D, the fullwidth
     * hyphen-minus; the last entry of REPLACE_STRINGS_FOR_NFC maps the first to the second.
     */
    public static final String LIBJEID_MINUS = "\u2212";// 全角のハイフンに似た記号"−"（半角は「-」）

    /**
     * U+30FC, the katakana prolonged sound mark, which looks like the two dashes above but is a
     * different character, so an equality test against it does not match them.
     */
    public static final String OCR_LINE = "ー";// 長音

    /**
     * SF_001 and SF_002 share the same text, as do SF_010 and SF_012, so looking up a constant
     * from its display text cannot tell those pairs apart.
     */
    public static final String SF_001_FUNCTION_NAME = "本人確認業務の起動";
    public static final String SF_002_FUNCTION_NAME = "本人確認業務の起動";
    public static final String SF_003_FUNCTION_NAME = "本人確認書類選択";
    public static final String SF_004_FUNCTION_NAME = "本人確認書類読取方法選択";
    public static final String SF_005_FUNCTION_NAME = "本人確認書類撮影";
    public static final String SF_006_FUNCTION_NAME = "本人確認書類撮影(結果)";
    public static final String SF_007_FUNCTION_NAME = "NFC読取・検証・免許";
    public static final String SF_008_FUNCTION_NAME = "NFC読取・検証・マイナンバ";
    public static final String SF_009_FUNCTION_NAME = "NFC読取・検証・在留";
    public static final String SF_010_FUNCTION_NAME = "サーバOCR";
    public static final String SF_011_FUNCTION_NAME = "裏面OCR";
    public static final String SF_012_FUNCTION_NAME = "サーバOCR";
    public static final String SF_013_FUNCTION_NAME = "自然人検知";
    public static final String SF_014_FUNCTION_NAME = "BizToken";
    public static final String SF_015_FUNCTION_NAME = "本人確認書類の撮影処理";
    public static final String SF_016_FUNCTION_NAME = "処理結果アップロード";

    public static final String SF_017_FUNCTION_NAME = "NFC読取・検証・特別永住";


    /**
     * Outcome strings are not encoded alike: here "1" is OK and "0" is NG, the compare codes use
     * "1" and "9", and the OCR and server codes use "0" for OK, so always compare against the
     * constant of the matching family rather than a bare literal.
     */
    public static final String FACE_RESULT_OK = "1";
    public static final String FACE_RESULT_NG = "0";
    /**
     * These four Strings are not final, so any class can reassign them at run time, and because
     * they are not constants the compiler reads them each time instead of copying their values
     * into callers.
     */
    public static String SDK_RESULT_NORMAL = "正常";
    public static String SDK_RESULT_INTERRUPTED = "中断";
    public static String SDK_RESULT_ABNORMAL = "異常";
    /**
     * FAILED "9" and SUCCESS "1" hold the same values as FACEID_CHECK_COMPARE_NG and
     * FACEID_CHECK_COMPARE_OK.
     */
    public static String FAILED = "9";
    public static String SUCCESS = "1";

    public static final int FLG_OK = 1;
    public static final int FLG_NG = 0;

    //OCR判定
    public static final int SHOOT_THICKNESS_OK_LIMIT = 3;   //薄さ判定
    public static final String FACEID_CHECK_COMPARE_OK = "1";   //照合OK
    public static final String FACEID_CHECK_COMPARE_NG = "9";   //照合NG
    /**
     * One string field carries three outcomes: "0" is OK, "1" is a read failure and "2" is an
     * expiry failure, so a two-way test of equal to "0" or not loses which failure occurred.
     */
    public static final String OCR_RESULT_OK = "0";     //OCR有効期限判定OK
    public static final String OCR_EXPIRATION_CHECK_NG = "2";   //OCR有効期限判定NG
    public static final String OCR_READ_CHECK_NG = "1";
    public static final int OCR_READ_CHECK_ON = 1;
    public static final int OCR_READ_CHECK_OFF = 0;
    public static final int CHECK_OCR_STATUS = 0;

    public static final int OCR_RESULT_CHECK_ON = 1;    //OCR結果判定フラグ
    public static final String PDLCROP_RESULT_OK = "0";     //書類画像切り抜きOK
    /**
     * -1 stays apart from the 0 and 1 values used by the flags around it, so a timeout cannot be
     * mistaken for either of them.
     */
    public static final int TIME_OUT_STATUS = -1;

    public static final int OCR_READ_CHECK_FLG = 1;

    //その他
    public static final String RESIDENCE_CARD_NFC_NO_ADDRESS_CHECK_TEXT = "未定";
    public static final int OCR_LIMIT = 6;

    /**
     * Each code constant holds a string equal to its own name, so the field name and the text that
     * is compared or logged match; renaming one without the other breaks that match.
     */
    public static final String EC99_001 = "EC99_001";
    public static final String EC99_002 = "EC99_002";
    public static final String EC99_003 = "EC99_003";
    public static final String EC99_004 = "EC99_004";
    public static final String EC99_005 = "EC99_005";
    public static final String EC99_010 = "EC99_010";
    public static final String EC99_101 = "EC99_101";

	public static final String EC010_003 = "EC010_003";

    public static final int IDENTIFICATION_DOCUMENT_ON = 1;
    public static final int IDENTIFICATION_DOCUMENT_OFF = 0;
    public static final String DOC_AVAILABLE_TEXT = "doc_available";

    public static final String IC00_001 = "IC00_001";
    public static final String IC00_002 = "IC00_002";
    public static final String IC00_003 = "IC00_003";
    public static final String IC00_004 = "IC00_004";
    public static final String IC00_005 = "IC00_005";
    public static final String IC00_006 = "IC00_006";
    public static final String IC00_007 = "IC00_007";
    public static final String IC00_008 = "IC00_008";
    public static final String IC00_009 = "IC00_009";
    public static final String IC00_010 = "IC00_010";
    public static final String IC00_011 = "IC00_011";
    public static final String IC00_012 = "IC00_012";
    public static final String IC00_013 = "IC00_013";
    public static final String IC00_014 = "IC00_014";
    public static final String IC00_015 = "IC00_015";
    public static final String IC00_016 = "IC00_016";
    /**
     * Value 1 is the lowest bit of the document bit set continued by MY_NUMBER_CARD_ON 2,
     * RESIDENCE_CARD_ON 4 and SPECIAL_PERMANENT_RESIDENT_CERTIFICATE_ON 8.
     */
    public static final int DRIVERS_LICENCE_ON = 1;

    public static final String IC01_001 = "IC01_001";
    public static final String IC01_002 = "IC01_002";
    public static final String IC01_003 = "IC01_003";
    public static final String IC01_004 = "IC01_004";
    public static final String IC01_005 = "IC01_005";
    public static final String IC01_006 = "IC01_006";
    public static final String IC01_007 = "IC01_007";
    public static final String IC01_008 = "IC01_008";
    public static final String IC01_009 = "IC01_009";
    public static final String IC01_010 = "IC01_010";
    public static final String IC01_011 = "IC01_011";
    public static final String IC01_012 = "IC01_012";
    public static final String IC01_013 = "IC01_013";
    public static final String IC01_014 = "IC01_014";
    public static final String IC01_015 = "IC01_015";
    public static final String IC01_016 = "IC01_016";
    public static final String IC01_017 = "IC01_017";
    public static final String IC01_018 = "IC01_018";
    public static final String IC01_019 = "IC01_019";
    public static final String IC01_020 = "IC01_020";
    public static final String IC01_021 = "IC01_021";
    public static final String IC01_022 = "IC01_022";
    public static final String IC01_023 = "IC01_023";
    public static final String IC01_024 = "IC01_024";
    public static final String IC01_025 = "IC01_025";
    public static final String IC01_026 = "IC01_026";
    public static final String IC01_027 = "IC01_027";
    public static final String IC01_028 = "IC01_028";
    public static final String IC01_029 = "IC01_029";
    public static final String IC01_030 = "IC01_030";
    public static final String IC01_031 = "IC01_031";
    public static final String IC01_032 = "IC01_032";
    public static final String IC01_033 = "IC01_033";
    public static final String IC01_034 = "IC01_034";
    public static final String IC01_035 = "IC01_035";
    public static final String IC01_036 = "IC01_036";
    public static final String IC01_037 = "IC01_037";
    public static final String IC01_038 = "IC01_038";
    public static final String IC01_101 = "IC01_101";

    public static final String IC99_001 = "IC99_001";
    public static final String IC99_002 = "IC99_002";
    public static final String IC99_003 = "IC99_003";
    public static final String IC99_004 = "IC99_004";

    public static final String FREE_TEXT = "free";
    //FacetrustSDKのダイアログ表示時の文言
    public static final String POSITIVE_BUTTON_RETRY = "再試行";
    public static final String NEGATIVE_BUTTON_STOP = "中断";
    public static final String POSITIVE_BUTTON_YES = "はい";
    public static final String NEGATIVE_BUTTON_NO = "いいえ";
    public static final String NEGATIVE_BUTTON_CLOSE = "閉じる";

    /**
     * Two bit flags: NFC is bit value 1, camera is bit value 2, and both together give 1 | 2 = 3;
     * to test one bit use AND, so 3 & 2 = 2 shows the camera bit set, while 1 & 2 = 0 shows it
     * clear.
     */
    public static final int ALL_BIT_OFF = 0;                    //"0"
    public static final int NFC_BIT_ON = 1;                     //"1"
    public static final int CAM_BIT_ON = 2;                     //"2"
    public static final int CAM_NFC_BIT_ON = 3;                 //"3"
    
    public static final String EC00_001 = "EC00_001";
    public static final String EC00_002 = "EC00_002";
    public static final String EC98_001 = "EC98_001";
    public static final String EC98_002 = "EC98_002";
    public static final String EC98_003 = "EC98_003";
    public static final String EC98_004 = "EC98_004";
    public static final String EC98_005 = "EC98_005";
    public static final String EC98_006 = "EC98_006";
    public static final String EC98_007 = "EC98_007";
    public static final String EC98_008 = "EC98_008";
    public static final String EC98_009 = "EC98_009";
    public static final String EC98_010 = "EC98_010";
    public static final String EC98_011 = "EC98_011";
    public static final String EC98_012 = "EC98_012";
    public static final String EC98_013 = "EC98_013";
    public static final String EC98_014 = "EC98_014";
    public static final String EC98_015 = "EC98_015";
    public static final String EC98_016 = "EC98_016";
    public static final String EC98_017 = "EC98_017";
    public static final String EC98_018 = "EC98_018";
    public static final String EC98_019 = "EC98_019";
    public static final String EC98_020 = "EC98_020";
    public static final String EC98_021 = "EC98_021";
    public static final String EC98_022 = "EC98_022";
    public static final String EC98_023 = "EC98_023";
    public static final String EC98_024 = "EC98_024";
    public static final String EC98_025 = "EC98_025";
    public static final String EC98_026 = "EC98_026";
    public static final String EC98_027 = "EC98_027";
    public static final String EC98_028 = "EC98_028";
    public static final String EC98_029 = "EC98_029";
    public static final String EC98_030 = "EC98_030";
    public static final String EC98_031 = "EC98_031";
    public static final String EC98_032 = "EC98_032";

    public static final String ES00_3001 = "ES00_3001";
    public static final String ES00_3002 = "ES00_3002";
    public static final String ES00_1001 = "ES00_1001";
    public static final String ES00_2001 = "ES00_2001";
    public static final String ES08_1001 = "ES08_1001";
    public static final String ES08_9000 = "ES08_9000";
    public static final String ES10_1001 = "ES10_1001";
    public static final String ES16_4001 = "ES16_4001";

    /**
     * Key strings kept apart from their values so that writer and reader spell each key from the
     * same constant.
     */
    public static final String DEVICE_INFO_TEXT = "device_info";
    public static final String VERSION_TEXT = "version";
    public static final String SDK_VERSION_TEXT = "sdk_version";
    public static final String MANUFACTURER_TEXT = "manufacturer";
    public static final String MODEL_TEXT = "model";
    public static final int TAKE_VIDEO_TIME = 10;
    public static final String THRESHOLDS_LEVEL_TEXT = "threholds_level";

    /**
     * Each flag key ends in _flg and is spelled exactly as written here, so any reader looking the
     * key up must use the identical string.
     */
    public static final String BIRTH_FLG_TEXT = "birth_flg";
    public static final String ADDRESS_FLG_TEXT = "address_flg";
    public static final String NATIONALITY_FLG_TEXT = "nationality_flg";
    public static final String NAME_FLG_TEXT = "name_flg";
    public static final String NUMBER_FLG_TEXT = "number_flg";
    public static final String REFERENCE_NUMBER_FLG_TEXT = "reference_number_flg";
    public static final String ISSUANCE_DATE_FLG_TEXT = "issuance_date_flg";
    public static final String EXPIRATION_FLG_TEXT = "expiration_flg";
    public static final String CONDITION_FLG_TEXT = "condition_flg";
    public static final String COMMISSION_FLG_TEXT = "commission_flg";
    public static final String PERMANENT_ADDRESS_FLG_TEXT = "permanent_address_flg";
    public static final String TYPE_FLG_TEXT = "type_flg";
    public static final String TYPE_DATE_FLG_TEXT = "type_date_flg";
    public static final String PERMISSION_FLG_TEXT = "permission_flg";
    public static final String DATE_NIKOGEN_FLG_TEXT = "date_nikogen_flg";
    public static final String DATE_OTHER_FLG_TEXT = "date_other_flg";
    public static final String DATE_SECOND_FLG_TEXT = "date_second_flg";
    public static final String DATE_OF_EXPIRATION_FLG_TEXT = "date_of_expiration_flg";
    public static final String BAND_COLOR_FLG_TEXT = "band_color_flg";
    public static final String KANA_FLG_TEXT = "kana_flg";
    public static final String SEX_FLG_TEXT = "sex_flg";
    public static final String OTHER_FLG_TEXT = "other_flg";
    public static final String GEOLOCATION_FLG_TEXT = "geolocation_flg";
    public static final String UPDATE_STATUS_FLG_TEXT = "update_status_flg";

    public static final String REVERSE_ADDRESS = "reverse_address";
    public static final String REVERSE_COMPREHENSIVE_PERMISSION = "reverse_comprehensive_permission";
    public static final String REVERSE_INDIVIDUAL_PERMISSION = "reverse_individual_permission";
    public static final String REVERSE_UPDATE_STATUS = "reverse_update_status";
    
    /**
     * IMG_MASK 0 and IMG_MASK_ON 1 follow the 0 off and 1 on pattern of the other int switches in
     * this class.
     */
    public static final int IMG_MASK = 0;
    public static final int IMG_MASK_ON = 1;
    /**
     * On the 0 to 255 scale that ends at ALPHA_NO, 77 is 77 / 255, about 0.30 of full opacity.
     */
    public static final int ALPHA_HALF = 77;
    public static final int ALPHA_NO = 255;
    public static final int LIVEDETECT_CONFIG_VERIFY_TIMEOUT = 70;
    public static final String LIVENESS_TYPE_STILL = "still";
    public static final String LIVENESS_TYPE_LIVE = "meglive";
    /**
     * The chosen liveness mode is fixed here by pointing at LIVENESS_TYPE_LIVE, so moving to
     * LIVENESS_TYPE_STILL takes a one-line change and a recompile of the readers, since the value
     * is copied into them.
     */
    public static final String LIVENESS_TYPE = LIVENESS_TYPE_LIVE;
    
    /**
     * Unlike the int timeouts nearby, this one is the String "60", so a reader must parse it to
     * get a number.
     */
    public static final String LIVENESS_TIMEOUT = "60";
    public static final int LIVENESS_ACTION_LIMIT = 3;
    public static final int LIVENESS_ACTION_COUNT = 1;
    /**
     * SEARCH_KEY and SEARCH_KEY_TEXT hold the same literal, so either can be used and equals
     * between them is always true.
     */
    public static final String SEARCH_KEY = "search_key";
    public static final String SEARCH_KEY_TEXT = "search_key";
    /**
     * Each layout list holds four numbers as strings, so readers must parse them; every list is
     * its own mutable ArrayList, so changing one leaves the others as they were.
     */
    public static final ArrayList<String> MASK_DRIVING_LICENSE_FRONT = new ArrayList<>(Arrays.asList("0.11045", "0.44936", "0.51479", "0.22151"));
    public static final ArrayList<String> MASK_DRIVING_LICENSE_BACK = new ArrayList<>(Arrays.asList("0.02397", "0.56923", "0.94178", "0.38461"));
    public static final ArrayList<String> MASK_MY_NUMBER_CARD_FRONT = new ArrayList<>(Arrays.asList("0.35", "0.81", "0.62", "0.18"));
    /**
     * Unlike the four-entry lists around it, this list is empty, so code that reads it must cope
     * with having no entries.
     */
    public static final ArrayList<String> MASK_MY_NUMBER_CARD_BACK = new ArrayList<>();
    public static final ArrayList<String> MASK_PASSPORT_FRONT = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    public static final ArrayList<String> MASK_PASSPORT_BACK = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    public static final ArrayList<String> MASK_RESIDENCE_CARD_FRONT = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    public static final ArrayList<String> MASK_RESIDENCE_CARD_BACK = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    public static final ArrayList<String> OCR_DRIVING_LICENSE_FRONT = new ArrayList<>(Arrays.asList("0.674", "0.279", "0.970", "0.839"));
    public static final ArrayList<String> OCR_MY_NUMBER_CARD_FRONT = new ArrayList<>(Arrays.asList("0.046", "0.317", "0.297", "0.866"));
    public static final ArrayList<String> OCR_PASSPORT_FRONT = new ArrayList<>(Arrays.asList("0.02397", "0.02397", "100", "100"));
    public static final ArrayList<String> OCR_RESIDENCE_CARD_FRONT = new ArrayList<>(Arrays.asList("0.700", "0.290", "0.971", "0.834"));
    public static final ArrayList<String> MASK_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    public static final ArrayList<String> MASK_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_BACK = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
    /**
     * This list holds the same four values as OCR_RESIDENCE_CARD_FRONT but is a separate object,
     * so an edit to one does not reach the other.
     */
    public static final ArrayList<String> OCR_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT = new ArrayList<>(Arrays.asList("0.700", "0.290", "0.971", "0.834"));

    public static final int OCR_ENABLE_ON = 1;            // OCR有効フラグ
    public static final int OCR_ENABLE_OFF = 0;           // OCR無効フラグ

    public static final int CAMERA_ENABLE_ON = 1;
    public static final int CAMERA_ENABLE_OFF = 0;

    /**
     * Document bits: 4 and 8 here with 2 below and DRIVERS_LICENCE_ON 1 give 1 | 2 | 4 | 8 = 15,
     * which is IDENTIFICATION_DOCUMENT_CONFIG.
     */
    public static final int RESIDENCE_CARD_ON = 4;             //在留カード
    public static final int SPECIAL_PERMANENT_RESIDENT_CERTIFICATE_ON = 8;   //特別永住者証明書
    public static final int MY_NUMBER_CARD_ON = 2;      //マイナンバーカード


    public static final int IDCARD_CHECK_CONFIG_COMPARE_TIMEOUT = 10;
    public static final int IDCARD_CHECK_CONFIG_FACE_DETECT_TIMEOUT = 60;
    public static final int IDCARD_CHECK_CONFIG_FACE_DETECT_CONTINUE_TIME = 2;
    public static final int IDCARD_CHECK_CONFIG_FACE_DETECT_CONTINUE_MAX_TIME = 10;

    /**
     * Each card-type code is a one-element String array; the element can still be reassigned
     * because final fixes only the array reference.
     */
    public static final String[] PDLOCR_CARD_TYPE_DRIVING_LICENSE = {"4"};
    public static final String[] PDLOCR_CARD_TYPE_MY_NUMBER_CARD = {"2"};
    public static final String[] PDLOCR_CARD_TYPE_RESIDENCE_CARD = {"5"};
    public static final String[] PDLOCR_CARD_TYPE_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN = {"6"};
    public static final String[] PDLOCR_CARD_TYPE_UNKOWN = {"-1"};

    /**
     * 1014 / 634 is about 1.60, so images resized to these bounds keep a roughly 1.6 to 1
     * landscape shape.
     */
    public static final int PDL_CAMERA_RESIZE_WIDTH = 1014;
    public static final int PDL_CAMERA_RESIZE_HEIGHT = 634;
    public static final char[] APPKEY_HEAD6 = FaceTrustConfig.APPKEY_HEAD6;
    /**
     * Server status strings are not final, so they can be reassigned at run time; in this family
     * "0" marks success, as it does for OCR_RESULT_OK.
     */
    public static String SERVER_RESULT_STATUS_SECCESS = "0";
    public static String SERVER_RESULT_STATUS_FAILED = "1";
    public static String SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE = "9";
    /**
     * These are boxed Integer values, so compare them with equals; == on Integer compares
     * references and works here only because 0 to 2 fall within the range Java caches on
     * autoboxing.
     */
    public static final Integer LOG_RESULT_SECCESS = 0;
    public static final Integer LOG_RESULT_FAILED = 1;
    public static final Integer LOG_RESULT_OVER_LIMIT = 2;
    public static final int LOG_OUTPUT_LIMIT = 200;
    public static final double CAMERA_ZOOM_FACTOR_THRESHOLD = 2.0;
    public static final double CAMERA_SENSOR_DIAGONAL_THRESHOLD = 7.0;
    /**
     * The same Map object as FaceTrustConfig.DOC_READ_SETTINGS, so a put through either name is
     * visible through both.
     */
    public static final Map<String, Integer> DOC_READ_SETTINGS = FaceTrustConfig.DOC_READ_SETTINGS;
    /**
     * Both the ASCII "?" and the fullwidth "？" are listed so that either form can be caught;
     * OCR_TYPE_NUM_UNKNOWN holds the first of them.
     */
    public static final String[] INVALIDATE_OCR_STRINGS = {"?", "？"};
    
    public static final int NFC_ENABLE_OFF = 0;
    public static final int NFC_ENABLE_ON = 1;
    /**
     * 15 is 1 + 2 + 4 + 8, every document bit defined above set at once; for example, 15 & 4 = 4
     * shows that the residence card bit is on.
     */
    public static final int IDENTIFICATION_DOCUMENT_CONFIG = 15;
    /**
     * A nested enum is static even without the keyword; ordinal() and values() follow declaration
     * order, so reordering these four names changes both.
     */
    public static enum CACHE_KEYS {
        OCR_FILE_HASH,
        TOKEN_FILE_HASH,
        OCR_ERROR,
        TOKEN_ERROR
    }
    
    public static final int OCR_TYPE_LENGTH_14 = 14;
    public static final String OCR_TYPE_OFF = "0";
    public static final String OCR_TYPE_ON = "1";
    public static final String OCR_TYPE_NUM_UNKNOWN = "?";
    /**
     * 1000 * 60 is worked out at compile time to 60000, one minute when read as milliseconds.
     */
    public static final int ONLINE_DEFAULT_TIME_OUT = 1000 * 60;
    public static final String PREDETECT_CONFIG_HOST_URL = "https://api-jp.faceid.com";
    public static final String PREDETECT_CONFIG_LANGUGE = "ja";
    
    /**
     * final fixes only this HashMap reference: the entries are added in the static block below and
     * can still be changed by any caller with put or remove.
     */
    public static final Map<String, String> REPLACE_STRINGS_FOR_NFC = new HashMap<>();
    static {
        // The block runs once during class initialization, before any code can read the map, and
        // pairs a katakana letter with a separate voiced-sound mark to give the single combined
        // letter; for example, the two characters カ and ゛ become ガ, which shortens the text by one
        // character for each match.
        REPLACE_STRINGS_FOR_NFC.put("ウ" + "゛", "ヴ");
        REPLACE_STRINGS_FOR_NFC.put("カ" + "゛", "ガ");
        REPLACE_STRINGS_FOR_NFC.put("キ" + "゛", "ギ");
        REPLACE_STRINGS_FOR_NFC.put("ク" + "゛", "グ");
        REPLACE_STRINGS_FOR_NFC.put("ケ" + "゛", "ゲ");
        REPLACE_STRINGS_FOR_NFC.put("コ" + "゛", "ゴ");
        REPLACE_STRINGS_FOR_NFC.put("サ" + "゛", "ザ");
        REPLACE_STRINGS_FOR_NFC.put("シ" + "゛", "ジ");
        REPLACE_STRINGS_FOR_NFC.put("ス" + "゛", "ズ");
        REPLACE_STRINGS_FOR_NFC.put("セ" + "゛", "ゼ");
        REPLACE_STRINGS_FOR_NFC.put("ソ" + "゛", "ゾ");
        REPLACE_STRINGS_FOR_NFC.put("タ" + "゛", "ダ");
        REPLACE_STRINGS_FOR_NFC.put("チ" + "゛", "ヂ");
        REPLACE_STRINGS_FOR_NFC.put("ツ" + "゛", "ヅ");
        REPLACE_STRINGS_FOR_NFC.put("テ" + "゛", "デ");
        REPLACE_STRINGS_FOR_NFC.put("ト" + "゛", "ド");
        REPLACE_STRINGS_FOR_NFC.put("ハ" + "゛", "バ");
        // Only the five ハ-row letters also get a semi-voiced mark entry, such as ハ and ゜ giving パ;
        // the map holds 26 kana entries in all plus the minus-sign entry below.
        REPLACE_STRINGS_FOR_NFC.put("ハ" + "゜", "パ");
        REPLACE_STRINGS_FOR_NFC.put("ヒ" + "゛", "ビ");
        REPLACE_STRINGS_FOR_NFC.put("ヒ" + "゜", "ピ");
        REPLACE_STRINGS_FOR_NFC.put("フ" + "゛", "ブ");
        REPLACE_STRINGS_FOR_NFC.put("フ" + "゜", "プ");
        REPLACE_STRINGS_FOR_NFC.put("ヘ" + "゛", "ベ");
        REPLACE_STRINGS_FOR_NFC.put("ヘ" + "゜", "ペ");
        REPLACE_STRINGS_FOR_NFC.put("ホ" + "゛", "ボ");
        REPLACE_STRINGS_FOR_NFC.put("ホ" + "゜", "ポ");
        // No replacement output contains any key, and no two keys overlap, so applying all 27
        // entries in any order, including HashMap's unspecified iteration order, gives the same
        // text.
        REPLACE_STRINGS_FOR_NFC.put("\u2212", "\uFF0D");  // 対象は ”−”→”－”
    }

}
