/*
 * Sends the courier's push info and position to the server and hands the returned pending and
 * assigned delivery lists to a callback. The constructor stores the location info. send turns it
 * into a JSON body with the shared Gson and enqueues an authenticated setCourierAvailable call,
 * with this object as the Retrofit callback. onResponse routes a 2xx reply to onDeliveriesLoaded
 * and any other status to onError.
 */
package pt.ctt.d2.courier.tasks;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.CourierLocationInfo;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class ActiveDeliveriesTask extends ApiCallback<ActiveDeliveries> {

    private final ActiveDeliveriesCallback callback;
    private CourierLocationInfo locationInfo;

    public interface ActiveDeliveriesCallback extends ErrorListener {
        void onDeliveriesLoaded(ActiveDeliveries entry);
    }

    public ActiveDeliveriesTask(Context context, CourierLocationInfo locationInfo, ActiveDeliveriesCallback callback) {
        super(context, callback);
        this.callback = callback;
        this.locationInfo = locationInfo;
    }

    public void send(Object o) {
        // Passing CourierLocationInfo.class makes Gson serialize by that declared type, so the
        // JSON keys come from its SerializedName annotations.
        String gsonBody = GsonProvider.getGson().toJson(locationInfo, CourierLocationInfo.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), gsonBody);
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // enqueue returns at once; Retrofit calls onResponse later, when the reply arrives.
        client.getApi().setCourierAvailable(body).enqueue(this);
    }

    @Override
    public void onResponse(Call<ActiveDeliveries> call, Response<ActiveDeliveries> response) {
        if (response.isSuccessful()) {
            if (callback != null) {
                // A successful reply with no content gives a null body, and that null is passed to
                // onDeliveriesLoaded unchanged.
                ActiveDeliveries resp = response.body();
                callback.onDeliveriesLoaded(resp);
            }
        } else {
            // Every status outside 200–299 lands here. A null callback drops both outcomes without
            // notice.
            if (callback != null) {
                callback.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

}
