/*
 * Builds a passport's data groups in memory under a freshly generated certificate chain, writes
 * them out with toFiles().dump(), reads them back with EPFiles.load, and checks each parsed group
 * and the passive authentication result. A static block makes three EC key pairs, a self-signed
 * CSCA certificate and a DS certificate issued by it. passport() hashes the groups with SHA-256
 * into an SOD signed by the DS and stored under key 29, and adds a common-data element under key
 * 30. Validation depends on the static CSCA.certs_jp list, which the test fills and the @After
 * method empties.
 */
package jp.co.obnodex.libjeid.ep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;


import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.After;
import org.junit.Test;

/** Passport files dumped and loaded again, then checked by passive authentication. */
public class EPFilesTest {
    /**
     * One provider instance is used for key generation, certificate conversion and signing.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /** One-byte tag, DER length, value. */
    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        for (byte[] p : parts) v.writeBytes(p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // The length follows DER: below 0x80 it is one byte, up to 0xff it is 0x81 plus one byte,
        // and above that 0x82 plus two bytes, so 200 bytes encode as 81 C8; values must stay below
        // 65536 because only two length bytes are written.
        int n = v.size();
        if (n > 0xff) out.writeBytes(new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n});
        else if (n > 0x7f) out.writeBytes(new byte[] {(byte) 0x81, (byte) n});
        else out.write(n);
        out.writeBytes(v.toByteArray());
        return out.toByteArray();
    }

    private static byte[] der(ASN1Encodable... items) throws Exception {
        // Wraps the items in one DER SEQUENCE; this builds the LDS security object body.
        return new DERSequence(items).getEncoded(ASN1Encoding.DER);
    }

    private static KeyPair ecKeys() throws Exception {
        // 256-bit EC key pairs from the Bouncy Castle provider.
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        g.initialize(256);
        return g.generateKeyPair();
    }

    private static X509Certificate cert(String issuer, String subject, PublicKey key, PrivateKey signer, boolean ca) throws Exception {
        // The serial is the current time in milliseconds, and validity runs from one day before to
        // 365 days after, so the certificates are current whenever the test runs.
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name(subject), key);
        // Only the CSCA gets critical basicConstraints with a path length of 0, which makes it a
        // CA that may sign end certificates but no further CAs.
        if (ca) b.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
        return new JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(BC).build(signer)));
    }

    private static final KeyPair CSCA_KEYS, DS_KEYS, AA_KEYS;
    private static final X509Certificate CSCA_CERT, DSC;
    static {
        // The keys and certificates are made once when the class loads; any failure becomes an
        // ExceptionInInitializerError and fails every test in the class.
        try {
            CSCA_KEYS = ecKeys();
            DS_KEYS = ecKeys();
            AA_KEYS = ecKeys();
            // Issuer and subject are the same and the certificate is signed with its own key, so
            // the CSCA certificate is self-signed.
            CSCA_CERT = cert("C=JP,O=Test,CN=Test CSCA", "C=JP,O=Test,CN=Test CSCA", CSCA_KEYS.getPublic(), CSCA_KEYS.getPrivate(), true);
            // The DS certificate names the CSCA as its issuer and is signed with the CSCA's
            // private key, so checking its chain needs the CSCA certificate.
            DSC = cert("C=JP,O=Test,CN=Test CSCA", "C=JP,O=Test,CN=Test DS", DS_KEYS.getPublic(), CSCA_KEYS.getPrivate(), false);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A passport's data groups with an SOD over DG1..DG15 (those present), signed by the test DS. */
    private static EPDataGroups passport() throws Exception {
        // The MRZ goes under tag 5F1F with a one-byte length of 88, so the string must be exactly
        // 88 ASCII characters.
        String mrz = "P<JPNSAMPLE<<HANAKO<<<<<<<<<<<<<<<<<<<<<<<<<TK00000000JPN9001011F3001012<<<<<<<<<<<<<<00";
        EPDataGroups dgs = new EPDataGroups();
        dgs.put(1, tlv(0x61, new byte[] {0x5F, 0x1F, 88}, mrz.getBytes(StandardCharsets.US_ASCII)));
        // Each of DG2 to DG5 holds only an INTEGER 0 inside its outer tag.
        dgs.put(2, tlv(0x75, new byte[] {0x02, 0x01, 0x00}));
        dgs.put(3, tlv(0x63, new byte[] {0x02, 0x01, 0x00}));
        dgs.put(4, tlv(0x76, new byte[] {0x02, 0x01, 0x00}));
        dgs.put(5, tlv(0x65, new byte[] {0x02, 0x01, 0x00}));
        dgs.put(13, tlv(0x6D, "free text".getBytes(StandardCharsets.US_ASCII)));
        // DG14 holds a SET with one entry: a protocol OID, version 1 and an OID as optional data,
        // all of which the test reads back.
        dgs.put(14, tlv(0x6E, new DERSet(new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("2.23.136.1.1.5"),
                new ASN1Integer(1), new ASN1ObjectIdentifier("0.4.0.127.0.7.1.1.4.1.3")})).getEncoded(ASN1Encoding.DER)));
        // DG15 holds the AA public key in the X.509 encoding that getEncoded returns.
        dgs.put(15, tlv(0x6F, AA_KEYS.getPublic().getEncoded()));

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // Each entry becomes a SEQUENCE of the group number and the SHA-256 of the group's full
        // TLV; this runs before keys 29 and 30 are added, so they are not hashed.
        ASN1Encodable[] hashes = dgs.entrySet().stream()
                .map(e -> new DERSequence(new ASN1Encodable[] {new ASN1Integer(e.getKey()), new DEROctetString(sha256.digest(e.getValue()))}))
                .toArray(ASN1Encodable[]::new);
        // Version 0, the SHA-256 algorithm identifier, then the list of hashes.
        byte[] lds = der(new ASN1Integer(0), new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DERSequence(hashes));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The signer signs with SHA256withECDSA using the DS private key and names DSC; adding DSC
        // to the certificate store embeds it, so getDSC can find it.
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(BC).build(DS_KEYS.getPrivate()), DSC));
        gen.addCertificates(new JcaCertStore(Arrays.asList(DSC)));
        // Passing true encapsulates the LDS object under the given content type, so the hashes
        // travel inside the SOD.
        byte[] sod = gen.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier("2.23.136.1.1.1"), lds), true)
                .toASN1Structure().getEncoded(ASN1Encoding.DER);
        dgs.put(29, tlv(0x77, sod));
        // The common data holds 5F01 with four ASCII bytes, 5F36 with six, and a 5C tag list
        // naming 61, 75, 63, 76, 65, 6D, 6E and 6F, the outer tags used above for DG1 to DG15.
        dgs.put(30, tlv(0x60, new byte[] {0x5F, 0x01, 4}, "0107".getBytes(StandardCharsets.US_ASCII), new byte[] {0x5F, 0x36, 6},
                "040000".getBytes(StandardCharsets.US_ASCII), tlv(0x5C, new byte[] {0x61, 0x75, 0x63, 0x76, 0x65, 0x6D, 0x6E, 0x6F})));
        return dgs;
    }

    @After
    public void unlistCsca() {
        // The list is static, so it is cleared after each test to keep the added CSCA from
        // reaching other tests.
        CSCA.certs_jp.clear();
    }

    @Test
    public void loadedDumpReadsItsDataGroupsAndValidatesOnlyUnchangedUnderAListedCsca() throws Exception {
        EPDataGroups dgs = passport();
        // The groups go through dump and load, so every check below reads the serialised form.
        EPFiles files = EPFiles.load(dgs.toFiles().dump());
        // These getters are called only to make the groups parse; their results are not checked.
        files.getCommonData();
        files.getDataGroup1();
        files.getDataGroup2();
        files.getDataGroup3();
        files.getDataGroup4();
        files.getDataGroup5();
        files.getDataGroup13();
        EPSecurityInfo aa = files.getDataGroup14().getSecurityInfos().get(0);
        assertEquals("2.23.136.1.1.5", aa.getProtocol().getId());
        assertEquals("0.4.0.127.0.7.1.1.4.1.3", aa.getOptionalData().toString());
        assertTrue(files.getDataGroup15().getPublicKey() instanceof BCECPublicKey);
        assertArrayEquals(AA_KEYS.getPublic().getEncoded(), files.getDataGroup15().getPublicKey().getEncoded());
        EPDocumentSecurityObject sod = files.getDocumentSecurityObject();
        assertEquals(DSC, sod.getDSC());
        // Only the groups that existed when the hashes were made are listed, in ascending order.
        assertEquals("[1, 2, 3, 4, 5, 13, 14, 15]", sod.getSecurityObject().getHashValues().keySet().toString());

        // The document signer's country certificate is not listed yet.
        assertEquals("INVALID_CERTIFICATE", files.validate().toString());
        // The CSCA is listed as base64 of its DER encoding, and validation then succeeds.
        CSCA.certs_jp.add(Base64.getEncoder().encodeToString(CSCA_CERT.getEncoded()));
        assertTrue(files.validate().isValid());

        // One byte of the MRZ changed after signing.
        byte[] dg1 = dgs.get(1).clone();
        // Flipping the low bit of the last byte changes the MRZ text, so DG1's hash no longer
        // matches the signed value and the result becomes INVALID_SIGNATURE.
        dg1[dg1.length - 1] ^= 1;
        dgs.put(1, dg1);
        EPFiles changed = EPFiles.load(dgs.toFiles().dump());
        changed.getDataGroup1();
        assertEquals("INVALID_SIGNATURE", changed.validate().toString());
    }
}
