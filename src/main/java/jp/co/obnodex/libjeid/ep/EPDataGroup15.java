package jp.co.obnodex.libjeid.ep;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * DG15(Active Authentication公開鍵)を読み取ります。
 *
 */
public class EPDataGroup15 {
    private PublicKey publicKey;

    /**
     * Tag 0x6F around a SubjectPublicKeyInfo. EC keys come out as BouncyCastle BCECPublicKey, the
     * rest are read as RSA.
     */
    public EPDataGroup15(byte[] encoded) throws IOException {
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(EPTLV.getValue(encoded, 0x6F));
        String algo = info.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey) ? "EC" : "RSA";
        try {
            publicKey = KeyFactory.getInstance(algo, EPPassiveAuthentication.BC)
                    .generatePublic(new X509EncodedKeySpec(info.getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Active Authentication用の公開鍵を返します。
     *
     * @return 公開鍵
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }
}
