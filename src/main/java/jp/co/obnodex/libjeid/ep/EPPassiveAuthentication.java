/*
 * Runs the three passive-authentication checks over one EPFiles. They compare the data-group
 * digests listed in the security object against the stored files, verify the security object's
 * signature with its embedded DSC, and build a PKIX path from one country's CSCA certificates to
 * that DSC. Each check re-reads the security object through EPFiles, so the checks share only the
 * files reference and can run in any order.
 */
package jp.co.obnodex.libjeid.ep;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.util.Base64;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

class EPPassiveAuthentication {
    /**
     * Passed as an object to CertificateFactory, CertPathBuilder and the signer verifier, so those
     * calls do not depend on the provider registry.
     */
    protected static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private EPFiles files;

    // Replace any registered "BC" provider with a fresh BouncyCastleProvider.
    static {
        // verifyDataGroups asks MessageDigest for provider "BC" by name, so this registration must
        // exist before any digest is checked.
        Security.removeProvider("BC");
        Security.addProvider(new BouncyCastleProvider());
    }

    EPPassiveAuthentication(EPDataGroups dgs) throws IOException {
        files = dgs.toFiles();
    }

    EPPassiveAuthentication(EPFiles files) throws IOException {
        this.files = files;
    }

    /**
     * Each Base64 string in CSCA.certs_jp is decoded and parsed as X.509; the first one that fails
     * to parse aborts loading by throwing. The anchors carry no name constraints.
     */
    HashSet<TrustAnchor> loadJPTrustAnchors() throws IOException, CertificateException {
        CertificateFactory cf = CertificateFactory
                .getInstance("X.509", BC);

        HashSet<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        for (String cert : CSCA.certs_jp) {
            X509Certificate x509cert = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(Base64.decode(cert)));
            trustAnchors.add(new TrustAnchor(x509cert, null));
        }
        return trustAnchors;
    }

    HashSet<TrustAnchor> loadTHTrustAnchors() throws IOException, CertificateException {
        CertificateFactory cf = CertificateFactory
                .getInstance("X.509", BC);

        HashSet<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        for (String cert : CSCA.certs_th) {
            X509Certificate x509cert = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(Base64.decode(cert)));
            trustAnchors.add(new TrustAnchor(x509cert, null));
        }
        return trustAnchors;
    }

    boolean verify() throws IOException {
        // Checks the certificate path first with default parameters and stops at the first false.
        return verifyCertPath(new ValidationParameters()) && verifySignature() && verifyDataGroups();
    }

    boolean verifyCertPath(ValidationParameters param) throws IOException {
        EPDocumentSecurityObject sod = files.getDocumentSecurityObject();
        X509Certificate dsc = sod.getDSC();

        X509CertSelector selector = new X509CertSelector();
        // The selector matches only this exact certificate, so the built path must end at the DSC.
        selector.setCertificate(dsc);

        try {
            // The store holds nothing but the DSC, so a path can be built only when one of the
            // trust anchors issued the DSC directly.
            CertStore store = CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(Collections.singleton(dsc)));

            HashSet<TrustAnchor> trustAnchors ;
            // A null country code throws NullPointerException here, which the catch below turns
            // into false like any other failure.
            if (param.getCountry().equals("JP")) {
                trustAnchors = loadJPTrustAnchors();
            }else if(param.getCountry().equals("TH")) {
                trustAnchors = loadTHTrustAnchors();
            }else {
                String message = "The country code is not supported: " + param.getCountry();
                throw new IOException(message);
            }
    
            PKIXBuilderParameters parameter = new PKIXBuilderParameters(trustAnchors, selector);
            // Revocation checking is off, so no CRL or OCSP data is needed; validity periods are
            // checked at param.getDate().
            parameter.setRevocationEnabled(false);
            parameter.addCertStore(store);
            parameter.setDate(param.getDate());

            CertPathBuilder.getInstance("PKIX", BC).build(parameter);
            return true;
        }catch(Exception e) {
            return false;
        }
    }

    boolean verifySignature() throws IOException {
        EPDocumentSecurityObject sod = files.getDocumentSecurityObject();
        sod.getSignedData().getCertificates();
        SignerInformation signer = sod.getSignerInfomation();
        X509Certificate dsc = sod.getDSC();

        try {
            JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
            builder.setProvider(BC);
            // Checks the SignerInfo with the DSC's public key; false means a mismatch, while
            // parsing or algorithm errors are rethrown as IOException.
            return signer.verify(builder.build(dsc));
        }catch (Exception e) {
            throw new IOException(e);
        }
    }

    public boolean verifyDataGroups() throws IOException {
        try {
            EPDocumentSecurityObject sod = files.getDocumentSecurityObject();
            EPSecurityObject eso = sod.getSecurityObject();
    
            // The algorithm string is the text of the security object's algorithm identifier,
            // resolved through the provider registered as "BC".
            MessageDigest md = MessageDigest.getInstance(eso.getHashAlgorithm(), "BC");
    
            for (Map.Entry<Integer, byte[]> entry : eso.getHashValues().entrySet()) {
                byte[] storedValue = entry.getValue();
                int id = entry.getKey();
                // Numbers come from the security object; one with no stored file, or outside
                // getDataGroupBySFID's cases, gives null and fails the whole check.
                byte[] dgValue = files.getDataGroupBySFID(id);
    
                if (dgValue == null) {
                    return false;
                }else if (!Arrays.equals(storedValue, md.digest(dgValue))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Every failure here, including a missing security object, leaves as an IOException
            // wrapping the cause.
            throw new IOException(e);
        }
    }
}
