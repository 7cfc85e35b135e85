/*
 * Callback run through granted() after the requested permission is granted.
 */
package jp.belnonex.finplex.interfaces;

public interface PermissionListener {

    void granted();
}
