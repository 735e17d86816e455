/*
 * Lets OkHttp recover from an authentication challenge by signing in again with the username and
 * password kept in SessionManager. The sign-in runs synchronously through a second ApiClient that
 * has setAuthEnabled(false) and a TokenRequestInterceptor. On success the new Token is stored in
 * the session, and the failed request is rebuilt with both token headers. Returning null tells
 * OkHttp to give up on the request. Each failed sign-in also forces a logout.
 */
package pt.ctt.d2.courier.api.interceptors;

import android.content.Context;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

import pt.ctt.d2.courier.api.ApiClient;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

public class TokenAuthenticator implements Authenticator {

    private Context context;

    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        String username = SessionManager.getInstance().getUsername();
        String password = SessionManager.getInstance().getPassword();

        // Without stored credentials the method returns null and gives up without forcing a
        // logout, unlike the failure paths below.
        if (username != null && password != null) {

            Timber.i("refreshing token with username: %s", username);

            JSONObject data = new JSONObject();
            try {
                data.put("grant_type", "password");
                data.put("username", username);
                data.put("password", password);
            } catch (JSONException e) {
                // If a put fails, the body is still built from whatever fields were already added.
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(data.toString(), MediaType.parse("application/json"));
            // This is a separate client from the one whose request failed, so the sign-in call is
            // set up with its own auth and interceptor settings.
            ApiClient apiClient = ApiClient.create(context);
            apiClient.setAuthEnabled(false);
            apiClient.setInterceptor(new TokenRequestInterceptor());

            // execute() blocks the OkHttp thread running this authenticator, and network
            // IOExceptions propagate out of authenticate.
            retrofit2.Response<Token> res = apiClient.getApi().signIn(body).execute();

            if (!res.isSuccessful()) {
                //Unable to refresh token
                Timber.e("refresh token failed - code: %s", res.code());
                SessionManager.getInstance().forceLogout();
                return null;
            }

            Token token = res.body();

            if (token == null) {
                Timber.e("refresh token failed - null access token on headers");
                //Unable to refresh token
                SessionManager.getInstance().forceLogout();
                return null;
            }

            Timber.i("refreshing token success");

            // The token is stored before the retried request is built, so the session holds the
            // refreshed token, not the expired one.
            SessionManager.getInstance().setToken(token);

            //Continue with the request, with the new token
            return response.request().newBuilder()
                    .header("x-jmprs-session-token", token.getAccessTokenLegacy())
                    .header("Authorization", "Bearer " + token.getAccessToken())
                    .build();

        }
        return null;
    }
}
