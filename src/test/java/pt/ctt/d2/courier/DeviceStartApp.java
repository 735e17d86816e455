package pt.ctt.d2.courier;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import leakcanary.AppWatcher;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.preferences.AlertMessageStore;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.InternetServiceBinder;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.TransportTypeSession;

/**
 * The application started as a device starts it, which Robolectric does not do: in its own named
 * process, with the manifest's content providers (Firebase's and WorkManager's initialisation)
 * created before the application's onCreate.
 */
public class DeviceStartApp extends CttCourierApp
{
    @Override
    public void onCreate()
    {
        // Retrofit and OkHttp pick their Android platform (callbacks on the main thread) by this name.
        System.setProperty("java.vm.name", "Dalvik");
        // Robolectric keeps static state between tests: a new process starts without it.
        WorkManagerImpl.setDelegate(null);
        FirebaseApp.clearInstancesForTest();
        try
        {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            Field service = LocationService.class.getDeclaredField("instance");
            service.setAccessible(true);
            service.set(null, null);
            for (Object singleton : new Object[] {DeliveryManager.getInstance(), TransportTypeSession.getInstance(),
                    AlertMessageStore.getInstance(), LocationServiceBinder.getInstance(), InternetServiceBinder.getInstance()})
            {
                for (Field field : singleton.getClass().getDeclaredFields())
                {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
                    {
                        field.setAccessible(true);
                        field.set(singleton, field.getType() == boolean.class ? (Object) false : null);
                    }
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().processName = getPackageName();
        // A network with internet access, as WorkManager's network constraint checks it.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        try
        {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            {
                if (provider.name.startsWith("leakcanary") && AppWatcher.INSTANCE.isInstalled())
                {
                    continue;
                }
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
