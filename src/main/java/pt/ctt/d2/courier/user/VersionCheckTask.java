/*
 * Enqueues an authenticated updateRegistrationId call built from the fields stored at construction
 * and reports the outcome through VersionCheckCallback. The call's response type is Version, but
 * onResponse discards the body and signals success through the no-argument onSuccess. Any status
 * outside 200–299 goes to onError with what ErrorMessages.fromResponse builds.
 */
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
 * Replaces a user's vehicle registration id with a new one. The arguments go out in the order
 * userId, oldRegistrationId, newRegistrationId, version.
 */
public class VersionCheckTask extends ApiCallback<Version> {

    private int userId;
    private String oldRegistrationId;
    private String newRegistrationId;
    /**
     * Kept as a long and passed unchanged as the last argument of the call.
     */
    private long version;
    private VersionCheckCallback callback;

    public interface VersionCheckCallback extends ErrorListener {
        void onSuccess();
    }

    public VersionCheckTask(Context context, int userId, String oldRegistrationId, String newRegistrationId, long version, VersionCheckCallback callback) {
        super(context, callback);
        this.userId = userId;
        this.oldRegistrationId = oldRegistrationId;
        this.newRegistrationId = newRegistrationId;
        this.version = version;
        this.callback = callback;
    }

    public void send(Object data) {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        // Both registration ids are Strings, so swapping them here would still compile but would
        // send the old and new ids reversed.
        client.getApi().updateRegistrationId(userId, oldRegistrationId, newRegistrationId, version).enqueue(this);
    }

    @Override
    public void onResponse(Call<Version> call, Response<Version> response) {
        if (response.isSuccessful()) {
            if (callback != null) {
                // The Version in the reply body is not passed on; the callback only learns that
                // the call succeeded.
                callback.onSuccess();
            }
        } else {
            // With a null callback the error is dropped without notice.
            if (callback != null) {
                callback.onError(ErrorMessages.fromResponse(response));
            }
        }
    }

}
