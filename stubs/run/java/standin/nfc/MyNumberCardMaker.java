// Stands in for: the issuer of a My Number card; writes the data files of the stand-in card (stubs/run/cards/mynumber).
package standin.nfc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Writes the files of the stand-in My Number card, in the layout the card library reads
 * (jp.co.obnodex.libjeid.in): text AP EF 0002 (FF20 attributes), EF 0004 (signer certificate),
 * EF 0005 (ECDSA signature over EF 0001 || EF 0002), a test CA that signed the signer certificate,
 * visual AP EF 0002 (FF40 front entries with PNG name/address images and a JPEG 2000 photo) and the
 * JPKI authentication certificate. Run once:
 * {@code java -cp <test class path> standin.nfc.MyNumberCardMaker stubs/run/cards/mynumber}.
 */
public final class MyNumberCardMaker {
    static final String MY_NUMBER = "123456789012";

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        byte[] photo = CardData.photoJp2(48, 60);
        Files.createDirectories(dir);

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        KeyPair ca = kpg.generateKeyPair();
        KeyPair signer = kpg.generateKeyPair();
        KeyPair user = kpg.generateKeyPair();
        Date from = utc("20200101000000");
        byte[] caCert = cert("CN=Stand-in IN Test CA", "CN=Stand-in IN Test CA", ca.getPublic(), ca.getPrivate(), from, utc("20451231000000"));
        byte[] signerCert = cert("CN=Stand-in IN Test CA", "CN=Stand-in IN Text Signer", signer.getPublic(), ca.getPrivate(), from, utc("20451231000000"));
        // 2034-12-31 15:00 UTC = 2035-01-01 00:00 Asia/Tokyo
        byte[] authCert = cert("CN=Stand-in JPKI Test CA", "CN=Stand-in JPKI User", user.getPublic(), ca.getPrivate(), from, utc("20341231150000"));

        byte[] ef1 = new byte[17];
        ef1[0] = 0x10;
        ef1[1] = 0x0C;
        System.arraycopy(MY_NUMBER.getBytes(StandardCharsets.US_ASCII), 0, ef1, 2, 12);
        ef1[14] = ef1[15] = ef1[16] = (byte) 0xFF;
        byte[] attrs = tlv(0xFF20, CardData.concat(
                tlv(0xDF21, new byte[]{0x01}),
                tlv(0xDF22, utf8("番号　花子")),
                tlv(0xDF23, utf8("東京都千代田区霞が関２丁目１番２号")),
                tlv(0xDF24, utf8("19900102")),
                tlv(0xDF25, utf8("2"))));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(signer.getPrivate());
        s.update(ef1);
        s.update(attrs);
        byte[] sig = s.sign();

        byte[] front = tlv(0xFF40, CardData.concat(
                tlv(0xDF41, new byte[]{0x01}),
                tlv(0xDF42, utf8("19900102")),
                tlv(0xDF43, utf8("2")),
                tlv(0xDF44, utf8("20350102")),
                tlv(0xDF45, png("NAME: BANGO HANAKO", 240)),
                tlv(0xDF46, png("ADDRESS: CHIYODA-KU, TOKYO", 320)),
                tlv(0xDF47, photo)));

        Files.write(dir.resolve("text-0001.bin"), ef1);
        Files.write(dir.resolve("text-0002.bin"), attrs);
        Files.write(dir.resolve("text-0004.bin"), signerCert);
        Files.write(dir.resolve("text-0005.bin"), sig);
        Files.write(dir.resolve("visual-0002.bin"), front);
        Files.write(dir.resolve("jpki-000A.bin"), authCert);
        Files.write(dir.resolve("trust-ca.der"), caCert);
    }

    private static Date utc(String s) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(s);
    }

    private static byte[] cert(String issuer, String subject, PublicKey key, PrivateKey issuerKey,
                               Date from, Date to) throws Exception {
        return new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
                from, to, new X500Name(subject), key)
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)).getEncoded();
    }

    /** a grey PNG with one line of black text (placeholder art) */
    private static byte[] png(String text, int width) throws Exception {
        BufferedImage im = new BufferedImage(width, 24, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, width, 24);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        g.drawString(text, 4, 18);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] tlv(int tag, byte[] value) {
        return CardData.tlv(tag, tag > 0xFF ? 2 : 1, value);
    }
}
