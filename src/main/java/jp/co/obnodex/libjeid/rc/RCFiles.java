/*
 * Gives typed access to raw file contents held in the inherited files map. Each getter looks up a
 * fixed key, throws FileNotFoundException when the lookup yields null, and hands the bytes to the
 * matching class, which decodes them in its constructor. validate links three of those files: it
 * feeds the image and photo bytes to the signature object, then checks its certificate. load
 * rebuilds an instance from bytes produced by dump.
 */
package jp.co.obnodex.libjeid.rc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import jp.co.obnodex.libjeid.CardFiles;
import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.ValidationResult;
import jp.co.obnodex.libjeid.ValidationResultStatus;

/**
 * カードの各ファイルにアクセスするためのクラス．
 *
 * @see jp.co.obnodex.libjeid.CardFiles
 */
public class RCFiles extends CardFiles {

    /**
     * 各ファイルのデータをダンプします．
     *
     * @return ダンプデータ
     */
    public byte[] dump() throws IOException {
        // Delegates unchanged to CardFiles.
        return super.dump();
    }

    /**
     * dump()で生成したデータを読み込み，新しいRCFilesオブジェクトを生成します．
     *
     * @param buf ダンプデータ
     * @return RCFilesオブジェクト
     * @throws IOException I/Oエラー
     */
    public static RCFiles load(byte[] buf) throws IOException {
        // Passes a fresh RCFiles as the object to fill. The cast throws ClassCastException if the
        // parent's load returns anything other than an RCFiles.
        return (RCFiles)load(buf, new RCFiles());
    }

    /**
     * 共通データ構造を取得します．
     *
     * @return 共通データ構造
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCCommonData getCommonData() throws IOException {
        // A null lookup result is reported as file not found. Bytes that are present but malformed
        // fail later, inside the constructor, with IOException.
        byte[] data = files.get("000B");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCCommonData(data);
    }

    /**
     * カード種別を取得します．
     *
     * @return カード種別
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCCardType getCardType() throws IOException {
        byte[] data = files.get("000A");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCCardType(data);
    }

    /**
     * カード記載事項を取得します．
     *
     * @return カード記載事項
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCCardEntries getCardEntries() throws IOException {
        // Keys containing a slash join two parts. This first part is shared with getPhoto, while
        // the address, permission and update-status getters use a different one.
        byte[] data = files.get("D392F0004F0200000000000000000000/0005");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCCardEntries(data);
    }

    /**
     * 顔写真を取得します．
     *
     * @return 顔写真
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCPhoto getPhoto() throws IOException {
        byte[] data = files.get("D392F0004F0200000000000000000000/0006");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCPhoto(data);
    }

    /**
     * 住所を取得します．
     *
     * @return 住所
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCAddress getAddress() throws IOException {
        byte[] data = files.get("D392F0004F0300000000000000000000/0001");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCAddress(data);
    }

    /**
     * 包括許可を取得します．
     *
     * @return 包括許可
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCComprehensivePermission getComprehensivePermission() throws IOException {
        byte[] data = files.get("D392F0004F0300000000000000000000/0002");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCComprehensivePermission(data);
    }

    /**
     * 個別許可を取得します．
     *
     * @return 個別許可
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCIndividualPermission getIndividualPermission() throws IOException {
        byte[] data = files.get("D392F0004F0300000000000000000000/0003");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCIndividualPermission(data);
    }

    /**
     * 更新状態を取得します．
     *
     * @return 更新状態
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCUpdateStatus getUpdateStatus() throws IOException {
        byte[] data = files.get("D392F0004F0300000000000000000000/0004");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCUpdateStatus(data);
    }

    /**
     * 電子署名を取得します．
     *
     * @return 電子署名
     * @throws FileNotFoundException ファイルが読み取れない場合
     * @throws IOException I/Oエラー
     */
    public RCSignature getSignature() throws IOException {
        byte[] data = files.get("D392F0004F0400000000000000000000/0002");
        if (data == null) {
            throw new FileNotFoundException("file not found");
        }
        return new RCSignature(data);
    }

    /**
     * すべてのファイルを検証します．
     *
     * @return 検証結果
     * @throws IOException I/Oエラー
     */
    public ValidationResult validate() throws IOException {
        // Uses a freshly constructed ValidationParameters, so the certificate check runs with its
        // default settings.
        ValidationParameters param = new ValidationParameters();
        return validate(param);
    }

    /**
     * すべてのファイルを検証します．
     *
     * @param param 検証オプション
     * @return 検証結果
     * @throws IOException I/Oエラー
     */
    public ValidationResult validate(ValidationParameters param) throws IOException {
        // These lookups sit outside the try blocks, so a missing or undecodable file throws
        // IOException to the caller instead of producing a validation result.
        RCCardEntries cardEntries = getCardEntries();
        RCPhoto photo = getPhoto();
        RCSignature signature = getSignature();
        try {
            signature.initVerify();
            // 署名対象は固定長（7000バイト，3000バイト）に揃えたデータ
            signature.update(Arrays.copyOf(cardEntries.getTiff(), 7000));
            signature.update(Arrays.copyOf(photo.getPhoto(), 3000));
            if (!signature.verifySignature()) {
                return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE);
            }
        } catch (Exception e) {
            // Any exception thrown inside this block is reported as an invalid signature rather
            // than propagated.
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE);
        }
        try {
            // The certificate is checked only after the signature has passed, so
            // INVALID_CERTIFICATE means the signature itself verified.
            boolean verify = signature.verifyCertificate(param);
            if (!verify) {
                return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE);
            }
        } catch (Exception e) {
            // Exceptions here likewise become the INVALID_CERTIFICATE result instead of being
            // thrown.
            return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE);
        }
        // Reached only when both the signature and the certificate checks succeeded.
        return new ValidationResult(ValidationResultStatus.VALID);
    }

}
