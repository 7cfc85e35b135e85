/*
 * Holds the files read from a passport chip, keyed by strings of the form "A0000002471001/01xx",
 * and turns them into typed objects and a passive-authentication result. Each getter looks up one
 * fixed key through the inherited get and wraps the bytes in its data-group class. validate hands
 * this object to EPPassiveAuthentication, which reads the security object and data groups back
 * through these same getters and getDataGroupBySFID. It then maps the outcome of the three checks
 * to a ValidationResultStatus.
 */
package jp.co.obnodex.libjeid.ep;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.obnodex.libjeid.CardFiles;
import jp.co.obnodex.libjeid.ValidationParameters;
import jp.co.obnodex.libjeid.ValidationResult;
import jp.co.obnodex.libjeid.ValidationResultStatus;

/**
 * パスポートICの全データを読み取り検証の単位となる構造体です。
 *
 */
public class EPFiles extends CardFiles {
    @Override
    public byte[] dump() throws IOException {
        return super.dump();
    }

    public static EPFiles load(byte[] buf) throws IOException {
        // Delegates to the inherited two-argument load with a new EPFiles as the target instance,
        // which is what lets the result be returned as EPFiles.
        return load(buf, new EPFiles());
    }

    /**
     * データグループからデータを取得する。
     */
    protected byte[] getDataGroupBySFID(int id){
        // Maps a data-group number taken from the security object to its stored key: ids 1 to 15
        // give the number in hex after "01" (10 gives 010A, 13 gives 010D), and 29 and 30 give
        // 011D and 011E. Any other id returns null, which verifyDataGroups treats as a failed
        // check.
        switch (id) {
            case 1: return get("A0000002471001/0101");
            case 2: return get("A0000002471001/0102");
            case 3: return get("A0000002471001/0103");
            case 4: return get("A0000002471001/0104");
            case 5: return get("A0000002471001/0105");
            case 6: return get("A0000002471001/0106");
            case 7: return get("A0000002471001/0107");
            case 8: return get("A0000002471001/0108");
            case 9: return get("A0000002471001/0109");
            case 10: return get("A0000002471001/010A");
            case 11: return get("A0000002471001/010B");
            case 12: return get("A0000002471001/010C");
            case 13: return get("A0000002471001/010D");
            case 14: return get("A0000002471001/010E");
            case 15: return get("A0000002471001/010F");
            case 29: return get("A0000002471001/011D");
            case 30: return get("A0000002471001/011E");
            default: return null;
        }
    }

    @Override
    public String toString() {
        // Lists only the keys of the stored files, not their contents.
        return "EPFiles: " + super.getFiles().keySet().toString();
    }

    /**
     * 共通データ要素を取得する。
     */
    public EPCommonData getCommonData() throws IOException {
        byte[] data = get("A0000002471001/011E");
        // Every getter below follows this pattern: a missing key raises FileNotFoundException
        // instead of returning null, so callers must handle IOException.
        if (data == null) {
            throw new FileNotFoundException("EPCommonData not found");
        }
        return new EPCommonData(data);
    }

    /**
     * 文書セキュリティオブジェクトを取得する。
     */
    public EPDocumentSecurityObject getDocumentSecurityObject() throws IOException {
        // verifyCertPath and verifySignature call this before their try blocks, so a missing
        // security object reaches their callers as FileNotFoundException, while verifyDataGroups
        // wraps it in a plain IOException.
        byte[] data = get("A0000002471001/011D");
        if (data == null) {
            throw new FileNotFoundException("DocumentSecurityObject not found");
        }
        return new EPDocumentSecurityObject(data);
    }

    /**
     * DG1を取得する。
     */
    public EPDataGroup1 getDataGroup1() throws IOException {
        byte[] data = get("A0000002471001/0101");
        if (data == null) {
            throw new FileNotFoundException("DG1 not found");
        }
        return new EPDataGroup1(data);
    }

    /**
     * DG2を取得する。
     */
    public EPDataGroup2 getDataGroup2() throws IOException {
        byte[] data = get("A0000002471001/0102");
        if (data == null) {
            throw new FileNotFoundException("DG2 not found");
        }
        return new EPDataGroup2(data);
    }

    /**
     * DG3を取得する。
     */
    public EPDataGroup3 getDataGroup3() throws IOException {
        byte[] data = get("A0000002471001/0103");
        if (data == null) {
            throw new FileNotFoundException("DG3 not found");
        }
        return new EPDataGroup3(data);
    }

    /**
     * DG4を取得する。
     */
    public EPDataGroup4 getDataGroup4() throws IOException {
        byte[] data = get("A0000002471001/0104");
        if (data == null) {
            throw new FileNotFoundException("DG4 not found");
        }
        return new EPDataGroup4(data);
    }

    /**
     * DG5を取得する。
     */
    public EPDataGroup5 getDataGroup5() throws IOException {
        byte[] data = get("A0000002471001/0105");
        if (data == null) {
            throw new FileNotFoundException("DG5 not found");
        }
        return new EPDataGroup5(data);
    }

    /**
     * DG13を取得する。
     */
    public EPDataGroup13 getDataGroup13() throws IOException {
        byte[] data = get("A0000002471001/010D");
        if (data == null) {
            throw new FileNotFoundException("DG13 not found");
        }
        return new EPDataGroup13(data);
    }

    /**
     * DG14を取得する。
     */
    public EPDataGroup14 getDataGroup14() throws IOException {
        byte[] data = get("A0000002471001/010E");
        if (data == null) {
            throw new FileNotFoundException("DG14 not found");
        }
        return new EPDataGroup14(data);
    }

    /**
     * DG15を取得する。
     */
    public EPDataGroup15 getDataGroup15() throws IOException {
        byte[] data = get("A0000002471001/010F");
        if (data == null) {
            throw new FileNotFoundException("DG15 not found");
        }
        return new EPDataGroup15(data);
    }

    /**
     * パッシブ認証を実行します。
     * <ul>
     * <li>CSCAマスター証明書を信頼アンカーとして、DSCまでの証明書パスを検証する。
     * <li>DSCによるSODの署名を検証する。
     * <li>SODに格納されたデータグループのダイジェスト値を検証する。
     * </ul>
     */
    public ValidationResult validate() throws IOException {
        // Uses a default ValidationParameters, whose country code selects the trust anchors in
        // verifyCertPath.
        return validate(new ValidationParameters());
    }

    /**
     * パッシブ認証を実行します。
     * <ul>
     * <li>CSCAマスター証明書を信頼アンカーとして、DSCまでの証明書パスを検証する。
     * <li>DSCによるSODの署名を検証する。
     * <li>SODに格納されたデータグループのダイジェスト値を検証する。
     * </ul>
     */
    public ValidationResult validate(ValidationParameters param) throws IOException {
        // The checks run in the order digests, signature, certificate path, and the first failure
        // decides the result, so a card with both a bad digest and an untrusted certificate
        // reports INVALID_SIGNATURE.
        EPPassiveAuthentication ea = new EPPassiveAuthentication(this);
        if (!ea.verifyDataGroups()) {
            // A digest mismatch and a data group missing from this object both get the same status
            // as a bad signature.
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE);
        }
        if (!ea.verifySignature()) {
            return new ValidationResult(ValidationResultStatus.INVALID_SIGNATURE);
        }
        // This returns false instead of throwing for an unsupported country code or a path that
        // cannot be built, so both show up as INVALID_CERTIFICATE.
        if (!ea.verifyCertPath(param)) {
            return new ValidationResult(ValidationResultStatus.INVALID_CERTIFICATE);
        }
        return new ValidationResult(ValidationResultStatus.VALID);
    }
}
