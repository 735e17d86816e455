/*
 * Downloads the app configuration and copies its position-update intervals into local preferences.
 * It extends IntentService directly, so it runs with no login check. onHandleIntent() sends only
 * the configuration action to fetchConfiguration(). That method runs the task synchronously and
 * posts either an InfoMessage or a TaggedItem carrying the error, both tagged with the action
 * string.
 */
package pt.ctt.d2.courier.intentservices;

import android.app.IntentService;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.tasks2.ConfigurationTask;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.datamodel.AppConfiguration;
import pt.ctt.d2.courier.datamodel.AppConfigurationPositionUpdate;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;

public class GetAppConfigurationIntentService extends IntentService {

    private static final String ACTION_GET_APP_CONFIGURATION = "GET_APP_CONFIGURATION";

    public GetAppConfigurationIntentService() {
        super("GetAppConfigurationIntentService");
    }

    private void fetchConfiguration() {
        final ApiTask<AppConfiguration> configurationTask = new ConfigurationTask(this);

        final AppConfiguration configuration = configurationTask.execute();
        if (configurationTask.hasError()) {
            reportError(configurationTask.getError());
        } else {
            // A null configuration, or one with no position-update section, still counts as
            // success: preferences stay as they were and the InfoMessage is still posted.
            if (configuration != null) {
                final AppConfigurationPositionUpdate update = configuration.getPositionUpdate();
                if (update != null) {
                    CourierPreferences.setPositionUpdateIntervalAvailable(update.getAvailable());
                    CourierPreferences.setPositionUpdateIntervalWorking(update.getWorking());
                    // Runs only after both intervals are stored, so the location service is
                    // interrupted once the new values are already in preferences.
                    LocationService.interruptService();
                }
            }
            EventBus.getDefault().post(new InfoMessage(ACTION_GET_APP_CONFIGURATION));
        }
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_GET_APP_CONFIGURATION, errorType));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_GET_APP_CONFIGURATION.equals(action)) {
            fetchConfiguration();
        }
    }
}
