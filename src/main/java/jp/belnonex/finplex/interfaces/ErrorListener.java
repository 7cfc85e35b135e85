/*
 * Reports a status code, and adds a user-facing message on the error path.
 */
package jp.belnonex.finplex.interfaces;

public interface ErrorListener {

    void onResponse(int statusCode);
    void onError(int statusCode, String userMessage);
}
