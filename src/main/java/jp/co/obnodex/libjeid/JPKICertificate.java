package jp.co.obnodex.libjeid;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 公的個人認証APの電子証明書(X.509)。
 */
public class JPKICertificate {
    private final X509Certificate cert;

    private JPKICertificate(X509Certificate cert) {
        this.cert = cert;
    }

    public static JPKICertificate getInstance(byte[] data) throws CertificateException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return new JPKICertificate((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data)));
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }
}
