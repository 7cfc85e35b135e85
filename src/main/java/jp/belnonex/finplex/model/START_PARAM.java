/*
 * Copies the settings of a StartConfig into a START_PARAM, which declares no fields of its own and
 * only this copy method. The method fills this object in place and returns it, so the copy can be
 * chained right after construction.
 */
package jp.belnonex.finplex.model;

/**
 * 起動パラメータ
 */
public class START_PARAM extends StartConfig {

    /**
     * コンフィグモデルからスタートパラムモデルへのデータ転写処理
     *
     * @param pConfigModel コンフィグモデル
     * @return スタートパラムモデル
     */
    public START_PARAM tranceferFromConfigToStartParam(StartConfig pConfigModel) {
        // Each field StartConfig declares is assigned here; a field added to StartConfig but not
        // to this list keeps its default (an empty string, null or 0) in the copy.
        this.API_SECRET = pConfigModel.API_SECRET;
        this.THREHOLDS_LEVEL = pConfigModel.THREHOLDS_LEVEL;
        this.UUID = pConfigModel.UUID;
        this.IMAGE_TYPE = pConfigModel.IMAGE_TYPE;

        this.NAME_FLG = pConfigModel.NAME_FLG;
        this.KANA_FLG = pConfigModel.KANA_FLG;
        this.BIRTH_FLG = pConfigModel.BIRTH_FLG;
        this.PERMANENT_ADDRESS_FLG = pConfigModel.PERMANENT_ADDRESS_FLG;
        this.ADDRESS_FLG = pConfigModel.ADDRESS_FLG;
        this.ISSUANCE_DATE_FLG = pConfigModel.ISSUANCE_DATE_FLG;
        this.BAND_COLOR_FLG = pConfigModel.BAND_COLOR_FLG;
        this.NUMBER_FLG = pConfigModel.NUMBER_FLG;
        this.EXPIRATION_FLG = pConfigModel.EXPIRATION_FLG;
        this.NATIONALITY_FLG = pConfigModel.NATIONALITY_FLG;
        this.DATE_OF_EXPIRATION_FLG = pConfigModel.DATE_OF_EXPIRATION_FLG;
        this.TYPE_FLG = pConfigModel.TYPE_FLG;
        this.COMMISSION_FLG = pConfigModel.COMMISSION_FLG;
        this.CONDITION_FLG = pConfigModel.CONDITION_FLG;
        this.DATE_NIKOGEN_FLG = pConfigModel.DATE_NIKOGEN_FLG;
        this.DATE_OTHER_FLG = pConfigModel.DATE_OTHER_FLG;
        this.DATE_SECOND_FLG = pConfigModel.DATE_SECOND_FLG;
        this.SEX_FLG = pConfigModel.SEX_FLG;
        this.GEOLOCATION_FLG = pConfigModel.GEOLOCATION_FLG;
        this.PERMISSION_FLG = pConfigModel.PERMISSION_FLG;
        this.UPDATE_STATUS_FLG = pConfigModel.UPDATE_STATUS_FLG;
        this.REFERENCE_NUMBER_FLG = pConfigModel.REFERENCE_NUMBER_FLG;
        this.TYPE_DATE_FLG = pConfigModel.TYPE_DATE_FLG;
        this.OTHER_FLG = pConfigModel.OTHER_FLG;

        this.FREE = pConfigModel.FREE;
        this.SEARCH_KEY = pConfigModel.SEARCH_KEY;
        this.DOC_AVAILABLE = pConfigModel.DOC_AVAILABLE;
        // The copy shares the source's String and enum references, which are immutable, so
        // reassigning a field on either object later leaves the other unchanged.
        return this;
    }
}
