/*
 * Receives the joined keyboard text before and after each change.
 */
package jp.belnonex.finplex.component.G0070.keyboard;

public interface ValueChangedListener {
    void valueChanged(String oldValue, String newValue);
}
