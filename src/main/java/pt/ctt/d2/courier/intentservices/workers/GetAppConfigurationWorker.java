/*
 * Fetches the app configuration as a WorkManager job. enqueue cancels earlier jobs with this tag
 * and queues one that carries a marker value, and doWork loads only when that marker is present.
 * Loading runs ConfigurationTask synchronously, stores the position update intervals and
 * interrupts LocationService. The outcome is announced on the EventBus under the
 * "GET_APP_CONFIGURATION" tag, either as an InfoMessage or as a TaggedItem holding the error.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.datamodel.AppConfiguration;
import pt.ctt.d2.courier.datamodel.AppConfigurationPositionUpdate;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.tasks2.ConfigurationTask;
import pt.ctt.d2.courier.d.base.ApiTask;

public class GetAppConfigurationWorker extends Worker {

    public GetAppConfigurationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue() {
        synchronized (GetAppConfigurationWorker.class) {
            // Cancelling by tag first drops earlier pending or running config jobs, so
            // back-to-back calls end in a single load.
            WorkManager.getInstance().cancelAllWorkByTag(GetAppConfigurationWorker.class.getSimpleName());

            // Prepare data
            Data.Builder builder = new Data.Builder();
            // Key and value are the same string; doWork compares the value read under this key.
            builder.putString("GET_APP_CONFIGURATION", "GET_APP_CONFIGURATION");
            Data data = builder.build();

            // Connectivity constraint; it is not applied to the request below
            androidx.work.Constraints.Builder constraints = new androidx.work.Constraints.Builder();
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
            androidx.work.Constraints actionConstraints = constraints.build();

            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(GetAppConfigurationWorker.class)
                            .setInputData(data)
                            .addTag(GetAppConfigurationWorker.class.getSimpleName())
                            .build();

            // Insert the new task in the queue
            WorkManager.getInstance().enqueue(request);
        }
    }

    private void loadConfiguration() {
        final ApiTask<AppConfiguration> configurationTask = new ConfigurationTask(getApplicationContext());
        final AppConfiguration config = configurationTask.execute();
        // On error the failure is posted, and no success event or preference change follows.
        if (configurationTask.hasError()) {
            postError(configurationTask.getError());
            return;
        }

        // A null config with no error still posts the success event without touching preferences.
        if (config != null) {
            final AppConfigurationPositionUpdate positionUpdate = config.getPositionUpdate();
            if (positionUpdate != null) {
                CourierPreferences.setPositionUpdateIntervalAvailable(positionUpdate.getAvailable());
                CourierPreferences.setPositionUpdateIntervalWorking(positionUpdate.getWorking());
                // Both intervals are stored before LocationService.interruptService() is called;
                // with no position update, none of the three calls happens.
                LocationService.interruptService();
            }
        }

        // Send the event
        EventBus.getDefault().post(new InfoMessage("GET_APP_CONFIGURATION"));
    }

    private void postError(final ErrorType error) {
        // Uses the same tag as the success InfoMessage, so listeners can match either outcome.
        final TaggedItem response = new TaggedItem("GET_APP_CONFIGURATION", error);
        EventBus.getDefault().post(response);
    }

    @Override
    public ListenableWorker.Result doWork() {
        final String action = getInputData().getString("GET_APP_CONFIGURATION");
        // Only the exact "GET_APP_CONFIGURATION" value triggers a load. The result is
        // ListenableWorker.Result.success() even after an error.
        if ("GET_APP_CONFIGURATION".equals(action)) {
            // Load app configuration
            loadConfiguration();
        } else {
            // Any other value, including a missing key read as null, fails the job without
            // loading.
            return ListenableWorker.Result.failure();
        }

        return ListenableWorker.Result.success();
    }
}
