package jp.co.obnodex.libjeid;

import java.io.IOException;
import java.util.Locale;

/**
 * カードが9000以外のステータスワードを返した。
 */
public class APDUException extends IOException {
    private final ResponseAPDU response;

    public APDUException(ResponseAPDU response) {
        super(String.format(Locale.US, "SW=%04X", response.getSw()));
        this.response = response;
    }

    public ResponseAPDU getResponseAPDU() {
        return response;
    }
}
