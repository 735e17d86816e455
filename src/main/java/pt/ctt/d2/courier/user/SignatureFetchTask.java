/*
 * Fetches the Signature with the given id through an authenticated getUserPhoto call, blocking on
 * execute, and returns it from run. A failed status or an empty body records the response with
 * setErrorFromResponse and returns null.
 */
package pt.ctt.d2.courier.user;

import android.content.Context;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.d.base.ApiTask;

import retrofit2.Response;

public class SignatureFetchTask extends ApiTask<Signature> {

    private int signatureId;

    public SignatureFetchTask(Context context, int signatureId) {
        super(context);
        this.signatureId = signatureId;
    }

    @Override
    public Signature run() throws Exception {
        ApiClient client = ApiClient.create(appContext);
        client.setAuthEnabled(true);
        Response<Signature> response = client.getApi().getUserPhoto(signatureId).execute();
        // The body is checked as well as the status, so a 2xx reply with no content is treated as
        // an error instead of a null success.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            setErrorFromResponse(response);
            return null;
        }
    }

}
