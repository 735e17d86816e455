/*
 * Rewrites the caching headers of each network response according to whether the device is online,
 * and separately builds the on-disk OkHttp cache those responses are stored in. The interceptor
 * runs after chain.proceed, so it changes how the stored response may be reused later, not what is
 * sent to the server. Online responses get max-age=0, so they count as stale as soon as they are
 * stored. Offline responses are marked usable while up to 7 days stale.
 */
package pt.ctt.d2.courier.api.interceptors;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import pt.ctt.d2.courier.preferences.DeviceInfo;

public class CacheInterceptor implements Interceptor {

    private Context context;

    public CacheInterceptor(Context context){
        this.context = context;
    }


    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the size limit of the cache directory.
     */
    int maxCacheSize = 20 * 1024 * 1024;

    public Cache createCache() {
        Cache cache = null;
        try {
            cache = new Cache(new File(context.getCacheDir(), "http-cache"), maxCacheSize);
        } catch (Exception e) {
            // On failure the method returns null, so callers must be ready to run without a cache.
            Log.e("Cache", "Error in creating  Cache!");
        }
        return cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        // re-write response header to force use of cache
        CacheControl cacheControl;

        if (DeviceInfo.getInstance().isNetworkConnected(context)) {
            cacheControl = new CacheControl.Builder()
                    .maxAge(0, TimeUnit.SECONDS)
                    .build();
        } else {
            cacheControl = new CacheControl.Builder()
                    .maxStale(7, TimeUnit.DAYS)
                    .build();
        }

        return response.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", cacheControl.toString())
                .build();
    }
}
