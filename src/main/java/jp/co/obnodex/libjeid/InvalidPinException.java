package jp.co.obnodex.libjeid;

/**
 * 暗証番号の照合に失敗した。残り試行回数を保持する。
 */
public class InvalidPinException extends Exception {
    private final int counter;

    public InvalidPinException(int counter) {
        super("invalid pin: " + counter + " tries left");
        this.counter = counter;
    }

    /** @return 残り試行回数。 */
    public int getCounter() {
        return counter;
    }

    /** @return 閉塞している(残り試行回数が0)場合true。 */
    public boolean isBlocked() {
        return counter <= 0;
    }
}
