// Stands in for: the certificate authority behind My Number card text-AP signatures; adds the stand-in card's test CA to INTextFiles' trusted list.
package jp.co.obnodex.libjeid.in;

import java.util.Base64;

/**
 * Named by a stand-in card file ("trust jp.co.obnodex.libjeid.in.StandInINTrust file:...").
 */
public final class StandInINTrust {
    private StandInINTrust() {
    }

    public static synchronized void add(byte[] der) {
        String b64 = Base64.getEncoder().encodeToString(der);
        if (!INTextFiles.certs.contains(b64)) {
            INTextFiles.certs.add(b64);
        }
    }
}
