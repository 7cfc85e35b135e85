/*
 * Carries the settings a caller supplies to start face authentication and the authenticity check:
 * an API secret, threshold level, UUID, image type, per-item on/off flags, free text, a search key
 * and a bitmask of allowed document types. The caller fills the public fields, StartParamChecker
 * validates some of them, and FaceTrustManager hands the object to SplashActivity inside an
 * Intent.
 */
package jp.belnonex.finplex.model;

import jp.belnonex.finplex.com.model.BaseModel;

public class StartConfig extends BaseModel {

    /** 運転免許証 */
    public static final int DRIVERS_LICENCE = (0x0 | 0x1);
    /** マイナンバーカード */
    public static final int MY_NUMBER_CARD = (0x0 | 0x2);
    /** 在留カード */
    public static final int RESIDENCE_CARD = (0x0 | 0x4);
    /** 特別永住者証明書 */
    public static final int SPECIAL_PERMANENT_RESIDENT_CERTIFICATE = (0x0 | 0x8);

    /**
     * Threshold levels map to the numbers 1 through 4 via toNumber.
     */
    public enum THREHOLDS_LEVEL_ENUM {
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4);

        private final int intValue;

        THREHOLDS_LEVEL_ENUM(int value) {
            this.intValue = value;
        }

        public int toNumber() {
            return this.intValue;
        }
    }

    /**
     * JPEG maps to 1 and JPEG64 to 2 via toNumber.
     */
    public enum IMAGE_TYPE_ENUM {
        JPEG(1),
        JPEG64(2);
        private final int intValue;

        IMAGE_TYPE_ENUM(int value) {
            this.intValue = value;
        }

        public int toNumber() {
            return this.intValue;
        }
    }

    /**
     * OFF maps to 0 and ON to 1; every flag field below holds this type.
     */
    public enum FLG_ENUM {
        OFF(0),
        ON(1);

        private final int intValue;

        FLG_ENUM(int value) {
            this.intValue = value;
        }

        public int toNumber() {
            return this.intValue;
        }
    }

    public String        API_SECRET                 = "";    /* API秘密鍵 */
    /**
     * Left null by default; StartParamChecker rejects a null level with EC98_002, and a null
     * IMAGE_TYPE below with EC98_005.
     */
    public THREHOLDS_LEVEL_ENUM THREHOLDS_LEVEL     = null;  /* 閾値レベル */
    public String        UUID                       = "";    /* UUID */
    public IMAGE_TYPE_ENUM IMAGE_TYPE               = null;  /* 画像種類 */
    /**
     * The flag fields default to null, meaning neither OFF nor ON, and StartParamChecker inspects
     * none of them.
     */
    public FLG_ENUM      NAME_FLG                   = null;  /* 氏名フラグ */
    public FLG_ENUM      KANA_FLG                   = null;  /* カナフラグ */
    public FLG_ENUM      BIRTH_FLG                  = null;  /* 生年月日フラグ */
    public FLG_ENUM      PERMANENT_ADDRESS_FLG      = null;  /* 本籍・国籍フラグ */
    public FLG_ENUM      ADDRESS_FLG                = null;  /* 住所フラグ */
    public FLG_ENUM      ISSUANCE_DATE_FLG          = null;  /* 交付年月日フラグ */
    public FLG_ENUM      NATIONALITY_FLG            = null;  /* 国籍フラグ */
    public FLG_ENUM      DATE_OF_EXPIRATION_FLG     = null;  /* 有効期限フラグ */
    public FLG_ENUM      BAND_COLOR_FLG             = null;  /* 帯色フラグ */
    public FLG_ENUM      NUMBER_FLG                 = null;  /* 番号 */
    public FLG_ENUM      EXPIRATION_FLG             = null;  /* 期限値 */
    public FLG_ENUM      TYPE_FLG                   = null;  /* 種類 */
    public FLG_ENUM      COMMISSION_FLG             = null;  /* 更新手数料 */
    public FLG_ENUM      CONDITION_FLG              = null;  /* 記載事項 */
    public FLG_ENUM      DATE_NIKOGEN_FLG           = null;  /* 二肯原付 */
    public FLG_ENUM      DATE_OTHER_FLG           = null;  /* 大型、中型、普通 */
    public FLG_ENUM      DATE_SECOND_FLG           = null;  /* 第二種 */
    public FLG_ENUM      SEX_FLG                    = null;  /* 性別フラグ */
    public FLG_ENUM      GEOLOCATION_FLG            = null;  /* 位置情報フラグ */
    public FLG_ENUM      PERMISSION_FLG             = null;  /* 国籍・在留資格フラグ */
    public FLG_ENUM      UPDATE_STATUS_FLG          = null;  /* 就労資格等フラグ */
    public FLG_ENUM      REFERENCE_NUMBER_FLG       = null;  /* 裏面基準番号フラグ */
    public FLG_ENUM      TYPE_DATE_FLG              = null;  /* 種類&日付フラグ */
    public FLG_ENUM      OTHER_FLG                  = null;  /* 末尾ページ獲得フラグ */
    /**
     * StartParamChecker truncates FREE to 400 characters and accepts a non-empty SEARCH_KEY only
     * up to 32 characters.
     */
    public String        FREE                       = "";    /* FREE */
    public String        SEARCH_KEY                 = "";    /* 検索キー */
    /**
     * Built by OR-ing the document constants above, e.g. DRIVERS_LICENCE | MY_NUMBER_CARD = 0x3;
     * the default 0 fails StartParamChecker with EC98_026.
     */
    public int           DOC_AVAILABLE              = 0x0;    /* 種類設定用 */
}
