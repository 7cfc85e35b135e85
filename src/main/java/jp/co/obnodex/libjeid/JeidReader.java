package jp.co.obnodex.libjeid;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import jp.co.obnodex.libjeid.util.Hex;

/**
 * ISO 7816-4のAPDU(SELECT / READ BINARY / VERIFY / COMPUTE DIGITAL SIGNATURE)でカードにアクセスする。
 * 選択中のDF(AID)とEFを保持し、読み取ったファイルのパスをgetPath()で返す。
 */
public class JeidReader {
    /** 運転免許証 DF1。 */
    static final String AID_DL = "A00000023101";
    /** マイナンバーカード 券面事項入力補助AP。 */
    static final String AID_IN_TEXT = "D3921000310001010408";
    /** マイナンバーカード 券面AP。 */
    static final String AID_IN_VISUAL = "D3921000310001010402";
    /** マイナンバーカード 公的個人認証AP。 */
    static final String AID_JPKI = "D392F000260100000001";
    /** 在留カード等 DF1。 */
    static final String AID_RC = "D392F0004F0200000000000000000000";

    private static final int SW_OK = 0x9000;
    /** READ BINARY 1回あたりの最大長(Le=00)。 */
    private static final int READ_CHUNK = 256;

    private final IsoDep isoDep;
    /** 選択中のDFのAID(大文字16進)。MFの場合はnull。 */
    private String currentDF;
    /** 選択中のEF(4桁16進)。 */
    private String currentEF;

    public JeidReader(Tag tag) throws IOException {
        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            throw new IOException("IsoDep is not supported by this tag");
        }
        isoDep.connect();
        isoDep.setTimeout(5000);
    }

    /**
     * カードとの接続を閉じる。
     */
    public void close() throws IOException {
        isoDep.close();
    }

    /**
     * コマンドAPDUを送り、応答APDUを返す(ステータスワードは検査しない)。
     */
    public ResponseAPDU transceive(byte[] command) throws IOException {
        return new ResponseAPDU(isoDep.transceive(command));
    }

    private ResponseAPDU check(ResponseAPDU res) throws APDUException {
        if (res.getSw() != SW_OK) {
            throw new APDUException(res);
        }
        return res;
    }

    /**
     * 各カードのAPを順に選択し、最初に選択できたカード種別を返す。
     */
    public CardType detectCardType() throws IOException {
        if (trySelectDF(AID_DL)) {
            return CardType.DL;
        }
        if (trySelectDF(AID_IN_TEXT)) {
            return CardType.IN;
        }
        if (trySelectDF(AID_RC)) {
            return CardType.RC;
        }
        return CardType.UNKNOWN;
    }

    private boolean trySelectDF(String aid) throws IOException {
        try {
            selectDF(aid);
            return true;
        } catch (APDUException e) {
            return false;
        }
    }

    public DriverLicenseAP selectDriverLicenseAP() throws IOException {
        selectDF(AID_DL);
        return new DriverLicenseAP(this);
    }

    public ResidenceCardAP selectResidenceCardAP() throws IOException {
        selectDF(AID_RC);
        return new ResidenceCardAP(this);
    }

    public INTextAP selectINTextAP() throws IOException {
        selectDF(AID_IN_TEXT);
        return new INTextAP(this);
    }

    public INVisualAP selectINVisualAP() throws IOException {
        selectDF(AID_IN_VISUAL);
        return new INVisualAP(this);
    }

    public JPKIAP selectJPKIAP() throws IOException {
        selectDF(AID_JPKI);
        return new JPKIAP(this);
    }

    /**
     * MFを選択する。
     */
    public void selectMF() throws IOException {
        check(transceive(new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C}));
        currentDF = null;
        currentEF = null;
    }

    /**
     * DFをAID(16進文字列)で選択する。
     */
    public void selectDF(String aid) throws IOException {
        byte[] name = Hex.decode(aid);
        byte[] cmd = new byte[5 + name.length];
        cmd[1] = (byte) 0xA4;
        cmd[2] = 0x04;
        cmd[3] = 0x0C;
        cmd[4] = (byte) name.length;
        System.arraycopy(name, 0, cmd, 5, name.length);
        check(transceive(cmd));
        currentDF = Hex.encode(name);
        currentEF = null;
    }

    /**
     * 選択中のDF配下のEFを識別子(4桁16進、空白可: "0001", "00 0A")で選択する。
     */
    public void selectEF(String fid) throws IOException {
        byte[] id = Hex.decode(fid);
        if (id.length != 2) {
            throw new IllegalArgumentException("invalid EF id: " + fid);
        }
        check(transceive(new byte[]{0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, id[0], id[1]}));
        currentEF = Hex.encode(id);
    }

    /**
     * 選択中のファイルのパス。MF直下は"EF"、DF配下は"AID/EF"。
     */
    public String getPath() {
        return currentDF == null ? currentEF : currentDF + "/" + currentEF;
    }

    /**
     * 選択中のEFを先頭からlenバイト読む。ファイルがlenより短い場合は終端までを返す。
     */
    public byte[] readBinary(int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < len) {
            int offset = out.size();
            if (offset > 0x7FFF) {
                throw new IOException("offset too large: " + offset);
            }
            int le = Math.min(len - offset, READ_CHUNK);
            ResponseAPDU res = transceive(new byte[]{0x00, (byte) 0xB0,
                    (byte) (offset >> 8), (byte) offset, (byte) le});
            int sw = res.getSw();
            byte[] data = res.getData();
            out.write(data, 0, Math.min(data.length, le));
            if (sw == SW_OK && data.length > 0) {
                continue;
            }
            // 6282: 要求長に達する前にファイル終端、6B00: 終端を越えたオフセット
            if (sw == 0x6282 || (sw == 0x6B00 && offset > 0) || sw == SW_OK) {
                break;
            }
            throw new APDUException(res);
        }
        return out.toByteArray();
    }

    /**
     * 選択中の暗証番号EFの残り試行回数を返す。0の場合は閉塞。
     */
    public int getPin() throws IOException {
        ResponseAPDU res = transceive(new byte[]{0x00, 0x20, 0x00, (byte) 0x80});
        int sw = res.getSw();
        if ((sw & 0xFFF0) == 0x63C0) {
            return sw & 0x0F;
        }
        if (sw == 0x6983 || sw == 0x6984) {
            return 0;
        }
        throw new APDUException(res);
    }

    /**
     * 選択中の暗証番号EFで暗証番号(ASCII)を照合する。
     */
    public void verify(String pin) throws IOException, InvalidPinException {
        verify(0x80, pin);
    }

    /**
     * 暗証番号(ASCII)を照合する。reference: VERIFYのP2(0x80は選択中の暗証番号EF)。
     */
    public void verify(int reference, String pin) throws IOException, InvalidPinException {
        byte[] p = pin.getBytes("US-ASCII");
        byte[] cmd = new byte[5 + p.length];
        cmd[1] = 0x20;
        cmd[3] = (byte) reference;
        cmd[4] = (byte) p.length;
        System.arraycopy(p, 0, cmd, 5, p.length);
        ResponseAPDU res = transceive(cmd);
        int sw = res.getSw();
        if (sw == SW_OK) {
            return;
        }
        if ((sw & 0xFFF0) == 0x63C0) {
            throw new InvalidPinException(sw & 0x0F);
        }
        if (sw == 0x6983 || sw == 0x6984) {
            throw new InvalidPinException(0);
        }
        throw new APDUException(res);
    }

    /**
     * 選択中の秘密鍵EFでデータに署名する(COMPUTE DIGITAL SIGNATURE)。
     */
    public byte[] sign(byte[] data) throws IOException {
        if (data.length > 255) {
            throw new IOException(String.format(Locale.US, "data too long: %d", data.length));
        }
        byte[] cmd = new byte[6 + data.length];
        cmd[0] = (byte) 0x80;
        cmd[1] = 0x2A;
        cmd[2] = 0x00;
        cmd[3] = (byte) 0x80;
        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        return check(transceive(cmd)).getData();
    }
}
