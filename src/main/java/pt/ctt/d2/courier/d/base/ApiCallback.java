/*
 * Base for the asynchronous tasks. It holds the application context and the error listener, and
 * turns a Retrofit transport failure into an ErrorType for that listener; each subclass supplies
 * its own onResponse.
 */
package pt.ctt.d2.courier.d.base;

import android.content.Context;

import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ApiCallback<T> implements Callback<T> {

    protected final Context appContext;
    protected final ErrorListener listener;

    public ApiCallback(final Context context, final ErrorListener listener) {
        // cache the application context
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Retrofit calls this when no HTTP response arrives, for example on a network error; with a
     * null listener the failure is dropped.
     */
    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        if (listener != null) {
            ErrorType errorCode = ErrorMessages.fromThrowable(t);
            listener.onError(errorCode);
        }
    }
}
