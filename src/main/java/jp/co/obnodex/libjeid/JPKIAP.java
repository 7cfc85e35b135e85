package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Reads certificates and PIN state from this AP and signs on the card with the auth or sign key.
 */
public class JPKIAP {

    /** 認証用証明書。 */
    public static final int TYPE_AUTH = 0x01;
    /** 署名用証明書。 */
    public static final int TYPE_SIGN = 0x02;

    private JeidReader reader;

    public JPKIAP(JeidReader reader) {
        this.reader = reader;
    }

    /**
     * カードのTokenInfoを読み取る。
     *
     * @return TokenInfo文字列
     * @throws IOException 通信エラー。
     */
    public String getTokenInfo() throws IOException {
        this.reader.selectEF("00 06");
        byte[] data = this.reader.readBinary(0x20);
        // Decoded with the platform default charset. trim drops leading and trailing spaces and
        // control characters.
        return new String(data).trim();
    }

    /**
     * 利用者証明用電子証明書の暗証番号の試行回数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getAuthPin() throws IOException {
        this.reader.selectEF("00 18");
        return this.reader.getPin();
    }

    /**
     * 利用者証明用電子証明書の暗証番号を検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyAuthPin(String pin) throws IOException, InvalidPinException {
        this.reader.selectEF("00 18");
        this.reader.verify(pin);
    }

    /**
     * 署名用電子証明書のパスワードの試行回数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getSignPin() throws IOException {
        this.reader.selectEF("00 1B");
        return this.reader.getPin();
    }

    /**
     * 署名用電子証明書のパスワードを検証する(英字は大文字に変換する)。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifySignPin(String pin) throws IOException, InvalidPinException {
        this.reader.selectEF("00 1B");
        // Uppercasing with Locale.ROOT keeps the result independent of the device locale. Under a
        // Turkish locale, for example, 'i' would not become 'I'.
        this.reader.verify(pin.toUpperCase(Locale.ROOT));
    }

    /**
     * 利用者証明用電子証明書を読み取る。
     *
     * @return 証明書。
     * @throws IOException 通信エラー。
     * @throws CertificateException フォーマットエラー。
     */
    public JPKICertificate getAuthCert() throws IOException, CertificateException {
        this.reader.selectEF("00 0A");
        // Seven bytes cover the largest header ASN1PartialParser accepts. The second read returns
        // the whole certificate TLV, header included.
        byte[] header = this.reader.readBinary(0x07);
        int size = new ASN1PartialParser(header).getSize();
        return JPKICertificate.getInstance(this.reader.readBinary(size));
    }

    /**
     * 署名用電子証明書を読み取る。
     *
     * @return 証明書。
     * @throws IOException 通信エラー。
     * @throws CertificateException フォーマットエラー。
     */
    public JPKICertificate getSignCert() throws IOException, InvalidPinException, CertificateException {
        this.reader.selectEF("00 01");
        byte[] header = this.reader.readBinary(0x07);
        int size = new ASN1PartialParser(header).getSize();
        return JPKICertificate.getInstance(this.reader.readBinary(size));
    }

    /**
     * 利用者証明用認証局証明書を読み取る。
     *
     * @return 認証局証明書。
     * @throws IOException 通信エラー。
     * @throws CertificateException フォーマットエラー。
     */
    public JPKICertificate getAuthCACert() throws IOException, CertificateException {
        this.reader.selectEF("00 0B");
        byte[] header = this.reader.readBinary(0x07);
        int size = new ASN1PartialParser(header).getSize();
        return JPKICertificate.getInstance(this.reader.readBinary(size));
    }

    /**
     * 署名用認証局証明書を読み取る。
     *
     * @return 認証局証明書。
     * @throws IOException 通信エラー。
     * @throws CertificateException フォーマットエラー。
     */
    public JPKICertificate getSignCACert() throws IOException, CertificateException {
        this.reader.selectEF("00 02");
        byte[] header = this.reader.readBinary(0x07);
        int size = new ASN1PartialParser(header).getSize();
        byte[] data = this.reader.readBinary(size);
        // X.509証明書として解析できることを確認する
        Certificate.getInstance(new ASN1StreamParser(data).readObject());
        return JPKICertificate.getInstance(data);
    }

    /**
     * 利用者証明用電子証明書の秘密鍵で署名するSignatureオブジェクトを取得する。
     *
     * @param algo アルゴリズム
     * @return Signatureオブジェクト。
     * @throws NoSuchAlgorithmException アルゴリズムが対応していない。
     */
    public JPKISignature getAuthSignature(String algo) throws NoSuchAlgorithmException {
        // The TYPE value passed here selects the key. TYPE_AUTH and TYPE_SIGN are the only values
        // defined.
        return new JPKISignature(this, TYPE_AUTH, algo);
    }

    /**
     * 署名用電子証明書の秘密鍵で署名するSignatureオブジェクトを取得する。
     *
     * @param algo アルゴリズム
     * @return Signatureオブジェクト。
     * @throws NoSuchAlgorithmException アルゴリズムが対応していない。
     */
    public JPKISignature getSignSignature(String algo) throws NoSuchAlgorithmException {
        return new JPKISignature(this, TYPE_SIGN, algo);
    }

    /**
     * 利用者証明用電子証明書の秘密鍵で署名する。
     *
     * @param data 署名対象データ
     * @return 署名
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    protected byte[] signWithAuthKey(byte[] data) throws IOException, InvalidPinException {
        // The auth key is EF 0017 and the sign key EF 001A; sign acts after this selection.
        this.reader.selectEF("00 17");
        return this.reader.sign(data);
    }

    /**
     * 署名用電子証明書の秘密鍵で署名する。
     *
     * @param data 署名対象データ
     * @return 署名
     * @throws IOException 通信エラー。
     */
    protected byte[] signWithSignKey(byte[] data) throws IOException {
        this.reader.selectEF("00 1A");
        return this.reader.sign(data);
    }
}
