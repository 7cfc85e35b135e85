/*
 * Sends the front-side image held in the application's shared VERFY_DATA to the server OCR
 * endpoint, then turns the reply into listener callbacks and filled-in VERFY_DATA fields.
 * uploadImage stores the listener and starts the request. The callback sorts the reply by status,
 * decrypts the ocrResult payload and hands it to doSuccess. doSuccess checks the card type with
 * isSameCard, copies the fields with setData and only then calls onResponse. Date fields pass
 * through formatOCRDate or formatDlOCRDate, which either keep the OCR text as read or blank it.
 */
package jp.belnonex.finplex.service.SF010;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.interfaces.OcrResponseListener;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.security.AESUtil;
import jp.belnonex.finplex.service.SF103.AppComServerComm;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.WebServiceInfo;

import org.json.JSONObject;

/**
 * Reached through getInstance; results are written into MainApplication's VERFY_DATA and reported
 * through the listener rather than returned.
 */
public class OCRRead {

    /**
     * OCR読取サービス
     */
    private static OCRRead ocrRead = null;

    /**
     * OcrResponseListner
     */
    private OcrResponseListener _listener;

    /**
     * インスタンス取得
     */
    public static OCRRead getInstance() {
        // Created lazily on the first call; later calls return the same object, so the _listener
        // field is shared by every caller.
        if (null == ocrRead) {
            ocrRead = new OCRRead();
        }
        return ocrRead;
    }

    /**
     * サーバOCR実行
     *
     * @param context  Context
     * @param screenId 画面ID
     * @param listener Listner
     */
    public void uploadImage(final Context context, final String
            screenId, final OcrResponseListener listener) throws Exception {
        // Kept in the field because doSuccess and isSameCard report through it. A later
        // uploadImage call replaces it, so those two report to the most recent caller's listener,
        // while the callbacks below use the listener captured in this call.
        _listener = listener;
        CommonUtil.bitmapToByte(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);

        // サーバーOCR実行
        AppComServerComm.getInstance().getOcr(context, WebServiceInfo.getOcrAnalysisUrl(),
                MainApplication.getInstance().getVerfyData().FACETRUST_SIGNATURE,
                MainApplication.getInstance().getVerfyData().OBVERSE_IMG,
                new HttpRequestCallBack() {
                    // Handles a reply the server answered; the status field picks the branch, and
                    // a status matching none of the three constants leaves the listener uncalled.
                    @Override
                    public void onSuccess(final String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            String errorCode = jsonObject.optString("errorCode");
                            // Failure: error code ES10_1001 is reported as a connection error, and
                            // any other code goes to onError with an empty second argument.
                            if (ExConst.SERVER_RESULT_STATUS_FAILED.equals(status)) {
                                if ("ES10_1001".equals(errorCode)) {
                                    listener.onConnError();
                                } else {
                                    listener.onError(errorCode, "");
                                }
                            } else if (ExConst.SERVER_RESULT_STATUS_SECCESS.equals(
                                    status)) {
                                // OCR結果取得
                                if (!CommonUtil.isEmpty(jsonObject.optString("ocrResult"))) {
                                    // Runs only when ocrResult is non-empty, so a success status
                                    // with an empty ocrResult ends without any listener call. The
                                    // payload is AES-decrypted with the key and IV constants
                                    // converted to strings, and the plain text must be JSON for
                                    // doSuccess to parse it.
                                    String resBody = AESUtil.decrypt(jsonObject.optString("ocrResult"),
                                            CommonUtil.charToString(ExConst.AES_KEY),
                                            CommonUtil.charToString(ExConst.AES_IV));
                                    // OCR結果解析
                                    doSuccess(resBody);
                                }
                            } else if (ExConst.SERVER_RESULT_STATUS_FAILED_WITH_MESSAGE.equals(status)) {
                                // Failure with message: the server text is handed to
                                // doServerStatusWithMessage together with the screen ID, and the
                                // listener is not called on this path.
                                String message = jsonObject.optString("msg");
                                CommonUtil.doServerStatusWithMessage(context, message, screenId,
                                        "サーバOCR");
                            }
                        } catch (Exception e) {
                            // エラー発生
                            e.printStackTrace();
                            // Catches JSON parse errors, decryption errors and whatever doSuccess
                            // rethrows, so none of them escape the network callback.
                            CommonUtil.doException(context, e);
                        }
                    }

                    // Handles a transport-level failure; the status code and body are not
                    // inspected.
                    @Override
                    public void onFailure(final int statusCode, final byte[] responseBody) {
                        try {
                            // When writeErrorLog returns false, the method returns before the
                            // listener hears anything; only a true result leads to onConnError.
                            if (!CommonUtil.writeErrorLog(context, "サーバOCR",
                                    "IC01_101", screenId)) {
                                return;
                            }
                            listener.onConnError();
                        } catch (Exception e) {
                            // エラー発生
                            e.printStackTrace();
                            CommonUtil.doException(context, e);
                        }
                    }
                });
    }

    /**
     * OCR結果解析
     *
     * @param res Object
     */
    private void doSuccess(final Object res) throws Exception {
        try {
            // res is the decrypted string from onSuccess, and toString gives that text back for
            // parsing. org.json optString yields an empty string for a missing key, so a missing
            // RESULT_CODE is unequal to "0" and goes to onError.
            JSONObject jsonObject = new JSONObject(res.toString());
            String resultCode = jsonObject.optString("RESULT_CODE");
            String error = jsonObject.optString("ERROR");
            String cardType = jsonObject.optString("CARD_TYPE");
            if ("0".equals(resultCode)) {
                // OCR読取
                boolean isSameType = isSameCard(cardType, resultCode);
                if (!isSameType) {
                    // 券種は同じでない場合
                    return;
                }
                int checkOcrStatus = MainApplication.getInstance().getConfigFileData().CHECK_OCR_STATUS;
                // OCR_RESULT_CHECK is copied only when the config flag equals exactly 1; otherwise
                // OCR_READ_CHECK keeps whatever value it already held.
                if (1 == MainApplication.getInstance().getConfigFileData().OCR_READ_CHECK_FLG) {
                    // OCR読取判定
                    MainApplication.getInstance().getVerfyData().OCR_READ_CHECK = jsonObject.optString("OCR_RESULT_CHECK");
                }
                // Data格納
                setData(jsonObject);
                // setData runs first so the listener finds VERFY_DATA filled when onResponse
                // fires; the decrypted text is passed along as well.
                _listener.onResponse(res);
            } else {
                // Any RESULT_CODE other than "0" reports the ERROR text together with the result
                // code.
                _listener.onError(error, resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the caller in onSuccess routes it to doException.
            throw e;
        }
    }

    /**
     * Checks the OCR card type against VERFY_DATA.DOC_TYPE and reports EC010_003 on a mismatch. A
     * type in the unknown list is always rejected first. DOC_TYPE 1, 2, 4 and 5 each require a
     * type from their own list. Any other DOC_TYPE, for example "3", accepts every type not in the
     * unknown list. Example: DOC_TYPE "2" with a card type found only in the driving-licence list
     * gives onError and false.
     */
    private boolean isSameCard(String cardType, String resultCode) {
        if (Arrays.asList(ExConst.PDLOCR_CARD_TYPE_UNKOWN).contains(cardType)) {
            _listener.onError("EC010_003", resultCode);
            return false;
        }

        if ("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            if (!Arrays.asList(ExConst.PDLOCR_CARD_TYPE_DRIVING_LICENSE).contains(cardType)) {
                _listener.onError("EC010_003", resultCode);
                return false;
            }
        } else if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            if (!Arrays.asList(ExConst.PDLOCR_CARD_TYPE_MY_NUMBER_CARD).contains(cardType)) {
                _listener.onError("EC010_003", resultCode);
                return false;
            }
        } else if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            // 画像タイプ=4：在留カード
            if (!Arrays.asList(ExConst.PDLOCR_CARD_TYPE_RESIDENCE_CARD).contains(cardType)) {
                _listener.onError("EC010_003", resultCode);
                return false;
            }
        } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            // 画像タイプ=5：特別永住者証明書
            if (!Arrays.asList(ExConst.PDLOCR_CARD_TYPE_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN).contains(cardType)) {
                _listener.onError("EC010_003", resultCode);
                return false;
            }
        }
        return true;
    }

    /**
     * OCR読取データを格納
     *
     * @param jsonObject JSONObject
     */
    private void setData(final JSONObject jsonObject) {
        // Every field below except NUMBER is overwritten on each successful read, mostly with the
        // OCR text or an empty string, so earlier scan values do not carry over.
        VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
        verfyData.NAME = CommonUtil.nullToEmpty(jsonObject.optString("NAME"));
        // KANA and COMMISSION go through nullOrInvalidateOcrToEmpty instead of nullToEmpty.
        verfyData.KANA = CommonUtil.nullOrInvalidateOcrToEmpty(jsonObject.optString("KANA"));
        verfyData.ADDRESS = CommonUtil.nullToEmpty(jsonObject.optString("ADDRESS"));
        // The one character is removed wherever it appears before the date check in formatOCRDate.
        verfyData.BIRTH = formatOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("BIRTH")).replace("生",
                ""));
        verfyData.PERMANENT_ADDRESS =
                CommonUtil.nullToEmpty(jsonObject.optString("PERMANENT_ADDRESS"));
        verfyData.TYPE = CommonUtil.nullToEmpty(jsonObject.optString("TYPE"));
        String bandColor = CommonUtil.nullToEmpty(jsonObject.optString("BAND_COLOR"));
        // Codes 0, 1, 2 and ? map to fixed display labels; any other value, including an empty
        // one, leaves BAND_COLOR empty.
        if ("0".equals(bandColor)) {
            verfyData.BAND_COLOR = "金";
        } else if ("1".equals(bandColor)) {
            verfyData.BAND_COLOR = "青";
        } else if ("2".equals(bandColor)) {
            verfyData.BAND_COLOR = "緑";
        } else if ("?".equals(bandColor)) {
            verfyData.BAND_COLOR = "不明";
        } else {
            verfyData.BAND_COLOR = "";
        }
        verfyData.GENDER = CommonUtil.nullToEmpty(jsonObject.optString("SEX"));
        // Each of the four characters is removed wherever it appears, not only as a suffix, before
        // the date check.
        verfyData.EXPIRATION =
                formatOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("EXPIRATION")).replace(
                        "ま", "").replace("で", "").replace("有", "").replace("効", ""));

        verfyData.ISSUANCE_DATE =
                formatOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("ISSUANCE_DATE")));

        // 国籍
        verfyData.NATIONALITY = CommonUtil.nullToEmpty(jsonObject.optString("NATIONALITY"));

        // 在留期間満了日
        verfyData.DATE_OF_EXPIRATION =
                formatOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("DATE_OF_EXPIRATION")));

        verfyData.TYPE_NUM = CommonUtil.nullToEmpty(jsonObject.optString("TYPE_NUM"));
        verfyData.CONDITION_1 = CommonUtil.nullToEmpty(jsonObject.optString("CONDITION_1"));
        verfyData.CONDITION_2 = CommonUtil.nullToEmpty(jsonObject.optString("CONDITION_2"));
        verfyData.CONDITION_3 = CommonUtil.nullToEmpty(jsonObject.optString("CONDITION_3"));
        verfyData.CONDITION_4 = CommonUtil.nullToEmpty(jsonObject.optString("CONDITION_4"));
        // These three fields go through formatDlOCRDate, which also accepts an all-zero date that
        // carries an era prefix.
        verfyData.DATE_NIKOGEN =
                formatDlOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("DATE_NIKOGEN")));
        verfyData.DATE_OTHER =
                formatDlOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("DATE_OTHER")));
        verfyData.DATE_SECOND =
                formatDlOCRDate(CommonUtil.nullToEmpty(jsonObject.optString("DATE_SECOND")));
        verfyData.COMMISSION =
                CommonUtil.nullOrInvalidateOcrToEmpty(jsonObject.optString("COMMISSION"));
        // When GAIN_TYPE is not "1" and DOC_TYPE is 4 or 5, NUMBER keeps its previous value
        // instead of taking the OCR one.
        if (!verfyData.GAIN_TYPE.equals("1") &&
                (verfyData.DOC_TYPE.equals("4") || verfyData.DOC_TYPE.equals("5"))) {
            // NOP
        } else {
            verfyData.NUMBER = CommonUtil.nullToEmpty(jsonObject.optString("NUMBER"));
            // The number read is kept only if it passes the check for its document type: the
            // driving-licence check for 1, and the foreign-resident card check for 4 and 5. It is
            // blanked when the check fails. Other types, such as 2, keep it unchecked.
            switch (MainApplication.getInstance().getVerfyData().DOC_TYPE) {
                case "1":
                    if (!CommonUtil.checkDriversCardNo(verfyData.NUMBER)) {
                        verfyData.NUMBER = "";
                    }
                    break;
                case "4":
                case "5":
                    if (!CommonUtil.checkForeignerCardNo(verfyData.NUMBER)) {
                        verfyData.NUMBER = "";
                    }
                    break;
                default:
                    break;
            }
        }
        // 顔写真位置
        verfyData.PHOTO_POSITION_X1 =
                CommonUtil.nullToEmpty(jsonObject.optString("POSITION_IMAGE_X1"));
        // The corner values are stored as strings; no numeric parsing or range check happens here.
        verfyData.PHOTO_POSITION_Y1 =
                CommonUtil.nullToEmpty(jsonObject.optString("POSITION_IMAGE_Y1"));
        verfyData.PHOTO_POSITION_X2 =
                CommonUtil.nullToEmpty(jsonObject.optString("POSITION_IMAGE_X2"));
        verfyData.PHOTO_POSITION_Y2 =
                CommonUtil.nullToEmpty(jsonObject.optString("POSITION_IMAGE_Y2"));
    }

    /**
     * Uses formatDateString only as a validity test. When it yields an empty string the date
     * becomes empty; otherwise the unformatted input is returned as it is, not the formatted text.
     */
    private String formatOCRDate(String strDate) {
        String resDate = CommonUtil.formatDateString(strDate);
        if ("".equals(resDate)) {
            return resDate;
        }
        return strDate;
    }

    private String formatDlOCRDate(String strDate) {
        // Input that is not exactly 11 characters ending in the nine-character zero date falls
        // back to formatOCRDate. A match leaves a two-character prefix, which is kept only if it
        // is a key of CommonUtil.gengos. For example, a prefix absent from that map makes the
        // result empty.
        if (!(strDate.endsWith("00年00月00日") && strDate.length() == 11)) {
            return formatOCRDate(strDate);
        }
        boolean isValid = false;
        Set<Map.Entry<String, Integer>> gengos = CommonUtil.gengos.entrySet();
        // Linear scan over the map's entries comparing keys; the Integer values play no part.
        for (Map.Entry<String, Integer> entry : gengos) {
            if (entry.getKey().equals(strDate.substring(0, 2))) {
                isValid = true;
                break;
            }
        }
        if (isValid) {
            return strDate;
        } else {
            return "";
        }
    }

    /**
     * Returns true as soon as any *_CHECK field equals "2", testing the fields in the order below.
     * A missing field or any other value moves on to the next field, and false comes only when
     * none is "2". Adding a field means adding another block of the same shape.
     */
    private static boolean checkOcrData(JSONObject jsonObject) {
        String ocrCheckResult = jsonObject.optString("NAME_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("KANA_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("ADDRESS_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("BIRTH_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("PERMANENT_ADDRESS_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        //---OCRCheck
        ocrCheckResult = jsonObject.optString("TYPE_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("BAND_COLOR_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("SEX_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("EXPIRATION_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("ISSUANCE_DATE_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("CONDITION_1_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("CONDITION_2_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("CONDITION_3_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("CONDITION_4_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("DATE_NIKOGEN_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("DATE_OTHER_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("DATE_SECOND_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("COMMISSION_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("NUMBER_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("POSITION_IMAGE_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }
        //---OCRCheck End
        ocrCheckResult = jsonObject.optString("NATIONALITY_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        ocrCheckResult = jsonObject.optString("DATE_OF_EXPIRATION_CHECK");
        if (!CommonUtil.isEmpty(ocrCheckResult)) {
            if ("2".equals(ocrCheckResult)) {
                return true;
            }
        }

        // Reached only when no checked field held "2".
        return false;
    }
}
