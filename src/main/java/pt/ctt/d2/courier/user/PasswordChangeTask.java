/*
 * Sends a user's password change to the server. send serializes the stored UserPasswordChangeBody
 * to JSON with the shared Gson, wraps it as an application/json request body and enqueues an
 * authenticated updatePassword call for the stored user id. onResponse reports a 2xx status
 * through onSuccess and any other status through onError, and ignores the empty body.
 */
package pt.ctt.d2.courier.user;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.UserPasswordChangeBody;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class PasswordChangeTask extends ApiCallback<Void> {

    /**
     * Identifies whose password changes; it is passed to updatePassword together with the JSON
     * body.
     */
    private int userId;
    private UserPasswordChangeBody passwordChange;
    private PasswordChangeCallback callback;

    public interface PasswordChangeCallback extends ErrorListener {
        void onSuccess();
    }

    public PasswordChangeTask(Context context, int userId, UserPasswordChangeBody passwordChange, PasswordChangeCallback callback) {
        super(context, callback);
        this.userId = userId;
        this.passwordChange = passwordChange;
        this.callback = callback;
    }

    public void send(Object data) {
        RequestBody body;
        // Passing the class makes Gson serialize by the declared type UserPasswordChangeBody
        // rather than the runtime class of the object.
        String gsonBody = GsonProvider.getGson().toJson(passwordChange, UserPasswordChangeBody.class);
        body = RequestBody.create(MediaType.parse("application/json"), gsonBody);
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // enqueue returns at once; Retrofit calls onResponse on this object when the reply
        // arrives.
        client.getApi().updatePassword(userId, body)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // Every status outside 200–299 lands here; with a null callback the error is dropped.
            if (callback != null) {
                callback.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

}
