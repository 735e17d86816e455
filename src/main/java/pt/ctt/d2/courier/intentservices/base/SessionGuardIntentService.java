/*
 * Applies the same session gate as the authenticated base but builds on WakefulIntentService, so
 * the check and handleSessionIntent() run inside doWakefulWork(). Intents that arrive while logged
 * out are logged at info level and dropped.
 */
package pt.ctt.d2.courier.intentservices.base;

import android.content.Intent;

import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

public abstract class SessionGuardIntentService extends com.commonsware.cwac.wakeful.WakefulIntentService {

    public SessionGuardIntentService(String name) {
        super(name);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (SessionManager.getInstance().isLoggedIn()) {
            handleSessionIntent(intent);
        } else {
            Timber.i("not logged in. intent ignored: %s", getClass().getSimpleName());
        }
    }

    public abstract void handleSessionIntent(Intent intent);
}
