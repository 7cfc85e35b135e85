/*
 * Reads a residence card over NFC, using the card number taken from the activity as the access
 * key. It validates the card files and checks the signature over the front image and face photo,
 * then passes the result to the weakly held NFCReadActivity. doInBackground either returns a
 * JSONObject or records the outcome in verifyErrCd, isFakeCard, invalidCardType, invalidRcNumber
 * or exception. onPostExecute then checks these in a fixed order to pick a dialog or the success
 * path. Once the reader has opened, it is closed in a finally block on every path.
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

public class RCReaderTask extends BaseTask<Void, String, JSONObject> {
    private static final String TAG = "JeidReader";
    private static final String LOG_NAME = "NFC読取・検証・在留";

    private boolean invalidCardType = false;

    private boolean invalidRcNumber = false;

    private boolean isFakeCard = false;

    private Tag mNfcTag;

    private String cardType;

    private Exception exception;

    private Bitmap facePhoto;

    private Bitmap rcFrontImage;

    private String rcNumber;

    /**
     * Held weakly, so each callback re-reads it and returns early once the activity is gone.
     */
    private WeakReference mRef;

    private String verifyErrCd;

    public RCReaderTask(NFCReadActivity activity, Tag tag, String carType) {
        mRef = new WeakReference<>(activity);
        this.mNfcTag = tag;
        this.cardType = carType;
    }


    @Override
    protected void onPreExecute() {
        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if (activity == null) return;
        // The card number is captured before doInBackground, which uses it as the AC key and never
        // touches the activity.
        rcNumber = activity.getRcNumber();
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
            // CardType.RC detection and this AP are shared with type "2" cards, so type "1" is
            // required here. Anything else is reported as a wrong card type.
            RCCardType type = ap1t.readCardType();
            if (!"1".equals(type.getType())) {
                // 在留カードではないため、読込を終了します。
                invalidCardType = true;
                return null;
            }
            // 在留カード番号をAC鍵としてセキュアセッションを開始
            ap1t.startAC(new RCKey(rcNumber));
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

            // The card's PNG front image is decoded for the activity and also put into the JSON
            // unchanged as a base64 PNG data URI.
            rcFrontImage = BitmapFactory.decodeByteArray(png, 0, png.length);
            result.put("rc-front-image", "data:image/png;base64," +
                    Base64.encodeToString(png, Base64.DEFAULT));

            RCPhoto rcPhoto = ap1t.readPhoto();

            BitmapARGB bmp = rcPhoto.getPhotoBitmapARGB();
            // When there is no photo bitmap, facePhoto stays null and rc-photo is omitted, but the
            // signature check below still runs with the RCPhoto object.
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
            // retry dialog. Any exception while checking it leaves verified false. That ends in the
            // signature-failure dialog, not the generic exception branch.
            byte[] signature = ap1t.readSignature();
            try {
                verified = ap1t.verifySignature(signature, entries, rcPhoto);
            } catch (Exception e) {
            }
            if (!verified) {
                // verifyErrCd is set only here, and onPostExecute checks it before every other
                // outcome.
                verifyErrCd = "EC00_002";
                return null;
            }
            result.put("rc-verified", verified);
            result.put("rc-reverse-address", files.getAddress().getAddress());
            result.put("rc-reverse-comprehensive-permission", files.getComprehensivePermission().getPermission());
            result.put("rc-reverse-individual-permission", files.getIndividualPermission().getPermission());
            // The update status keeps only its first character, so an empty status string would
            // throw and end in the retry dialog.
            result.put("rc-reverse-update-status", files.getUpdateStatus().getStatus().substring(0, 1));
            return result;
        } catch (InvalidACKeyException e) {
            // Caught ahead of the generic Exception catch so that a rejected card number gets its
            // own message instead of the retry dialog.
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

        // Order of checks: signature failure, forged card, wrong card type, wrong card number,
        // success, other exception, then a null result with nothing recorded.
        if (verifyErrCd != null) {
            activity.showFatalErrorDialog("EC00_002",
                    "在留カード_電子署名検証失敗",
                    "NFC読取・検証・在留");
        } else if (isFakeCard) {
            activity.showFatalErrorDialog("EC00_002",
                    "在留カード_偽・変造エラー",
                    LOG_NAME);
        } else if (invalidCardType) {
            // 在留カードではないため、読込を終了します。
            if (!activity.writeNfcErrorLog("IC01_012", LOG_NAME)) return;
            activity.showDialog(activity.getString(R.string.IC01_012));
        } else if (invalidRcNumber) {
            // 入力された在留カード番号が正しくありません。
            if (!activity.writeNfcErrorLog("IC01_024", LOG_NAME)) return;
            activity.showDialog(activity.getString(R.string.IC01_024));
        } else if (result != null && exception == null) {
            MainApplication.getInstance().setNfcReadResult(result.toString());
            // getImageInfo runs only when editVerifyData returns true for the JSON and both
            // bitmaps, either of which may be null.
            if (activity.editVerifyData(result.toString(), facePhoto, rcFrontImage)) {
                activity.getImageInfo();
            }
        } else if (exception != null) {
            // NFCセンサ上のカードを一旦離してください。
            if (!activity.writeNfcErrorLog("IC01_030", LOG_NAME)) return;
            activity.showDialog(activity.getString(R.string.IC01_030));
        } else {
            activity.showFatalErrorDialog("EC99_001",
                    "在留カード_NO_NFC_VALUE",
                    LOG_NAME);
        }
    }
}
