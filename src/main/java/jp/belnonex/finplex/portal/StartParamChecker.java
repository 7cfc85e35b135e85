/*
 * Validates a StartConfig in a fixed order and returns at the first failure a FinplexError whose
 * errorCd names it; on success errorCd stays null. Over-long UUID and FREE values are cut down in
 * the passed object rather than rejected.
 */
package jp.belnonex.finplex.portal;

import android.text.TextUtils;

import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.utils.CommonUtil;

public class StartParamChecker {

    /**
     * 起動パラメータチェック
     *
     * @param startConf
     * @return
     */
    public FinplexError check(StartConfig startConf) {
        FinplexError finplexError = new FinplexError();
        boolean isRequired;
        boolean isMaxlength;

        isRequired = CommonUtil.checkRequered(startConf.API_SECRET);
        if(!isRequired) {
            finplexError.errorCd = "EC98_001";
            return finplexError;
        }

        if(startConf.THREHOLDS_LEVEL == null) {
            finplexError.errorCd = "EC98_002";
            return finplexError;
        }

        // A UUID reported over 36 characters is truncated to its first 36; one failing
        // checkRequered returns EC98_004.
        isRequired = CommonUtil.checkRequered(startConf.UUID);
        if (isRequired) {
            isMaxlength = CommonUtil.checkMaxLength(startConf.UUID, 36);
            if (!isMaxlength) {
                startConf.UUID = startConf.UUID.substring(0, 36);
            }
        }
        if(!isRequired) {
            finplexError.errorCd = "EC98_004";
            return finplexError;
        }

        if(startConf.IMAGE_TYPE == null) {
            finplexError.errorCd = "EC98_005";
            return finplexError;
        }

        isMaxlength = CommonUtil.checkMaxLength(startConf.FREE, 400);
        if (!isMaxlength) {
            startConf.FREE = startConf.FREE.substring(0, 400);
        }
        // A null or empty search key is skipped; otherwise it must fit in 32 characters and pass
        // checkEngNumHyphenUnderline.
        if (!TextUtils.isEmpty(startConf.SEARCH_KEY)) {
            isMaxlength = CommonUtil.checkMaxLength(startConf.SEARCH_KEY, 32);
            if (!isMaxlength || !CommonUtil.checkEngNumHyphenUnderline(startConf.SEARCH_KEY)) {
                finplexError.errorCd = "EC98_025";
                return finplexError;
            }
        }

        // 書類種別はビットフラグ（0x1〜0x8）の組み合わせのみ許可する
        if (startConf.DOC_AVAILABLE == 0 || (startConf.DOC_AVAILABLE | 0xf) != 0xf) {
            finplexError.errorCd = "EC98_026";
            return finplexError;
        }



        return finplexError;
    }
}
