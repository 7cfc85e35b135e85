// Stands in for: the residence card issuer's CA: adds the stand-in card's test CA certificate to RCCA.certs.
package jp.co.obnodex.libjeid.rc;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Run setup: lets RCSignature chain the stand-in residence card's signer to a CA it knows.
 */
public final class StandInRCCA {
    private StandInRCCA() {
    }

    public static synchronized void add(X509Certificate ca) throws CertificateEncodingException {
        String b64 = java.util.Base64.getEncoder().encodeToString(ca.getEncoded());
        if (!RCCA.certs.contains(b64)) {
            RCCA.certs.add(b64);
        }
    }
}
