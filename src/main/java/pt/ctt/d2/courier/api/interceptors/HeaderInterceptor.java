package pt.ctt.d2.courier.api.interceptors;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.preferences.SessionManager;

/**
 * Adds the session headers to every request while a token is stored: the legacy session token and
 * the bearer token, the same pair TokenAuthenticator sets on a retry.
 */
public class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Token token = SessionManager.getInstance().getToken();
        if (token != null) {
            // OkHttp refuses null header values, so a missing token part is left out.
            if (token.getAccessTokenLegacy() != null) {
                builder.header("x-jmprs-session-token", token.getAccessTokenLegacy());
            }
            if (token.getAccessToken() != null) {
                builder.header("Authorization", "Bearer " + token.getAccessToken());
            }
        }
        return chain.proceed(builder.build());
    }
}
