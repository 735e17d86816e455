/*
 * Reads device and app state through Android system services and turns it into booleans, numbers
 * or display strings. getOptimizeSettingsErrors ties the readers together: it checks each
 * requirement flag of a CourierPhoneMinConfig against the matching reader and collects one
 * localized message per unmet requirement. The internet check runs as a pair of threads: an
 * InternetCheckThread starts an InternetProbeThread to run isInternetReachable, polls their shared
 * volatile reachable flag until success or timeout, then reports to a Handler. The singleton keeps
 * no state of its own, and every reader queries the Context it is given.
 */
package pt.ctt.d2.courier.preferences;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.d.delivery.CourierPhoneConfigTask;
import pt.ctt.d2.courier.datamodel.CourierPhoneMinConfig;
import pt.ctt.d2.courier.utils.TextFormatter;

public class DeviceInfo {

    private DeviceInfo() {
    }

    /** Holder */
    private static class SingletonHolder {
        public static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    /**
     * Get singleton instance.
     * @return singleton instance
     */
    public static DeviceInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns true if the app is subject to battery optimizations
     * @return Battery optimization state
     */
    public boolean isBatteryOptimized(final Context context) {
        // Per-app battery optimization exemption only exists from Android M, so older releases
        // report false.
        boolean batteryOptimized = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            batteryOptimized = !pm.isIgnoringBatteryOptimizations(packageName);
        }

        return batteryOptimized;
    }

    /**
     * Returns true when the app is constrained in any of three ways: background restricted (P and
     * later), power save mode (Lollipop and later), or battery at or below 15 percent. For
     * example, level 40 with no power save and no restriction gives false, while level 15 gives
     * true. Below Lollipop the battery level reads 0, so the result there is always true.
     */
    public boolean isBatterySaverEnabled(final Context context) {

        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean optimized = true;
        boolean isPowerSaveMode = false;
        boolean isBackgroundRestricted = false;

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isPowerSaveMode = powerManager.isPowerSaveMode();
            }
            if (currentapiVersion >= Build.VERSION_CODES.P) {
                isBackgroundRestricted = mngr.isBackgroundRestricted();
            }
        }

        if (!isBackgroundRestricted && !isPowerSaveMode && getBatteryLevel(context) > 15) {
            optimized = false;
        }

        return optimized;
    }

    public boolean isDataSaverActive(final Context context) {
        boolean isDataSaverActive = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Data saver is only reported on a metered active network, and getRestrictBackgroundStatus
        // needs N. Unmetered networks and older releases give false, and a whitelisted app counts
        // as not restricted.
        if (cm.isActiveNetworkMetered() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switch (cm.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    isDataSaverActive = true;
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    isDataSaverActive = false;
                    break;
            }
        }

        return isDataSaverActive;
    }

    /**
     * Reports whether the GPS provider is switched on, not whether a fix is available.
     */
    public boolean isGpsEnabled(final Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled(final Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Performs a blocking DNS lookup, and any exception yields false. The internet checks in this
     * code run it on an InternetProbeThread so that the wait can be bounded.
     */
    public boolean isInternetReachable() {
        boolean internetReachable = true;

        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            if (ipAddr.equals("")) {
                internetReachable = false;
            }

        } catch (Exception e) {
            internetReachable = false;
        }

        return internetReachable;
    }

    /**
     * Returns at once. After the probe succeeds, or after about timeOut ms polled in 100 ms steps,
     * the handler gets an empty message whose what is 1 for reachable or 0 otherwise. For example,
     * 2000 allows up to 20 polls. The probe thread is not stopped when the timeout elapses.
     */
    public void startInternetCheck(Handler handler, int timeOut) {
        new InternetCheckThread(this, timeOut, handler).start();
    }

    public boolean isNetworkConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * If notifications are off app-wide, the result is always false. On O and later the channel's
     * importance decides, and an id with no created channel counts as enabled. Before O only the
     * app-wide state decides.
     */
    public boolean isNotificationChannelEnabled(final Context context, String id) {
        boolean enabled = false;
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = nm.getNotificationChannel(id);
                enabled = channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } else {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Builds a readable description of the Android version
     * @return version name, release and API level
     */
    public String getAndroidVersionName() {
        String        androidOS;
        // Keeps only the leading major.minor part of the release string. For example, "8.1.0"
        // becomes 8.1, maps to Oreo and yields "Oreo v8.1, API Level: " followed by SDK_INT. A
        // release such as "10" has no dot, is left unchanged by the regex and parses to 10.0,
        // which yields "Android 10".
        double        apiVer = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));

        if (apiVer >= 4.1 && apiVer < 4.4)
        {
            androidOS = "Jelly Bean";
        }
        else if (apiVer >= 4.4 && apiVer < 5)
        {
            androidOS = "Kit Kat";
        }
        else if (apiVer >= 5 && apiVer < 6)
        {
            androidOS = "Lollipop";
        }
        else if (apiVer >= 6 && apiVer < 7)
        {
            androidOS = "Marshmallow";
        }
        else if (apiVer >= 7 && apiVer < 8)
        {
            androidOS = "Nougat";
        }
        else if (apiVer >= 8 && apiVer < 9)
        {
            androidOS = "Oreo";
        }
        else if (apiVer >= 9 && apiVer < 10)
        {
            androidOS = "Pie";
        }
        else if (apiVer >= 10)
        {
            androidOS = "Android " + ((int) apiVer);
        }
        else
        {
            androidOS = "Unsupported";
        }

        return (androidOS + " v" + apiVer + ", API Level: " + Build.VERSION.SDK_INT);
    }

    /**
     * Remaining charge as a percentage from BatteryManager; it stays 0 below Lollipop.
     */
    public Integer getBatteryLevel(final Context context) {
        Integer currentLevel = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            currentLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        return currentLevel;
    }

    /**
     * Sums the bytes the app's uid has received and sent and divides by 1024 with truncation, so
     * 1,500,000 bytes gives 1464 KB. Returns null when the package lookup fails.
     */
    public Long getDataUsageKb(final Context context) {
        long usage = 0;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo("pt.ctt.d2.courier", 0);
            usage = (TrafficStats.getUidRxBytes(ai.uid) + TrafficStats.getUidTxBytes(ai.uid));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return (usage/1024);
    }

    /**
     * The caller receives results through the listener, not through a return value.
     */
    public void runDiagnostic(final Context context, CourierPhoneConfigTask.CourierPhoneConfigListener listener) {
        new CourierPhoneConfigTask(context, listener).execute(null);
    }

    /**
     * The checks below run in a fixed order and each adds at most one message. The internet block
     * is the exception: its two branches exclude each other. The list is empty when every
     * requirement is met.
     */
    public List<String> getOptimizeSettingsErrors(final Context context, CourierPhoneMinConfig config) {
        List<String> errors = new ArrayList<>();

        // Only the build number after the last dot is compared. For example, "01.01.01.200076"
        // yields 200076, which is above 200075 and adds the app-version message. Non-numeric text
        // yields 0 and adds nothing.
        if (parseVersionNumber(config.getAppVersion()) > parseVersionNumber("01.01.01.200075")) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_app_version));
        }

        // A false config flag means the device must not be restricted. isBatterySaverEnabled
        // returns true when it is.
        if (!config.getBatterySaverEnabled() && isBatterySaverEnabled(context)) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_battery_saver_enabled));
        }

        if (!config.getNetworkDataSaverEnabled() && isDataSaverActive(context)) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_network_data_saver_enabled));
        }

        if (config.getGpsEnabled() && !isGpsEnabled(context)) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_gps_enabled));
        }

        // The check runs on this thread and waits up to 2 seconds for the probe, so its message is
        // in the returned list; call this on a Looper thread. When reachability is required, the
        // connection and network-provider checks below are skipped.
        if (config.getInternetAvailable()) {
            InternetCheckThread check = new InternetCheckThread(this, 2000, new Handler());
            check.run();
            if (!check.reachable) {
                errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_internet_available));
            }
        }
        else if (config.getNetworkConnected() && !isNetworkConnected(context) ||
                config.getNetworkEnabled() && !isNetworkProviderEnabled(context)) {
            // && binds tighter than ||, so this message is added once if a required connection is
            // missing, the network location provider is off, or both. It is the same text as the
            // reachability failure above.
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_internet_available));
        }

        if (config.getNotificationDelivery() && !isNotificationChannelEnabled(context, "delivery")) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_notification_delivery));
        }

        if (config.getNotificationChannelLocations() && !isNotificationChannelEnabled(context, "channel_locations")) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_notification_channel_locations));
        }

        if (config.getNotificationMessage() && !isNotificationChannelEnabled(context, "message")) {
            errors.add(context.getString(R.string.popup_dialog_optimize_settings_error_notification_message));
        }

        return errors;
    }

    public String getDeviceModelName()
    {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // startsWith is case-sensitive, so the manufacturer is dropped only when the model begins
        // with it in the same case. Otherwise the capitalized manufacturer and a space are
        // prefixed.
        if (model.startsWith(manufacturer))
        {
            return TextFormatter.capitalize(model);
        }

        return TextFormatter.capitalize(manufacturer) + " " + model;
    }

    /**
     * With no dot, lastIndexOf gives -1, so the whole string is parsed. Non-numeric text is caught
     * and gives 0.
     */
    private int parseVersionNumber(String version) {
        int lastIndex = version.lastIndexOf(".") + 1;

        int build = 0;
        try {
            build = Integer.parseInt(version.substring(lastIndex));
        } catch (Exception e) { }

        return build;
    }

}
