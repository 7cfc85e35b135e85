/*
 * Reads a driver's licence IC card over NFC and reports the outcome to an NFCReadActivity that the
 * task holds only weakly. onPreExecute copies the two PINs from the activity. doInBackground then
 * opens the reader, checks the card type, verifies the PINs and validates the card files before it
 * builds a JSONObject of entries, remarks, photo and signature data. Failures are not thrown out
 * of doInBackground; they are recorded in fields and null is returned. onPostExecute checks those
 * fields in a fixed priority order and either shows a dialog or stores the JSON and opens the
 * result screen.
 */
package jp.belnonex.finplex.libjeid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.obnodex.libjeid.CardType;
import jp.co.obnodex.libjeid.DriverLicenseAP;
import jp.co.obnodex.libjeid.InvalidPinException;
import jp.co.obnodex.libjeid.JeidReader;
import jp.co.obnodex.libjeid.dl.DLDate;
import jp.co.obnodex.libjeid.dl.DriverLicenseCategory;
import jp.co.obnodex.libjeid.dl.DriverLicenseChangedEntries;
import jp.co.obnodex.libjeid.dl.DriverLicenseChangedEntry;
import jp.co.obnodex.libjeid.dl.DriverLicenseEntries;
import jp.co.obnodex.libjeid.dl.DriverLicenseRegisteredDomicile;
import jp.co.obnodex.libjeid.dl.DriverLicenseSignature;
import jp.co.obnodex.libjeid.util.BitmapARGB;
import jp.co.obnodex.libjeid.util.Hex;
import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.utils.BaseTask;
import jp.belnonex.finplex.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DLReaderTask extends BaseTask<Void, String, JSONObject> {

    private static final String LOG_NAME = "NFC読取・検証・免許";
    private static final String TAG = "JeidReader";

    /**
     * The activity is held weakly so the task does not keep it alive, and each callback returns
     * early once the reference is cleared.
     */
    private WeakReference mRef;
    private Tag mNfcTag;
    private boolean invalidCardDate = false;
    /**
     * Holds the IOException from opening the reader or any non-certificate exception raised during
     * the read, and onPostExecute maps it to message IC01_030.
     */
    private Exception exception;
    private String pin1;
    private String pin2;
    /**
     * Set only when a CertificateException is caught, and it outranks every other outcome in
     * onPostExecute.
     */
    private String verifyErrCd;
    /**
     * Kept from a failed PIN1 or PIN2 check, and isBlocked() on it chooses between the blocked
     * message and the mismatch message.
     */
    private InvalidPinException ipe1;
    private InvalidPinException ipe2;
    private boolean invalidCardType = false;
    private boolean isFakeCard = false;
    private Bitmap photoData;
    private String cardType;
    /**
     * True when the name or the address text, including any changed name or address, contains the
     * marker 【※欠】. When it is true, processDLSimpleCard is skipped.
     */
    private boolean isKeTsuJi = false;
    /**
     * Pre-filled with empty strings so that the three keys exist even if reading stops before the
     * map is filled.
     */
    private Map<String, String> infoMap = new HashMap<String, String>(){{
        this.put("name", "");
        this.put("address", "");
        this.put("birth", "");
    }};

    /**
     * cardType is not used to read the card; it is only forwarded to the result screen as an
     * intent extra.
     */
    public DLReaderTask(NFCReadActivity activity, Tag nfcTag, String cardType) {

        mRef = new WeakReference(activity);
        mNfcTag = nfcTag;
        this.cardType = cardType;
    }

    @Override
    protected void onPreExecute() {

        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if(activity == null) return;
        // The PINs are copied here so that doInBackground never has to reach the activity for
        // them.
        this.pin1 = activity.getPin1();
        this.pin2 = activity.getPin2();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {


        // NFCカードから情報を読み取ります。
        JeidReader jeidReader = null;
        DriverLicenseAP dlap = null;

        // If the reader cannot be built, the task returns before the try that closes the reader,
        // so no close is attempted on this path.
        try {
            jeidReader = new JeidReader(this.mNfcTag);
        } catch (IOException e) {
            this.exception = e;
            return null;
        }

        try {
            // カード種別判定
            CardType cardType = jeidReader.detectCardType();
            // Any card that is not a driver's licence stops here, before any PIN is sent, and
            // onPostExecute reports it as IC01_010.
            if (cardType != CardType.DL) {
                this.invalidCardType = true;
                return null;
            }

            // 免許アプリケーション選択
            dlap = jeidReader.selectDriverLicenseAP();

            try {
                // 第1暗証番号照合
                dlap.verifyPin1(this.pin1);
            } catch (InvalidPinException e) {
                this.ipe1 = e;
                return null;
            }
            // PIN2 is checked only when it is non-empty, and the same length test decides further
            // down whether the domicile, photo and domicile changes are read at all.
            try {
                // 第2暗証番号照合
                if (this.pin2.length() > 0) {
                    dlap.verifyPin2(this.pin2);
                }
            } catch (InvalidPinException e) {
                this.ipe2 = e;
                return null;
            }

            // 記載事項取得
            DriverLicenseEntries dlEntries = dlap.getEntries();

            dlap.getExternalCharactors();

            // 検証する
            if (!dlap.readFiles().validate().isValid()) {
                this.isFakeCard = true;
                return null;
            }

            // 処理結果を保存する
            JSONObject jsonObj = new JSONObject();


            // The name is kept in three forms: a flag for the 【※欠】 marker, display text passed
            // through changeGaiji and CommonUtil.replaceNfcWords, and the toJSON form that ends up
            // in infoMap.
            boolean isKeTsuJi = this.checkKeTsuJi(dlEntries.getName().toString());
            String newName = changeGaiji(dlEntries.getName().toString());
            String nameForInfo = dlEntries.getName().toJSON();
            jsonObj.put("dl-name", CommonUtil.replaceNfcWords(newName));

            jsonObj.put("dl-kana", CommonUtil.replaceNfcWords(dlEntries.getKana()));

            // 生年月日
            DLDate birth = dlEntries.getBirthDate();
            // A missing date leaves its key out of the JSON, and a null birth date also makes
            // infoMap's birth value "".
            if(birth != null) {
                jsonObj.put("dl-birth", birth.toString());
            }

            boolean isAddrKeTsuJi = this.checkKeTsuJi(dlEntries.getAddr().toString());
            newName = changeGaiji(dlEntries.getAddr().toString());
            String address = dlEntries.getAddr().toJSON();
            jsonObj.put("dl-addr", CommonUtil.replaceNfcWords(newName));

            // 交付年月日
            DLDate issue = dlEntries.getIssueDate();
            if(issue != null) {
                jsonObj.put("dl-issue", issue.toString());
            }

            // 参照番号
            jsonObj.put("dl-ref", dlEntries.getRefNumber());

            // 色
            jsonObj.put("dl-color-class", dlEntries.getColorClass());

            // 有効期間の終了日
            DLDate expire = dlEntries.getExpireDate();
            if(expire != null) {
                jsonObj.put("dl-expire", expire.toString());
            }

            // 免許の番号
            jsonObj.put("dl-number", dlEntries.getLicenseNumber());

            // 免許 - 旧氏名
            jsonObj.put("dl-aname", changeGaiji(dlEntries.getAliasName().toString()));

            // 免許 - 呼び名
            jsonObj.put("dl-cname", dlEntries.getCallName());

            // 公安委員会名
            String psc = dlEntries.getPscName();
            if (psc != null) {
                jsonObj.put("dl-sc", psc);
            }

            // Conditions are numbered from 1 in card order, so a card with two conditions produces
            // dl-condition1 and dl-condition2.
            int i = 1;
            for (String condition : dlEntries.getConditions()) {
                jsonObj.put(String.format(Locale.US, "dl-condition%d", i),
                        changeGaiji(condition));
                i++;
            }

            JSONArray jsonArray = new JSONArray();

            // Each licence category becomes an object with its tag, name, date text and licensed
            // flag, kept in card order.
            for (DriverLicenseCategory category : dlEntries.getCategories()) {
                JSONObject jsonObj1 = new JSONObject();
                jsonObj1.put("tag", category.getTag());
                jsonObj1.put("name", category.getName());
                jsonObj1.put("date", category.getDate().toString());
                jsonObj1.put("licensed", category.isLicensed());
                jsonArray.put(jsonObj1);
            }
            jsonObj.put("dl-categories", jsonArray);

            publishProgress(dlEntries.toString());

            // 変更情報エントリー
            DriverLicenseChangedEntries changedEntries = dlap.getChangedEntries();

            JSONArray jsonArray1 = new JSONArray();
            // Each changed entry becomes a {label, text} object in one shared remarks array. Every
            // new-name entry overwrites isKeTsuJi and nameForInfo, so the last one wins; for
            // example, a marked original name followed by an unmarked new name ends with the flag
            // false. Address changes overwrite isAddrKeTsuJi and address in the same way.
            if (changedEntries.isChanged()) {

                // 備考書換
                for (DriverLicenseChangedEntry entry : changedEntries.getNewNameList()) {
                    isKeTsuJi = this.checkKeTsuJi(entry.getValue().toString());
                    newName = changeGaiji(entry.getValue().toString());
                    nameForInfo = entry.getValue().toJSON();
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "新氏名");
                    jsonObj1.put("text", CommonUtil.replaceNfcWords(newName));
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries.getNewPscNameList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "新公安委員会");
                    jsonObj1.put("text", entry.getPsc());
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries.getNewKanaList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "新カナ");
                    jsonObj1.put("text", CommonUtil.replaceNfcWords(entry.getValue().toString()));
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries.getNewAddrList()) {
                    isAddrKeTsuJi = this.checkKeTsuJi(entry.getValue().toString());
                    newName = changeGaiji(entry.getValue().toString());
                    address = entry.getValue().toJSON();
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "新住所");
                    jsonObj1.put("text", CommonUtil.replaceNfcWords(newName));
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries.getNewConditionList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "新条件");
                    jsonObj1.put("text", changeGaiji(entry.getValue().toString()));
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries
                        .getConditionCancellationList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "条件解除");
                    jsonObj1.put("text", changeGaiji(entry.getValue().toString()));
                    jsonArray1.put(jsonObj1);
                }

                for (DriverLicenseChangedEntry entry : changedEntries.getRemarkList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "備考");
                    jsonObj1.put("text", changeGaiji(entry.getValue().toString()));
                    jsonArray1.put(jsonObj1);
                }
                for (DriverLicenseChangedEntry entry : changedEntries.getReserveList()) {
                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("label", "予備");
                    jsonObj1.put("text", changeGaiji(entry.getValue().toString()));
                    jsonArray1.put(jsonObj1);
                }

            }
            // The same array is stored again below after domicile changes may have been appended
            // to it.
            jsonObj.put("dl-remarks", jsonArray1);

            // The final flag takes only the last values of the name check and the address check.
            this.isKeTsuJi = isKeTsuJi || isAddrKeTsuJi;

            if (pin2.length() > 0) {

                // 本籍住所情報のエントリー
                DriverLicenseRegisteredDomicile rDomicile = dlap.getRegisteredDomicile();
                if (rDomicile != null) {
                    String rDomicileStr = changeGaiji(rDomicile.getRegisteredDomicile().toString());
                    if(rDomicileStr != null) {
                        jsonObj.put("dl-registered-domicile", rDomicileStr);
                    }
                }
                // The ARGB photo is turned into a Bitmap and compressed to JPEG at quality 100. It
                // is then wrapped in a base64 data URI, where Base64.DEFAULT inserts line breaks,
                // and the Bitmap itself is kept for editVerifyData.
                BitmapARGB photoArgb = dlap.getPhoto().getPhotoBitmapARGB();
                Bitmap image = Bitmap.createBitmap(photoArgb.getData(),
                        photoArgb.getWidth(),
                        photoArgb.getHeight(),
                        Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] jpegBytes = stream.toByteArray();
                String dataUri = "data:image/jpeg;base64," + Base64.encodeToString(jpegBytes, Base64.DEFAULT);
                jsonObj.put("dl-photo", dataUri);
                this.photoData = image;

                // 本籍の変更情報
                changedEntries = dlap.getChangedRegisteredDomicile();
                if (changedEntries.isChanged()) {

                    // 本籍更新
                    for (DriverLicenseChangedEntry entry : changedEntries.getNewRegisteredDomicileList()) {
                        JSONObject jsonObj1 = new JSONObject();
                        jsonObj1.put("label", "新本籍");
                        newName = changeGaiji(entry.getValue().toString());
                        jsonObj1.put("text", newName);
                        jsonArray1.put(jsonObj1);
                    }
                }
            }

            jsonObj.put("dl-remarks", jsonArray1);

            // The signature subject and issuer are stored as text, while the key identifier and
            // serial are stored as hex joined with ":".
            DriverLicenseSignature signature = dlap.getSignature();
            jsonObj.put("dl-verified", true);
            jsonObj.put("dl-signature-subject", signature.getSubject());
            jsonObj.put("dl-signature-ski", Hex.encode(signature.getSubjectKeyIdentifier(), ":"));
            jsonObj.put("dl-serial", Hex.encode(signature.getSerial(), ":"));
            jsonObj.put("dl-issuer", signature.getIssuer());

            // 解析结果转入 交付Map
            nameForInfo = nameForInfo.replace("−","－");
            infoMap.put("name", nameForInfo);

            address = address.replace("−","－");
            infoMap.put("address", address);

            String dateForInfo = birth == null ? "" : birth.toString();
            infoMap.put("birth", dateForInfo);


            return jsonObj;

        } catch (Exception e) {
            if (e instanceof CertificateException) {
                this.verifyErrCd = "EC00_002";
            } else {
                this.exception = e;
            }
            return null;
        } finally {
            // The reader is closed on every path after it was created, including the early returns
            // for wrong card type, wrong PIN and failed validation, and any close error is
            // ignored.
            try {
                jeidReader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Replaces each 【※１】 to 【※７】 marker and each 【※欠】 marker with "■", so "山【※１】太" becomes "山■太".
     */
    private String changeGaiji(String name) {
        return name.replaceAll("【※[１-７]】", "■").replace("【※欠】", "■");
    }

    private boolean checkKeTsuJi(String name) {
        return name.contains("【※欠】");
    }

    @Override
    protected void onProgressUpdate(String... strings) {

        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if(activity == null) return;
    }

    /**
     * Each failing path in doInBackground sets one flag and returns null, so the branch order
     * decides which message wins. The order is signature, PIN1, PIN2, forged card, wrong type,
     * success, exception, and finally a fatal fallback. Whenever writeNfcErrorLog returns false,
     * the method stops without showing a dialog.
     */
    protected void onPostExecute(JSONObject dlJObj) {

        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if(activity == null) return;

        // The activity receives the flag before the branching, so it is passed on for every
        // outcome.
        activity.setNfcDlKeTsuJI(this.isKeTsuJi);

        // サインバリッド認証失敗場合
        if(this.verifyErrCd != null) {

            activity.showFatalErrorDialog("EC00_002", "運転免許証_電子署名検証失敗", LOG_NAME);
            return;

        } else if(this.ipe1 != null) {

            this.ipe1.getCounter();

            String dialogMsg;
            // A blocked PIN1 shows IC01_013, while a plain mismatch shows IC01_016; PIN2 uses
            // IC01_014 and IC01_017 in the same way.
            if (this.ipe1.isBlocked()) {

                if(!activity.writeNfcErrorLog("IC01_013", LOG_NAME)) {return;}
                dialogMsg = activity.getString(R.string.IC01_013);

            } else {

                if(!activity.writeNfcErrorLog("IC01_016", LOG_NAME)) {return;}
                dialogMsg = activity.getString(R.string.IC01_016);
            }
            activity.showDialog(dialogMsg);
            return;

        } else if(this.ipe2 != null) {

            this.ipe2.getCounter();

            String dialogMsg;
            if (this.ipe2.isBlocked()) {

                if(!activity.writeNfcErrorLog("IC01_014", LOG_NAME)) {return;}
                dialogMsg = activity.getString(R.string.IC01_014);

            } else {

                if(!activity.writeNfcErrorLog("IC01_017", LOG_NAME)) {return;}
                dialogMsg = activity.getString(R.string.IC01_017);
            }
            activity.showDialog(dialogMsg);
            return;

        } else if (this.isFakeCard) {

            activity.showFatalErrorDialog("EC00_002", "運転免許証_偽・変造エラー", LOG_NAME);
            return;

        } else if (this.invalidCardType) {

            if(!activity.writeNfcErrorLog("IC01_010", LOG_NAME)) {return;}
            activity.showDialog(activity.getString(R.string.IC01_010));
            return;

        } else if(dlJObj != null && this.exception == null) {

            // On success, infoMap is handed over only when no marker was found. The JSON is then
            // stored in MainApplication and passed to editVerifyData along with the photo, which
            // is null when PIN2 was empty, before the result screen starts with request code 1.
            if(!this.isKeTsuJi){
                activity.processDLSimpleCard(this.infoMap);
            }

            MainApplication.getInstance().setNfcReadResult(dlJObj.toString());

            activity.editVerifyData(dlJObj.toString(), this.photoData , null);
            Intent intent = new Intent(activity,NFCReadResultActivity.class);
            intent.putExtra("cardType", this.cardType);
            activity.startActivityForResult(intent, 1);

        } else if(this.exception != null){

            if(!activity.writeNfcErrorLog("IC01_030", LOG_NAME)) {return;}
            activity.showDialog(activity.getString(R.string.IC01_030));
        } else {

            // Reached when the result is null and neither any flag nor exception is set.
            activity.showFatalErrorDialog("EC99_001", "運転免許証_NO_NFC_VALUE", LOG_NAME);
        }
    }
}
