/*
 * Dialog callback with two outcomes: sure() to confirm and cancel() to back out.
 */
package jp.belnonex.finplex.interfaces;

public interface BreakListener {
    void sure();
    void cancel();
}
