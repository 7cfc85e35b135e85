/*
 * Parses the signature file's tag objects into fields: names are decoded as UTF-8, and the other
 * values are kept as raw bytes. Unknown tags are ignored, and a repeated tag overwrites the
 * earlier value. Construction fails unless both the key identifier and the signature are present,
 * while issuer, subject and serial may stay null.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 電子署名 (EF 0007): 0x01 issuer, 0x02 subject (UTF-8 names of the signer certificate),
 * 0x03 serial number, 0x04 subject key identifier, 0x05 the signature value.
 */
public class DriverLicenseSignature {
    private String issuer;

    private String subject;

    private byte[] serial;

    private byte[] subjectKeyIdentifier;

    private byte[] signature;

    public DriverLicenseSignature(byte[] encoded) throws IOException {
        DriverLicenseParser p = new DriverLicenseParser(encoded);
        DriverLicenseTagObject obj;
        // The loop ends at the end of the data or at padding, as DriverLicenseParser decides.
        while ((obj = p.readObject()) != null) {
            byte[] v = obj.getValue();
            switch (obj.getTag()) {
            case 0x01:
                issuer = new String(v, StandardCharsets.UTF_8);
                break;
            case 0x02:
                subject = new String(v, StandardCharsets.UTF_8);
                break;
            case 0x03:
                serial = v;
                break;
            case 0x04:
                subjectKeyIdentifier = v;
                break;
            case 0x05:
                signature = v;
                break;
            }
        }
        // Only these two fields are required, since they are what a caller needs to find the
        // certificate and check the signature.
        if (subjectKeyIdentifier == null || signature == null)
            throw new IOException("signature not found");
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public byte[] getSerial() {
        return serial;
    }

    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public byte[] getSignature() {
        return signature;
    }
}
