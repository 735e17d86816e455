/*
 * Callback through which the asynchronous tasks report failures as an ErrorType.
 */
package pt.ctt.d2.courier.d.base;

import pt.ctt.d2.courier.error.ErrorType;

public interface ErrorListener {
    void onError(ErrorType errorType);
}
