// Stands in for: the APDU layer of a contact-less IC card (ISO/IEC 7816-4 short command APDUs).
package standin.nfc;

import java.util.Arrays;

/**
 * One command APDU as the stand-in card sees it, and the status words it answers with.
 */
public final class Apdu {
    public static final int SW_OK = 0x9000;
    public static final int SW_END_OF_FILE = 0x6282;
    public static final int SW_WRONG_LENGTH = 0x6700;
    public static final int SW_SECURITY_NOT_SATISFIED = 0x6982;
    public static final int SW_AUTH_BLOCKED = 0x6983;
    public static final int SW_NO_CURRENT_EF = 0x6986;
    public static final int SW_WRONG_DATA = 0x6A80;
    public static final int SW_NOT_FOUND = 0x6A82;
    public static final int SW_WRONG_P1P2 = 0x6A86;
    public static final int SW_REF_NOT_FOUND = 0x6A88;
    public static final int SW_WRONG_OFFSET = 0x6B00;
    public static final int SW_INS_NOT_SUPPORTED = 0x6D00;

    public final int cla;
    public final int ins;
    public final int p1;
    public final int p2;
    /** command data (empty when there is none) */
    public final byte[] data;
    /** expected length; 256 for Le=00; -1 when absent */
    public final int le;

    public Apdu(byte[] cmd) {
        if (cmd.length < 4) {
            throw new IllegalArgumentException("APDU shorter than 4 bytes");
        }
        cla = cmd[0] & 0xff;
        ins = cmd[1] & 0xff;
        p1 = cmd[2] & 0xff;
        p2 = cmd[3] & 0xff;
        if (cmd.length == 4) {
            data = new byte[0];
            le = -1;
        } else if (cmd.length == 5) {
            data = new byte[0];
            le = (cmd[4] & 0xff) == 0 ? 256 : cmd[4] & 0xff;
        } else {
            int lc = cmd[4] & 0xff;
            if (cmd.length < 5 + lc) {
                throw new IllegalArgumentException("APDU shorter than its Lc");
            }
            data = Arrays.copyOfRange(cmd, 5, 5 + lc);
            le = cmd.length > 5 + lc ? ((cmd[5 + lc] & 0xff) == 0 ? 256 : cmd[5 + lc] & 0xff) : -1;
        }
    }

    /** a response holding only a status word */
    public static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    /** a response of data followed by a status word */
    public static byte[] response(byte[] data, int sw) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) (sw >> 8);
        out[data.length + 1] = (byte) sw;
        return out;
    }
}
