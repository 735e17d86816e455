/*
 * Base for the blocking tasks. execute calls the subclass's run on the current thread and returns
 * its result; any exception is logged, mapped to an ErrorType, and null is returned. Callers then
 * check hasError or getError, and subclasses record HTTP failures themselves through
 * setErrorFromResponse.
 */
package pt.ctt.d2.courier.d.base;

import android.content.Context;

import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;

import retrofit2.Response;
import timber.log.Timber;

public abstract class ApiTask<T> {
    
    /**
     * Null until a failure sets it; nothing in this class clears it.
     */
    protected ErrorType errorCode;
    protected Context appContext;
    
    public ApiTask(final Context context) {
        // cache the application context
        appContext = context.getApplicationContext();
    }

    public T execute() {
        try {
            return run();
        } catch (Exception e) {
            Timber.e(e, "failed to do request");
            setErrorFromException(e);
        }

        return null;
    }
    
    public ErrorType getError() {
        return this.errorCode;
    }

    public boolean hasError() {
        return (this.errorCode != null);
    }

    protected abstract T run() throws Exception;
    
    protected void setErrorFromException(Exception e) {
        errorCode = ErrorMessages.fromThrowable(e);
    }
    
    protected void setErrorFromResponse(Response response) {
        errorCode = ErrorMessages.fromResponse(response);
    }
}
