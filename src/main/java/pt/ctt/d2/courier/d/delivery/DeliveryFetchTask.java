/*
 * Blocking counterpart of DeliveryTask. run fetches one delivery on the calling thread with auth
 * enabled and returns it; on a non-2xx it records the mapped error and returns null. Thrown
 * exceptions are handled by ApiTask.execute.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class DeliveryFetchTask extends ApiTask<Delivery> {

    private int deliveryId;

    public DeliveryFetchTask(final Context context, final int deliveryId) {
        super(context);

        this.deliveryId = deliveryId;
    }

    @Override
    protected Delivery run() throws Exception {
        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Delivery> response = client.getApi().getDelivery(this.deliveryId).execute();
        if (!response.isSuccessful()) {
            setErrorFromResponse(response);
            return null;
        }
        return response.body();
    }
}
