/*
 * Receives the FaceTrustResult that FaceTrustManager.returnResult forwards.
 */
package jp.belnonex.finplex.portal;

import jp.belnonex.finplex.model.FaceTrustResult;

public interface FaceTrustCallback {
    void returnResult(FaceTrustResult result);
}
