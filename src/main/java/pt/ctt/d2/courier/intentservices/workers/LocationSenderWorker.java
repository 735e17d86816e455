/*
 * Sends the device's last known location for the logged-in courier as a one-off background job.
 * schedule cancels any queued job with the class tag and enqueues a fresh one-time request with no
 * constraints. doWork reads the last location from LocationServiceBinder and passes it to
 * sendLocation. sendLocation attaches the push registration to the upload, fetching an FCM token
 * first when the session has none, and then runs CourierLocationTask.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;
import android.location.Location;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.location.LocationUtils;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.tasks2.CourierLocationTask;
import pt.ctt.d2.courier.utils.HtmlTextUtils;
import timber.log.Timber;

public class LocationSenderWorker extends Worker {

    public LocationSenderWorker(Context ctx,WorkerParameters workerParams){
        super(ctx,workerParams);
    }


    public static void schedule() {

        // Holding the class lock keeps one thread's cancel-then-enqueue pair from interleaving
        // with another's.
        synchronized (LocationSenderWorker.class) {

            WorkManager.getInstance().cancelAllWorkByTag(LocationSenderWorker.class.getSimpleName());

            OneTimeWorkRequest req =
                    new OneTimeWorkRequest.Builder(LocationSenderWorker.class)
                            .addTag(LocationSenderWorker.class.getSimpleName())
                            .build();

            WorkManager.getInstance().enqueue(req);

        }
    }

    private void sendLocation(Location location) {

        Timber.i("LOCDBG LocationSenderWorker sendLocation: %s", LocationUtils.describe(location));

        pt.ctt.d2.courier.datamodel.Location courierLocation = new pt.ctt.d2.courier.datamodel.Location(location);

        // Push details come from the session; an empty push id makes the upload wait for a token.
        final PushInfo pushInfo = SessionManager.getInstance().createPushInfo();
        if (HtmlTextUtils.isEmpty(pushInfo.getPushId())) {

            // The token request is asynchronous and its listener runs on AsyncTask's thread pool,
            // so doWork has already returned success when the location is sent; a failed fetch
            // only logs a warning and this location is not sent.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<String>(){

                @Override
                public void onComplete(Task<String> task) {                    if (!task.isSuccessful()) {
                        Timber.w("Fetching FCM registration token failed %s", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // The token is saved to preferences and set on this PushInfo before the task
                    // is built, so the upload carries it.
                    CourierPreferences.setGcmRegistrationId(token);
                    Timber.i("successful registered with FCM - token: %s", token);
                    pushInfo.setPushId(token);
                    new CourierLocationTask(LocationSenderWorker.this.getApplicationContext(), courierLocation, pushInfo).execute();
                }
            });
        } else {
            new CourierLocationTask(this.getApplicationContext(), courierLocation, pushInfo).execute();
        }

    }
    @Override
    public ListenableWorker.Result doWork() {

        Timber.w("Location Update Worker");
        Location location = LocationServiceBinder.getInstance().getLastLocation();

        // A missing session or a missing location fix makes the run fail, and no retry is
        // requested.
        if (!SessionManager.getInstance().isLoggedIn() || location == null) {
            Timber.i("not logged in. intent ignored: %s", getClass().getSimpleName());
            return ListenableWorker.Result.failure();
        }
        sendLocation(location);
        // Success only means the upload was started, not that it reached the server.
        return ListenableWorker.Result.success();
    }
}
