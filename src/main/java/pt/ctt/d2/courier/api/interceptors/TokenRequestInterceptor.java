/*
 * Forwards each request to the next interceptor unchanged, adding no headers, and returns its
 * response as it comes.
 */
package pt.ctt.d2.courier.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes the token request through unchanged.
 */
public class TokenRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
