/*
 * Adds NFC tag reading to BaseActivity. onCreate chooses reader mode on Android O and later and
 * foreground dispatch on earlier versions; onResume enables the chosen mode and onPause disables
 * it. With enableNFC set, reader mode looks for NFC-B tags and passes each one to onTagDiscovered,
 * which subclasses override. Without enableNFC, reader mode is still switched on for NFC-A with no
 * callback, and foreground dispatch is not started.
 */
package jp.belnonex.finplex.com.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.interfaces.TagDiscoveredListener;

public class NfcBaseActivity extends BaseActivity implements TagDiscoveredListener {
    /**
     * Public tag string shared by this class's users.
     */
    public static final String TAG = "JeidReader";

    protected NfcAdapter mNfcAdapter;

    protected int nfcMode;
    private final int NFC_READER_MODE = 0;
    private final int NFC_FD_MODE = 1;

    protected boolean enableNFC = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nfcMode = NFC_READER_MODE;
        } else {
            nfcMode = NFC_FD_MODE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is fetched again on every resume; on a device without NFC it is null and
        // nothing is enabled or disabled.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mNfcAdapter == null){
            return;
        }

        if(nfcMode == NFC_READER_MODE) {
            if(!enableNFC) {
                // With no callback, this keeps the adapter in reader mode while the activity is in
                // the foreground, so tags are not dispatched anywhere else.
                mNfcAdapter.enableReaderMode(
                        this, null, NfcAdapter.FLAG_READER_NFC_A, null);
            } else {
                Bundle options = new Bundle();
                mNfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(final Tag tag) {
                        NfcBaseActivity.this.onTagDiscovered(tag);
                    }
                }, NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
            }
        } else {
            if(!enableNFC) {
                return;
            }

            final Intent intent = new Intent(this, getClass());
            // SINGLE_TOP sends the tag intent to this instance's onNewIntent instead of starting a
            // new activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            // Each inner array lists technologies that must all be present, and the outer array
            // matches any of them, so either NfcB or IsoDep matches.
            final String[][] techList = new String[][]{
                    new String[]{
                            NfcB.class.getName()
                    }, new String[]{
                    IsoDep.class.getName()
                }};
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mNfcAdapter == null){
            return;
        }
        if(nfcMode == NFC_READER_MODE) {
            mNfcAdapter.disableReaderMode(this);
        } else {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    public void closeProcess(Context context) {
        // The context argument is ignored; every activity known to AppManager is finished.
        AppManager.getAppManager().finishAllActivity();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager == null){
            return;
        }
        View view = getCurrentFocus();
        if(view == null){
            return;
        }
        // Needs a focused view, because its window token identifies which keyboard to hide.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
