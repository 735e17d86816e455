/*
 * Submits a location as a delivery candidate for one object. execute serialises the Location with
 * the shared Gson and enqueues putDeliveryCandidate with auth enabled, and onResponse reports the
 * outcome to the listener asynchronously. Unlike the other asynchronous tasks, a 404 is reported
 * as EXPIRED instead of going through ErrorMessages. Network failures go through the inherited
 * onFailure.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class LocationUpdateTask extends ApiCallback<Void> {

    private final LocationUpdateListener listener;
    private Location location;
    private int objectId;

    public LocationUpdateTask(final Context context, Location location, int objectId, LocationUpdateListener listener) {
        super(context, listener);
        this.location = location;
        this.listener = listener;
        this.objectId = objectId;
    }

    /**
     * params is ignored; the location and object id come from the constructor.
     */
    public void execute(Object params) {
        String jsonBody = GsonProvider.getGson().toJson(this.location, Location.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        client.getApi().putDeliveryCandidate(objectId, body).enqueue(this);
    }

    @Override
    public void onResponse(final Call<Void> call, final Response<Void> response) {

        ErrorType errorCode = null;
        
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                
                // For example, a 404 yields EXPIRED, while a 500 yields whatever
                // ErrorMessages.fromResponse maps it to.
                if (response.code() == 404) {
                    errorCode = ErrorType.EXPIRED;
                } else {                
                    errorCode = ErrorMessages.fromResponse(response);
                }
                
                listener.onError(errorCode);
            }
        }
    }

    public interface LocationUpdateListener extends ErrorListener {
        void onSuccess();
    }
}
