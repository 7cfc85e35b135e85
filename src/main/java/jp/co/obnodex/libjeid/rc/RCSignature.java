package jp.co.obnodex.libjeid.rc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.priv.asn1.BERObject;
import jp.co.obnodex.libjeid.priv.asn1.BERParser;
import jp.co.obnodex.libjeid.util.Base64;

/**
 * 電子署名：tag 1 = 署名値（SHA256withRSA），tag 2 = 署名者証明書（X.509 DER）．
 */
public class RCSignature {
    private byte[] signature;
    private X509Certificate certificate;
    private Signature verifier;
    private byte[] encoded;

    public RCSignature(byte[] data) throws IOException {
        this.encoded = data;

        BERParser parser = new BERParser(encoded);
        BERObject object;
        byte[] cert = null;
        while ((object = parser.readObject()) != null) {
            switch (object.getTag()) {
            case 1:
                signature = object.getValue();
                break;
            case 2:
                cert = object.getValue();
                break;
            }
        }
        if (signature == null || cert == null) {
            throw new IOException("decode error: signature not found");
        }
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
        } catch (GeneralSecurityException e) {
            throw new IOException("decode error: certificate", e);
        }
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /**
     * 署名の検証を始めます．
     */
    public void initVerify() throws GeneralSecurityException {
        verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(certificate.getPublicKey());
    }

    /**
     * 署名対象のデータを追加します．
     */
    public void update(byte[] data) throws GeneralSecurityException {
        verifier.update(data);
    }

    /**
     * 追加したデータに対して署名を検証します．
     */
    public boolean verifySignature() throws GeneralSecurityException {
        return verifier.verify(signature);
    }

    /**
     * 署名者証明書が RCCA のいずれかの CA 証明書で署名され，両方が指定日に有効であることを検証します．
     */
    public boolean verifyCertificate(ValidationParameters param)
        throws GeneralSecurityException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (String b64 : RCCA.certs) {
            X509Certificate ca = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(Base64.decode(b64)));
            if (!ca.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                continue;
            }
            try {
                certificate.verify(ca.getPublicKey());
                ca.checkValidity(param.getDate());
                certificate.checkValidity(param.getDate());
                return true;
            } catch (GeneralSecurityException e) {
                // try the next CA of the same name
            }
        }
        return false;
    }
}
