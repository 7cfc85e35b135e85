// Stands in for: an ISO/IEC 7816-4 file application of an IC card (transparent EFs, PIN EFs with try counters).
package standin.nfc;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A DF (or the MF) holding transparent EFs and PIN EFs. It answers SELECT EF (P1=02), READ BINARY
 * (offset in P1P2) and VERIFY (P2=80: the PIN EF selected last; P2=81..: a PIN by its reference
 * number, looked up here and then in the MF). An EF may need a PIN verified before it can be read
 * (6982 otherwise). A wrong PIN answers 63Cx with x tries left; a blocked PIN 6983; a right PIN
 * resets its counter. Unless the application is "keep", selecting it again clears its verified PINs.
 * Subclasses may answer more commands by overriding {@link #process}.
 */
public class FileApplication implements CardApplication {
    /** a transparent EF: its contents and the PIN ("DF/FID") that must be verified to read it, or null */
    public static final class Ef {
        public final byte[] data;
        public final String readPin;

        public Ef(byte[] data, String readPin) {
            this.data = data;
            this.readPin = readPin;
        }
    }

    /** a PIN EF with its try counter */
    public static final class Pin {
        public final String value;
        public final int max;
        public final int ref;
        public int tries;

        public Pin(String value, int max, int ref) {
            this.value = value;
            this.max = max;
            this.ref = ref;
            this.tries = max;
        }
    }

    protected final String name;
    protected final boolean keep;
    protected final Map<String, Ef> efs = new LinkedHashMap<>();
    protected final Map<String, Pin> pins = new LinkedHashMap<>();
    /** the EF selected last (upper-case hex), or null */
    protected String currentEf;

    public FileApplication(String name, boolean keep) {
        this.name = name.toUpperCase(Locale.ROOT);
        this.keep = keep;
    }

    public void addEf(String fid, byte[] data, String readPin) {
        efs.put(fid.toUpperCase(Locale.ROOT), new Ef(data, readPin));
    }

    public void addPin(String fid, String value, int tries, int ref) {
        pins.put(fid.toUpperCase(Locale.ROOT), new Pin(value, tries, ref));
    }

    /** the PIN EF fid of this application, e.g. to read or set its try counter */
    public Pin getPin(String fid) {
        return pins.get(fid.toUpperCase(Locale.ROOT));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onSelect(SimCard card) {
        currentEf = null;
        if (!keep) {
            card.clearVerified(name);
        }
    }

    @Override
    public byte[] process(SimCard card, Apdu apdu) {
        switch (apdu.ins) {
            case 0xA4:
                return selectEf(apdu);
            case 0xB0:
                return readBinary(card, apdu);
            case 0x20:
                return verify(card, apdu);
            default:
                return Apdu.sw(Apdu.SW_INS_NOT_SUPPORTED);
        }
    }

    protected byte[] selectEf(Apdu apdu) {
        if (apdu.p1 != 0x02 || apdu.data.length != 2) {
            return Apdu.sw(Apdu.SW_WRONG_P1P2);
        }
        String fid = String.format("%02X%02X", apdu.data[0], apdu.data[1]);
        if (!efs.containsKey(fid) && !pins.containsKey(fid)) {
            return Apdu.sw(Apdu.SW_NOT_FOUND);
        }
        currentEf = fid;
        return Apdu.sw(Apdu.SW_OK);
    }

    protected byte[] readBinary(SimCard card, Apdu apdu) {
        Ef ef = currentEf == null ? null : efs.get(currentEf);
        if (ef == null) {
            return Apdu.sw(Apdu.SW_NO_CURRENT_EF);
        }
        if ((apdu.p1 & 0x80) != 0) {
            return Apdu.sw(Apdu.SW_WRONG_P1P2);
        }
        if (ef.readPin != null && !card.isVerified(ef.readPin)) {
            return Apdu.sw(Apdu.SW_SECURITY_NOT_SATISFIED);
        }
        int offset = (apdu.p1 << 8) | apdu.p2;
        if (offset > ef.data.length) {
            return Apdu.sw(Apdu.SW_WRONG_OFFSET);
        }
        int le = apdu.le < 0 ? 256 : apdu.le;
        int n = Math.min(le, ef.data.length - offset);
        return Apdu.response(Arrays.copyOfRange(ef.data, offset, offset + n),
                n < le ? Apdu.SW_END_OF_FILE : Apdu.SW_OK);
    }

    protected byte[] verify(SimCard card, Apdu apdu) {
        String owner = name;
        String fid = null;
        Pin pin = null;
        if (apdu.p1 != 0x00) {
            return Apdu.sw(Apdu.SW_WRONG_P1P2);
        }
        if (apdu.p2 == 0x80) {
            fid = currentEf;
            pin = fid == null ? null : pins.get(fid);
        } else {
            for (FileApplication app : new FileApplication[]{this, card.getFileApplication("MF")}) {
                if (app == null || pin != null) {
                    continue;
                }
                for (Map.Entry<String, Pin> e : app.pins.entrySet()) {
                    if (e.getValue().ref == apdu.p2) {
                        owner = app.name;
                        fid = e.getKey();
                        pin = e.getValue();
                    }
                }
            }
        }
        if (pin == null) {
            return Apdu.sw(Apdu.SW_REF_NOT_FOUND);
        }
        if (pin.tries <= 0) {
            return Apdu.sw(Apdu.SW_AUTH_BLOCKED);
        }
        if (apdu.data.length == 0) {
            return Apdu.sw(0x63C0 | Math.min(pin.tries, 15));
        }
        if (pin.value.equals(new String(apdu.data, java.nio.charset.StandardCharsets.US_ASCII))) {
            pin.tries = pin.max;
            card.setVerified(owner + "/" + fid);
            return Apdu.sw(Apdu.SW_OK);
        }
        pin.tries--;
        return Apdu.sw(0x63C0 | Math.min(pin.tries, 15));
    }
}
