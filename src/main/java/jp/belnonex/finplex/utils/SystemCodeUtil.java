/*
 * Holds an in-memory lookup table of code groups, each entry a SYSTEM_CODE with a code, a display
 * label (MSY) and, for document kinds, extra string fields. The table is a static two-level map
 * keyed first by a KBN name and then by a code string. init fills it once, lazily, from
 * getInstance, and getInfoByKbnAndCode reads it. The public string constants mirror the inner
 * keys, so callers pass a KBN value plus one of those constants, after obtaining the instance
 * through getInstance so the table is filled first.
 */
package jp.belnonex.finplex.utils;

import java.util.HashMap;

import jp.belnonex.finplex.model.SYSTEM_CODE;

public class SystemCodeUtil {

    /**
     * Outer key is a KBN constant's name as returned by the enum's toString, which KBN does not
     * override; inner key is the code string such as "1". Only init writes to either level.
     */
    private static HashMap<String, HashMap<String, SYSTEM_CODE>> systemCodeAll = new HashMap<>();

    /**
     * Shared instance handed out by getInstance; it has no fields of its own, since all data lives
     * in the static map.
     */
    private static SystemCodeUtil systemCodeUtil = new SystemCodeUtil();

    public static SystemCodeUtil getInstance(){
        // An empty outer map means init has not run yet; after the first call it holds five
        // groups, so later calls return the instance directly.
        if(systemCodeAll.size() ==0){
            init();
        }
        return systemCodeUtil;
    }

    /**
     * 区分
     */
    public enum KBN {
        IDENTIFICATION_KBN, // 本人確認書類区分
        ENABLE_KBN, // 有効/無効区分
        ID_DOC_KBN, // 本人確認書類種別コード
        ID_DOC_NFC_KBN, // 本人確認書類種別コード（NFC）
        READ_METHOD_KBN // 読み取り方法区分
    }

    /**
     * 【本人確認書類区分】 取り扱い しない
     */
    public static final String IDENTIFICATION_KBN_0 = "0";
    /**
     * 【本人確認書類区分】 取り扱い する
     */
    public static final String IDENTIFICATION_KBN_1 = "1";

    /**
     * 【有効・無効区分】 無効
     */
    public static final String ENABLE_KBN_0 = "0";
    /**
     * 【有効・無効区分】 有効
     */
    public static final String ENABLE_KBN_1 = "1";

    /**
     * 【本人確認書類】 運転免許証
     */
    public static final String ID_DOC_KBN_DRIVE = "1";
    /**
     * 【本人確認書類】 マイナンバーカード
     */
    public static final String ID_DOC_KBN_MYNUM = "2";
    /**
     * 【本人確認書類】 パスポート
     */
    public static final String ID_DOC_KBN_PASSPORT = "3";
    /**
     * 【本人確認書類】 在留カード
     */
    public static final String ID_DOC_KBN_RESIDENCE = "4";
    /**
     * 【本人確認書類】 特別永住者証明書
     */
    public static final String ID_DOC_KBN_SPECIAL = "5";

    /**
     * 【本人確認書類（NFC）】 運転免許証
     */
    public static final String ID_DOC_NFC_KBN_1 = "1";
    /**
     * 【本人確認書類】 マイナンバーカード
     */
    public static final String ID_DOC_NFC_KBN_2 = "2";
    /**
     * 【本人確認書類】 パスポート
     */
    public static final String ID_DOC_NFC_KBN_3 = "3";
    /**
     * 【本人確認書類】 在留カード
     */
    public static final String ID_DOC_NFC_KBN_4 = "4";
    /**
     * 【本人確認書類】 特別永住者証明書
     */
    public static final String ID_DOC_NFC_KBN_5 = "5";
    /**
     * 【読み取り方法区分】 カメラ撮影
     */
    public static final String READ_METHOD_KBN_CAMERA = "1";
    /**
     * 【読み取り方法区分】 NFC読取
     */
    public static final String READ_METHOD_KBN_NFC = "2";


    /**
     * Builds one inner map per KBN value and one SYSTEM_CODE per code, with KBN set to the group
     * name, CD to the code and MSY to the label, stored under the same string as its CD. Each
     * group goes into the outer map under the enum constant's name, the same key
     * getInfoByKbnAndCode derives from its KBN argument.
     */
    private static void init(){

        HashMap<String, SYSTEM_CODE> IDENTIFICATION_KBN_HashMap = new HashMap<>();
        SYSTEM_CODE IDENTIFICATION_KBN_1_SYSTEM = new SYSTEM_CODE();
        IDENTIFICATION_KBN_1_SYSTEM.KBN = "IDENTIFICATION_KBN";
        IDENTIFICATION_KBN_1_SYSTEM.CD = "1";
        IDENTIFICATION_KBN_1_SYSTEM.MSY = "本人確認書類として取り扱う";
        // The inner key must equal CD and the matching public constant (IDENTIFICATION_KBN_1
        // here), or lookups with that constant return null.
        IDENTIFICATION_KBN_HashMap.put("1",IDENTIFICATION_KBN_1_SYSTEM);
        SYSTEM_CODE IDENTIFICATION_KBN_0_SYSTEM = new SYSTEM_CODE();
        IDENTIFICATION_KBN_0_SYSTEM.KBN = "IDENTIFICATION_KBN";
        IDENTIFICATION_KBN_0_SYSTEM.CD = "0";
        IDENTIFICATION_KBN_0_SYSTEM.MSY = "本人確認書類として取り扱わない";
        IDENTIFICATION_KBN_HashMap.put("0",IDENTIFICATION_KBN_0_SYSTEM);
        systemCodeAll.put(KBN.IDENTIFICATION_KBN.toString(), IDENTIFICATION_KBN_HashMap);

        HashMap<String, SYSTEM_CODE> ENABLE_KBN_HashMap = new HashMap<>();
        SYSTEM_CODE ENABLE_KBN_1_SYSTEM = new SYSTEM_CODE();
        ENABLE_KBN_1_SYSTEM.KBN = "ENABLE_KBN";
        ENABLE_KBN_1_SYSTEM.CD = "1";
        ENABLE_KBN_1_SYSTEM.MSY = "実施する";
        ENABLE_KBN_HashMap.put("1",ENABLE_KBN_1_SYSTEM);
        SYSTEM_CODE EABLE_KBN_0_SYSTEM = new SYSTEM_CODE();
        EABLE_KBN_0_SYSTEM.KBN = "ENABLE_KBN";
        EABLE_KBN_0_SYSTEM.CD = "0";
        EABLE_KBN_0_SYSTEM.MSY = "実施しない";
        ENABLE_KBN_HashMap.put("0",EABLE_KBN_0_SYSTEM);
        systemCodeAll.put(KBN.ENABLE_KBN.toString(), ENABLE_KBN_HashMap);

        // Document-kind entries also carry OTHER1, OTHER2 and, for some kinds, OTHER3. OTHER2 and
        // OTHER3 hold image file names, and OTHER1 is a short code string.
        HashMap<String, SYSTEM_CODE> ID_DOC_KBN_HashMap = new HashMap<>();
        SYSTEM_CODE ID_DOC_KBN_DRIVE_SYSTEM = new SYSTEM_CODE();
        ID_DOC_KBN_DRIVE_SYSTEM.KBN = "ID_DOC_KBN";
        ID_DOC_KBN_DRIVE_SYSTEM.CD = "1";
        ID_DOC_KBN_DRIVE_SYSTEM.MSY = "運転免許証";
        ID_DOC_KBN_DRIVE_SYSTEM.OTHER1 = "2";
        ID_DOC_KBN_DRIVE_SYSTEM.OTHER2 = "card_drivers_o.png";
        ID_DOC_KBN_DRIVE_SYSTEM.OTHER3 = "card_drivers_u.png";
        ID_DOC_KBN_HashMap.put("1",ID_DOC_KBN_DRIVE_SYSTEM);
        // This entry sets only OTHER2, leaving OTHER3 unassigned, and its OTHER1 is "1" where the
        // other four document kinds use "2".
        SYSTEM_CODE ID_DOC_KBN_MYNUM_SYSTEM = new SYSTEM_CODE();
        ID_DOC_KBN_MYNUM_SYSTEM.KBN = "ID_DOC_KBN";
        ID_DOC_KBN_MYNUM_SYSTEM.CD = "2";
        ID_DOC_KBN_MYNUM_SYSTEM.MSY = "マイナンバーカード";
        ID_DOC_KBN_MYNUM_SYSTEM.OTHER1 = "1";
        ID_DOC_KBN_MYNUM_SYSTEM.OTHER2 = "card_mynumber_o.png";
        ID_DOC_KBN_HashMap.put("2",ID_DOC_KBN_MYNUM_SYSTEM);
        SYSTEM_CODE ID_DOC_KBN_PASSPORT_SYSTEM = new SYSTEM_CODE();
        ID_DOC_KBN_PASSPORT_SYSTEM.KBN = "ID_DOC_KBN";
        ID_DOC_KBN_PASSPORT_SYSTEM.CD = "3";
        ID_DOC_KBN_PASSPORT_SYSTEM.MSY = "パスポート";
        ID_DOC_KBN_PASSPORT_SYSTEM.OTHER1 = "2";
        ID_DOC_KBN_PASSPORT_SYSTEM.OTHER2 = "card_passport_o.png";
        ID_DOC_KBN_PASSPORT_SYSTEM.OTHER3 = "card_passport_u.png";
        ID_DOC_KBN_HashMap.put("3",ID_DOC_KBN_PASSPORT_SYSTEM);
        SYSTEM_CODE ID_DOC_KBN_RESIDENCE_SYSTEM = new SYSTEM_CODE();
        ID_DOC_KBN_RESIDENCE_SYSTEM.KBN = "ID_DOC_KBN";
        ID_DOC_KBN_RESIDENCE_SYSTEM.CD = "4";
        ID_DOC_KBN_RESIDENCE_SYSTEM.MSY = "在留カード";
        ID_DOC_KBN_RESIDENCE_SYSTEM.OTHER1 = "2";
        ID_DOC_KBN_RESIDENCE_SYSTEM.OTHER2 = "card_residence_o.png";
        ID_DOC_KBN_RESIDENCE_SYSTEM.OTHER3 = "card_residence_u.png";
        ID_DOC_KBN_HashMap.put("4",ID_DOC_KBN_RESIDENCE_SYSTEM);
        SYSTEM_CODE ID_DOC_KBN_SPECIAL_SYSTEM = new SYSTEM_CODE();
        ID_DOC_KBN_SPECIAL_SYSTEM.KBN = "ID_DOC_KBN";
        ID_DOC_KBN_SPECIAL_SYSTEM.CD = "5";
        ID_DOC_KBN_SPECIAL_SYSTEM.MSY = "特別永住者証明書";
        ID_DOC_KBN_SPECIAL_SYSTEM.OTHER1 = "2";
        ID_DOC_KBN_SPECIAL_SYSTEM.OTHER2 = "card_specialP_Resident_o.png";
        ID_DOC_KBN_SPECIAL_SYSTEM.OTHER3 = "card_specialP_Resident_u.png";
        ID_DOC_KBN_HashMap.put("5",ID_DOC_KBN_SPECIAL_SYSTEM);
        systemCodeAll.put(KBN.ID_DOC_KBN.toString(), ID_DOC_KBN_HashMap);

        // Uses the same codes 1 to 5 as ID_DOC_KBN but a separate inner map, so the same code
        // string returns a different entry depending on the KBN passed. OTHER1 is "1" for codes 1
        // to 3 and "0" for codes 4 and 5.
        HashMap<String, SYSTEM_CODE> ID_DOC_NFC_KBN_HashMap = new HashMap<>();
        SYSTEM_CODE ID_DOC_NFC_KBN_1_SYSTEM = new SYSTEM_CODE();
        ID_DOC_NFC_KBN_1_SYSTEM.KBN = "ID_DOC_NFC_KBN";
        ID_DOC_NFC_KBN_1_SYSTEM.CD = "1";
        ID_DOC_NFC_KBN_1_SYSTEM.MSY = "運転免許証";
        ID_DOC_NFC_KBN_1_SYSTEM.OTHER1 = "1";
        ID_DOC_NFC_KBN_1_SYSTEM.OTHER2 = "ic_illustration.png";
        ID_DOC_NFC_KBN_HashMap.put("1",ID_DOC_NFC_KBN_1_SYSTEM);
        SYSTEM_CODE ID_DOC_NFC_KBN_2_SYSTEM = new SYSTEM_CODE();
        ID_DOC_NFC_KBN_2_SYSTEM.KBN = "ID_DOC_NFC_KBN";
        ID_DOC_NFC_KBN_2_SYSTEM.CD = "2";
        ID_DOC_NFC_KBN_2_SYSTEM.MSY = "マイナンバーカード";
        ID_DOC_NFC_KBN_2_SYSTEM.OTHER1 = "1";
        ID_DOC_NFC_KBN_2_SYSTEM.OTHER2 = "ic_illustration.png";
        ID_DOC_NFC_KBN_HashMap.put("2",ID_DOC_NFC_KBN_2_SYSTEM);
        // Codes 3 to 5 in this group set no OTHER2 image, unlike codes 1 and 2.
        SYSTEM_CODE ID_DOC_NFC_KBN_3_SYSTEM = new SYSTEM_CODE();
        ID_DOC_NFC_KBN_3_SYSTEM.KBN = "ID_DOC_NFC_KBN";
        ID_DOC_NFC_KBN_3_SYSTEM.CD = "3";
        ID_DOC_NFC_KBN_3_SYSTEM.MSY = "パスポート";
        ID_DOC_NFC_KBN_3_SYSTEM.OTHER1 = "1";
        ID_DOC_NFC_KBN_HashMap.put("3",ID_DOC_NFC_KBN_3_SYSTEM);
        SYSTEM_CODE ID_DOC_NFC_KBN_4_SYSTEM = new SYSTEM_CODE();
        ID_DOC_NFC_KBN_4_SYSTEM.KBN = "ID_DOC_NFC_KBN";
        ID_DOC_NFC_KBN_4_SYSTEM.CD = "4";
        ID_DOC_NFC_KBN_4_SYSTEM.MSY = "在留カード";
        ID_DOC_NFC_KBN_4_SYSTEM.OTHER1 = "0";
        ID_DOC_NFC_KBN_HashMap.put("4",ID_DOC_NFC_KBN_4_SYSTEM);
        SYSTEM_CODE ID_DOC_NFC_KBN_5_SYSTEM = new SYSTEM_CODE();
        ID_DOC_NFC_KBN_5_SYSTEM.KBN = "ID_DOC_NFC_KBN";
        ID_DOC_NFC_KBN_5_SYSTEM.CD = "5";
        ID_DOC_NFC_KBN_5_SYSTEM.MSY = "特別永住者証明書";
        ID_DOC_NFC_KBN_5_SYSTEM.OTHER1 = "0";
        ID_DOC_NFC_KBN_HashMap.put("5",ID_DOC_NFC_KBN_5_SYSTEM);
        systemCodeAll.put(KBN.ID_DOC_NFC_KBN.toString(), ID_DOC_NFC_KBN_HashMap);

        HashMap<String, SYSTEM_CODE> READ_METHOD_KBN_HashMap = new HashMap<>();
        SYSTEM_CODE READ_METHOD_KBN_1_SYSTEM = new SYSTEM_CODE();
        READ_METHOD_KBN_1_SYSTEM.KBN = "READ_METHOD_KBN";
        READ_METHOD_KBN_1_SYSTEM.CD = "1";
        READ_METHOD_KBN_1_SYSTEM.MSY = "カメラ撮影";
        READ_METHOD_KBN_HashMap.put("1",READ_METHOD_KBN_1_SYSTEM);
        SYSTEM_CODE READ_METHOD_KBN_2_SYSTEM = new SYSTEM_CODE();
        READ_METHOD_KBN_2_SYSTEM.KBN = "READ_METHOD_KBN";
        READ_METHOD_KBN_2_SYSTEM.CD = "2";
        READ_METHOD_KBN_2_SYSTEM.MSY = "NFC読取";
        READ_METHOD_KBN_HashMap.put("2",READ_METHOD_KBN_2_SYSTEM);
        systemCodeAll.put(KBN.READ_METHOD_KBN.toString(), READ_METHOD_KBN_HashMap);
    }

    /**
     * Looks up the group by kbn's name, then the entry by cd. For example, KBN.ID_DOC_KBN with
     * ID_DOC_KBN_DRIVE ("1") returns the entry whose MSY is 運転免許証 and whose OTHER2 is
     * card_drivers_o.png. A code absent from the group, or a null cd, makes the inner get return
     * null, so callers must handle a null result; kbn itself must not be null.
     */
    public SYSTEM_CODE getInfoByKbnAndCode(KBN kbn,String cd){
        return systemCodeAll.get(kbn.toString()).get(cd);
    }
}
