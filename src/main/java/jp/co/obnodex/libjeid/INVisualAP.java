/*
 * Reads the visual card application through a shared JeidReader, using the same select-then-read
 * pattern as the text application. readFiles always reads file 0003 and up to three more, sizing
 * TLV files from a 7-byte header via ASN1PartialParser. The entries and number readers each parse
 * a single file. verifyPin crosses applications: it verifies the text application's PIN, reads the
 * number there, returns to this application and uses that number as PIN A.
 */
package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.util.Date;

import jp.co.obnodex.libjeid.in.INTextMyNumber;
import jp.co.obnodex.libjeid.in.INVisualEntries;
import jp.co.obnodex.libjeid.in.INVisualFiles;
import jp.co.obnodex.libjeid.in.INVisualMyNumber;

/**
 * 券面AP(券面の記載事項)を読み取る。
 */
public class INVisualAP {
    private JeidReader reader;

    public INVisualAP(JeidReader reader) {
        this.reader = reader;
    }

    public INVisualFiles readFiles() throws IOException {
        INVisualFiles files = new INVisualFiles();

        // Unlike the later files, this one has no guard, so any APDU error here aborts readFiles.
        reader.selectEF("0003");
        byte[] entryHeader = reader.readBinary(7);
        int size = new ASN1PartialParser(entryHeader).getSize();
        byte[] entryBody = reader.readBinary(size);
        files.put(reader.getPath(), entryBody);

        // 2.券面事項
        try {
            reader.selectEF("0002");
            byte[] header = reader.readBinary(7);
            int size2 = new ASN1PartialParser(header).getSize();
            byte[] body = reader.readBinary(size2);
            files.put(reader.getPath(), body);
        } catch (APDUException e) {
            // Status 0x6982 skips this file; any other status propagates.
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        try {
            reader.selectEF("0004");
            // This is a fixed-length file, read as 568 bytes without a header.
            byte[] data = reader.readBinary(568);
            files.put(reader.getPath(), data);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        // 5.個人番号
        try {
            reader.selectEF("0005");
            byte[] header = reader.readBinary(7);
            int size2 = new ASN1PartialParser(header).getSize();
            byte[] body = reader.readBinary(size2);
            files.put(reader.getPath(), body);
        } catch (APDUException e) {
            if (e.getResponseAPDU().getSw() != 0x6982) {
                throw e;
            }
        }

        // These are set after all reads, so skipped files are absent from the result.
        files.setReadDate(new Date());
        files.updateSha256Digest();

        return files;
    }

    /**
     * カードから読み取った券面事項をもとに券面表面のデータを生成する。
     *
     * @return 券面表面のデータ。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。
     */
    public INCardFrontEntries getFrontEntries()
            throws IOException, InvalidPinException {
        byte[] data = this.readVisualEntriesBytes();
        return new INCardFrontEntries(data);
    }

    public INVisualEntries readEntries() throws IOException {
        byte[] data = this.readVisualEntriesBytes();
        return new INVisualEntries(data);
    }

    /**
     * getFrontEntries and readEntries share this; it reads the whole TLV in two steps.
     */
    protected byte[] readVisualEntriesBytes() throws IOException {
        this.reader.selectEF("0002");
        byte[] header = this.reader.readBinary(7);
        int size = new ASN1PartialParser(header).getSize();
        return this.reader.readBinary(size);
    }

    /**
     * マイナンバーを読み取る。
     *
     * @return マイナンバー。
     * @throws IOException 通信エラー。
     * @throws UnsupportedOperationException サポートされていないカードリーダ。
     */
    public INVisualMyNumber readMyNumber() throws IOException, UnsupportedOperationException {
        // 5.個人番号
        reader.selectEF("0005");
        byte[] header = reader.readBinary(7);
        int size = new ASN1PartialParser(header).getSize();
        byte[] body = reader.readBinary(size);
        return new INVisualMyNumber(body);
    }

    /**
     * 券面AP暗証番号A(マイナンバー)の試行残数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getPinA() throws IOException {
        // getPin and verify take no file argument, so this select chooses PIN A rather than PIN B.
        reader.selectEF("0013");
        return reader.getPin();
    }

    /**
     * 券面AP暗証番号A(マイナンバー)を検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyPinA(String pin) throws IOException, InvalidPinException {
        reader.selectEF("0013");
        reader.verify(pin);
    }

    /**
     * 券面AP暗証番号Bの試行残数を取得する。
     *
     * @return 残り試行回数: 0の場合はカードが閉塞済み。
     * @throws IOException 通信エラー。
     */
    public int getPinB() throws IOException {
        reader.selectEF("0012");
        return reader.getPin();
    }

    /**
     * 券面AP暗証番号Bを検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラー。
     * @throws InvalidPinException 暗証番号エラー。残り試行回数を保持。
     */
    public void verifyPinB(String pin) throws IOException, InvalidPinException {
        reader.selectEF("0012");
        reader.verify(pin);
    }

    /**
     * 券面事項入力補助APの暗証番号で認証し、読み取ったマイナンバーで暗証番号Aを検証する。
     *
     * @param pin 暗証番号。
     * @throws IOException 通信エラーなど。
     * @throws InvalidPinException 暗証番号エラー。
     */
    public void verifyPin(String pin) throws IOException, InvalidPinException {
        // The steps must stay in this order. The number file is read only after the text PIN
        // passes, and the visual DF is selected again before verifyPinA because selectINTextAP
        // moved the reader to the other application.
        try {
            // 1.券面事項入力補助APを選択し、暗証番号で検証
            this.reader.selectINTextAP().verifyPin(pin);

            // 2.暗証番号Aで検証するため、マイナンバーの取得
            reader.selectEF("0001");
            byte[] data = reader.readBinary(17);
            // The number read here is passed as PIN A for this application.
            String myNumber = new INTextMyNumber(data).getMyNumber();

            // 3.券面APのSELECT
            reader.selectDF("D3921000310001010402");

            // マイナンバーで暗証番号Aを検証
            this.verifyPinA(myNumber);
        } catch (InvalidPinException e) {
            // INVisualAPに戻す
            reader.selectDF("D3921000310001010402");
            // Only an InvalidPinException reselects the visual DF before rethrowing; an
            // IOException leaves the reader on whatever was selected when it failed.
            throw e;
        }
    }
}
