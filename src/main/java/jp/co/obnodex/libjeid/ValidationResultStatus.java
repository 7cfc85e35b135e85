/*
 * Outcome kinds of a validation; ValidationResult.isValid is true only for VALID.
 */
package jp.co.obnodex.libjeid;

/**
 * 検証結果の種別。
 */
public enum ValidationResultStatus {
    VALID,
    INVALID_SIGNATURE,
    INVALID_CERTIFICATE
}
