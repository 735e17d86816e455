package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import java.util.List;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Blocking fetch of the deliveries for one courier id, with auth enabled.
 */
public class DeliveryListTask extends ApiTask<List<DeliveryWithSummary>> {

    private int courierId;

    public DeliveryListTask(final Context context, final int courierId) {
        super(context);

        this.courierId = courierId;
    }

    @Override
    protected List<DeliveryWithSummary> run() throws Exception {
        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Call<List<DeliveryWithSummary>> declaredCall = client.getApi().getDeliveries(this.courierId);
        Response<List<DeliveryWithSummary>> response = declaredCall.execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
            // Returns early so the failed reply's body is never read.
            return null;
        }
        // Null here with hasError() false means a successful reply with no body. An empty list is
        // returned as is.
        List<DeliveryWithSummary> deliveries = response.body();
        if (deliveries != null) {
            return deliveries;
        } else {
            return null;
        }
    }
}
