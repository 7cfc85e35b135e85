/*
 * Single-method callback whose sure() signals that an alert was confirmed.
 */
package jp.belnonex.finplex.interfaces;

public interface AlertListener {
    void sure();
}
