package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.util.Date;

import jp.co.obnodex.libjeid.dl.DriverLicenseChangedEntries;
import jp.co.obnodex.libjeid.dl.DriverLicenseEntries;
import jp.co.obnodex.libjeid.dl.DriverLicenseExternalCharactors;
import jp.co.obnodex.libjeid.dl.DriverLicenseFiles;
import jp.co.obnodex.libjeid.dl.DriverLicensePhoto;
import jp.co.obnodex.libjeid.dl.DriverLicenseRegisteredDomicile;
import jp.co.obnodex.libjeid.dl.DriverLicenseSignature;

/**
 * 運転免許証のAP。暗証番号1・2の照合(MFでVERIFY P2=81/82)の後、DF1(記載事項等)と
 * DF2(写真)のファイルを読み取る。照合済みの状態はDFを選択しても保たれる。
 */
public class DriverLicenseAP {
    static final String AID_DF1 = "A00000023101";
    static final String AID_DF2 = "A00000023102";

    private final JeidReader reader;

    public DriverLicenseAP(JeidReader reader) {
        this.reader = reader;
    }

    /**
     * 暗証番号1を照合する。
     */
    public void verifyPin1(String pin) throws IOException, InvalidPinException {
        verify(0x81, pin);
    }

    /**
     * 暗証番号2を照合する。
     */
    public void verifyPin2(String pin) throws IOException, InvalidPinException {
        verify(0x82, pin);
    }

    private void verify(int ref, String pin) throws IOException, InvalidPinException {
        reader.selectMF();
        reader.verify(ref, pin);
    }

    /** DF(nullはMF)のEFを終端まで読む。 */
    private byte[] read(String df, String ef) throws IOException {
        if (df == null) {
            reader.selectMF();
        } else {
            reader.selectDF(df);
        }
        reader.selectEF(ef);
        return reader.readBinary(0x7FFF);
    }

    public DriverLicenseExternalCharactors getExternalCharactors() throws IOException {
        return new DriverLicenseExternalCharactors(read(AID_DF1, "0003"), read(AID_DF1, "0005"));
    }

    public DriverLicenseEntries getEntries() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        return new DriverLicenseEntries(read(AID_DF1, "0001"), extChars);
    }

    public DriverLicenseChangedEntries getChangedEntries() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        return new DriverLicenseChangedEntries(read(AID_DF1, "0004"), extChars);
    }

    public DriverLicenseRegisteredDomicile getRegisteredDomicile() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        return new DriverLicenseRegisteredDomicile(read(AID_DF1, "0002"), extChars);
    }

    public DriverLicenseChangedEntries getChangedRegisteredDomicile() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        return new DriverLicenseChangedEntries(read(AID_DF1, "0006"), extChars);
    }

    public DriverLicensePhoto getPhoto() throws IOException {
        return new DriverLicensePhoto(read(AID_DF2, "0001"));
    }

    public DriverLicenseSignature getSignature() throws IOException {
        return new DriverLicenseSignature(read(AID_DF1, "0007"));
    }

    /**
     * 検証に使うファイルをすべて読み取る。暗証番号2を照合していない場合、
     * 読み取れないファイル(6982)は含まれない。
     */
    public DriverLicenseFiles readFiles() throws IOException {
        DriverLicenseFiles files = new DriverLicenseFiles();
        String[][] paths = {{null, "2F01"}, {null, "000A"}, {AID_DF1, "0001"}, {AID_DF1, "0002"},
                            {AID_DF1, "0003"}, {AID_DF1, "0004"}, {AID_DF1, "0005"}, {AID_DF1, "0006"},
                            {AID_DF1, "0007"}, {AID_DF2, "0001"}};
        for (String[] p : paths) {
            try {
                byte[] data = read(p[0], p[1]);
                files.put(reader.getPath(), data);
            } catch (APDUException e) {
                if (e.getResponseAPDU().getSw() != 0x6982) {
                    throw e;
                }
            }
        }
        files.setReadDate(new Date());
        files.updateSha256Digest();
        return files;
    }
}
