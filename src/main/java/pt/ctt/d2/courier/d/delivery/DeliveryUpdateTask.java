/*
 * run sends the update on the calling thread with auth enabled and returns null whatever the
 * outcome. A non-2xx leaves the mapped ErrorType for hasError and getError, and ApiTask.execute
 * handles any thrown exception.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.DeliveryUpdateBody;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

/**
 * Blocking update of a delivery with a status id and version. The body comes from
 * DeliveryUpdateBody.toShortJSON, not from Gson.
 */
public class DeliveryUpdateTask extends ApiTask<Void> {

    private int deliveryId;
    private int deliveryStatusId;
    private int version;

    public DeliveryUpdateTask(final Context context, final int deliveryId, final int deliveryStatusId,
                              final int version) {
        super(context);

        this.deliveryId = deliveryId;
        this.deliveryStatusId = deliveryStatusId;
        this.version = version;
    }

    @Override
    public Void run() throws Exception {

        // The body is built at run time from the two stored numbers; for example, status 3 and
        // version 7 both go into one DeliveryUpdateBody, and its short JSON is what is sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new DeliveryUpdateBody(deliveryStatusId, version).toShortJSON());

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Void> response = client.getApi().updateDelivery(this.deliveryId, body).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
        }

        return null;
    }
}
