/*
 * Sends a device location to the server. The incoming intent's location is wrapped in the app's
 * Location model, paired with push info from the session and handed to CourierLocationTask.
 */
package pt.ctt.d2.courier.intentservices.location;

import android.content.Intent;

import timber.log.Timber;

import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.intentservices.base.SessionGuardIntentService;
import pt.ctt.d2.courier.location.LocationUtils;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.tasks2.CourierLocationTask;

public class LocationSenderIntentService extends SessionGuardIntentService {

    private static final String TAG = LocationSenderIntentService.class.getSimpleName();

    public LocationSenderIntentService() {
        super(TAG);
    }

    private void sendLocation(final android.location.Location gpsLocation) {
        Timber.i("LOCDBG LocationSenderIntentService sendLocation: %s", LocationUtils.describe(gpsLocation));
        final pt.ctt.d2.courier.datamodel.Location courierLocation = new pt.ctt.d2.courier.datamodel.Location(gpsLocation);
        // The session's push info goes with the location into the task.
        final PushInfo pushInfo = SessionManager.getInstance().createPushInfo();
        final CourierLocationTask locationTask = new CourierLocationTask(this, courierLocation, pushInfo);
        locationTask.execute();
    }

    @Override
    public void handleSessionIntent(final Intent intent) {
        android.location.Location location = intent.getParcelableExtra("EXTRA_LOCATION");
        // Intents without a Location under "EXTRA_LOCATION" are dropped and nothing is sent.
        if (location != null) {
            sendLocation(location);
        }
    }
}
