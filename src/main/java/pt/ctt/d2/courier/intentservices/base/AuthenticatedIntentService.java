/*
 * Base for intent services that act only while logged in: onHandleIntent() checks SessionManager
 * and forwards the intent to the subclass's handleIntent(), or else logs a warning under the
 * subclass name and drops the intent.
 */
package pt.ctt.d2.courier.intentservices.base;

import android.app.IntentService;
import android.content.Intent;

import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

public abstract class AuthenticatedIntentService extends IntentService {

    public AuthenticatedIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (SessionManager.getInstance().isLoggedIn()) {
            handleIntent(intent);
        } else {
            Timber.tag(getClass().getSimpleName()).w("not logged in. intent ignored");
        }
    }

    public abstract void handleIntent(Intent intent);
}
