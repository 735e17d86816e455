/*
 * Application subclass that, on process start, stores itself in a static field and sets up
 * logging, the session and preference singletons, the FCM registration token, a default-font
 * interceptor and the easyprefs store. It then starts an hourly loop that enqueues the
 * configuration-fetch worker. getAppContext reads the static instance, so it only works once
 * onCreate has called setInstance. The refresh runnable reposts itself on the same handler, and
 * onTerminate removes it from that handler.
 */
package pt.ctt.d2.courier;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pixplicity.easyprefs.library.Prefs;

import io.github.inflationx.viewpump.ViewPump;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import timber.log.Timber;

import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.intentservices.workers.GetAppConfigurationWorker;
import pt.ctt.d2.courier.utils.AppConfig;
import pt.ctt.d2.courier.preferences.SessionManager;

public class CttCourierApp extends MultiDexApplication {

    /**
     * Written by setInstance and read by getAppContext; both are synchronized static methods, so
     * they lock on the class object.
     */
    private static CttCourierApp instance;

    // the handler used to post the runnable
    Handler handler = new Handler();

    /**
     * Fills a RunningAppProcessInfo for this process and treats any importance other than
     * IMPORTANCE_FOREGROUND as background, so a visible but not foreground process also counts as
     * background.
     */
    public static boolean isInBackground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * @return The application context.
     */
    public synchronized static Context getAppContext() {
        // Throws a NullPointerException if instance has not been set yet.
        return instance.getApplicationContext();
    }

    public synchronized static void setInstance(CttCourierApp value) {
        instance = value;
    }

    /**
     * Init logger
     */
    private void initLogger() {
        // When console logging is off, no tree is planted, so Timber calls throughout the app log
        // nothing.
        if (AppConfig.isConsoleLoggingEnabled(this)) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the other initializers run, so getAppContext is usable by anything called
        // afterwards.
        setInstance(this);

        initLogger();

        SessionManager.getInstance().setContext(this);
        CourierPreferences.init(this);


        // The token arrives asynchronously; on failure only a warning is logged and the stored
        // registration id keeps its previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Timber.w("Fetching FCM registration token failed %s", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        CourierPreferences.setGcmRegistrationId(token);
                        Timber.i("successful registered with FCM - token: %s", token);
                    }
                });

        // setup calligraphy default font
        ViewPump.Builder builder = ViewPump.builder();
        // Every view inflated after ViewPump.init gets font_regular as its default font unless it
        // sets the fontPath attribute, so this must run before any layout is inflated.
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_regular))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        ));
        ViewPump.init(builder.build());

        // build() initializes the library's static store, so it has to run before any Prefs call.
        Prefs.Builder prefsBuilder = new Prefs.Builder();
        prefsBuilder.setContext(this);
        prefsBuilder.setMode(MODE_PRIVATE);
        prefsBuilder.setPrefsName(getPackageName());
        prefsBuilder.setUseDefaultSharedPreference(true);
        prefsBuilder.build();

        // Enable configuration refresh every hour (3600000 miliseconds)
        handler.post(configRefreshRunnable);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory events are only logged; no caches or tasks are released here.
        Timber.w("onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Timber.w("onTerminate");

        // remove the refresh configuration task on terminate
        handler.removeCallbacks(configRefreshRunnable);
    }

    /**
     * Each run enqueues the worker and then reposts itself 3600000 ms (one hour) later. The first
     * run happens right after onCreate hands control back to the looper, and the loop continues
     * until removeCallbacks is called with this same instance.
     */
    private Runnable configRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            GetAppConfigurationWorker.enqueue();
            handler.postDelayed(this, 3600000);
        }
    };

}
