/*
 * Reads an IN-type card over NFC with a four-digit PIN, checks its files, and hands the outcome to
 * the NFCReadActivity held through a weak reference. onPreExecute copies the PIN from the
 * activity. doInBackground does all card I/O and either returns a JSONObject or records why it
 * stopped in ipe, isFakeCard, invalidCardType or exception. onPostExecute turns those fields into
 * a dialog or the result screen, checking them in a fixed priority. One JeidReader session reads
 * the text AP, the visual AP and the JPKI AP in turn, and once it has opened it is closed in a
 * finally block on every path.
 */
package jp.belnonex.finplex.libjeid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.obnodex.libjeid.CardType;
import jp.co.obnodex.libjeid.INCardFrontEntries;
import jp.co.obnodex.libjeid.INCardInputHelperEntries;
import jp.co.obnodex.libjeid.INTextAP;
import jp.co.obnodex.libjeid.INVisualAP;
import jp.co.obnodex.libjeid.InvalidPinException;
import jp.co.obnodex.libjeid.JPKICertificate;
import jp.co.obnodex.libjeid.JeidReader;
import jp.co.obnodex.libjeid.util.BitmapARGB;
import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;
import jp.belnonex.finplex.component.G0090.NFCReadResultActivity;
import jp.belnonex.finplex.utils.BaseTask;
import jp.belnonex.finplex.utils.CommonUtil;

import org.json.JSONObject;

public class INReaderTask extends BaseTask<Void, String, JSONObject> {
    private static final String TAG = "JeidReader";
    private static final String LOG_NAME = "NFC読取・検証・マイナンバ";
    private boolean invalidCardType = false;
    private boolean invalidCardDate = false;
    private boolean isFakeCard = false;
    private InvalidPinException ipe;
    /**
     * Each of name, address and birth starts as a one-byte array. Only a fully successful read
     * replaces all three with card front data, and onPostExecute passes the map on only in that
     * case.
     */
    private Map<String, byte[]> infoMap = new HashMap<String, byte[]>() {{
        put("name", new byte[1]);
        put("address", new byte[1]);
        put("birth", new byte[1]);
    }};

    private Tag mNfcTag;

    private String carType;

    private Exception exception;

    private Bitmap photoData;

    private String mPin;

    /**
     * Held weakly so the task does not keep the activity alive. Every callback re-reads it and
     * does nothing once it has been cleared.
     */
    private WeakReference mRef;

    public INReaderTask(NFCReadActivity activity, Tag tag, String carType) {
        mRef = new WeakReference<>(activity);
        this.mNfcTag = tag;
        this.carType = carType;
    }


    @Override
    protected void onPreExecute() {
        NFCReadActivity activity = (NFCReadActivity) mRef.get();
        if (activity == null) return;
        // The PIN is captured here, before doInBackground runs, because doInBackground never
        // touches the activity.
        mPin = activity.getPin1();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // Only a PIN of exactly four characters is sent. Any other length returns null with no
        // flag or exception set, so onPostExecute reaches its last EC99_001 branch without the
        // card being touched.
        if (mPin.isEmpty() || mPin.length() != 4) {
            return null;
        }
        // 1. インタフェースの初期化
        JeidReader reader;
        try {
            // If the tag cannot be opened, reader is never assigned, so the finally block further
            // down is not reached.
            reader = new JeidReader(mNfcTag);
        } catch (IOException e) {
            exception = e;
            return null;
        }


        try {
            // 2. カード種別の識別

            if (reader.detectCardType() != CardType.IN) {
                // Any card type other than IN stops here, before a PIN is sent.
                invalidCardType = true;
                return null;
            }

            // 3. マイナンバー簡易APの選択
            INTextAP tap = reader.selectINTextAP();

            // 4. PIN照合
            try {
                tap.verifyPin(mPin);
            } catch (InvalidPinException ipe) {
                // The wrong-PIN exception is kept rather than rethrown so onPostExecute can ask
                // whether the PIN is now blocked. It outranks every other outcome there.
                this.ipe = ipe;
                return null;
            }


            // 5. リーダモードの読み取り（読取・検証）
            if (!tap.readFiles().validate().isValid()) {
                // A failed validation of the files read from the text AP is reported as a forged
                // or altered card.
                isFakeCard = true;
                return null;
            }


            // 券面入力補助APの情報をJSONに設定
            JSONObject jsonText = new JSONObject();
            INCardInputHelperEntries infe = tap.getEntries();
            // Name and address pass through CommonUtil.replaceNfcWords before going into the JSON;
            // birth and sex go in as returned.
            jsonText.put("cardinfo-name", CommonUtil.replaceNfcWords(infe.getName()));
            jsonText.put("cardinfo-birth", infe.getBirth());
            jsonText.put("cardinfo-sex", infe.getSexString());
            jsonText.put("cardinfo-addr", CommonUtil.replaceNfcWords(infe.getAddr()));


            INVisualAP vap = reader.selectINVisualAP();
            // The visual AP is verified again with the same PIN before its front entries are read.
            vap.verifyPin(mPin);
            INCardFrontEntries fe = vap.getFrontEntries();
            jsonText.put("cardinfo-expire", fe.getExpire());
            BitmapARGB bmp = fe.getPhotoBitmapARGB();

            // The ARGB pixel array becomes a Bitmap that is compressed to JPEG at quality 100. The
            // JPEG goes into the JSON as a base64 data URI, and the Bitmap is kept for
            // editVerifyData. Base64.DEFAULT wraps its output, so the string contains line breaks.
            Bitmap photo = Bitmap.createBitmap(bmp.getData(), bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            jsonText.put("cardinfo-photo", "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            this.photoData = photo;

            JPKICertificate cert = reader.selectJPKIAP().getAuthCert();
            // notAfter is printed as 14 digits in Asia/Tokyo time, nine hours ahead of UTC. For
            // example, an instant at 15:30:00 UTC prints as the next day with hour 00, minute 30,
            // second 00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            sdf.setTimeZone(tz);
            jsonText.put("cardinfo-cert-expire", sdf.format(cert.getNotAfter()));
            // The map is filled only after every read above has succeeded. Birth is a String and
            // is stored as its UTF-8 bytes.
            infoMap.put("name", fe.getName());
            infoMap.put("address", fe.getAddr());
            infoMap.put("birth", fe.getBirth().getBytes(StandardCharsets.UTF_8));

            return jsonText;

        } catch (Exception e) {
            // Any other failure after the reader opened, including JSON errors and card I/O in the
            // later AP reads, ends in the retry dialog.
            exception = e;
            return null;
        } finally {
            // Close errors are ignored so they cannot replace the result or flag already chosen.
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

        // Order of checks: PIN error first, then forged card, wrong card type, success, other
        // exception, and finally a null result with nothing recorded, such as a PIN that is not
        // four characters.
        if (ipe != null) {
            ipe.getCounter();
            // Blocked and merely wrong PINs get different messages. In both branches, if
            // writeNfcErrorLog returns false, the method returns without showing a dialog.
            if (ipe.isBlocked()) {
                // 残り残数0で暗証番号をロックしました。
                if (!activity.writeNfcErrorLog("IC01_015", LOG_NAME)) return;
                activity.showDialog(activity.getString(R.string.IC01_015));
            } else {
                // 入力された暗証番号が正しくありません。残り、○回間違えるとロックされます。
                if (!activity.writeNfcErrorLog("IC01_018", LOG_NAME)) return;
                activity.showDialog(activity.getString(R.string.IC01_018));
            }
        } else if (isFakeCard) {
            activity.showFatalErrorDialog("EC00_002",
                    "マイナンバーカード_偽・変造エラー",
                    LOG_NAME);
        } else if (invalidCardType) {
            // マイナンバーカードではないため、読み込みを終了します。
            if (!activity.writeNfcErrorLog("IC01_011", LOG_NAME)) return;
            activity.showDialog(activity.getString(R.string.IC01_011));
        } else if (result != null && exception == null) {
            // On success, the card data map, the JSON string and the photo reach the activity,
            // then the result screen starts with request code 1 and the card type passed to the
            // constructor.
            activity.processMNSimpleCard(infoMap);
            MainApplication.getInstance().setNfcReadResult(result.toString());
            activity.editVerifyData(result.toString(), photoData, null);
            Intent intent = new Intent(activity, NFCReadResultActivity.class);
            intent.putExtra("cardType", carType);
            activity.startActivityForResult(intent, 1);
        } else if (exception != null) {
            // NFCセンサ上のカードを一旦離してください。
            if (!activity.writeNfcErrorLog("IC01_030", LOG_NAME)) return;
            activity.showDialog(activity.getString(R.string.IC01_030));
        } else {
            activity.showFatalErrorDialog("EC99_001",
                    "マイナンバーカード_NO_NFC_VALUE",
                    LOG_NAME);
        }
    }
}
