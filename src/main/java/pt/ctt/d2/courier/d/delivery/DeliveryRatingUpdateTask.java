/*
 * Posts a delivery rating as JSON, serialised by the shared Gson, with a blocking authenticated
 * request, and returns the Version from the response body.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.DeliveryRatingUpdateBody;
import pt.ctt.d2.courier.datamodel.Version;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class DeliveryRatingUpdateTask extends ApiTask<Version> {

    private int deliveryId;
    /**
     * Only the reference is stored, and serialisation happens in run, so the body is sent in
     * whatever state it has at that moment.
     */
    private DeliveryRatingUpdateBody ratingBody;

    public DeliveryRatingUpdateTask(final Context context, final int deliveryId,
                                          DeliveryRatingUpdateBody ratingBody) {
        super(context);

        this.deliveryId = deliveryId;
        this.ratingBody = ratingBody;
    }

    @Override
    public Version run() throws Exception {

        String jsonBody = GsonProvider.getGson().toJson(this.ratingBody, DeliveryRatingUpdateBody.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Version> response = client.getApi().updateDeliveryRating(this.deliveryId, body).execute();
        if (!response.isSuccessful()) {
            // sets error reason according to response
            setErrorFromResponse(response);
        }

        // On a non-2xx, Retrofit's body() is null, so the caller gets null together with the
        // recorded error; on success the Version comes straight from the response.
        return response.body();
    }
}
