/*
 * Reads the text card application through a shared JeidReader. Every method first selects an
 * elementary file by its id and then reads or verifies, so the selection made just before is what
 * the reader call acts on. readFiles collects up to seven files into an INTextFiles keyed by the
 * reader's current path, reading either a fixed byte count or, for TLV files, a 7-byte header
 * whose ASN1PartialParser size gives the full length. The single-item readers wrap the bytes in
 * parsed types, and the PIN methods select one of three PIN files before asking for remaining
 * tries or verifying.
 */
package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.util.Date;

import jp.co.obnodex.libjeid.in.INTextAttributes;
import jp.co.obnodex.libjeid.in.INTextFiles;
import jp.co.obnodex.libjeid.in.INTextMyNumber;

/**
 * 券面事項入力補助AP(テキスト)からマイナンバーや属性情報を読み取る。
 */
public class INTextAP {
    private JeidReader reader;

    public INTextAP(JeidReader reader) {
        this.reader = reader;
    }

    /**
     * A file the card answers with status 0x6982 is left out instead of failing the whole read;
     * any other APDU status is rethrown.
     */
    public INTextFiles readFiles() throws IOException {
        INTextFiles files = new INTextFiles();

        // 1. 個人番号
        this.reader.selectEF("0001");
        try {
            // The 17-byte fixed length is the same one readMyNumber uses.
            byte[] data = this.reader.readBinary(17);
            // The key comes from getPath after the select, so it reflects the file just selected.
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        // 2.属性情報
        try {
            this.reader.selectEF("0002");
            byte[] header = this.reader.readBinary(7);
            // getSize counts the header too, so the second read asks for the whole TLV. For
            // example, header 30 82 01 0A leads to a 270-byte read.
            int size = new ASN1PartialParser(header).getSize();
            byte[] data = this.reader.readBinary(size);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            this.reader.selectEF("0003");
            byte[] data = this.reader.readBinary(336);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            this.reader.selectEF("0004");
            byte[] data = this.reader.readBinary(568);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            this.reader.selectEF("0005");
            byte[] header = this.reader.readBinary(7);
            int size = new ASN1PartialParser(header).getSize();
            byte[] data = this.reader.readBinary(size);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            this.reader.selectEF("0006");
            byte[] data = this.reader.readBinary(269);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            this.reader.selectEF("0007");
            byte[] data = this.reader.readBinary(537);
            files.put(this.reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        // These are set only after all reads, so a skipped file is simply absent from the returned
        // set.
        files.setReadDate(new Date());
        files.updateSha256Digest();

        return files;
    }

    /**
     * マイナンバー(12桁)のみを読み取る。
     *
     * @return マイナンバー。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。
     * @throws UnsupportedOperationException サポートされていないカードリーダ。
     */
    public String getMyNumber() throws IOException, InvalidPinException, UnsupportedOperationException {
        // Selects and reads the number file on every call; nothing is cached.
        return this.readMyNumber().getMyNumber();
    }

    /**
     * マイナンバーを読み取る。
     *
     * @return マイナンバー。
     * @throws IOException 通信エラー。
     * @throws UnsupportedOperationException サポートされていないカードリーダ。
     */
    public INTextMyNumber readMyNumber() throws IOException, UnsupportedOperationException {
        this.reader.selectEF("0001");
        byte[] data = this.reader.readBinary(17);
        return new INTextMyNumber(data);
    }

    /**
     * カードから読み取った属性情報をもとに入力補助アプリケーション仕様の券面入力補助データを生成する。
     *
     * @return 券面入力補助データ。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。
     */
    public INCardInputHelperEntries getEntries()
            throws IOException, InvalidPinException {
        byte[] data = this.readAttributesBytes();
        return new INCardInputHelperEntries(data);
    }

    /**
     * 属性情報を読み取る。
     *
     * @return 属性情報。
     * @throws IOException IOのエラー。
     */
    public INTextAttributes readAttributes() throws IOException {
        byte[] data = this.readAttributesBytes();
        return new INTextAttributes(data);
    }

    /**
     * getEntries and readAttributes share this, so both parse the same complete TLV obtained
     * through the header-size read.
     */
    protected byte[] readAttributesBytes() throws IOException {
        this.reader.selectEF("0002");
        byte[] header = this.reader.readBinary(7);
        int size = new ASN1PartialParser(header).getSize();
        return this.reader.readBinary(size);
    }

    /**
     * 券面事項入力補助AP暗証番号の試行残数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getPin() throws IOException {
        // getPin and verify take no file argument, so the preceding select decides which PIN they
        // address.
        this.reader.selectEF("0011");
        return this.reader.getPin();
    }

    /**
     * 券面事項入力補助AP暗証番号を検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyPin(String pin)
            throws IOException, InvalidPinException {
        // Selects the same PIN file as getPin; InvalidPinException from the reader passes straight
        // through.
        this.reader.selectEF("0011");
        this.reader.verify(pin);
    }

    /**
     * 券面事項入力補助AP暗証番号Aの試行残数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getPinA() throws IOException {
        // This is PIN A's file; getPinB and verifyPinB use a separate one.
        this.reader.selectEF("0014");
        return this.reader.getPin();
    }

    /**
     * 券面事項入力補助AP暗証番号Aを検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyPinA(String pin)
            throws IOException, InvalidPinException {
        this.reader.selectEF("0014");
        this.reader.verify(pin);
    }

    /**
     * 券面事項入力補助AP暗証番号Bの試行残数を取得する
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getPinB() throws IOException {
        this.reader.selectEF("0015");
        return this.reader.getPin();
    }

    /**
     * 券面事項入力補助AP暗証番号Bを検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyPinB(String pin)
            throws IOException, InvalidPinException {
        this.reader.selectEF("0015");
        this.reader.verify(pin);
    }
}
