/*
 * Fetches one User by id through an authenticated getUser call, blocking on execute, and returns
 * it from run. A failed status or a missing body records the response with setErrorFromResponse
 * and returns null.
 */
package pt.ctt.d2.courier.user;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class UserFetchTask extends ApiTask<User> {

    private int userId;

    public UserFetchTask(Context context, int userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public User run() throws Exception {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<User> response = client.getApi().getUser(userId).execute();
        // A null return always comes after setErrorFromResponse, unless execute threw first, so a
        // caller can read the error to see why no user came back.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            setErrorFromResponse(response);
            return null;
        }
    }

}
