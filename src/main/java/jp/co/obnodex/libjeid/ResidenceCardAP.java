/*
 * Reads a residence card through a JeidReader. The MF files 000A and 000B are read in plain, while
 * every DF file goes through readSecure, which refuses to run until startAC has set sessionKey.
 * startAC runs a challenge and mutual authentication with the key from RCKey, checks the card's
 * MAC and the returned randoms, and then derives the session key from both key halves. readSecure
 * sends secure-messaging READ BINARY commands in chunks, and unwrap checks and decrypts each
 * response. readFiles combines both paths into an RCFiles, and verifySignature checks the
 * signature over fixed-size copies of the card image and the photo.
 */
package jp.co.obnodex.libjeid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import jp.co.obnodex.libjeid.rc.RCCardEntries;
import jp.co.obnodex.libjeid.rc.RCCardType;
import jp.co.obnodex.libjeid.rc.RCFiles;
import jp.co.obnodex.libjeid.rc.RCPhoto;
import jp.co.obnodex.libjeid.rc.RCSignature;

/**
 * 在留カード・特別永住者証明書のAP．MF の 000A / 000B は平文で，DF1〜DF3 のファイルは
 * カード番号によるアクセス制御（相互認証）の後，セキュアメッセージングで読み取る．
 */
public class ResidenceCardAP {
    /**
     * AIDs of the three DFs, written as hex strings and passed to reader.selectDF.
     */
    static final String AID_DF1 = "D392F0004F0200000000000000000000";
    static final String AID_DF2 = "D392F0004F0300000000000000000000";
    static final String AID_DF3 = "D392F0004F0400000000000000000000";

    /** READ BINARY 1回あたりの長さ（暗号化後も短いAPDUに収まる長さ）． */
    private static final int SM_CHUNK = 0xE0;

    private final JeidReader reader;
    /**
     * Null until startAC succeeds, and replaced on each later successful startAC; readSecure and
     * unwrap both depend on it.
     */
    private byte[] sessionKey;

    public ResidenceCardAP(JeidReader reader) {
        this.reader = reader;
    }

    /**
     * カード種別（MF EF 000A）を読み取ります．
     */
    public RCCardType readCardType() throws IOException {
        return new RCCardType(readPlain("000A"));
    }

    private byte[] readPlain(String ef) throws IOException {
        reader.selectMF();
        reader.selectEF(ef);
        // Le 0x7FFF asks for the whole file in one READ BINARY, and whatever readBinary returns is
        // taken as the file.
        return reader.readBinary(0x7FFF);
    }

    /**
     * カード番号から作った鍵で相互認証を行い，セキュアメッセージングを始めます．
     *
     * @throws InvalidACKeyException カード番号が正しくない場合
     */
    public void startAC(RCKey key) throws IOException, InvalidACKeyException {
        reader.selectMF();
        // GET CHALLENGE with Le 8: the card answers with an 8-byte random, kept as rndIcc, that it
        // later expects echoed back.
        ResponseAPDU res = reader.transceive(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        if (res.getSw() != 0x9000 || res.getData().length != 8) {
            throw new APDUException(res);
        }
        byte[] rndIcc = res.getData();
        // Fresh per call: an 8-byte terminal random and 16 bytes of terminal key material, which
        // becomes one half of the session key.
        SecureRandom random = new SecureRandom();
        byte[] rndIfd = new byte[8];
        byte[] kIfd = new byte[16];
        random.nextBytes(rndIfd);
        random.nextBytes(kIfd);
        try {
            byte[] k = key.getKey();
            // The plaintext is rndIfd, rndIcc and kIfd in that order (8+8+16 = 32 bytes),
            // encrypted with the card-number key; the command body is that ciphertext followed by
            // its MAC.
            byte[] eIfd = RCKey.encrypt(k, concat(rndIfd, rndIcc, kIfd));
            byte[] body = concat(eIfd, RCKey.mac(k, eIfd));
            // CLA 00, INS 82, P1 and P2 00, Lc set to the body length, the body, then one trailing
            // Le byte left at 0; every byte not set here stays 0.
            byte[] cmd = new byte[5 + body.length + 1];
            cmd[1] = (byte) 0x82;
            cmd[4] = (byte) body.length;
            System.arraycopy(body, 0, cmd, 5, body.length);
            res = reader.transceive(cmd);
            int sw = res.getSw();
            // These status words are read as the card refusing the key, so the caller gets
            // InvalidACKeyException for a wrong card number and APDUException for other failures.
            if (sw == 0x6300 || sw == 0x6982 || sw == 0x6988) {
                throw new InvalidACKeyException("access key rejected");
            }
            // The reply must be exactly 40 bytes: 32 bytes of ciphertext plus an 8-byte MAC.
            if (sw != 0x9000 || res.getData().length != 40) {
                throw new APDUException(res);
            }
            byte[] eIcc = Arrays.copyOf(res.getData(), 32);
            byte[] mIcc = Arrays.copyOfRange(res.getData(), 32, 40);
            // The MAC is checked before anything is decrypted.
            if (!Arrays.equals(mIcc, RCKey.mac(k, eIcc))) {
                throw new IOException("card authentication failed");
            }
            byte[] s = RCKey.decrypt(k, eIcc);
            // The decrypted block must start with the card's own challenge followed by this call's
            // rndIfd, which ties the reply to this session and to the same key.
            if (!Arrays.equals(Arrays.copyOf(s, 8), rndIcc)
                || !Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIfd)) {
                throw new IOException("card authentication failed");
            }
            // Bytes 16 to 31 are the card's key half, which is combined with kIfd; sessionKey is
            // only set after every check has passed.
            sessionKey = RCKey.sessionKey(kIfd, Arrays.copyOfRange(s, 16, 32));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Joins the arrays in argument order, for example 8+8+16 bytes into 32.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * DF配下のEFをセキュアメッセージングで終端まで読みます．
     * READ BINARY: 08 B0 P1 P2 03 96 01 Le 00; 応答: 86 L 01 暗号文, 99 02 SW1 SW2.
     */
    private byte[] readSecure(String df, String ef) throws IOException {
        if (sessionKey == null) {
            throw new IOException("access control not started");
        }
        reader.selectDF(df);
        reader.selectEF(ef);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The offset goes into P1 and P2, so reading stops once it would pass 0x7FFF.
        while (out.size() <= 0x7FFF) {
            int offset = out.size();
            // CLA 08 marks secure messaging, and the data 96 01 Le carries the wanted length; for
            // example offset 0x01C0 gives P1 0x01 and P2 0xC0.
            ResponseAPDU res = reader.transceive(new byte[]{0x08, (byte) 0xB0,
                (byte) (offset >> 8), (byte) offset, 0x03, (byte) 0x96, 0x01, (byte) SM_CHUNK, 0x00});
            // An offset past the end or an end-of-file status ends the read and keeps what was
            // collected so far.
            if (res.getSw() == 0x6B00 || res.getSw() == 0x6282) {
                break;
            }
            if (res.getSw() != 0x9000) {
                throw new APDUException(res);
            }
            byte[] data = unwrap(res.getData());
            out.write(data, 0, data.length);
            // A short chunk means the file is done; for example, 500 bytes arrive as 224, 224 and
            // 52. A file that is an exact multiple of 0xE0 ends instead through the status check
            // above.
            if (data.length < SM_CHUNK) {
                break;
            }
        }
        return out.toByteArray();
    }

    private byte[] unwrap(byte[] r) throws IOException {
        try {
            // 86 L 01 ciphertext (L < 0x80 or 81 L), then 99 02 SW1 SW2
            int pos = 1;
            // A length byte of 0x81 means the next byte holds the length. L covers the 01 byte
            // plus the ciphertext, so the ciphertext is r[pos+1, pos+len) and the 99 02 90 00
            // trailer starts at pos+len; for example, 86 81 E1 01 gives pos 3, ciphertext r[4,
            // 228) and 99 at r[228].
            int len = r[pos++] & 0xff;
            if (len == 0x81) {
                len = r[pos++] & 0xff;
            }
            if (r[0] != (byte) 0x86 || r[pos] != 0x01 || r[pos + len] != (byte) 0x99
                || r[pos + len + 2] != (byte) 0x90 || r[pos + len + 3] != 0x00) {
                throw new IOException("bad secure messaging response");
            }
            // Decrypts with the session key, then strips the padding through RCKey.unpad.
            return RCKey.unpad(RCKey.decrypt(sessionKey, Arrays.copyOfRange(r, pos + 1, pos + len)));
        } catch (GeneralSecurityException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("bad secure messaging response", e);
        }
    }

    /**
     * すべてのファイルを読み取ります．
     */
    public RCFiles readFiles() throws IOException {
        RCFiles files = new RCFiles();
        // The plain files are read first, and readPlain reselects the MF each time.
        files.put("000A", readPlain("000A"));
        files.put("000B", readPlain("000B"));
        String[][] paths = {{AID_DF1, "0005"}, {AID_DF1, "0006"}, {AID_DF2, "0001"}, {AID_DF2, "0002"},
                            {AID_DF2, "0003"}, {AID_DF2, "0004"}, {AID_DF3, "0002"}};
        // Each file is stored under reader.getPath() as it stands right after readSecure's
        // selects.
        for (String[] p : paths) {
            byte[] data = readSecure(p[0], p[1]);
            files.put(reader.getPath(), data);
        }
        files.setReadDate(new Date());
        // The digest is updated last, after every file and the read date are in place.
        files.updateSha256Digest();
        return files;
    }

    /**
     * 券面（表）の画像を読み取ります．
     */
    public RCCardEntries readCardEntries() throws IOException {
        return new RCCardEntries(readSecure(AID_DF1, "0005"));
    }

    /**
     * 顔写真を読み取ります．
     */
    public RCPhoto readPhoto() throws IOException {
        return new RCPhoto(readSecure(AID_DF1, "0006"));
    }

    /**
     * 電子署名のファイルを読み取ります．
     */
    public byte[] readSignature() throws IOException {
        return readSecure(AID_DF3, "0002");
    }

    /**
     * 券面画像（7000バイトに揃えたTIFF）と顔写真（3000バイト）に対する署名を検証します．
     */
    public boolean verifySignature(byte[] signature, RCCardEntries entries, RCPhoto photo)
        throws IOException, GeneralSecurityException {
        RCSignature sig = new RCSignature(signature);
        sig.initVerify();
        // Arrays.copyOf pads with zeros or cuts to exactly 7000 and 3000 bytes, and the signature
        // covers the image first and then the photo.
        sig.update(Arrays.copyOf(entries.getTiff(), 7000));
        sig.update(Arrays.copyOf(photo.getPhoto(), 3000));
        return sig.verifySignature();
    }
}
