/*
 * Receives the android.nfc.Tag of an NFC tag once it is discovered.
 */
package jp.belnonex.finplex.interfaces;

import android.nfc.Tag;

public interface TagDiscoveredListener {

    void onTagDiscovered(Tag nfcTag);
}
