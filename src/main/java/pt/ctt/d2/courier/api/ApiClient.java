/*
 * Builds Retrofit proxies of CourierApi for two hosts over one shared OkHttp client. Static lazy
 * getters cache the shared client, the header and logging interceptors, the Gson converter and the
 * main and base URLs on first use, so the first Context and build flags seen decide them for the
 * whole process. Each ApiClient from create is configured through chained setters before getApi or
 * getSpringBootApi. Each of those calls builds a fresh Retrofit whose client is a copy of the
 * shared one with this instance's authenticator and interceptors added, and auth is on by default
 * while the cache stays off until enableCache.
 */
package pt.ctt.d2.courier.api;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.api.interceptors.CacheHeaderInterceptor;
import pt.ctt.d2.courier.api.interceptors.CacheInterceptor;
import pt.ctt.d2.courier.api.interceptors.ErrorInterceptor;
import pt.ctt.d2.courier.api.interceptors.HeaderInterceptor;
import pt.ctt.d2.courier.api.interceptors.TokenAuthenticator;
import pt.ctt.d2.courier.utils.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class ApiClient {

    /**
     * Kept for the life of the instance and used to resolve URL strings and to build the token
     * authenticator and cache interceptor.
     */
    private Context context;
    /**
     * The authenticator and interceptors below are created in buildClient on first need and reused
     * by later calls on the same instance; interceptor can instead be preset through
     * setInterceptor, which then takes the place of the default ErrorInterceptor.
     */
    private Authenticator authenticator;
    private Interceptor interceptor;
    private CacheHeaderInterceptor cacheHeaderInterceptor;
    private CacheInterceptor cacheInterceptor;
    /**
     * When false, buildClient adds none of the authenticator or the per-instance interceptors, so
     * the copy behaves like the shared client; the constructor starts it as true.
     */
    private boolean authEnabled;
    /**
     * Only consulted while authEnabled is true; enableCache sets it and nothing clears it.
     */
    private boolean cacheEnabled;

    /**
     * Process-wide client shared by every instance and by any other caller of getHttpClient;
     * buildClient copies its builder and never alters it.
     */
    private static OkHttpClient httpClient;
    private static HttpLoggingInterceptor loggingInterceptor;
    private static HeaderInterceptor headerInterceptor;
    private static GsonConverterFactory gsonConverterFactory;
    /**
     * Main URL plus the API path, computed once, unlike the Spring Boot URL which is rebuilt on
     * each call.
     */
    private static String apiBaseUrl;

    private static String mainUrl;

    private ApiClient(Context context) {
        this.context = context;
        this.authEnabled = true;
    }

    /**
     * Retrofit for the main host: Gson parses responses, the RxJava adapter allows Observable
     * return types beside Call, and the client is rebuilt on every call.
     */
    private Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(context))
                .addConverterFactory(getGsonConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build();
    }

    /**
     * Same setup as createRetrofit but aimed at the Spring Boot host.
     */
    private Retrofit createSpringBootRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getSpringBootUrl(context))
                .addConverterFactory(getGsonConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build();
    }

    /**
     * Lazily builds the shared client with 60-second connect, read and write timeouts; the header
     * interceptor is added before the logging one, so logged requests already show the added
     * headers.
     */
    public static OkHttpClient getHttpClient(Context ctx) {
        if (httpClient == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
            clientBuilder.addInterceptor(getHeaderInterceptor(ctx));
            clientBuilder.addInterceptor(getLoggingInterceptor());

            // Only on debug configurations is the socket factory replaced with one from an "SSL"
            // SSLContext backed by the platform's default X509 trust manager; other builds keep
            // OkHttp's default, and OkHttp needs the factory and its trust manager passed
            // together.
            if(AppConfig.isDebugEnabled(ctx)) {

                SSLSocketFactory sslSocketFactory = getSslSocketFactory(ctx);
                X509TrustManager x509TrustManager = getTrustManager();

                clientBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            }

            httpClient = clientBuilder.build();

       }
        return httpClient;
    }


    public static Interceptor getHeaderInterceptor(Context ctx) {
        if (headerInterceptor == null) {
            headerInterceptor = new HeaderInterceptor(ctx);
        }
        return headerInterceptor;
    }

    /**
     * The main URL and the path string are joined with no separator added, so the resources must
     * supply the trailing slash that Retrofit requires at the end of a base URL.
     */
    public static String getBaseUrl(Context ctx) {
        if (apiBaseUrl == null) {
            apiBaseUrl = getMainUrl(ctx) + ctx.getString(R.string.PATH_API);
        }
        return apiBaseUrl;
    }

    /**
     * Not cached, so the QA check and both string lookups run again on each call.
     */
    public static String getSpringBootUrl(Context ctx) {
        return getSpringBootMainUrl(ctx) + ctx.getString(R.string.PATH_API);
    }

    /**
     * One factory around a default Gson instance, shared by both Retrofit builders.
     */
    public static GsonConverterFactory getGsonConverterFactory() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create(
                    new com.google.gson.Gson());
        }
        return gsonConverterFactory;
    }

    /**
     * Logs full request and response bodies through Timber under the "OkHttp" tag at debug level;
     * sitting on the shared client, it sees every request made through it.
     */
    public static HttpLoggingInterceptor getLoggingInterceptor() {
        if (loggingInterceptor == null) {
            loggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            Timber.tag("OkHttp").d(message);
                        }
                    });
            loggingInterceptor.setLevel(
                    HttpLoggingInterceptor.Level.BODY);
        }
        return loggingInterceptor;
    }

    /*
     * optmize: determine the main URL only once
     */

    public static String getMainUrl(Context ctx) {
        // Picks the QA or production main URL once per process; later calls return that first
        // answer whatever context is passed.
        if (mainUrl == null) {
            mainUrl = AppConfig.isQaBuild() ?
                ctx.getString(R.string.MAIN_URL_QA) :
                ctx.getString(R.string.MAIN_URL);
        }
        return mainUrl;
    }

    /**
     * Same QA choice as getMainUrl, but for the Spring Boot host and evaluated on every call.
     */
    public static String getSpringBootMainUrl(Context ctx) {
        return AppConfig.isQaBuild() ?
                ctx.getString(R.string.MAIN_URL_SPRING_BOOT_QA) :
                ctx.getString(R.string.MAIN_URL_SPRING_BOOT);
    }

    /**
     * Wraps the single default trust manager in an SSLContext; any failure to create or initialise
     * it is rethrown as a RuntimeException, so getHttpClient fails instead of falling back.
     */
    public static SSLSocketFactory getSslSocketFactory(Context ctx) {

        try {

            // Use the platform's default trust manager
            final TrustManager[] trustManagers = new TrustManager[]{
                    getTrustManager()
            };

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            // Create an ssl socket factory with that trust manager
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static X509TrustManager getTrustManager(){
        try {
            // Initialising with a null KeyStore makes the factory use the system's default trusted
            // certificates; the first X509 manager found is returned, and if there is none an
            // IllegalStateException is raised.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            throw new IllegalStateException("No X509TrustManager available");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Appending the interceptors on the creation of the httpClient means
     * that everything that uses the httpClient is affected by those interceptors,
     * so they are appended here to a copy of its builder.
     */

    private OkHttpClient buildClient() {
        // newBuilder copies the shared client's settings and interceptors and shares its
        // connection pool, so the interceptors added here run after the header and logging ones.
        OkHttpClient.Builder builder = ApiClient.getHttpClient(context).newBuilder();

        if(authEnabled) {
            if (authenticator == null) {
                authenticator = new TokenAuthenticator(context);
            }
            builder.authenticator(authenticator);
            // An interceptor given through setInterceptor fills this slot; an ErrorInterceptor is
            // created only when none was given.
            if (interceptor == null) {
                interceptor = new ErrorInterceptor();
            }
            builder.addInterceptor(interceptor);
            if (cacheHeaderInterceptor == null) {
                cacheHeaderInterceptor = new CacheHeaderInterceptor();
            }
            builder.addInterceptor(cacheHeaderInterceptor);
            // createCache runs on every build, so each getApi call with caching gets its cache
            // object from the interceptor again.
            if (cacheEnabled) {
                if (cacheInterceptor == null) {
                    cacheInterceptor = new CacheInterceptor(context);
                }
                builder.addInterceptor(cacheInterceptor);
                builder.cache(cacheInterceptor.createCache());
            }
        }

        return builder.build();
    }

    /**
     * Entry point: the returned instance has auth on and cache off, ready for the chained setters.
     */
    public static ApiClient create(Context ctx) {
        return new ApiClient(ctx);
    }

    /**
     * Builds a new Retrofit and client copy each time, so setter changes made after one call take
     * effect on the next.
     */
    public CourierApi getApi() {
        return createRetrofit().create(CourierApi.class);
    }

    public CourierApi getSpringBootApi() {
        return createSpringBootRetrofit().create(CourierApi.class);
    }

    public ApiClient setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
        return this;
    }

    public ApiClient enableCache() {
        this.cacheEnabled = true;
        return this;
    }

    /**
     * Has to be called before getApi to take effect, and has no effect while authEnabled is false.
     */
    public ApiClient setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }
}
