/*
 * run returns the list on a 2xx. Otherwise it records the mapped error and returns null, so a
 * caller of execute tells a failure from an empty list with hasError, not from the result.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import java.util.List;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

/**
 * Blocking fetch of the deliveries in one status, with auth enabled.
 */
public class DeliveryListTask extends ApiTask<List<DeliveryWithSummary>> {

    private int status;

    public DeliveryListTask(final Context context, final int status) {
        super(context);

        this.status = status;
    }

    @Override
    protected List<DeliveryWithSummary> run() throws Exception {
        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // status is passed unchanged to getDeliveries as its only argument.
        Response<List<DeliveryWithSummary>> response = client.getApi().getDeliveries(this.status).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
            return null;
        }
        return response.body();
    }
}
