/*
 * Asynchronous fetch of one delivery with auth enabled. execute enqueues the request, and
 * onResponse passes the body to onDelivery on a 2xx or a mapped ErrorType to onError otherwise.
 * Transport failures reach onError through the inherited onFailure. DeliveryFetchTask makes the
 * same request synchronously.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class DeliveryTask extends ApiCallback<Delivery> {

    private int deliveryId;
    private final DeliveryListener listener;

    public DeliveryTask(final Context context, int deliveryId, DeliveryListener listener) {
        super(context, listener);
        this.listener = listener;
        this.deliveryId = deliveryId;
    }

    /**
     * params is ignored; deliveryId is fixed at construction.
     */
    public void execute(Object params) {

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        client.getApi().getDelivery(deliveryId).enqueue(this);
    }

    @Override
    public void onResponse(final Call<Delivery> call, final Response<Delivery> response) {

        if (response.isSuccessful()) {
            if (listener != null) {
                // A 2xx with no body delivers null to onDelivery.
                listener.onDelivery(response.body());
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

    public interface DeliveryListener extends ErrorListener {
        void onDelivery(Delivery delivery);
    }
}
