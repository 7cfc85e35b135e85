/*
 * Result callback with three outcomes: a response object, an error code with a message, or a
 * connection failure.
 */
package jp.belnonex.finplex.interfaces;

public interface OcrResponseListener {
    void onResponse(Object response);
    void onError(String statusCode, String errorMessage);
    void onConnError();
}
