/*
 * Refreshes the logged-in user's profile, photo and transport types from the server in one
 * background job. schedule packs the user id and a marker string into the input data and enqueues
 * a one-time request that needs a network, and doWork checks both before calling fetchUserInfo.
 * fetchUserInfo runs three API tasks in sequence, stores each result in its session singleton and
 * starts the periodic device-info report. It posts EventBus messages tagged "REFRESH_USER_INFO" on
 * failure or on completion.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.TransportTypeSession;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.user.SignatureFetchTask;
import pt.ctt.d2.courier.user.UserFetchTask;
import pt.ctt.d2.courier.user.UserTransportTypesTask;
import timber.log.Timber;

public class UserInfoWorker extends Worker {

    public UserInfoWorker(Context ctx,WorkerParameters workerParams){
        super(ctx,workerParams);
    }

    public static void schedule(int userId) {

        synchronized (UserInfoWorker.class) {

            // Cancels any queued refresh, so a newer call with another id takes its place.
            WorkManager.getInstance().cancelAllWorkByTag(UserInfoWorker.class.getSimpleName());

            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putInt("userId", userId);
            // doWork checks for this marker, and a request without it fails.
            dataBuilder.putString("REFRESH_USER_INFO", "REFRESH_USER_INFO");
            Data data = dataBuilder.build();

            NetworkType netType = NetworkType.CONNECTED;

            Constraints.Builder conBuilder = new Constraints.Builder();
            conBuilder.setRequiredNetworkType(netType);
            Constraints con = conBuilder.build();

            OneTimeWorkRequest req =
                    new OneTimeWorkRequest.Builder(UserInfoWorker.class)
                            .setInputData(data)
                            .setConstraints(con)
                            .addTag(UserInfoWorker.class.getSimpleName())
                            .build();

            WorkManager.getInstance().enqueue(req);

        }
    }

    private void postRefreshEvent(ErrorType error) {

        EventBus.getDefault().post(new TaggedItem("REFRESH_USER_INFO", error));
    }

    private void fetchUserInfo(int userId) {
        Timber.i("UserInfoWorker getUserInfo");

        // The user fetch gates everything else: on error it posts the error event and returns
        // without touching the session, and doWork still reports success.
        ApiTask<User> userTask = new UserFetchTask(this.getApplicationContext(), userId);
        User user = userTask.execute();

        if (userTask.hasError()) {
            postRefreshEvent(userTask.getError());
            return;
        }

        // The user is stored before SendUserDeviceInfoWorker is scheduled because that worker
        // reads it from UserSession and fails without it.
        UserSession.getInstance().setUser(user);

        SendUserDeviceInfoWorker.schedule();

        ApiTask<Signature> signatureTask = new SignatureFetchTask(this.getApplicationContext(), userId);
        Signature signature = signatureTask.execute();

        // Photo problems are silent: the previous photo stays when the task fails, returns null or
        // has no base64 data.
        if (!signatureTask.hasError()) {
            if (signature != null) {
                if (signature.getBase64Data() != null) {
                    UserSession.getInstance().setUserPhoto(signature);
                }
            }
        }

        ApiTask<List<UserTransportType>> userTransportTypesTask = new UserTransportTypesTask(this.getApplicationContext(), userId);
        List<UserTransportType> userTransportTypes = userTransportTypesTask.execute();

        // A failed or empty list leaves the earlier transport types in place; otherwise the list
        // is stored and the current type is picked from it.
        if (!userTransportTypesTask.hasError()) {
            if (userTransportTypes != null && !userTransportTypes.isEmpty()) {
                TransportTypeSession.getInstance().setUserTransportTypes(userTransportTypes);
                TransportTypeSession.getInstance().findCurrentUserTransportType();
            }
        }


        // Posted after both optional steps whatever their outcome, so listeners learn of
        // completion even when the photo or transport types failed.
        EventBus.getDefault().post(new InfoMessage("REFRESH_USER_INFO"));
    }

    @Override
    public ListenableWorker.Result doWork() {
        String action = getInputData().getString("REFRESH_USER_INFO");
        // A missing userId reads as 0, which the check below rejects along with negative ids.
        int id = getInputData().getInt("userId", 0);
        if (!("REFRESH_USER_INFO").equals(action) || id <= 0) {
            return ListenableWorker.Result.failure();
        }

        fetchUserInfo(id);
        return ListenableWorker.Result.success();
    }
}
