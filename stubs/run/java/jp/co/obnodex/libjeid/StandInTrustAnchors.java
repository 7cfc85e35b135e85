// Stands in for: the real driver's-licence signer certificates (not in this code base): adds the stand-in card's certificate to TrustAnchors.
package jp.co.obnodex.libjeid;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Run setup: lets TrustAnchors find the stand-in licence's signer certificate.
 */
public final class StandInTrustAnchors {
    private StandInTrustAnchors() {
    }

    public static synchronized void addDL(X509Certificate cert) throws CertificateEncodingException {
        String b64 = java.util.Base64.getEncoder().encodeToString(cert.getEncoded());
        if (!TrustAnchors.dlCerts.contains(b64)) {
            TrustAnchors.dlCerts.add(b64);
        }
    }
}
