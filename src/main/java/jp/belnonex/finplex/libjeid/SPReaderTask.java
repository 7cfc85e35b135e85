/*
 * Reads a type "2" card through the residence card AP over NFC, using the certificate number from
 * the activity as the access key. It validates the card files and checks the signature over the
 * front image and face photo before returning a JSONObject. doInBackground records each way it can
 * stop in verifyErrCd, isFakeCard, invalidCardType, invalidRcNumber or exception. onPostExecute
 * checks these in a fixed order to pick a dialog or the success path. Unlike the type "1" path,
 * the JSON holds only the reverse-side address.
 */
package jp.belnonex.finplex.libjeid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.Tag;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.obnodex.libjeid.CardType;
import jp.co.obnodex.libjeid.InvalidACKeyException;
import jp.co.obnodex.libjeid.JeidReader;
import jp.co.obnodex.libjeid.RCKey;
import jp.co.obnodex.libjeid.ResidenceCardAP;
import jp.co.obnodex.libjeid.rc.RCCardEntries;
import jp.co.obnodex.libjeid.rc.RCCardType;
import jp.co.obnodex.libjeid.rc.RCFiles;
import jp.co.obnodex.libjeid.rc.RCPhoto;
import jp.co.obnodex.libjeid.util.BitmapARGB;
import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;
import jp.belnonex.finplex.utils.BaseTask;

import org.json.JSONObject;

public class SPReaderTask extends BaseTask<Void, String, JSONObject> {
    private static final String TAG = "JeidReader";
    private static final String LOG_NAME = "NFC読取・検証・特別永住";

    private boolean invalidCardType = false;

    private boolean invalidRcNumber = false;

    private boolean isFakeCard = false;

    private Tag mNfcTag;

    private String cardType;

    private String spNumber;

    private Exception exception;

    private Bitmap facePhoto;

    private Bitmap spFrontImage;

    /**
     * Held weakly, so each callback re-reads it and returns early once the activity is gone.
     */
    private WeakReference mRef;

    private String verifyErrCd;

    public SPReaderTask(NFCReadActivity activity, Tag tag, String carType) {
        mRef = new WeakReference<>(activity);
        this.mNfcTag = tag;
        this.cardType = carType;
    }


    @Override
    protected void onPreExecute() {
        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if (activity == null) return;
        // The certificate number comes from the same getRcNumber getter used for residence cards,
        // captured before doInBackground uses it as the AC key.
        spNumber = activity.getRcNumber();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // 1. インタフェースの初期化
        JeidReader reader;
        try {
            // An open failure becomes the retry dialog. Because reader stays unassigned, the
            // finally block below is not reached.
            reader = new JeidReader(mNfcTag);
        } catch (IOException e) {
            exception = e;
            return null;
        }

        try {
            // 2. カード種別の識別
            if (reader.detectCardType() != CardType.RC) {
                // 在留カードではないため、読込を終了します。
                invalidCardType = true;
                return null;
            }
            // 3. 在留カード用APの選択
            ResidenceCardAP ap1t = reader.selectResidenceCardAP();
            RCCardType type = ap1t.readCardType();
            // Both card kinds are detected as CardType.RC, so this type value is what separates
            // them. Type "1" cards stop here as a wrong card type.
            if (!"2".equals(type.getType())) {
                // 特別永住者証明書ではないため、読込を終了します。
                invalidCardType = true;
                return null;
            }

            // 証明書番号をAC鍵としてセキュアセッションを開始
            ap1t.startAC(new RCKey(spNumber));
            RCFiles files = ap1t.readFiles();
            // 改ざんチェック
            if (!files.validate().isValid()) {
                // A failed check stops before any image is decoded or any signature is read.
                isFakeCard = true;
                return null;
            }

            JSONObject result = new JSONObject();
            result.put("rc-card-type", type.getType());

            RCCardEntries entries = ap1t.readCardEntries();
            byte[] png = entries.toPng();

            // The PNG front image is decoded for the activity and also stored in the JSON
            // unchanged as a base64 data URI.
            spFrontImage = BitmapFactory.decodeByteArray(png, 0, png.length);
            result.put("rc-front-image", "data:image/png;base64," +
                    Base64.encodeToString(png, Base64.DEFAULT));

            RCPhoto rcPhoto = ap1t.readPhoto();

            BitmapARGB bmp = rcPhoto.getPhotoBitmapARGB();
            // When there is no photo bitmap, facePhoto stays null and rc-photo is omitted, but the
            // signature check still runs with the RCPhoto object.
            if (bmp != null) {
                Bitmap photo = Bitmap.createBitmap(bmp.getData(), bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                result.put("rc-photo", "data:image/jpeg;base64," +
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                this.facePhoto = photo;
            }
            // 在留カード用AP上の署名を券面画像データと顔写真で検証します。
            boolean verified = false;
            // Reading the signature is card I/O like the reads above, so its errors lead to the
            // retry dialog. Any exception while checking it leaves verified false, which leads to
            // the signature-failure dialog.
            byte[] signature = ap1t.readSignature();
            try {
                verified = ap1t.verifySignature(signature, entries, rcPhoto);
            } catch (Exception e) {
            }
            if (!verified) {
                // verifyErrCd is set only here, and onPostExecute checks it first.
                verifyErrCd = "EC00_002";
                return null;
            }
            result.put("rc-verified", verified);
            // The address comes from the files validated earlier. No permission or update-status
            // fields are read for this card kind.
            result.put("rc-reverse-address", files.getAddress().getAddress());
            return result;
        } catch (InvalidACKeyException e) {
            // Caught ahead of the generic Exception catch so a rejected certificate number gets
            // its own message.
            invalidRcNumber = true;
            return null;
        } catch (Exception e) {
            exception = e;
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

    }

    @Override
    protected void onProgressUpdate(String... values) {
        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if (activity == null) return;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if (activity == null) return;

        // Order of checks: signature failure, forged card, wrong card type, wrong number, success,
        // other exception, then a null result with nothing recorded.
        if (verifyErrCd != null) {
            activity.showFatalErrorDialog("EC00_002",
                    "特別永住者証明書_電子署名検証失敗",
                    "NFC読取・検証・特別永住");
        } else if (isFakeCard) {
            activity.showFatalErrorDialog("EC00_002",
                    "特別永住者証明書_偽・変造エラー",
                    "NFC読取・検証・特別永住");
        } else if (invalidCardType) {
            // 特別永住者証明書ではないため、読込を終了します。
            if (!activity.writeNfcErrorLog("IC01_031", "NFC読取・検証・特別永住")) return;
            activity.showDialog(activity.getString(R.string.IC01_031));
        } else if (invalidRcNumber) {
            // 入力された特別永住者証明書カード番号が正しくありません。
            if (!activity.writeNfcErrorLog("IC01_032", "NFC読取・検証・特別永住")) return;
            activity.showDialog(activity.getString(R.string.IC01_032));
        } else if (result != null && exception == null) {
            MainApplication.getInstance().setNfcReadResult(result.toString());
            // getImageInfo runs only when editVerifyData returns true for the JSON, the face photo
            // and the front image.
            if (activity.editVerifyData(result.toString(), facePhoto, spFrontImage)) {
                activity.getImageInfo();
            }
        } else if (exception != null) {
            // NFCセンサ上のカードを一旦離してください。
            if (!activity.writeNfcErrorLog("IC01_030", "NFC読取・検証・特別永住")) return;
            activity.showDialog(activity.getString(R.string.IC01_030));
        } else {
            activity.showFatalErrorDialog("EC99_001",
                    "特別永住者証明書_NO_NFC_VALUE",
                    "NFC読取・検証・特別永住");
        }
    }
}
