/*
 * Fetches the transport types of one user through an authenticated getUserTransportTypes call,
 * blocking on execute, and returns the list from run. A failed status or a missing body records
 * the response with setErrorFromResponse and returns null.
 */
package pt.ctt.d2.courier.user;

import android.content.Context;

import java.util.List;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class UserTransportTypesTask extends ApiTask<List<UserTransportType>> {

    private int userId;

    public UserTransportTypesTask(Context context, int userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public List<UserTransportType> run() throws Exception {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // execute blocks until the reply arrives; I/O failures leave run as exceptions rather than
        // as a recorded error.
        Response<List<UserTransportType>> response = client.getApi().getUserTransportTypes(userId).execute();
        // An empty list in the body is a non-null success and is returned as is; only a failed
        // status or a missing body gives null.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            setErrorFromResponse(response);
            return null;
        }
    }

}
