package pt.ctt.d2.courier;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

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
        getApplicationInfo().processName = getPackageName();
        try
        {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            {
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
