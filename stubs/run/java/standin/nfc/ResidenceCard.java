// Stands in for: a residence card ("1") or special permanent resident certificate ("2") IC card: access control keyed from the card number, secure messaging, the issuer's signature.
package standin.nfc;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.obnodex.libjeid.RCKey;
import jp.co.obnodex.libjeid.rc.StandInRCCA;

/**
 * An application of the stand-in residence card, its EFs made here (card files stubs/run/cards/rc.card
 * and sp.card name it for the MF and DF1..DF3). The MF answers GET CHALLENGE and MUTUAL
 * AUTHENTICATE keyed from the card number (the scheme of RCKey; a wrong key answers 6300); the
 * DFs' EFs can then be read only with the secure-messaging READ BINARY (08 B0 .. 96 01 Le).
 * DF3/0002 holds the SHA256withRSA signature of TIFF[7000] || photo[3000] and the signer
 * certificate, issued by a test CA that is added to the library's CA list when the data is made.
 */
public class ResidenceCard extends FileApplication {
    static final String DF1 = "D392F0004F0200000000000000000000";
    static final String DF2 = "D392F0004F0300000000000000000000";
    static final String DF3 = "D392F0004F0400000000000000000000";
    /** the numbers printed on the stand-in cards */
    public static final String RC_NUMBER = "AB12345678CD";
    public static final String SP_NUMBER = "XY87654321ZW";
    private static final String AC = "AC/SESSION";

    private static KeyPair signer;
    private static X509Certificate signerCert;
    private static byte[] photo;
    private static final Map<String, Map<String, byte[]>> DATA = new HashMap<>();

    private final String type;
    private final String number;
    private byte[] rndIcc;
    private byte[] session;

    public ResidenceCard(String name, boolean keep) throws Exception {
        this(name, keep, "1", RC_NUMBER);
    }

    ResidenceCard(String name, boolean keep, String type, String number) throws Exception {
        super(name, keep);
        this.type = type;
        this.number = number;
        for (Map.Entry<String, byte[]> e : data(type).entrySet()) {
            String[] p = e.getKey().split("/");
            if (p[0].equals(this.name)) {
                addEf(p[1], e.getValue(), p[0].equals("MF") ? null : AC);
            }
        }
    }

    /** the special permanent resident certificate */
    public static class Special extends ResidenceCard {
        public Special(String name, boolean keep) throws Exception {
            super(name, keep, "2", SP_NUMBER);
        }
    }

    /** the photo changed after signing (a forged card) */
    public static void forge(SimCard card) {
        FileApplication df1 = card.getFileApplication(DF1);
        byte[] photoEf = df1.efs.get("0006").data.clone();
        photoEf[photoEf.length - 3] ^= 0x01;
        df1.addEf("0006", photoEf, AC);
    }

    @Override
    public byte[] process(SimCard card, Apdu apdu) {
        try {
            if ("MF".equals(name) && apdu.cla == 0x00 && apdu.ins == 0x84) {
                rndIcc = new byte[8];
                new SecureRandom().nextBytes(rndIcc);
                session = null;
                return Apdu.response(rndIcc, Apdu.SW_OK);
            }
            if ("MF".equals(name) && apdu.cla == 0x00 && apdu.ins == 0x82) {
                return mutualAuthenticate(apdu);
            }
            if (apdu.cla == 0x08 && apdu.ins == 0xB0) {
                return secureRead(card, apdu);
            }
        } catch (Exception e) {
            return Apdu.sw(Apdu.SW_WRONG_DATA);
        }
        return super.process(card, apdu);
    }

    private byte[] mutualAuthenticate(Apdu apdu) throws Exception {
        byte[] k = new RCKey(number).getKey();
        if (rndIcc == null || apdu.data.length != 40) {
            return Apdu.sw(Apdu.SW_WRONG_DATA);
        }
        byte[] eIfd = Arrays.copyOf(apdu.data, 32);
        if (!Arrays.equals(Arrays.copyOfRange(apdu.data, 32, 40), RCKey.mac(k, eIfd))) {
            return Apdu.sw(0x6300);
        }
        byte[] s = RCKey.decrypt(k, eIfd);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc)) {
            return Apdu.sw(0x6300);
        }
        byte[] kIcc = new byte[16];
        new SecureRandom().nextBytes(kIcc);
        byte[] eIcc = RCKey.encrypt(k, CardData.concat(rndIcc, Arrays.copyOf(s, 8), kIcc));
        session = RCKey.sessionKey(Arrays.copyOfRange(s, 16, 32), kIcc);
        rndIcc = null;
        return Apdu.response(CardData.concat(eIcc, RCKey.mac(k, eIcc)), Apdu.SW_OK);
    }

    private byte[] secureRead(SimCard card, Apdu apdu) throws Exception {
        CardApplication mf = card.getApplication("MF");
        byte[] key = mf instanceof ResidenceCard ? ((ResidenceCard) mf).session : null;
        Ef ef = currentEf == null ? null : efs.get(currentEf);
        if (key == null) {
            return Apdu.sw(Apdu.SW_SECURITY_NOT_SATISFIED);
        }
        if (ef == null) {
            return Apdu.sw(Apdu.SW_NO_CURRENT_EF);
        }
        if (apdu.data.length != 3 || apdu.data[0] != (byte) 0x96 || apdu.data[1] != 0x01) {
            return Apdu.sw(Apdu.SW_WRONG_DATA);
        }
        int offset = (apdu.p1 << 8) | apdu.p2;
        if (offset >= ef.data.length) {
            return Apdu.sw(Apdu.SW_WRONG_OFFSET);
        }
        int le = (apdu.data[2] & 0xff) == 0 ? 256 : apdu.data[2] & 0xff;
        byte[] plain = Arrays.copyOfRange(ef.data, offset, Math.min(ef.data.length, offset + le));
        byte[] enc = CardData.concat(new byte[]{0x01}, RCKey.encrypt(key, RCKey.pad(plain)));
        return Apdu.response(CardData.concat(CardData.tlv(0x86, enc),
                new byte[]{(byte) 0x99, 0x02, (byte) 0x90, 0x00}), Apdu.SW_OK);
    }

    private static byte[] text(int tag, String s) {
        return CardData.tlv(tag, s.getBytes(StandardCharsets.UTF_8));
    }

    /** "DF/FID" ("MF/FID" for the MF) to the EF contents of a card of the type */
    static synchronized Map<String, byte[]> data(String type) throws Exception {
        Map<String, byte[]> d = DATA.get(type);
        if (d != null) {
            return d;
        }
        if (signer == null) {
            KeyPair ca = CardData.rsa();
            String caName = "CN=Stand-in ZairyuCard CA,OU=Stand-in,C=JP";
            X509Certificate caCert = CardData.certificate(caName, ca, caName, ca.getPrivate(), true);
            signer = CardData.rsa();
            signerCert = CardData.certificate("CN=Stand-in ZairyuCard Signer,OU=Stand-in,C=JP", signer,
                    caName, ca.getPrivate(), false);
            StandInRCCA.add(caCert);
            photo = CardData.photoJp2(96, 120);
        }
        boolean rc = "1".equals(type);
        // the card face: frame, photo box, and bars standing for the printed lines
        byte[] tiff = CardData.g4Tiff(CardData.bitmap(340, 214,
                new int[]{0, 0, 340, 3}, new int[]{0, 211, 340, 3}, new int[]{0, 0, 3, 214},
                new int[]{337, 0, 3, 214}, new int[]{236, 40, 90, 120},
                new int[]{16, 14, rc ? 150 : 200, 10}, new int[]{16, 44, 180, 6}, new int[]{16, 64, 120, 6},
                new int[]{16, 84, 200, 6}, new int[]{16, rc ? 104 : 124, 160, 6}, new int[]{16, 180, 100, 14}));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(signer.getPrivate());
        sig.update(Arrays.copyOf(tiff, 7000));
        sig.update(Arrays.copyOf(photo, 3000));

        d = new LinkedHashMap<>();
        d.put("MF/000A", text(0xc1, type));
        d.put("MF/000B", text(0xc0, "01"));
        d.put(DF1 + "/0005", CardData.tlv(0xd0, tiff));
        d.put(DF1 + "/0006", CardData.tlv(0xd1, photo));
        d.put(DF2 + "/0001", CardData.concat(text(0xd2, "20240401"), text(0xd3, "131016"),
                text(0xd4, rc ? "東京都千代田区霞が関１丁目１番１号" : "大阪府大阪市北区中之島１丁目３番２０号")));
        d.put(DF2 + "/0002", text(0xd5, rc ? "許可：原則週２８時間以内・風俗営業等の従事を除く" : " "));
        d.put(DF2 + "/0003", text(0xd6, rc ? "許可：翻訳・通訳業務" : " "));
        d.put(DF2 + "/0004", text(0xd7, rc ? "在留期間更新等許可申請中" : " "));
        d.put(DF3 + "/0002", CardData.concat(CardData.tlv(0xc1, sig.sign()),
                CardData.tlv(0xc2, signerCert.getEncoded())));
        DATA.put(type, d);
        return d;
    }
}
