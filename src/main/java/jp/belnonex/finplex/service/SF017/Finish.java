/*
 * Builds the FaceTrustResult returned at the end of verification from the shared VERFY_DATA. An
 * abnormal or interrupted SDK result yields a cleared result that carries only the error fields
 * and request IDs. Otherwise SDK_RESULT is normal and the contents depend on RESULT. On success
 * all data is copied and the images are encoded in the format chosen by the start parameter
 * IMAGE_TYPE. On failure only the score, type and ID-list fields are copied. Any other RESULT
 * value leaves just SDK_RESULT set on a fresh result.
 */
package jp.belnonex.finplex.service.SF017;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;

/**
 * @class Finish
 * @brief Finishクラス
 *
 */
public class Finish {

	/**
	 * 終了処理
	 *
	 * @param verfyData
	 * @return 処理結果
	 */
	public static FaceTrustResult excFinish(VERFY_DATA verfyData) {

		//戻り値
		FaceTrustResult result = new FaceTrustResult();

		//SDK内部処理が異常に終了している場合
		if (ExConst.SDK_RESULT_ABNORMAL.equals(verfyData.SDK_RESULT)
				|| ExConst.SDK_RESULT_INTERRUPTED.equals(verfyData.SDK_RESULT)) {

			// Clearing first ensures that only the error fields set below carry values.
			result.clear();
			result.SDK_RESULT = verfyData.SDK_RESULT;
			result.ERROR = verfyData.ERROR_CODE;
			result.ERROR_INFO = verfyData.ERROR_INFO;
			result.REQUEST_ID_LIST = verfyData.REQUEST_ID_LIST_CURRENT;
		}
		else{
			result.SDK_RESULT = ExConst.SDK_RESULT_NORMAL;

			//今回の確認・照合結果が「成功」の場合
			if(ExConst.SUCCESS.equals(verfyData.RESULT)){
				// The DOC_TYPE and GAIN_TYPE check further down reads result, not verfyData, so it
				// depends on this copy having filled those fields.
				result.tranceferFromVERFY_DATA(verfyData);

		        // JPEG64 returns Base64 strings, and CAMERA_IMG is passed through because it is
		        // already held as Base64. JPEG returns byte arrays. With any other IMAGE_TYPE no
		        // image field is set here.
		        if (StartConfig.IMAGE_TYPE_ENUM.JPEG64 == MainApplication.getInstance().getStartParamData().IMAGE_TYPE) {
		        	result.IMAGE_REF1 = CommonUtil.bitmapToBase64(verfyData.PHOTO_IMG);
		        	result.IMAGE_REF2 = verfyData.CAMERA_IMG;
		        	// Front and back document images are optional. When one is null, its ID field
		        	// keeps whatever the copy above put there.
		        	if(verfyData.OBVERSE_IMG != null) {
		        		result.OBVERSE_IMG_ID = CommonUtil.bitmapToBase64(verfyData.OBVERSE_IMG);
		        	}
		        	if(verfyData.REVERSE_IMG != null) {
		        		result.REVERSE_IMG_ID = CommonUtil.bitmapToBase64(verfyData.REVERSE_IMG);
		        	}
		        } else if (StartConfig.IMAGE_TYPE_ENUM.JPEG == MainApplication.getInstance().getStartParamData().IMAGE_TYPE) {
		        	result.IMAGE_REF1 = CommonUtil.bitmapToByte(verfyData.PHOTO_IMG);
		        	// CAMERA_IMG is stored as a Base64 string, so it has to be decoded to bytes
		        	// for the JPEG format.
		        	result.IMAGE_REF2 = CommonUtil.base64ToByte(verfyData.CAMERA_IMG);
		        	if(verfyData.OBVERSE_IMG != null) {
		        		result.OBVERSE_IMG_ID = CommonUtil.bitmapToByte(verfyData.OBVERSE_IMG);
		        	}
		        	if(verfyData.REVERSE_IMG != null) {
		        		result.REVERSE_IMG_ID = CommonUtil.bitmapToByte(verfyData.REVERSE_IMG);
		        	}
		        }

				//書類種別が「1」以外、かつOCR取得タイプが「1」の場合、
				if(!"1".equals(result.DOC_TYPE)
					&&"1".equals(result.GAIN_TYPE)){

					//NUMBER、NAME、KANA、BIRTH、ADDRESS、SEX、EXPIRATION、NATIONALITY、
					//DATE_OF_EXPIRATION、ISSUANCE_DATE、LATEST_NAME、LATEST_KANA、
					//LATEST_ADDRESSの値＝""(空文字)
					result.NUMBER					="";
					result.NAME						="";
					result.KANA						="";
					result.BIRTH					="";
					result.ADDRESS					="";
					result.SEX						="";
					result.EXPIRATION				="";
					result.NATIONALITY				="";
					result.DATE_OF_EXPIRATION		="";
					result.ISSUANCE_DATE			="";
					result.LATEST_NAME				="";
					result.LATEST_KANA				="";
					result.LATEST_ADDRESS			="";
				}
			}
			//今回の確認・照合結果が「失敗」の場合
			else if(ExConst.FAILED.equals(verfyData.RESULT)){

				// Clearing drops everything from the success shape, including images and personal
				// fields, before the few failure fields are set.
				result.clear();
				result.SDK_RESULT					=ExConst.SDK_RESULT_NORMAL;
				result.RESULT						= verfyData.RESULT;
				result.SCORE						= verfyData.SCORE;
				result.FAR							= verfyData.FAR;
				result.GAIN_TYPE					= verfyData.GAIN_TYPE;
				result.DOC_TYPE						= verfyData.DOC_TYPE;
				result.PROCESS_ID_LIST				= verfyData.PROCESS_ID_LIST_CURRENT;
				result.REQUEST_ID_LIST				= verfyData.REQUEST_ID_LIST_CURRENT;
			}
		}
		return result;
	}
}
