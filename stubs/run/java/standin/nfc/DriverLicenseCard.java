// Stands in for: a Japanese driver's licence IC card (MF, DF1 A00000023101 entries, DF2 A00000023102 photo) and its issuer's signature.
package standin.nfc;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.obnodex.libjeid.StandInTrustAnchors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * An application of the stand-in licence, its EFs made here (card file stubs/run/cards/dl.card names it
 * for the MF, DF1 and DF2; the PINs are in the card file). EF 0007 holds the signature of
 * SHA-256(DF1/0001 || DF1/0002 || DF2/0001) made with a test key; its certificate is added to the
 * library's trust anchors, and the BouncyCastle provider (which has "RSA/NONE/PKCS1Padding", as
 * Android has) is put in place, when the data is first made.
 */
public class DriverLicenseCard extends FileApplication {
    static final String DF1 = "A00000023101";
    static final String DF2 = "A00000023102";
    static final String PIN1 = "MF/0081";
    static final String PIN2 = "MF/0082";
    private static final byte[] EXT1 = {(byte) 0xff, (byte) 0xf1};
    private static final byte[] MISSING = {(byte) 0xff, (byte) 0xfa};

    private static KeyPair key;
    private static X509Certificate cert;
    private static byte[] photo;
    private static final Map<Boolean, Map<String, byte[]>> DATA = new HashMap<>();

    public DriverLicenseCard(String name, boolean keep) throws Exception {
        super(name, keep);
        for (Map.Entry<String, byte[]> e : data(false).entrySet()) {
            String[] p = e.getKey().split("/");
            if (p[0].equals(this.name)) {
                addEf(p[1], e.getValue(), readPin(e.getKey()));
            }
        }
    }

    private static String readPin(String path) {
        if (path.startsWith("MF/")) {
            return null;
        }
        return path.equals(DF1 + "/0002") || path.equals(DF1 + "/0006") || path.startsWith(DF2) ? PIN2 : PIN1;
    }

    /** the name written with a missing character (欠字) in place of the external character */
    public static void putMissingCharacter(SimCard card) throws Exception {
        Map<String, byte[]> d = data(true);
        for (String fid : new String[]{"0001", "0007"}) {
            card.getFileApplication(DF1).addEf(fid, d.get(DF1 + "/" + fid), PIN1);
        }
    }

    /** the photo changed after signing (a forged card) */
    public static void forge(SimCard card) throws Exception {
        byte[] photoEf = data(false).get(DF2 + "/0001").clone();
        photoEf[photoEf.length - 3] ^= 0x01;
        card.getFileApplication(DF2).addEf("0001", photoEf, PIN2);
    }

    private static byte[] date(int era, int yy, int mm, int dd) {
        return new byte[]{(byte) era, (byte) yy, (byte) mm, (byte) dd};
    }

    /** "DF/FID" ("MF/FID" for the MF) to the EF contents */
    static synchronized Map<String, byte[]> data(boolean missing) throws Exception {
        Map<String, byte[]> d = DATA.get(missing);
        if (d != null) {
            return d;
        }
        if (key == null) {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            // The signer key pair and its self-signed certificate are generated once per run, and
            // the photo is a generated 96×120 JPEG 2000 image. A real licence carries its holder's
            // photo and a signature made with the issuer's key; here that key is a test
            // certificate added to the library's trust anchors.
            key = CardData.rsa();
            String dn = "CN=Stand-in Driver License Signer,O=Stand-in Public Safety Commission,C=JP";
            cert = CardData.certificate(dn, key, dn, key.getPrivate(), false);
            photo = CardData.photoJp2(96, 120);
        }
        StandInTrustAnchors.addDL(cert);

        byte[] name = CardData.concat(CardData.jis("見本　"), missing ? MISSING : EXT1, CardData.jis("子"));
        byte[] categories = new byte[0];
        for (int tag = 0x22; tag <= 0x33; tag++) {
            byte[] when = tag == 0x22 ? date(4, 0x22, 0x08, 0x01)
                    : tag == 0x26 ? date(4, 0x25, 0x09, 0x10) : new byte[4];
            categories = CardData.concat(categories, CardData.tlv(tag, when));
        }
        // Every entry here is a fixed sample value, the same on each card made from this data,
        // where a real licence holds its own holder's details.
        byte[] entries = CardData.concat(
                CardData.tlv(0x11, new byte[]{0x02}),
                CardData.tlv(0x12, name),
                CardData.tlv(0x13, CardData.jis("ミホン　ハナコ")),
                CardData.tlv(0x16, date(4, 0x02, 0x05, 0x12)),
                CardData.tlv(0x17, CardData.jis("東京都千代田区霞が関２丁目１番２号")),
                CardData.tlv(0x18, date(5, 0x05, 0x06, 0x20)),
                CardData.tlv(0x19, "12345".getBytes("US-ASCII")),
                CardData.tlv(0x1a, CardData.jis("優良")),
                CardData.tlv(0x1b, date(5, 0x10, 0x07, 0x12)),
                CardData.tlv(0x1c, CardData.jis("眼鏡等")),
                CardData.tlv(0x20, CardData.jis("東京都公安委員会")),
                CardData.tlv(0x21, "123456789012".getBytes("US-ASCII")),
                categories);
        byte[] domicile = CardData.tlv(0x41, CardData.jis("東京都千代田区"));
        byte[] glyph = CardData.concat(new byte[]{0x24},
                CardData.g4(CardData.bitmap(24, 24, new int[]{3, 3, 18, 18})));
        byte[] photoEf = CardData.tlv(0x5f40, 2, photo);

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(entries);
        md.update(domicile);
        md.update(photoEf);
        Signature rsa = Signature.getInstance("NONEwithRSA");
        rsa.initSign(key.getPrivate());
        rsa.update(md.digest());
        byte[] ski = java.util.Arrays.copyOfRange(cert.getExtensionValue("2.5.29.14"), 4,
                cert.getExtensionValue("2.5.29.14").length);

        d = new LinkedHashMap<>();
        d.put("MF/2F01", CardData.tlv(0xc1, new byte[]{0x00, 0x08}));
        d.put("MF/000A", CardData.tlv(0xc1, new byte[]{0x01}));
        d.put(DF1 + "/0001", entries);
        d.put(DF1 + "/0002", domicile);
        d.put(DF1 + "/0003", CardData.tlv(0x48, glyph));
        d.put(DF1 + "/0004", CardData.tlv(0x56, CardData.concat(
                CardData.tlv(0x02, CardData.jis("東京都公安委員会")),
                CardData.tlv(0x03, CardData.jis("臓器提供意思表示欄あり")))));
        d.put(DF1 + "/0005", CardData.tlv(0xa0, new byte[]{0x00}));
        d.put(DF1 + "/0006", new byte[]{(byte) 0xff});
        d.put(DF1 + "/0007", CardData.concat(
                CardData.tlv(0x01, cert.getIssuerX500Principal().getName().getBytes("UTF-8")),
                CardData.tlv(0x02, cert.getSubjectX500Principal().getName().getBytes("UTF-8")),
                CardData.tlv(0x03, cert.getSerialNumber().toByteArray()),
                CardData.tlv(0x04, ski),
                CardData.tlv(0x05, rsa.sign())));
        d.put(DF2 + "/0001", photoEf);
        DATA.put(missing, d);
        return d;
    }
}
