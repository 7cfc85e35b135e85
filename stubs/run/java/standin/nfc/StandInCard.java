// Stands in for: the card held to the phone's NFC antenna (which card is there, and when it is taken away).
package standin.nfc;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The card in the field for this run. Without {@link #insert}, the card file named by the system
 * property {@code standin.nfc.card} is loaded on first use ("none" or unset: no card). While no card
 * is there, every APDU ends in TagLostException; {@link #loseAfter} takes the card away after a
 * number of further APDUs (the card taken away mid-read).
 */
public final class StandInCard {
    public static final String PROPERTY = "standin.nfc.card";

    private static SimCard card;
    private static boolean loaded;
    private static int lostAfter = -1;

    private StandInCard() {
    }

    /** puts this card in the field (null: none) */
    public static synchronized void insert(SimCard c) {
        card = c;
        loaded = true;
        lostAfter = -1;
    }

    /** the card in the field, or null */
    public static synchronized SimCard get() {
        if (!loaded) {
            loaded = true;
            String path = System.getProperty(PROPERTY);
            if (path != null && !path.isEmpty() && !"none".equals(path)) {
                try {
                    card = SimCard.load(Paths.get(path));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot load the stand-in card " + path, e);
                }
            }
        }
        return card;
    }

    /** the card leaves the field after n more APDUs */
    public static synchronized void loseAfter(int n) {
        lostAfter = n;
    }

    /** sends one APDU to the card in the field */
    public static synchronized byte[] transceive(byte[] command) throws IOException {
        SimCard c = get();
        if (lostAfter == 0) {
            card = null;
            lostAfter = -1;
            c = null;
        }
        if (c == null) {
            throw new TagLostException("Tag was lost.");
        }
        if (lostAfter > 0) {
            lostAfter--;
        }
        return c.transceive(command);
    }

    /** the phone has NFC hardware (or none), switched on or off */
    public static void nfc(boolean hardware, boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, hardware);
        ShadowNfcAdapter.setNfcHardwareExists(hardware);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        if (adapter != null) {
            Shadows.shadowOf(adapter).setEnabled(enabled);
        }
    }

    /** holds the card to the phone while this screen is reading: the NFC service hands the tag to its reader-mode callback */
    public static void holdTo(Activity screen) {
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(newTag());
    }

    /** a tag as the NFC service hands it over for an ISO-DEP (NFC-B) card */
    public static Tag newTag() {
        return Tag.createMockTag(new byte[]{0x01, 0x02, 0x03, 0x04},
                new int[]{TagTechnology.ISO_DEP, TagTechnology.NFC_B},
                new Bundle[]{new Bundle(), new Bundle()}, 0L);
    }
}
