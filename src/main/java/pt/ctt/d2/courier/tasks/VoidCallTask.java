/*
 * Issues the authenticated deleteCourierAvailable call from send and routes the reply in
 * onResponse. A 2xx status calls onSuccess; any other status calls onError with what
 * ErrorMessages.fromResponse builds from the response.
 */
package pt.ctt.d2.courier.tasks;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends a request whose response carries no body and reports
 * success or the error to the callback.
 */
public class VoidCallTask extends ApiCallback<Void> {

    private final VoidCallback callback;

    public interface VoidCallback extends ErrorListener {
        void onSuccess();
    }

    public VoidCallTask(Context context, VoidCallback callback) {
        super(context, callback);
        this.callback = callback;
    }

    public void send(Object o) {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // enqueue returns at once; Retrofit calls onResponse later, with this object as the
        // callback.
        client.getApi().deleteCourierAvailable()
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Success depends only on the status code, since a Void body carries nothing to check.
        if (response.isSuccessful()) {
            if (callback != null) {
               callback.onSuccess();
            }
        } else if (callback != null) {
            callback.onError(ErrorMessages.fromResponse(response));
        }
    }

}
