/*
 * Builds typed views of a driver license from the card files in the map inherited from CardFiles,
 * and checks the card's signature. Each getter looks up a file by path key, throws
 * FileNotFoundException when it is missing, and parses it. Getters for text-bearing files first
 * build the external-character set, so files 0003 and 0005 must be present even to read the
 * entries. validate hashes the entries, domicile and photo data, compares the result with the
 * RSA-recovered signature from a certificate chosen by subject key identifier, then checks the
 * certificate's validity at the given date.
 */
package jp.co.obnodex.libjeid.dl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;

import jp.co.obnodex.libjeid.CardFiles;
import jp.co.obnodex.libjeid.TrustAnchors;
import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.ValidationResult;
import jp.co.obnodex.libjeid.ValidationResultStatus;
import jp.co.obnodex.libjeid.util.Hex;

public class DriverLicenseFiles extends CardFiles {

    @Override
        public byte[] dump() throws IOException {
            // Only delegates to CardFiles.
            return super.dump();
        }

    /**
     * 運転免許証記載事項(共通情報)を取得する。
     */
    public DriverLicenseCommonData getCommonData() throws IOException {
        byte[] data = files.get("2F01");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseCommonData(data);
    }

    /**
     * PINの設定を取得する。
     */
    public DLPinSetting getPinSetting() throws IOException {
        byte[] data = files.get("000A");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DLPinSetting(data);
    }

    /**
     * 運転免許証の記載事項を取得する。
     */
    public DriverLicenseEntries getEntries() throws IOException {
        // Because the external characters are loaded first, a missing ef3 or ef5 fails before the
        // entries file is looked up.
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        byte[] data = files.get("A00000023101/0001");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseEntries(data, extChars);
    }

    /**
     * 運転免許証の本籍情報を取得する。
     */
    public DriverLicenseRegisteredDomicile getRegisteredDomicile() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        byte[] data = files.get("A00000023101/0002");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseRegisteredDomicile(data, extChars);
    }

    /**
     * 外字を取得する。
     */
    public DriverLicenseExternalCharactors getExternalCharactors() throws IOException {
        byte[] ef3 = files.get("A00000023101/0003");
        byte[] ef5 = files.get("A00000023101/0005");
        if (ef3 == null) {
            throw new FileNotFoundException("file ef3 not found");
        }
        if (ef5 == null) {
            throw new FileNotFoundException("file ef5 not found");
        }
        return new DriverLicenseExternalCharactors(ef3, ef5);
    }

    /**
     * 追記後の記載事項を取得する。
     */
    public DriverLicenseChangedEntries getChangedEntries() throws IOException {
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        byte[] data = files.get("A00000023101/0004");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseChangedEntries(data, extChars);
    }

    /**
     * 追記後の本籍情報を取得する。
     */
    public DriverLicenseChangedEntries getChangedRegisteredDomicile() throws IOException {
        // The changed domicile file is parsed with the same DriverLicenseChangedEntries type used
        // for the changed entries.
        DriverLicenseExternalCharactors extChars = getExternalCharactors();
        byte[] data = files.get("A00000023101/0006");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseChangedEntries(data, extChars);
    }

    /**
     * 署名を取得する。
     */
    public DriverLicenseSignature getSignature() throws IOException {
        byte[] data = files.get("A00000023101/0007");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicenseSignature(data);
    }

    /**
     * 写真データを取得する。
     */
    public DriverLicensePhoto getPhoto() throws IOException {
        byte[] data = files.get("A00000023102/0001");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new DriverLicensePhoto(data);
    }

    /**
     * 現在の時刻を用いて、電子証明書の検証を行う。
     *
     * @return 検証結果
     */
    public ValidationResult validate() throws IOException {
        // Uses a default ValidationParameters, whose date the documentation describes as the
        // current time.
        return validate(new ValidationParameters());
    }

    /**
     * 指定されたパラメータを用いて、電子証明書の検証を行う。
     * 
     * @param param パラメータ
     * @return 検証結果
     */
    public ValidationResult validate(ValidationParameters param) throws IOException {
        X509Certificate cert = null;
        try {
            DriverLicenseSignature signature = getSignature();

            // 記載事項
            byte[] entriesHash = get("A00000023101/0001");
            // 本籍情報
            byte[] tradeHash = get("A00000023101/0002");
            // 写真データ
            byte[] photoHash = get("A00000023102/0001");

            // The digest covers the entries, domicile and photo values in this exact order; a
            // different order gives a different SHA-256 value.
            MessageDigest mdEntries =  MessageDigest.getInstance("SHA256");
            mdEntries.update(entriesHash);
            mdEntries.update(tradeHash);
            mdEntries.update(photoHash);
            
            // The certificate is chosen by the subject key identifier in hex with no separator;
            // null means no match and gives the result "cert_not_found".
            cert = TrustAnchors.getDLCertificate(Hex.encode(signature.getSubjectKeyIdentifier(), ""));
            if (cert == null) {
                return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE,
                                            "cert_not_found");
            }

            PublicKey pubkey = cert.getPublicKey();
            // Decrypting with the public key recovers the signed block. It matches only if, after
            // padding is removed, it is exactly the 32-byte SHA-256 digest with nothing wrapped
            // around it.
            Cipher rsa = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pubkey);
            if (!Arrays.equals(rsa.doFinal(signature.getSignature()),
                               mdEntries.digest())) {
                return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE,
                                            "digest_mismatch");
            }
        } catch (FileNotFoundException e) {
            // A missing file, including the signature file, gives "file_not_found"; any other
            // exception is reported with its text after "unknown: ".
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE,
                                        "file_not_found");
        } catch (Exception e) {
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE,
                                        "unknown: " + e.toString());
        }
        try {
            // The certificate's dates are checked only after the signature matches; an expired or
            // not-yet-valid certificate at param.getDate() gives INVALID_CERTIFICATE.
            if (cert != null)
                cert.checkValidity(param.getDate());
            else
                throw new CertificateException("not found certificate");
        } catch (CertificateException e) {
            return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE);
        }
        return new ValidationResult(ValidationResultStatus.VALID);
    }
}
