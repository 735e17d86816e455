package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.DeliveryEta;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class DeliveryEtaTask extends ApiCallback<DeliveryEta> {

    private final DeliveryEtaListener listener;
    private int deliveryId;

    public DeliveryEtaTask(final Context context, int deliveryId, DeliveryEtaListener listener) {
        super(context, listener);
        this.listener = listener;
        this.deliveryId = deliveryId;
    }

    /**
     * Fetches the estimated arrival for one delivery with an authenticated request and reports it
     * asynchronously. On a 2xx, onEta receives the body; on any other status, onError receives a
     * mapped ErrorType. Transport failures go through the inherited onFailure.
     */
    public void execute(Object params) {

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        client.getApi().getDeliveryEta(deliveryId).enqueue(this);
    }

    @Override
    public void onResponse(final Call<DeliveryEta> call, final Response<DeliveryEta> response) {

        if (response.isSuccessful()) {
            if (listener != null) {
                // The body is passed without a null check.
                listener.onEta(response.body());
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

    public interface DeliveryEtaListener extends ErrorListener {
        void onEta(DeliveryEta eta);
    }
}
