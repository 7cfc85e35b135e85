/*
 * Pairs a ValidationResultStatus with an optional message; only VALID counts as valid.
 */
package jp.co.obnodex.libjeid;

/**
 * 検証結果。
 */
public class ValidationResult {
    private final ValidationResultStatus status;
    private final String message;

    public ValidationResult(ValidationResultStatus status) {
        this(status, null);
    }

    public ValidationResult(ValidationResultStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isValid() {
        return status == ValidationResultStatus.VALID;
    }

    @Override
    public String toString() {
        // Shows the status alone when there is no message, otherwise "status: message", for
        // example "INVALID_SIGNATURE: text".
        return message == null ? status.toString() : status + ": " + message;
    }
}
