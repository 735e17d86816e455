/*
 * Sends updated user info and passes the server's Version reply to a callback. send serializes the
 * stored UserInfoUpdateBody to JSON with the shared Gson and enqueues an authenticated updateUser
 * call for the stored user id. onResponse hands the body to onVersion on a 2xx status and calls
 * onError with what ErrorMessages.fromResponse builds for any other status.
 */
package pt.ctt.d2.courier.user;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.UserInfoUpdateBody;
import pt.ctt.d2.courier.datamodel.Version;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoUpdateTask extends ApiCallback<Version> {

    private int userId;
    private UserInfoUpdateBody infoUpdate;
    private UserInfoUpdateCallback callback;

    public interface UserInfoUpdateCallback extends ErrorListener {
        void onVersion(Version result);
    }

    public UserInfoUpdateTask(Context context, int userId, UserInfoUpdateBody infoUpdate, UserInfoUpdateCallback callback) {
        super(context, callback);
        this.userId = userId;
        this.infoUpdate = infoUpdate;
        this.callback = callback;
    }

    public void send(Object o) {
        // Serializing by the declared type UserInfoUpdateBody means the fields sent are those of
        // that class, whatever the runtime class of infoUpdate is.
        String gsonBody = GsonProvider.getGson().toJson(infoUpdate, UserInfoUpdateBody.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), gsonBody);
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // enqueue returns at once; this object receives the reply later in onResponse.
        client.getApi().updateUser(userId, body)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Version> call, Response<Version> response) {
        if (response.isSuccessful()) {
            if (callback != null) {
                // Unlike the fetch tasks, the body is not checked here, so a 2xx reply with no
                // content reaches onVersion as null.
                callback.onVersion(response.body());
            }
        } else {
            // With a null callback, both the result and the error are dropped.
            if (callback != null) {
                callback.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

}
