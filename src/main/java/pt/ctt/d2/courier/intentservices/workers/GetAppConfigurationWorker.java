package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.e_2;
import androidx.work.n;
import androidx.work.o;
import androidx.work.x;

import de.greenrobot.event.c_2;

import pt.ctt.d2.courier.datamodel.AppConfiguration;
import pt.ctt.d2.courier.datamodel.AppConfigurationPositionUpdate;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.tasks2.ConfigurationTask;
import pt.ctt.d2.courier.d.base.ApiTask;

/**
 * Fetches the app configuration and stores its position-update intervals.
 */
public class GetAppConfigurationWorker extends Worker {

    public GetAppConfigurationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue() {
        synchronized (GetAppConfigurationWorker.class) {
            x.e().a(GetAppConfigurationWorker.class.getSimpleName());

            // Prepare data
            e_2.a builder = new e_2.a();
            builder.f("GET_APP_CONFIGURATION", "GET_APP_CONFIGURATION");
            e_2 data = builder.a();

            // Connectivity constraint; it is not applied to the request below
            androidx.work.c_2.a constraints = new androidx.work.c_2.a();
            constraints.b(n.CONNECTED);
            androidx.work.c_2 actionConstraints = constraints.a();

            o request =
                    new o.a(GetAppConfigurationWorker.class)
                            .f(data)
                            .a(GetAppConfigurationWorker.class.getSimpleName())
                            .b();

            // Insert the new task in the queue
            x.e().b(request);
        }
    }

    /**
     * An error posts a TaggedItem and returns without the InfoMessage. A null config still posts
     * the InfoMessage.
     */
    private void loadConfiguration() {
        final ApiTask<AppConfiguration> configurationTask = new ConfigurationTask(a());
        final AppConfiguration config = configurationTask.execute2();
        if (configurationTask.hasError()) {
            postError(configurationTask.getError());
            return;
        }

        if (config != null) {
            final AppConfigurationPositionUpdate positionUpdate = config.getPositionUpdate();
            if (positionUpdate != null) {
                // Both intervals change only when a position update is present, and they are
                // stored before LocationService.interruptService is called.
                CourierPreferences.setPositionUpdateIntervalAvailable(positionUpdate.getAvailable());
                CourierPreferences.setPositionUpdateIntervalWorking(positionUpdate.getWorking());
                LocationService.interruptService();
            }
        }

        // Send the event
        c_2.b().h(new InfoMessage("GET_APP_CONFIGURATION"));
    }

    private void postError(final ErrorType error) {
        final TaggedItem response = new TaggedItem("GET_APP_CONFIGURATION", error);
        c_2.b().h(response);
    }

    @Override
    public ListenableWorker.a q() {
        final String get_app_configuration = g().j("GET_APP_CONFIGURATION");
        // Only the exact "GET_APP_CONFIGURATION" value triggers a load. The result is
        // ListenableWorker.a.c() even after an error.
        if ("GET_APP_CONFIGURATION".equals(get_app_configuration) == true) {
            // Load app configuration
            loadConfiguration();
        } else {
            return ListenableWorker.a.a();
        }

        return ListenableWorker.a.c();
    }
}
