/*
 * Ends the current session with an authenticated delete-session request. A 2xx is reported as
 * onSuccess and any other status as a mapped ErrorType, while transport failures reach onError
 * through the inherited onFailure.
 */
package pt.ctt.d2.courier.d.account;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class LogoutTask extends ApiCallback<Void> {
    
    private final LogoutListener listener;

    public LogoutTask(final Context context, LogoutListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    /**
     * params is ignored; the request takes no arguments.
     */
    public void execute(Object params) {
        
        final ApiClient client = ApiClient.create(appContext);
        // Auth is enabled here, unlike in LoginTask and ResetPasswordTask.
        client.setAuthEnabled(true);
        client.getApi().deleteSession().enqueue(this);
    }
    
    @Override
    public void onResponse(final Call<Void> call, final Response<Void> response) {
        
        // Any 2xx counts as success; the Void body is not read.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorMessages.fromResponse(response));
            }
        }
    }


    public interface LogoutListener extends ErrorListener {
        void onSuccess();

        @Override
        void onError(ErrorType errorType);
    }   
}
