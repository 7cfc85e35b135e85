/*
 * Checks a chip's Active Authentication response. The constructor draws an 8-byte challenge and
 * loads the public key file and, when present, the security-info file; the caller then sets the
 * chip's signature over that challenge, and verify picks RSA or ECDSA from the key type. The RSA
 * path decrypts the signature without padding, reads the hash algorithm from the trailer, splits
 * the recovered block into M1 and digest D, and compares D with a hash of M1 followed by the
 * challenge. The ECDSA path takes the hash algorithm from the security info and checks a plain
 * r||s signature over a hash of the challenge alone. setSignature must be called before verify.
 */
package jp.co.obnodex.libjeid;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import jp.co.obnodex.libjeid.ep.EPDataGroup14;
import jp.co.obnodex.libjeid.ep.EPDataGroup15;
import jp.co.obnodex.libjeid.ep.EPFiles;
import jp.co.obnodex.libjeid.ep.EPSecurityInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * Active Authenticationクラス<br>
 * EF.DG15の公開鍵を用いて、チップが返した署名を検証する(RSAまたはECDSA)。
 *
 */
class EPActiveAuthentication {
    /**
     * BC provider
     */
    protected static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * チップから受信した署名データ
     */
    private byte[] signature;

    /**
     * M1 element<br>
     * RSA署名から復元したメッセージ M1
     */
    private byte[] message;

    /**
     * D element<br>
     * RSA署名から復元したハッシュ値 D
     */
    private byte[] digest;

    /**
     * Random number ifd
     */
    private byte[] rndIfd;

    /**
     * dg14(SecurityInfos)
     */
    private EPDataGroup14 dg14;

    /**
     * dg15 (PublicKey)
     */
    private EPDataGroup15 dg15;

    /**
     * RSA復号したデータ (F)
     */
    private byte[] recovered;

    /**
     * 本クラスの唯一のコンストラクタ
     *
     * @param files ePassportFiles
     * @throws IOException IO例外
     */
    public EPActiveAuthentication(EPFiles files) throws IOException {
        // Default challenge. setRndIFD can replace it, and getRndIFD returns whichever value is
        // held.
        byte[] rnd = new byte[8];
        new SecureRandom().nextBytes(rnd);
        this.rndIfd = rnd;

        // DG14
        try {
            // DG14 may be absent and stays null. Only the ECDSA path needs it, and that path fails
            // with an IOException when it is null. DG15 has no such guard, so a missing key file
            // aborts construction.
            this.dg14 = files.getDataGroup14();
        } catch (FileNotFoundException e) {
            // continue (see below)
        }

        // DG15
        this.dg15 = files.getDataGroup15();
    }

    /**
     * 8バイト長のランダム値を rndIFD に設定する。
     *
     * @param axRndIFD 8byteのランダム値
     */
    protected void setRndIFD(byte[] axRndIFD) {
        // 8byte以外の長さのバイト配列が渡された場合はエラーとする
        if (axRndIFD.length != 8) {
            // Exactly 8 bytes are required; the array is stored as given, not copied.
            throw new IllegalArgumentException("the length of ifd is not 8 but " + axRndIFD.length);
        }
        this.rndIfd = axRndIFD;
    }

    /**
     * チップから受信した署名データをセット<br>
     * rndIFD に対する署名であること。<br>
     *
     * @param sign チップから受信した署名データ
     */
    public void setSignature(byte[] sign) {
        // フィールドにセット
        this.signature = sign;
    }

    /**
     * RSA復号したデータ (F) を返す。
     *
     * @return F RSA復号したデータ
     */
    protected byte[] getF() {
        return this.recovered;
    }

    /**
     * 署名から取り出したハッシュ値 D を返す。
     *
     * @return D
     */
    protected byte[] getD() {
        return this.digest;
    }

    /**
     * 署名から取り出した M1 を返す。nullの場合もある
     *
     * @return M1
     */
    protected byte[] getM1() {
        return this.message;
    }

    /**
     * Gets the rndIFD.
     *
     * @return rndIFD
     */
    protected byte[] getRndIFD() {
        return this.rndIfd;
    }

    /**
     * 署名の検証を行う。
     *
     * @return true if verification succeeded.
     * @throws IOException 検証処理でエラーが発生した場合
     */
    public boolean verify() throws IOException {
        // A missing signature, a missing key, or a key that is neither RSA nor Bouncy Castle EC
        // ends in an unchecked exception rather than false.
        if (this.signature == null) {
            throw new IllegalStateException("the signature has not been set");
        }
        PublicKey epPublicKey = this.dg15.getPublicKey();
        if (epPublicKey == null) {
            throw new IllegalStateException("Public key not found");
        }

        if (epPublicKey instanceof RSAPublicKey) {
            return verifyRSA((RSAPublicKey) epPublicKey);
        } else if (epPublicKey instanceof BCECPublicKey) {
            return verifyECDSA((BCECPublicKey) epPublicKey);
        } else {
            throw new IllegalArgumentException(
                    "unsupported public key algorithm: " + epPublicKey.getAlgorithm());
        }
    }

    private boolean verifyRSA(RSAPublicKey publicKey) throws IOException {
        try {
            // RSA復号
            Cipher rsa = Cipher.getInstance("RSA/None/NoPadding", BC);
            // Public-key decryption with no padding removal yields the raw recovered block F,
            // which is kept for getF.
            rsa.init(Cipher.DECRYPT_MODE, publicKey);
            this.recovered = rsa.doFinal(signature);

            // ハッシュアルゴリズムを特定すると同時に、ハッシュ値とM1データを分離
            String algo = this.decodeRSASignature(this.recovered);

            // 比較ハッシュ値を計算
            MessageDigest md = MessageDigest.getInstance(algo, BC);
            // The hash order is M1 then rndIFD; swapping them changes the digest, and the
            // comparison below returns false.
            md.update(this.message);
            md.update(this.rndIfd);

            return Arrays.equals(this.digest, md.digest());
        } catch (Exception e) {
            // Any failure, including an unrecognised trailer from decodeRSASignature, is wrapped
            // as IOException; only a plain digest mismatch returns false.
            throw new IOException(e);
        }
    }

    /**
     * The last byte selects the trailer form: 0xbc means SHA-1 with a one-byte trailer, and 0xcc
     * means a two-byte trailer whose first byte names the hash. D is the digestLen bytes just
     * before the trailer, and M1 is everything from index 1 up to D; both are stored in the
     * fields. Example: a 128-byte F ending in 0xbc gives D = F[107..127) and M1 = F[1..107).
     * Ending in 0x34 0xcc gives SHA-256, with D = F[94..126) and M1 = F[1..94).
     */
    private String decodeRSASignature(byte[] f) throws NoSuchAlgorithmException {
        // 末尾のトレーラからハッシュアルゴリズムを判定し、ハッシュ値 D と M1 を切り出す

        int digestLenOffset = 0;
        String algo = null;
        if ((f[f.length - 1] & 0xff) == 0xbc) {
            // ALG_SHA
            digestLenOffset = -1;
            algo = "SHA-1";
        } else if ((f[f.length - 1] & 0xff) == 0xcc) {
            // ALG_SHA_xxx
            digestLenOffset = -2;
            switch (f[f.length - 2] & 0xff) {
            case 0x34:
                // ALG_SHA_256
                algo = "SHA-256";
                break;
            case 0x35:
                // ALG_SHA_512
                algo = "SHA-512";
                break;
            case 0x36:
                // ALG_SHA_384
                algo = "SHA-384";
                break;
            case 0x38:
                // ALG_SHA_224
                algo = "SHA-224";
                break;
            // Any other second-to-last byte leaves algo null and reaches the exception below.
            default:
            }
        }
        if (algo == null) {
            throw new IllegalStateException("parse hash algorithm failure");
        }

        // The digest length comes from the provider, so the split follows whichever hash was
        // chosen.
        int digestLen = MessageDigest.getInstance(algo, BC).getDigestLength();
        this.digest = Arrays.copyOfRange(f, f.length + digestLenOffset - digestLen,
                f.length + digestLenOffset);
        this.message = Arrays.copyOfRange(f, 1, f.length + digestLenOffset - digestLen);
        return algo;
    }

    /**
     * Rebuilds low-level Bouncy Castle key parameters from the key's curve, generator, order and
     * cofactor, so ECDSASigner can check r and s directly.
     */
    private boolean verifyECDSA(BCECPublicKey publicKey) throws IOException {
        ECParameterSpec ecparam = publicKey.getParameters();
        ECDomainParameters domain = new ECDomainParameters(ecparam.getCurve(), ecparam.getG(),
                ecparam.getN(), ecparam.getH());
        ECPublicKeyParameters params = new ECPublicKeyParameters(publicKey.getQ(), domain);

        ECDSASigner signer = new ECDSASigner();
        signer.init(false, params);

        // The signature is taken as r followed by s in equal halves. For 64 bytes, r is bytes 0-31
        // and s is bytes 32-63; with an odd length the last byte is not used.
        byte[] r = ByteBuffer.allocate(this.signature.length / 2)
                .put(this.signature, 0, this.signature.length / 2).array();
        byte[] s = ByteBuffer.allocate(this.signature.length / 2)
                .put(this.signature, this.signature.length / 2, this.signature.length / 2).array();
        // Signum 1 reads both halves as unsigned big-endian integers, so a leading byte of 0x80 or
        // more stays positive.
        BigInteger rr = new BigInteger(1, r);
        BigInteger rs = new BigInteger(1, s);

        String algo = null;
        try {
            // This is thrown inside the try, so it reaches callers wrapped as an IOException.
            if (this.dg14 == null) {
                throw new IllegalStateException("public key algorithm is EC, but DG14 is not found");
            }
            // Uses the first security info whose protocol matches id_AA. Its optional data must be
            // an object identifier naming the signature algorithm; any other type fails the cast
            // and is wrapped as an IOException.
            for (EPSecurityInfo info : this.dg14.getSecurityInfos()) {
                if (!info.getProtocol().getId().equals("2.23.136.1.1.5")) { // id_AA
                    continue;
                }
                if (info.getOptionalData() == null) {
                    throw new IOException(
                            "signatureAlgorithm is not found in ActiveAuthenticationInfo");
                }
                algo = ((ASN1ObjectIdentifier) info.getOptionalData()).getId();
                break;
            }
            if (algo == null) {
                throw new IOException("ActiveAuthenticationInfo is not found in SecurityInfos");
            }
            String md = null;
            switch (algo) {
            case "0.4.0.127.0.7.1.1.4.1.1": // id-ecdsa-plain-SHA1
                md = "SHA-1";
                break;
            case "0.4.0.127.0.7.1.1.4.1.2": // id-ecdsa-plain-SHA224
                md = "SHA-224";
                break;
            case "0.4.0.127.0.7.1.1.4.1.3": // id-ecdsa-plain-SHA256
                md = "SHA-256";
                break;
            case "0.4.0.127.0.7.1.1.4.1.4": // id-ecdsa-plain-SHA384
                md = "SHA-384";
                break;
            case "0.4.0.127.0.7.1.1.4.1.5": // id-ecdsa-plain-SHA512
                md = "SHA-512";
                break;
            case "0.4.0.127.0.7.1.1.4.1.6": // id-ecdsa-plain-RIPEMD160
                md = "RIPEMD160";
                break;
            case "0.4.0.127.0.7.1.1.4.1.8": // id-ecdsa-plain-SHA3-224
                md = "SHA3-224";
                break;
            case "0.4.0.127.0.7.1.1.4.1.9": // id-ecdsa-plain-SHA3-256
                md = "SHA3-256";
                break;
            case "0.4.0.127.0.7.1.1.4.1.10": // id-ecdsa-plain-SHA3-384
                md = "SHA3-384";
                break;
            case "0.4.0.127.0.7.1.1.4.1.11": // id-ecdsa-plain-SHA3-512
                md = "SHA3-512";
                break;
            default:
                throw new IOException("unexpected signature algorithm: " + algo);
            }
            MessageDigest digestMethod = MessageDigest.getInstance(md, BC);
            // The hash length must equal the length of r, which is half the signature. SHA-256
            // needs a 64-byte signature and SHA-384 a 96-byte one; any other pairing stops with an
            // IOException.
            if (digestMethod.getDigestLength() != r.length) {
                throw new IOException("wrong digest length");
            }
            // Unlike the RSA path, only the challenge is hashed here.
            digestMethod.update(this.rndIfd);
            return signer.verifySignature(digestMethod.digest(), rr, rs);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
