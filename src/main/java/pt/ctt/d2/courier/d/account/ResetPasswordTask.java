/*
 * Requests a password reset for a user. The constructor fills a ResetPasswordBody with the user
 * id, username and redirect URL, and execute serialises it with the shared Gson and posts it with
 * auth disabled. onResponse reports a 2xx as onSuccess and any other status as a mapped ErrorType,
 * while network failures go through the inherited onFailure.
 */
package pt.ctt.d2.courier.d.account;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.ResetPasswordBody;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordTask extends ApiCallback<Void> {
    
    private ResetPasswordListener listener;
    private ResetPasswordBody resetBody;

    public ResetPasswordTask(final Context context, final int userId, final String username,
                             final String redirectUrl, ResetPasswordListener listener) {
        super(context, listener);
        this.listener = listener;

        // Built once here, so each execute on this instance sends the same body.
        this.resetBody = new ResetPasswordBody();
        this.resetBody.setUserId(userId);
        this.resetBody.setUsername(username);
        this.resetBody.setRedirectURL(redirectUrl);
    }
    
    public void execute(Object params) {

        // The body is serialised at execute time, not in the constructor.
        String jsonBody = GsonProvider.getGson().toJson(resetBody, ResetPasswordBody.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        final ApiClient client = ApiClient.create(appContext);
        // Auth is disabled for this call, as in LoginTask.
        client.setAuthEnabled(false);
        client.getApi().postNewPassword(body).enqueue(this);
    }

    @Override
    public void onResponse(final Call<Void> call, final Response<Void> response) {
        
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


    public interface ResetPasswordListener extends ErrorListener {
        void onSuccess();
    }
}
