/*
 * Checks the text-assist files in two stages. First it verifies the signature file over the number
 * and attributes files with the key from the card's own certificate. Then it checks that
 * certificate, at the given date, against the CA list in certs. Each failure comes back as a
 * ValidationResult status with a reason string rather than an exception. The static certs list is
 * shared by all instances and must be filled before validating; when it is empty, validation ends
 * with ca_not_found.
 */
package jp.co.obnodex.libjeid.in;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import jp.co.obnodex.libjeid.CardFiles;
import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.ValidationResult;
import jp.co.obnodex.libjeid.ValidationResultStatus;

/**
 * 券面事項入力補助APから読み取ったファイル。
 * 検証: EF0005(DER署名)がEF0001‖EF0002のSHA-256署名であることをEF0004の証明書で確かめ、
 * その証明書がcertsのいずれかの認証局で発行され、検証日時に有効であることを確かめる。
 */
public class INTextFiles extends CardFiles {
    /**
     * Prefix joined to a file id to form the key passed to get; the ids used are 0001, 0002, 0004
     * and 0005.
     */
    private static final String AP = "D3921000310001010408/";

    /** 信頼する認証局の証明書(Base64 DER)。 */
    protected static final List<String> certs = new ArrayList<>();

    /**
     * 現在の時刻で検証する。
     */
    public ValidationResult validate() throws IOException {
        return validate(new ValidationParameters());
    }

    /**
     * 指定されたパラメータの日時で検証する。
     */
    public ValidationResult validate(ValidationParameters param) {
        Date date = param.getDate();
        byte[] number = get(AP + "0001");
        byte[] attrs = get(AP + "0002");
        byte[] certData = get(AP + "0004");
        byte[] sig = get(AP + "0005");
        // Any absent file yields INVALID_SIGNATURE before any parsing is tried.
        if (number == null || attrs == null || certData == null || sig == null) {
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE, "file_not_found");
        }
        X509Certificate cert;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certData));
            PublicKey key = cert.getPublicKey();
            // The algorithm follows the certificate key: an EC key uses ECDSA, and every other key
            // type is tried as RSA, both with SHA-256.
            Signature s = Signature.getInstance(
                    "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
            s.initVerify(key);
            // The signed message is the number file followed by the attributes file. Swapping
            // these two update calls would make a valid signature fail.
            s.update(number);
            s.update(attrs);
            if (!s.verify(sig)) {
                return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE, "signature_mismatch");
            }
        } catch (GeneralSecurityException e) {
            // A certificate that cannot be parsed and a badly encoded signature both end up here
            // as GeneralSecurityException subclasses.
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE, "unknown: " + e);
        }
        try {
            // A card certificate that is expired or not yet valid at the date throws, and the
            // outer catch reports it as INVALID_CERTIFICATE.
            cert.checkValidity(date);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Each CA string goes through the MIME Base64 decoder, which accepts line breaks in
            // the stored text. A CA whose subject differs from the card certificate's issuer is
            // skipped without any signature check.
            for (String ca : certs) {
                X509Certificate caCert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(Base64.getMimeDecoder().decode(ca)));
                if (!caCert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                    continue;
                }
                // A CA that matches by name but fails the signature or date check does not end the
                // loop. Several CAs with the same subject are tried in list order, and the first
                // one that passes returns VALID.
                try {
                    cert.verify(caCert.getPublicKey());
                    caCert.checkValidity(date);
                    return new ValidationResult(ValidationResultStatus.VALID);
                } catch (GeneralSecurityException e) {
                    // 次の認証局を試す
                }
            }
        } catch (GeneralSecurityException e) {
            // A CA entry that cannot be parsed ends the whole search here, even if a later entry
            // would have matched.
            return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE, e.toString());
        }
        return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE, "ca_not_found");
    }
}
