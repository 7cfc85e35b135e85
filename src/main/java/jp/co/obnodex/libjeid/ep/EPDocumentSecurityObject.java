/*
 * Parses the SOD in the constructor, keeping the SignedData, its first signer, the certificate
 * matching that signer converted through the BC provider, and the LDS security object taken from
 * the signed content. Any CMS, certificate or runtime failure becomes an IOException, so a
 * constructed object has every field set. The getters return the stored objects, and no signature
 * is checked here.
 */
package jp.co.obnodex.libjeid.ep;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * 文書セキュリティオブジェクト(EF.SOD)を読み取ります。
 *
 */
public class EPDocumentSecurityObject {
    private CMSSignedData signedData;
    private SignerInformation signerInfo;
    private X509Certificate dsc;
    private EPSecurityObject securityObject;

    /**
     * Tag 0x77 around a CMS SignedData whose content is the LDSSecurityObject. The first signer is
     * used, and the DSC is the certificate in the SignedData that matches its signer ID.
     */
    public EPDocumentSecurityObject(byte[] encoded) throws IOException {
        try {
            signedData = new CMSSignedData(EPTLV.getValue(encoded, 0x77));
            Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
            // The signed content is required, because the LDS security object is parsed from it.
            if (signers.isEmpty() || signedData.getSignedContent() == null) {
                throw new IOException("no signer or no content in the SOD");
            }
            // Only the first signer is used; any other signers are ignored.
            signerInfo = signers.iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signerInfo.getSID());
            if (certs.isEmpty()) {
                throw new IOException("DSC not found in the SOD");
            }
            dsc = new JcaX509CertificateConverter().setProvider(EPPassiveAuthentication.BC)
                    .getCertificate(certs.iterator().next());
            securityObject = new EPSecurityObject((byte[]) signedData.getSignedContent().getContent());
        } catch (CMSException | CertificateException | RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * 文書署名者証明書(DSC)を返します。
     *
     * @return DSC
     */
    public X509Certificate getDSC() {
        return dsc;
    }

    /**
     * 署名データを返します。
     *
     * @return 署名データ
     */
    public CMSSignedData getSignedData() {
        return signedData;
    }

    /**
     * 署名者情報を返します。
     *
     * @return 署名者情報
     */
    public SignerInformation getSignerInfomation() {
        return signerInfo;
    }

    /**
     * セキュリティオブジェクトを返します。
     *
     * @return セキュリティオブジェクト
     */
    public EPSecurityObject getSecurityObject() {
        return securityObject;
    }
}
