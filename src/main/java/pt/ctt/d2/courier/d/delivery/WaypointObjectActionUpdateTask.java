/*
 * Sends an action status for one object at a waypoint of a delivery. run serialises the action
 * body with the shared Gson and submits it on the calling thread with auth enabled. It returns
 * null whatever the outcome, so the caller checks hasError; the error is set here from a non-2xx
 * response, or by ApiTask.execute from a thrown exception.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.WaypointObjectActionStatusUpdateBody;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class WaypointObjectActionUpdateTask extends ApiTask<Void> {

    private int deliveryId;
    private int waypointId;
    private int objectId;
    private WaypointObjectActionStatusUpdateBody actionBody;

    public WaypointObjectActionUpdateTask(final Context context, final int deliveryId, final int waypointId, 
                                          final int objectId, WaypointObjectActionStatusUpdateBody actionBody) {
        super(context);

        this.deliveryId = deliveryId;
        this.waypointId = waypointId;
        this.objectId = objectId;
        this.actionBody = actionBody;
    }

    @Override
    public Void run() throws Exception {
        String jsonBody = GsonProvider.getGson().toJson(this.actionBody, WaypointObjectActionStatusUpdateBody.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // The ids are passed in delivery, waypoint, object order, the same order the constructor
        // takes them.
        Response<Void> response = client.getApi().updateDeliveryObjectAction(this.deliveryId, this.waypointId,
                this.objectId, body).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
        }

        return null;
    }
}
