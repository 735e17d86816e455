/*
 * Sends a status update for one object at a waypoint. run serialises the body with the shared
 * Gson, submits it synchronously with auth enabled and returns null. A non-2xx response records
 * the mapped error for hasError and getError.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.WaypointObjectStatusUpdateBody;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class WaypointObjectStatusUpdateTask extends ApiTask<Void> {

    private int deliveryId;
    private int waypointId;
    private int objectId;
    private WaypointObjectStatusUpdateBody statusBody;
    /**
     * The context exactly as passed in, kept alongside the application context that ApiTask
     * caches.
     */
    private Context context;

    public WaypointObjectStatusUpdateTask(final Context context, final int deliveryId, final int waypointId,
                                                final int objectId, WaypointObjectStatusUpdateBody statusBody) {
        super(context);
        this.context = context;

        this.deliveryId = deliveryId;
        this.waypointId = waypointId;
        this.objectId = objectId;
        this.statusBody = statusBody;
    }

    @Override
    public Void run() throws Exception {
        String jsonBody = GsonProvider.getGson().toJson(this.statusBody, WaypointObjectStatusUpdateBody.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        // The client is created from the constructor's context, not from appContext.
        final ApiClient client = ApiClient.create(context);
        client.setAuthEnabled(true);
        // Calls updateDeliveryObject, not the updateDeliveryObjectAction endpoint that
        // WaypointObjectActionUpdateTask uses.
        Response<Void> response = client.getApi().updateDeliveryObject(this.deliveryId, this.waypointId,
                this.objectId, body).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
        }

        return null;
    }

}
