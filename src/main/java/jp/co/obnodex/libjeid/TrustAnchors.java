package jp.co.obnodex.libjeid;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jp.co.obnodex.libjeid.priv.asn1.BERParser;
import jp.co.obnodex.libjeid.util.Base64;
import jp.co.obnodex.libjeid.util.Hex;

/**
 * 運転免許証の署名者証明書の一覧（Base64形式）．
 */
public class TrustAnchors {
    /**
     * The licence signer certificates, one Base64 DER certificate per entry. The real signer
     * certificates are not part of this code base, so the list starts empty.
     */
    protected static ArrayList<String> dlCerts = new ArrayList<String>();

    /**
     * 主体者鍵識別子（区切りなし16進）で署名者証明書を探す．見つからない場合はnull．
     */
    public static X509Certificate getDLCertificate(String ski) {
        for (String b64 : dlCerts) {
            try {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(b64)));
                byte[] ext = cert.getExtensionValue("2.5.29.14");
                if (ext == null)
                    continue;
                // OCTET STRING { OCTET STRING keyIdentifier }
                byte[] inner = new BERParser(ext).readObject().getValue();
                byte[] keyId = new BERParser(inner).readObject().getValue();
                if (Hex.encode(keyId, "").equalsIgnoreCase(ski))
                    return cert;
            } catch (Exception e) {
                // an unreadable entry is skipped
            }
        }
        return null;
    }
}
