/*
 * Sends a status update for a whole waypoint of a delivery. run serialises the body with the
 * shared Gson and submits it synchronously with auth enabled. The result is always null, so
 * success or failure is read from hasError and getError after ApiTask.execute.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.WaypointStatusUpdateBody;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class WaypointStatusUpdateTask extends ApiTask<Void> {

    private int deliveryId;
    private int waypointId;
    private WaypointStatusUpdateBody statusBody;

    public WaypointStatusUpdateTask(final Context context, int deliveryId, int waypointId,
                                          WaypointStatusUpdateBody statusBody) {
        super(context);

        this.deliveryId = deliveryId;
        this.waypointId = waypointId;
        this.statusBody = statusBody;
    }

    @Override
    public Void run() throws Exception {
        // Serialised at run time, so what is sent is the body object's state at that moment.
        String jsonBody = GsonProvider.getGson().toJson(this.statusBody, WaypointStatusUpdateBody.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Void> response = client.getApi().updateWaypoint(this.deliveryId, this.waypointId, body).execute();
        if (!response.isSuccessful()) {
            // A non-2xx response is mapped to an ErrorType here; the response body is not read.
            setErrorFromResponse(response);
        }

        return null;
    }
}
