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

import de.greenrobot.event.EventBus;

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
        // Retrofit picks its platform from the VM's name: on a device (Dalvik) it hands replies to
        // the main thread, on this JVM to OkHttp's threads. It picks once, on first use.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try
        {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            System.setProperty("java.vm.name", vm);
        }
        // Robolectric keeps static state between tests: a new process starts without it.
        WorkManagerImpl.setDelegate(null);
        FirebaseApp.clearInstancesForTest();
        pt.ctt.d2.courier.utils.AppConfig.providerChangeDebounce = false;
        try
        {
            // setDelegate alone leaves the last test's WorkManager, whose workers see that test's application.
            Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            workManager.setAccessible(true);
            workManager.set(null, null);
            Field startup = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
            // FileProvider keeps the last test's directories.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            Field service = LocationService.class.getDeclaredField("instance");
            service.setAccessible(true);
            service.set(null, null);
            // A main-thread event left queued by the last test would block the bus's poster.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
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
