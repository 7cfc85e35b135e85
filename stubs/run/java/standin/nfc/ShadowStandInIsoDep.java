// Stands in for: android.nfc.tech.IsoDep talking to a real card; hands each APDU to the stand-in card (StandInCard).
package standin.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Robolectric shadow of IsoDep, applied to every run (robolectric.properties): transceive goes to
 * the card in the field instead of a canned answer.
 */
@Implements(IsoDep.class)
public class ShadowStandInIsoDep extends ShadowIsoDep {
    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        return StandInCard.transceive(data);
    }

    @Implementation
    @Override
    protected int getMaxTransceiveLength() {
        return 261;
    }
}
