/*
 * Reports device health for the logged-in user to the server every 15 minutes. schedule registers
 * a unique periodic request that needs a connected network, and each run of doWork calls
 * sendUserDeviceInfo. sendUserDeviceInfo reads the OS version, GPS and network state,
 * reachability, battery and data-saver settings, data usage, three notification channel states,
 * the device model and the last location through DeviceInfo and LocationServiceBinder. It posts
 * them synchronously with DeviceInfoTask, and a server error is broadcast on EventBus with the
 * "REFRESH_USER_DEVICE_INFO" tag and makes the run fail.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;
import android.location.Location;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.CourierUserDeviceInfo;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.DeviceInfo;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.tasks2.DeviceInfoTask;
import pt.ctt.d2.courier.d.base.ApiTask;
import timber.log.Timber;

public class SendUserDeviceInfoWorker extends Worker {

    public SendUserDeviceInfoWorker(Context ctx,WorkerParameters workerParams){
        super(ctx,workerParams);
    }


    /**
     * These helpers forward to the DeviceInfo singleton with the application context, so the
     * worker holds no device state of its own.
     */
    private boolean isNetworkConnected(){
        return DeviceInfo.getInstance().isNetworkConnected(this.getApplicationContext());
    }

    private boolean isDataSaverActive(){
        return DeviceInfo.getInstance().isDataSaverActive(this.getApplicationContext());
    }

    private boolean isNetworkProviderEnabled(){
        return DeviceInfo.getInstance().isNetworkProviderEnabled(this.getApplicationContext());
    }

    private boolean isChannelEnabled(String channelId){
        return DeviceInfo.getInstance().isNotificationChannelEnabled(this.getApplicationContext(), channelId);
    }

    private boolean isBatterySaverEnabled(){
        return DeviceInfo.getInstance().isBatterySaverEnabled(this.getApplicationContext());
    }

    private boolean isBatteryOptimized(){
        return DeviceInfo.getInstance().isBatteryOptimized(this.getApplicationContext());
    }

    public static void schedule() {

        synchronized (SendUserDeviceInfoWorker.class) {

            WorkManager.getInstance().cancelAllWorkByTag(SendUserDeviceInfoWorker.class.getSimpleName());

            NetworkType netType = NetworkType.CONNECTED;

            Constraints.Builder conBuilder = new Constraints.Builder();
            conBuilder.setRequiredNetworkType(netType);
            Constraints con = conBuilder.build();

            // 15 minutes is the shortest periodic interval WorkManager allows.
            PeriodicWorkRequest req =
                    new PeriodicWorkRequest.Builder(SendUserDeviceInfoWorker.class, 15, TimeUnit.MINUTES)
                            .setConstraints(con)
                            .addTag(SendUserDeviceInfoWorker.class.getSimpleName())
                            .build();

            // The tag cancel above runs first, so a call to schedule replaces the periodic job
            // instead of KEEP retaining an older one.
            WorkManager.getInstance().enqueueUniquePeriodicWork(SendUserDeviceInfoWorker.class.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, req);

        }
    }

    private String getAndroidVersionName(){
        return DeviceInfo.getInstance().getAndroidVersionName();
    }

    private Long getDataUsageKb() {
        return DeviceInfo.getInstance().getDataUsageKb(this.getApplicationContext());
    }

    private Integer getBatteryLevel() {
        return DeviceInfo.getInstance().getBatteryLevel(this.getApplicationContext());
    }

    public static String getDeviceModelName() {
        return DeviceInfo.getInstance().getDeviceModelName();
    }

    /**
     * The TaggedItem lets listeners react to a failed upload; it carries the task's error under
     * the refresh tag.
     */
    private void postRefreshEvent(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(
                "REFRESH_USER_DEVICE_INFO",
                errorType));
    }

    private boolean sendUserDeviceInfo() {
        Timber.i("SendUserDeviceInfoWorker sendUserDeviceInfo");

        User user = UserSession.getInstance().getUser();
        // Needs both a live session and a cached user; if either is missing it returns false,
        // doWork reports failure and the next period tries again.
        if (!SessionManager.getInstance().isLoggedIn() || user == null) {
            Timber.i("User not authenticated.");
            return false;
        }

        int userId = user.getUserId();
        String androidVersionName = getAndroidVersionName();
        Boolean gpsEnabled = isGpsEnabled();
        Boolean networkEnabled = isNetworkProviderEnabled();
        Boolean networkConnected = isNetworkConnected();
        Boolean internetAvailable = isInternetReachable();
        Boolean batterySaverEnabled = isBatterySaverEnabled();
        Boolean batterySaverOptimizationEnabled = isBatteryOptimized();
        Integer batteryLevel = getBatteryLevel();
        Boolean dataSaverActive = isDataSaverActive();
        Long dataUsage = getDataUsageKb();
        // Maps each of the three channel ids to whether its notification channel is enabled, for
        // example {channel_locations=true, message=true, delivery=false} on a device where
        // delivery alerts are turned off.
        HashMap<String, Boolean> notificationChannels = new HashMap<>();
        String[] channels = {
                "channel_locations",
                "message",
                "delivery"
        };
        for (String channelId : channels) {
            boolean enabled = isChannelEnabled(channelId);
            notificationChannels.put(channelId, enabled);
        }
        // A fixed string literal sent as it is, not read from the installed package.
        String appVersion = "01.01.01.200075";
        String deviceModel = getDeviceModelName();

        Location lastLocation = LocationServiceBinder.getInstance().getLastLocation();

        pt.ctt.d2.courier.datamodel.Location locationInfo;

        // Stays null when there is no fix yet, and the report is still sent with it null.
        if (lastLocation != null) {
            locationInfo = new pt.ctt.d2.courier.datamodel.Location(lastLocation);
        } else {
            locationInfo = null;
        }

        CourierUserDeviceInfo info = new CourierUserDeviceInfo(androidVersionName, gpsEnabled, networkEnabled, networkConnected, internetAvailable, batterySaverEnabled, batterySaverOptimizationEnabled, batteryLevel, dataSaverActive, notificationChannels, dataUsage, appVersion, deviceModel, locationInfo);
        ApiTask<Boolean> task = new DeviceInfoTask(this.getApplicationContext(), userId, info);

        // execute runs the request on this worker thread and blocks until it returns, so the
        // result can be used directly.
        Boolean updated = task.execute();

        if (task.hasError()) {
            postRefreshEvent(task.getError());
            return false;
        }

        // The task's own result decides between success and failure when there was no error.
        return updated;
    }
    private boolean isGpsEnabled(){
        return DeviceInfo.getInstance().isGpsEnabled(this.getApplicationContext());
    }
    private boolean isInternetReachable(){
        return DeviceInfo.getInstance().isInternetReachable();
    }


    /**
     * Failure does not stop the periodic schedule; WorkManager still runs the next period.
     */
    @Override
    public ListenableWorker.Result doWork() {
        if(sendUserDeviceInfo()){
            return ListenableWorker.Result.success();
        }
        return ListenableWorker.Result.failure();
    }
}
