/*
 * Signs a user in with a password grant. The constructor stores the credentials, and execute
 * builds a JSON body of grant_type, username and password and sends it through the Spring Boot API
 * with auth disabled. Retrofit then calls onResponse asynchronously, which passes the outcome to
 * one LoginListener method: the token on success, a dedicated callback for 401 and for 403, and a
 * mapped ErrorType otherwise. Network failures reach onError through the inherited onFailure.
 */
package pt.ctt.d2.courier.d.account;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.d.base.ApiCallback;
import pt.ctt.d2.courier.d.base.ErrorListener;

import retrofit2.Call;
import retrofit2.Response;

public class LoginTask extends ApiCallback<Token> {

    /**
     * Typed copy of the listener, so the login-specific callbacks can be called; the base class
     * keeps the same object as a plain ErrorListener for onFailure.
     */
    private final LoginListener listener;
    private final String username;
    private final String password;

    private final String grantType;

    public LoginTask(final Context context, final String username, final String password, LoginListener listener) {
        super(context, listener);
        this.listener = listener;

        this.username = username;
        this.password = password;

        this.grantType = "password";
    }

    /**
     * params is not read; every value in the request comes from the constructor.
     */
    public void execute(Object params) {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("grant_type", this.grantType);
            jsonBody.put("username", this.username);
            jsonBody.put("password", this.password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json"));

        final ApiClient client = ApiClient.create(appContext);
        // Auth is disabled because this request is the one that obtains the token.
        client.setAuthEnabled(false);
        client.getSpringBootApi().signIn(body).enqueue(this);
    }

    @Override
    public void onResponse(final Call<Token> call, final Response<Token> response) {

        if (response.isSuccessful()) {
            if (listener != null) {
                Token resp = response.body();
                // A 2xx with no body is reported as UNKNOWN_ERROR, so onLoginSuccess never
                // receives a null token.
                if (resp != null) {
                    listener.onLoginSuccess(resp);
                } else {
                    listener.onError(ErrorType.UNKNOWN_ERROR);
                }
            }
        } else {
            // Only 401 and 403 get their own callbacks; any other failing status, for example 500,
            // goes through ErrorMessages.fromResponse to onError.
            if (response.code() == 401) {
                if (listener != null) {
                    listener.onUnauthorized();
                }
            } else if (response.code() == 403) {
                if (listener != null) {
                    listener.onForbidden();
                }
            } else {

                if (listener != null) {
                    listener.onError(ErrorMessages.fromResponse(response));
                }
            }
        }
    }


    public interface LoginListener extends ErrorListener {
        void onLoginSuccess(Token token);
        void onUnauthorized();
        void onForbidden();
    }
}
