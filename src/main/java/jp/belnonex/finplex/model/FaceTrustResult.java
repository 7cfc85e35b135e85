/*
 * Collects the outcome of a verification run as public fields, filled by copying from a VERFY_DATA
 * and then normalizing. tranceferFromVERFY_DATA copies field by field. After the copy, formatData
 * rewrites every field named in DATE_FIELDS through CommonUtil.formatDateString, the reference
 * number is rebuilt, and gender and band color are mapped through CommonUtil. Each time a
 * normalization changes a value, the raw value is stored in the private originObject map under the
 * field's name. clear resets fields by reflecting over their declared types rather than naming
 * them.
 */
package jp.belnonex.finplex.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jp.belnonex.finplex.com.model.BaseModel;
import jp.belnonex.finplex.utils.CommonUtil;

/**
 * tranceferFromVERFY_DATA never assigns SDK_RESULT, IMAGE_REF1, IMAGE_REF2, OBVERSE_IMG_ID or
 * REVERSE_IMG_ID. It sets THICKNESS_VIDEO, as Base64 text, only when the source video is non-null,
 * so these fields keep whatever an earlier assignment or clear left in them. ADDRESS and
 * LATEST_ADDRESS are set to an empty string whenever verfyData.REVERSE_CHECK is true, whatever the
 * source holds.
 */
public class FaceTrustResult extends BaseModel {

    /**
     * 共通異常：エラー
     */
    public String SDK_RESULT = "";
    /**
     * 認証結果
     */
    public String RESULT = "";
    /**
     * スコア関連情報
     */
    public String SCORE = "";
    /**
     * スコア関連情報
     */
    public String FAR = "";
    /**
     * スコア関連情報
     */
    public String FRR = "";
    /**
     * 画像取得方法
     */
    public String GAIN_TYPE = "";
    /**
     * ドキュメント種別
     */
    public String DOC_TYPE = "";
    /**
     * 顔画像
     */
    public Object IMAGE_REF1 = null;
    /**
     * 帳票画像画像
     */
    public Object IMAGE_REF2 = null;
    /**
     * 画像イメージID
     */
    public Object OBVERSE_IMG_ID = null;
    /**
     * 画像イメージID
     */
    public Object REVERSE_IMG_ID = null;
    /**
     * 厚み動画
     */
    public String THICKNESS_VIDEO = "";
    /**
     * 氏名
     */
    public String NAME = "";
    /**
     * フリガナ
     */
    public String KANA = "";
    /**
     * 住所
     */
    public String ADDRESS = "";
    /**
     * 生年月日
     */
    public String BIRTH = "";
    /**
     * 有効期限
     */
    public String EXPIRATION = "";
    /**
     * 性別
     */
    public String SEX = "";
    /**
     * ドライバーズライセンス番号
     */
    public String NUMBER = "";
    /**
     * 本籍
     */
    public String PERMANENT_ADDRESS = "";
    /**
     * 免許種別(旧)
     */
    public String TYPE = "";
    /**
     * 識別(背景)色
     */
    public String BAND_COLOR = "";
    /**
     * 交付年月日
     */
    public String ISSUANCE_DATE = "";
    /**
     * 種類番号
     */
    public String TYPE_NUM = "";
    /**
     * 免許証等の状態１
     */
    public String CONDITION_1 = "";
    /**
     * 免許証等の状態２
     */
    public String CONDITION_2 = "";
    /**
     * 免許証等の状態３
     */
    public String CONDITION_3 = "";
    /**
     * 免許証等の状態４
     */
    public String CONDITION_4 = "";
    /**
     * 二等限度
     */
    public String DATE_NIKOGEN = "";
    /**
     * その他未経験運転限度
     */
    public String DATE_OTHER = "";
    /**
     * 仮免の第二種限度
     */
    public String DATE_SECOND = "";
    /**
     * 公安実施年月日
     */
    public String COMMISSION = "";
    /**
     * 通称
     */
    public String COMMON_NAME = "";
    /**
     * 統一氏名
     */
    public String UNIFY_NAME = "";
    /**
     * 参照番号
     */
    public String REFERENCE_NUMBER = "";
    /**
     * 大型自動車第一種
     */
    public String DATE_OGATA = "";
    /**
     * 普通自動車第一種
     */
    public String DATE_FUTSU = "";

    /**
     * DATE_OTOKU through DATE_JUNCHUGATA are all listed in DATE_FIELDS. After a transfer they hold
     * CommonUtil.formatDateString output, an empty string when the source was null, or the raw
     * value if formatting threw.
     */
    public String DATE_OTOKU = "";

    public String DATE_DAIJINI = "";

    public String DATE_FUJINI = "";

    public String DATE_KOTOKU = "";

    public String DATE_GEN = "";

    public String DATE_KEIN = "";

    public String DATE_DAINI = "";

    public String DATE_FUNI = "";

    public String DATE_DAITOKUNI = "";

    public String DATE_KEINNI = "";

    public String DATE_CHUGATA = "";

    public String DATE_CHUNI = "";

    public String DATE_JUNCHUGATA = "";

    /**
     * The numbered NEW_*, CONDITION_CANCEL_*, REMARKS_*, RESERVE_* and NEW_PERMANENT_ADDRESS_*
     * slots are not in DATE_FIELDS. They are copied unchanged, and a null in VERFY_DATA stays null
     * here rather than becoming an empty string.
     */
    public String NEW_COMMISSION_1 = "";
    public String NEW_COMMISSION_2 = "";
    public String NEW_COMMISSION_3 = "";
    public String NEW_COMMISSION_4 = "";
    public String NEW_COMMISSION_5 = "";
    public String NEW_COMMISSION_6 = "";
    public String NEW_COMMISSION_7 = "";
    public String NEW_COMMISSION_8 = "";
    public String NEW_COMMISSION_9 = "";
    public String NEW_COMMISSION_10 = "";
    public String NEW_COMMISSION_11 = "";
    public String NEW_COMMISSION_12 = "";
    public String NEW_COMMISSION_13 = "";
    public String NEW_COMMISSION_14 = "";
    public String NEW_COMMISSION_15 = "";

    /**
     * Each numbered slot is copied by its own assignment from the same-named VERFY_DATA field.
     * Adding a slot here needs a matching line in tranceferFromVERFY_DATA, as nothing copies these
     * fields generically.
     */
    public String NEW_NAME_1 = "";
    public String NEW_NAME_2 = "";
    public String NEW_NAME_3 = "";
    public String NEW_NAME_4 = "";
    public String NEW_NAME_5 = "";
    public String NEW_NAME_6 = "";
    public String NEW_NAME_7 = "";
    public String NEW_NAME_8 = "";

    public String NEW_KANA_1 = "";
    public String NEW_KANA_2 = "";
    public String NEW_KANA_3 = "";
    public String NEW_KANA_4 = "";
    public String NEW_KANA_5 = "";
    public String NEW_KANA_6 = "";
    public String NEW_KANA_7 = "";
    public String NEW_KANA_8 = "";

    public String NEW_ADDRESS_1 = "";
    public String NEW_ADDRESS_2 = "";
    public String NEW_ADDRESS_3 = "";
    public String NEW_ADDRESS_4 = "";
    public String NEW_ADDRESS_5 = "";
    public String NEW_ADDRESS_6 = "";
    public String NEW_ADDRESS_7 = "";
    public String NEW_ADDRESS_8 = "";

    public String NEW_CONDITION_1 = "";
    public String NEW_CONDITION_2 = "";
    public String NEW_CONDITION_3 = "";
    public String NEW_CONDITION_4 = "";
    public String NEW_CONDITION_5 = "";
    public String NEW_CONDITION_6 = "";
    public String NEW_CONDITION_7 = "";
    public String NEW_CONDITION_8 = "";

    public String CONDITION_CANCEL_1 = "";
    public String CONDITION_CANCEL_2 = "";
    public String CONDITION_CANCEL_3 = "";
    public String CONDITION_CANCEL_4 = "";
    public String CONDITION_CANCEL_5 = "";
    public String CONDITION_CANCEL_6 = "";
    public String CONDITION_CANCEL_7 = "";
    public String CONDITION_CANCEL_8 = "";

    public String REMARKS_1 = "";
    public String REMARKS_2 = "";
    public String REMARKS_3 = "";
    public String REMARKS_4 = "";
    public String REMARKS_5 = "";
    public String REMARKS_6 = "";
    public String REMARKS_7 = "";
    public String REMARKS_8 = "";

    public String RESERVE_1 = "";
    public String RESERVE_2 = "";
    public String RESERVE_3 = "";
    public String RESERVE_4 = "";
    public String RESERVE_5 = "";
    public String RESERVE_6 = "";
    public String RESERVE_7 = "";
    public String RESERVE_8 = "";

    public String NEW_PERMANENT_ADDRESS_1 = "";
    public String NEW_PERMANENT_ADDRESS_2 = "";
    public String NEW_PERMANENT_ADDRESS_3 = "";
    public String NEW_PERMANENT_ADDRESS_4 = "";
    public String NEW_PERMANENT_ADDRESS_5 = "";
    /**
     * 通番
     */
    public String SERIAL_NUM = "";
    /**
     * 都道府県名
     */
    public String ISSUER = "";
    /**
     * 主体区分
     */
    public String MAIN_PERSON = "";
    /**
     * 取得緯度
     */
    public String LATITUDE = "";
    /**
     * 取得経度
     */
    public String LONGITUDE = "";
    /**
     * エラーコード
     */
    public String ERROR = "";
    /**
     * エラーメッセージ
     */
    public String ERROR_INFO = "";
    /**
     * 処理ＩＤ
     */
    public ArrayList<String> PROCESS_ID_LIST = new ArrayList<String>();
    /**
     * リクエストＩＤ
     */
    public ArrayList<String> REQUEST_ID_LIST = new ArrayList<String>();
    /**
     * 国籍
     */
    public String NATIONALITY = "";
    /**
     * 有効期限
     */
    public String DATE_OF_EXPIRATION = "";
    /**
     * 裏面住所
     */
    public String REVERSE_ADDRESS = "";
    /**
     * 裏面包括的許可
     */
    public String REVERSE_COMPREHENSIVE_PERMISSION = "";
    /**
     * 裏面個別的許可
     */
    public String REVERSE_INDIVIDUAL_PERMISSION = "";
    /**
     * 裏面更新状態
     */
    public String REVERSE_UPDATE_STATUS = "";

    /**
     * 最新の氏名
     */
    public String LATEST_NAME = "";
    /**
     * 最新のフリガナ
     */
    public String LATEST_KANA = "";
    /**
     * 最新の住所
     */
    public String LATEST_ADDRESS = "";

    /**
     * Maps a field name such as "SEX", "BAND_COLOR" or a DATE_FIELDS entry to the value that field
     * held before normalization changed it. Entries are only added or overwritten, never removed.
     * clear leaves this map alone because its type matches none of the cases clear resets, so keys
     * from an earlier transfer remain after a later one.
     */
    private HashMap<String, String> originObject = new HashMap<String, String>();

    /**
     * Names of the fields that formatData passes through CommonUtil.formatDateString. Each must be
     * spelled exactly as a public String field of this class. A wrong name throws
     * NoSuchFieldException and a non-String field fails the cast; formatData swallows both, so
     * either mistake quietly leaves that field unformatted.
     */
    private final static String[] DATE_FIELDS = {
            "BIRTH",
            "ISSUANCE_DATE",
            "EXPIRATION",
            "DATE_OF_EXPIRATION",
            "DATE_NIKOGEN",
            "DATE_OTHER",
            "DATE_SECOND",
            "DATE_OGATA",
            "DATE_FUTSU",
            "DATE_OTOKU",
            "DATE_DAIJINI",
            "DATE_FUJINI",
            "DATE_KOTOKU",
            "DATE_GEN",
            "DATE_KEIN",
            "DATE_DAINI",
            "DATE_FUNI",
            "DATE_DAITOKUNI",
            "DATE_KEINNI",
            "DATE_CHUGATA",
            "DATE_CHUNI",
            "DATE_JUNCHUGATA"
    };

    /**
     * コンストラクタ
     */
    public FaceTrustResult() {
    }

    /**
     * Resets each field of this class whose declared type is String, Object, int or
     * ArrayList<String>. String and Object fields become null rather than the empty strings they
     * start with, so code reading a cleared result must handle null. Fields of other types,
     * including originObject and DATE_FIELDS, are untouched.
     */
    public void clear() {
        try {
            // getDeclaredFields returns only fields declared by the runtime class itself, so
            // fields inherited from BaseModel are not reset.
            Field[] fields = this.getClass().getDeclaredFields();
            String[] fieldNames = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                fieldNames[i] = fields[i].getName();
                // The checks compare against the exact text of Type.toString: plain classes print
                // with a "class " prefix, primitives by bare name and a parameterized type in
                // full. A field declared as List<String> or ArrayList<Object> would therefore
                // match none of them and be skipped.
                String generic = fields[i].getGenericType().toString();
                if (generic.equals("class java.lang.String")) {
                    fields[i].set(this, null);
                }
                // No int fields are declared in this class, so this branch resets nothing here.
                if (generic.equals("int")) {
                    fields[i].set(this, -1);
                }
                if (generic.equals("class java.lang.Object")) {
                    fields[i].set(this, null);
                }
                // A fresh list replaces the old one instead of clearing it. A list shared with a
                // VERFY_DATA by an earlier transfer is therefore detached, not emptied.
                if (generic.equals("java.util.ArrayList<java.lang.String>")) {
                    fields[i].set(this, new ArrayList<String>());
                }
            }
        } catch (Exception e) {
            // An exception ends the loop at the failing field, leaving later fields unreset; it is
            // only printed.
            e.printStackTrace();
        }

    }

    /**
     * 処理結果に変換する
     *
     * @param verfyData
     */
    public void tranceferFromVERFY_DATA(VERFY_DATA verfyData) {
        /**
         * 認証結果
         */
        this.RESULT = verfyData.RESULT;
        /**
         * スコア関連情報
         */
        this.SCORE = verfyData.SCORE;
        /**
         * スコア関連情報
         */
        this.FAR = verfyData.FAR;
        /**
         * スコア関連情報
         */
        this.FRR = verfyData.FRR;
        /**
         * 画像取得方法
         */
        this.GAIN_TYPE = verfyData.GAIN_TYPE;
        /**
         * ドキュメント種別
         */
        this.DOC_TYPE = verfyData.DOC_TYPE;

        /**
         * 厚み動画
         */
        if (verfyData.THICKNESS_VIDEO != null)
            this.THICKNESS_VIDEO = CommonUtil.byteToBase64(verfyData.THICKNESS_VIDEO);
        /**
         * 氏名
         */
        this.NAME = verfyData.NAME;
        /**
         * フリガナ
         */
        this.KANA = verfyData.KANA;
        /**
         * 住所
         */
        this.ADDRESS = verfyData.REVERSE_CHECK ? "" : verfyData.ADDRESS;
        /**
         * 生年月日
         */
        this.BIRTH = verfyData.BIRTH;
        /**
         * 有効期限
         */
        this.EXPIRATION = verfyData.EXPIRATION;
        /**
         * 性別
         */
        this.SEX = verfyData.GENDER;
        /**
         * ドライバーズライセンス番号
         */
        this.NUMBER = verfyData.NUMBER;
        /**
         * 本籍
         */
        this.PERMANENT_ADDRESS = verfyData.PERMANENT_ADDRESS;
        /**
         * 免許種別(旧)
         */
        this.TYPE = verfyData.TYPE;
        /**
         * 識別(背景)色
         */
        this.BAND_COLOR = verfyData.BAND_COLOR;
        /**
         * 交付年月日
         */
        this.ISSUANCE_DATE = verfyData.ISSUANCE_DATE;
        /**
         * 種類番号
         */
        this.TYPE_NUM = verfyData.TYPE_NUM;
        /**
         * 免許証等の状態１
         */
        this.CONDITION_1 = verfyData.CONDITION_1;
        /**
         * 免許証等の状態２
         */
        this.CONDITION_2 = verfyData.CONDITION_2;
        /**
         * 免許証等の状態３
         */
        this.CONDITION_3 = verfyData.CONDITION_3;
        /**
         * 免許証等の状態４
         */
        this.CONDITION_4 = verfyData.CONDITION_4;
        /**
         * 二等限度
         */
        this.DATE_NIKOGEN = verfyData.DATE_NIKOGEN;
        /**
         * その他未経験運転限度
         */
        this.DATE_OTHER = verfyData.DATE_OTHER;
        /**
         * 仮免の第二種限度
         */
        this.DATE_SECOND = verfyData.DATE_SECOND;
        /**
         * 公安実施年月日
         */
        this.COMMISSION = verfyData.COMMISSION;
        /**
         * 通称
         */
        this.COMMON_NAME = verfyData.COMMON_NAME;
        /**
         * 統一氏名
         */
        this.UNIFY_NAME = verfyData.UNIFY_NAME;
        /**
         * 参照番号
         */
        this.REFERENCE_NUMBER = verfyData.REFERENCE_NUMBER;
        /**
         * 大型自動車第一種
         */
        this.DATE_OGATA = verfyData.DATE_OGATA;
        /**
         * 普通自動車第一種
         */
        this.DATE_FUTSU = verfyData.DATE_FUTSU;

        // These raw copies must stay before the formatData call further down, which reads and
        // rewrites them in place. Moving one below that call would leave it unformatted.
        this.DATE_OTOKU = verfyData.DATE_OTOKU;

        this.DATE_DAIJINI = verfyData.DATE_DAIJINI;

        this.DATE_FUJINI = verfyData.DATE_FUJINI;

        this.DATE_KOTOKU = verfyData.DATE_KOTOKU;

        this.DATE_GEN = verfyData.DATE_GEN;

        this.DATE_KEIN = verfyData.DATE_KEIN;

        this.DATE_DAINI = verfyData.DATE_DAINI;

        this.DATE_FUNI = verfyData.DATE_FUNI;

        this.DATE_DAITOKUNI = verfyData.DATE_DAITOKUNI;

        this.DATE_KEINNI = verfyData.DATE_KEINNI;

        this.DATE_CHUGATA = verfyData.DATE_CHUGATA;

        this.DATE_CHUNI = verfyData.DATE_CHUNI;

        this.DATE_JUNCHUGATA = verfyData.DATE_JUNCHUGATA;

        this.NEW_COMMISSION_1 = verfyData.NEW_COMMISSION_1;
        this.NEW_COMMISSION_2 = verfyData.NEW_COMMISSION_2;
        this.NEW_COMMISSION_3 = verfyData.NEW_COMMISSION_3;
        this.NEW_COMMISSION_4 = verfyData.NEW_COMMISSION_4;
        this.NEW_COMMISSION_5 = verfyData.NEW_COMMISSION_5;
        this.NEW_COMMISSION_6 = verfyData.NEW_COMMISSION_6;
        this.NEW_COMMISSION_7 = verfyData.NEW_COMMISSION_7;
        this.NEW_COMMISSION_8 = verfyData.NEW_COMMISSION_8;
        this.NEW_COMMISSION_9 = verfyData.NEW_COMMISSION_9;
        this.NEW_COMMISSION_10 = verfyData.NEW_COMMISSION_10;
        this.NEW_COMMISSION_11 = verfyData.NEW_COMMISSION_11;
        this.NEW_COMMISSION_12 = verfyData.NEW_COMMISSION_12;
        this.NEW_COMMISSION_13 = verfyData.NEW_COMMISSION_13;
        this.NEW_COMMISSION_14 = verfyData.NEW_COMMISSION_14;
        this.NEW_COMMISSION_15 = verfyData.NEW_COMMISSION_15;

        this.NEW_NAME_1 = verfyData.NEW_NAME_1;
        this.NEW_NAME_2 = verfyData.NEW_NAME_2;
        this.NEW_NAME_3 = verfyData.NEW_NAME_3;
        this.NEW_NAME_4 = verfyData.NEW_NAME_4;
        this.NEW_NAME_5 = verfyData.NEW_NAME_5;
        this.NEW_NAME_6 = verfyData.NEW_NAME_6;
        this.NEW_NAME_7 = verfyData.NEW_NAME_7;
        this.NEW_NAME_8 = verfyData.NEW_NAME_8;

        this.NEW_KANA_1 = verfyData.NEW_KANA_1;
        this.NEW_KANA_2 = verfyData.NEW_KANA_2;
        this.NEW_KANA_3 = verfyData.NEW_KANA_3;
        this.NEW_KANA_4 = verfyData.NEW_KANA_4;
        this.NEW_KANA_5 = verfyData.NEW_KANA_5;
        this.NEW_KANA_6 = verfyData.NEW_KANA_6;
        this.NEW_KANA_7 = verfyData.NEW_KANA_7;
        this.NEW_KANA_8 = verfyData.NEW_KANA_8;

        this.NEW_ADDRESS_1 = verfyData.NEW_ADDRESS_1;
        this.NEW_ADDRESS_2 = verfyData.NEW_ADDRESS_2;
        this.NEW_ADDRESS_3 = verfyData.NEW_ADDRESS_3;
        this.NEW_ADDRESS_4 = verfyData.NEW_ADDRESS_4;
        this.NEW_ADDRESS_5 = verfyData.NEW_ADDRESS_5;
        this.NEW_ADDRESS_6 = verfyData.NEW_ADDRESS_6;
        this.NEW_ADDRESS_7 = verfyData.NEW_ADDRESS_7;
        this.NEW_ADDRESS_8 = verfyData.NEW_ADDRESS_8;

        this.NEW_CONDITION_1 = verfyData.NEW_CONDITION_1;
        this.NEW_CONDITION_2 = verfyData.NEW_CONDITION_2;
        this.NEW_CONDITION_3 = verfyData.NEW_CONDITION_3;
        this.NEW_CONDITION_4 = verfyData.NEW_CONDITION_4;
        this.NEW_CONDITION_5 = verfyData.NEW_CONDITION_5;
        this.NEW_CONDITION_6 = verfyData.NEW_CONDITION_6;
        this.NEW_CONDITION_7 = verfyData.NEW_CONDITION_7;
        this.NEW_CONDITION_8 = verfyData.NEW_CONDITION_8;

        this.CONDITION_CANCEL_1 = verfyData.CONDITION_CANCEL_1;
        this.CONDITION_CANCEL_2 = verfyData.CONDITION_CANCEL_2;
        this.CONDITION_CANCEL_3 = verfyData.CONDITION_CANCEL_3;
        this.CONDITION_CANCEL_4 = verfyData.CONDITION_CANCEL_4;
        this.CONDITION_CANCEL_5 = verfyData.CONDITION_CANCEL_5;
        this.CONDITION_CANCEL_6 = verfyData.CONDITION_CANCEL_6;
        this.CONDITION_CANCEL_7 = verfyData.CONDITION_CANCEL_7;
        this.CONDITION_CANCEL_8 = verfyData.CONDITION_CANCEL_8;

        this.REMARKS_1 = verfyData.REMARKS_1;
        this.REMARKS_2 = verfyData.REMARKS_2;
        this.REMARKS_3 = verfyData.REMARKS_3;
        this.REMARKS_4 = verfyData.REMARKS_4;
        this.REMARKS_5 = verfyData.REMARKS_5;
        this.REMARKS_6 = verfyData.REMARKS_6;
        this.REMARKS_7 = verfyData.REMARKS_7;
        this.REMARKS_8 = verfyData.REMARKS_8;

        this.RESERVE_1 = verfyData.RESERVE_1;
        this.RESERVE_2 = verfyData.RESERVE_2;
        this.RESERVE_3 = verfyData.RESERVE_3;
        this.RESERVE_4 = verfyData.RESERVE_4;
        this.RESERVE_5 = verfyData.RESERVE_5;
        this.RESERVE_6 = verfyData.RESERVE_6;
        this.RESERVE_7 = verfyData.RESERVE_7;
        this.RESERVE_8 = verfyData.RESERVE_8;

        this.NEW_PERMANENT_ADDRESS_1 = verfyData.NEW_PERMANENT_ADDRESS_1;
        this.NEW_PERMANENT_ADDRESS_2 = verfyData.NEW_PERMANENT_ADDRESS_2;
        this.NEW_PERMANENT_ADDRESS_3 = verfyData.NEW_PERMANENT_ADDRESS_3;
        this.NEW_PERMANENT_ADDRESS_4 = verfyData.NEW_PERMANENT_ADDRESS_4;
        this.NEW_PERMANENT_ADDRESS_5 = verfyData.NEW_PERMANENT_ADDRESS_5;

        /**
         * 通番
         */
        this.SERIAL_NUM = verfyData.SERIAL_NUM;
        /**
         * 都道府県名
         */
        this.ISSUER = verfyData.ISSUER;
        /**
         * 主体区分
         */
        this.MAIN_PERSON = verfyData.MAIN_PERSON;
        /**
         * 取得緯度
         */
        this.LATITUDE = verfyData.LATITUDE;
        /**
         * 取得経度
         */
        this.LONGITUDE = verfyData.LONGITUDE;
        /**
         * エラーコード
         */
        this.ERROR = verfyData.ERROR_CODE;
        /**
         * エラーメッセージ
         */
        this.ERROR_INFO = verfyData.ERROR_INFO;
        /**
         * 処理ＩＤ
         */
        this.PROCESS_ID_LIST = verfyData.PROCESS_ID_LIST_CURRENT;

        // PROCESS_ID_LIST and REQUEST_ID_LIST take the VERFY_DATA list objects themselves. Later
        // additions through either reference show up in both, and a null source list leaves a null
        // here.
        this.REQUEST_ID_LIST = verfyData.REQUEST_ID_LIST_CURRENT;
        /**
         * 国籍
         */
        this.NATIONALITY = verfyData.NATIONALITY;

        /**
         * 有効期限
         */
        this.DATE_OF_EXPIRATION = verfyData.DATE_OF_EXPIRATION;

        /**
         * 裏面住所
         */
        this.REVERSE_ADDRESS = verfyData.REVERSE_ADDRESS;
        /**
         * 裏面包括的許可
         */
        this.REVERSE_COMPREHENSIVE_PERMISSION = verfyData.REVERSE_COMPREHENSIVE_PERMISSION;
        /**
         * 裏面個別的許可
         */
        this.REVERSE_INDIVIDUAL_PERMISSION = verfyData.REVERSE_INDIVIDUAL_PERMISSION;
        /**
         * 裏面更新状態
         */
        this.REVERSE_UPDATE_STATUS = verfyData.REVERSE_UPDATE_STATUS;

        // 日付整形
        formatData();

        // 参照番号整形
        this.REFERENCE_NUMBER = CommonUtil.getDLReferenceNumber(verfyData.REFERENCE_NUMBER, verfyData.ISSUANCE_DATE);

        // 性別整形
        String newSex = CommonUtil.getGender(SEX);
        // By now REFERENCE_NUMBER has been rebuilt by CommonUtil.getDLReferenceNumber from
        // verfyData's raw REFERENCE_NUMBER and raw ISSUANCE_DATE, not the formatted ISSUANCE_DATE,
        // and no original is recorded for it. Gender follows the same pattern as the dates: only a
        // changed value is swapped in, with the raw one saved first.
        if (!newSex.equals(SEX)) {
            try {
                // The raw value is stored before SEX is overwritten, so originObject keeps what
                // came from VERFY_DATA.
                originObject.put("SEX", SEX);
                SEX = newSex;
            } catch (Exception e) {
                // Any exception is ignored; if the put fails, SEX keeps its raw value.
                ;
            }
        }

        // 色整形
        String newBandColor = CommonUtil.getBandColor(BAND_COLOR);
        // Band color uses the same change-only pattern. LATEST_NAME, LATEST_KANA and
        // LATEST_ADDRESS are copied after it and are neither normalized nor date-formatted.
        if (!newBandColor.equals(BAND_COLOR)) {
            try {
                originObject.put("BAND_COLOR", BAND_COLOR);
                BAND_COLOR = newBandColor;
            } catch (Exception e) {
                ;
            }
        }

        /**
         * 最新の氏名
         */
        this.LATEST_NAME = verfyData.LATEST_NAME;
        /**
         * 最新のフリガナ
         */
        this.LATEST_KANA = verfyData.LATEST_KANA;
        /**
         * 最新の住所
         */
        this.LATEST_ADDRESS = verfyData.REVERSE_CHECK ? "" : verfyData.LATEST_ADDRESS;
    }

    /**
     * 日付のデータ形式を生成する
     */
    private void formatData() {
        // Each field is formatted inside its own try. A failure, such as a missing field name or
        // an exception from formatDateString, skips only that field and leaves its raw value,
        // while the remaining names are still processed.
        for (String key : DATE_FIELDS) {
            try {
                formatDateStringByName(key);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 日付のデータ形式を生成する
     *
     * @param name
     */
    private void formatDateStringByName(String name) throws Exception {
        // DATE_FIELDS holds no null entries, so this guard never fires from formatData, the only
        // caller shown.
        if (name == null) {
            return;
        }

        // getField searches public fields only, including inherited ones. A name that is not a
        // public field throws NoSuchFieldException back to formatData.
        Field field = this.getClass().getField(name);
        field.setAccessible(true);
        Object value = field.get(this);
        // データ無しの場合
        if (value == null) {
            // A null source value becomes an empty string here with no entry in originObject, so
            // missing dates read as an empty string rather than null after a transfer.
            field.set(this, "");
            return;
        }

        // Every name in DATE_FIELDS is a String field, so this cast holds for them.
        String oldValue = (String) value;
        String newValue = CommonUtil.formatDateString(oldValue);
        // Only a changed value is written back and recorded. If formatDateString turns BIRTH's raw
        // text into a different string, BIRTH gets the new string and originObject maps "BIRTH" to
        // the old one. An unchanged value leaves originObject as it was.
        if (!oldValue.equals(newValue)) {
            field.set(this, newValue);
            originObject.put(name, oldValue);
        }
    }

}
