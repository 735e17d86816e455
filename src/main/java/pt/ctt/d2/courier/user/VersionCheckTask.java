package pt.ctt.d2.courier.user;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.datamodel.Version;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Checks this app build with the server. The arguments go out in the order appType, deviceId,
 * appVersion, buildNumber.
 */
public class VersionCheckTask extends ApiCallback<Version> {

    private int appType;
    private String deviceId;
    private String appVersion;
    private long buildNumber;
    private VersionCheckCallback callback;

    public interface VersionCheckCallback extends ErrorListener {
        void onSuccess();
    }

    public VersionCheckTask(Context context, int appType, String deviceId, String appVersion, long buildNumber, VersionCheckCallback callback) {
        super(context, callback);
        this.appType = appType;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
        this.callback = callback;
    }

    public void send(Object data) {
        ApiClient client = ApiClient.create2(appContext);
        client.setAuthEnabled(true);
        client.getApi().updateRegistrationId(appType, deviceId, appVersion, buildNumber).enqueue(this);
    }

    @Override
    public void onResponse(Call<Version> call, Response<Version> response) {
        // Only the status code matters here. The Version body is not handed to the callback, so
        // callers learn only success or an error.
        if (response.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                ErrorListener callback = this.callback;
                callback.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

}
