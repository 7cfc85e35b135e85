package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.obnodex.libjeid.util.Hex;

/**
 * カード内の秘密鍵(利用者証明用または署名用)で署名するSignature。
 * 対応アルゴリズム: SHA1withRSA、SHA256withRSA。カードにはDigestInfoを渡す。
 */
public class JPKISignature extends Signature {
    private final JPKIAP ap;
    private final int type;
    private final MessageDigest md;
    private final byte[] digestInfoPrefix;

    public JPKISignature(JPKIAP ap, int type, String algo) throws NoSuchAlgorithmException {
        super(algo);
        this.ap = ap;
        this.type = type;
        if ("SHA256withRSA".equalsIgnoreCase(algo)) {
            md = MessageDigest.getInstance("SHA-256");
            digestInfoPrefix = Hex.decode("3031300D060960864801650304020105000420");
        } else if ("SHA1withRSA".equalsIgnoreCase(algo)) {
            md = MessageDigest.getInstance("SHA-1");
            digestInfoPrefix = Hex.decode("3021300906052B0E03021A05000414");
        } else {
            throw new NoSuchAlgorithmException(algo);
        }
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) {
        md.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        throw new InvalidKeyException("verification is not supported");
    }

    @Override
    protected void engineUpdate(byte b) {
        md.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        md.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        byte[] digest = md.digest();
        byte[] info = new byte[digestInfoPrefix.length + digest.length];
        System.arraycopy(digestInfoPrefix, 0, info, 0, digestInfoPrefix.length);
        System.arraycopy(digest, 0, info, digestInfoPrefix.length, digest.length);
        try {
            return type == JPKIAP.TYPE_AUTH ? ap.signWithAuthKey(info) : ap.signWithSignKey(info);
        } catch (IOException | InvalidPinException e) {
            throw new SignatureException(e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new SignatureException("verification is not supported");
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException(param);
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException(param);
    }
}
