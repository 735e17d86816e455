/*
 * Fetches the list of call center alert messages through an authenticated getNotificationTypes
 * call, blocking on execute, and returns it from run. When the reply does not yield a body, the
 * response is recorded with setErrorFromResponse and run returns null.
 */
package pt.ctt.d2.courier.tasks;

import android.content.Context;

import java.util.List;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class CallCenterAlertsTask extends ApiTask<List<CallCenterAlertMessage>> {

    public CallCenterAlertsTask(Context context) {
        super(context);
    }

    @Override
    public List<CallCenterAlertMessage> run() throws Exception {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<List<CallCenterAlertMessage>> response = client.getApi().getNotificationTypes().execute();
        if (response.isSuccessful() || response.body() != null) {
            return response.body();
        } else {
            // Here null means no result, and the error recorded from the response explains why.
            setErrorFromResponse(response);
            return null;
        }
    }

}
