/*
 * Result callback that carries either a response object or an error code with a message.
 */
package jp.belnonex.finplex.interfaces;

public interface ResponseListener {

    void onResponse(Object response);
    void onError(String errorCode, String errorMessage);
}
