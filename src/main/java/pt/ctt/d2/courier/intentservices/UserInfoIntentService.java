/*
 * Offers a static refreshUserInfo() that passes the user id to UserInfoWorker.schedule(). Intents
 * delivered to the service itself do nothing, since onHandleIntent() is empty.
 */
package pt.ctt.d2.courier.intentservices;

import android.app.IntentService;
import android.content.Intent;

import pt.ctt.d2.courier.intentservices.workers.UserInfoWorker;

public class UserInfoIntentService extends IntentService {

    public UserInfoIntentService() {
        super("UserInfoIntentService");
    }

    public static void refreshUserInfo(int userId) {
        UserInfoWorker.schedule(userId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // intentionally blank
    }
}
