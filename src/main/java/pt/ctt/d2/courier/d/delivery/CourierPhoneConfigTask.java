/*
 * Fetches the courier phone minimum configuration with an authenticated request and passes it to
 * the listener asynchronously. A non-2xx status becomes an ErrorType through
 * ErrorMessages.fromResponse, and transport failures go through the inherited onFailure.
 */
package pt.ctt.d2.courier.d.delivery;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.CourierPhoneMinConfig;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class CourierPhoneConfigTask extends ApiCallback<CourierPhoneMinConfig> {

    private final CourierPhoneConfigListener listener;


    public CourierPhoneConfigTask(final Context context, CourierPhoneConfigListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    /**
     * params is ignored; the request takes no arguments.
     */
    public void execute(Object params) {

        final ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        client.getApi().getCourierPhoneMinConfig().enqueue(this);
    }

    @Override
    public void onResponse(final Call<CourierPhoneMinConfig> call, final Response<CourierPhoneMinConfig> response) {

        ErrorType errorCode = null;

        // On success the body is passed as is, so the listener can receive null when the response
        // had no body.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onCourierPhoneConfig(response.body());
            }
        } else {
            if (listener != null) {
                // The error is mapped only when a listener exists to receive it.
                errorCode = ErrorMessages.fromResponse(response);
                listener.onError(errorCode);
            }
        }
    }

    public interface CourierPhoneConfigListener extends ErrorListener {
        void onCourierPhoneConfig(CourierPhoneMinConfig config);
    }
}
