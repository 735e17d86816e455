package pt.ctt.d2.courier.intentservices.base;

import android.content.Intent;

import pt.ctt.d2.courier.preferences.SessionManager;

/**
 * Login gate like AuthenticatedIntentService. Subclasses implement handleSessionIntent, which runs
 * only when SessionManager reports a logged-in session.
 */
public abstract class SessionGuardIntentService extends d.a.a.a.a {

    public SessionGuardIntentService(String name) {
        super(name);
    }

    @Override
    protected void a(Intent intent) {
        if (SessionManager.getInstance().isLoggedIn()) {
            handleSessionIntent(intent);
        } else {
            m.a.a.d("not logged in. intent ignored: %s", getClass().getSimpleName());
        }
    }

    public abstract void handleSessionIntent(Intent intent);
}
