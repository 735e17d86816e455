/*
 * Thin session facade over CourierPreferences: credentials, token and the online flag are read and
 * written there, not held here. Logged in means a token is stored, while session active means the
 * online flag is set. logout and forceLogout share one path: clear stored credentials, token,
 * flag, user, photo, deliveries and transport type, post LOGOUT on the EventBus, then open the
 * login activity on a fresh task. setContext must be called before either logout, because the
 * redirect uses that context.
 */
package pt.ctt.d2.courier.preferences;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.utils.AppConfig;
import timber.log.Timber;

/**
 * Holds the user session.
 */
public final class SessionManager {

    private SessionManager() {
    }

    /** Holder */
    private static class SingletonHolder {
        public static final SessionManager INSTANCE = new SessionManager();
    }

    /**
     * Get singleton instance.
     * @return singleton instance
     */
    public static SessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Held for the singleton's lifetime. The redirect starts an activity with
     * FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
     */
    private Context context;

    private void redirectToLogin(ErrorType errorType) {
        // The login class is resolved from a string resource. When it resolves to null, no
        // redirect happens, but state has already been cleared.
        Class loginClass = AppConfig.classForResourceName(context, R.string.LoginActivity);
        if (loginClass != null) {
            Intent activity = new Intent(context, loginClass);
            activity.putExtra("EXTRA_ERROR_TYPE", errorType);
            // NEW_TASK with CLEAR_TASK removes the existing back stack, so back cannot return to
            // screens from the ended session.
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activity);
        }
    }

    /**
     * Stored state is cleared before LOGOUT is posted, so subscribers already see the logged-out
     * state. The redirect comes last.
     */
    private void performLogout(ErrorType errorType) {
        SessionManager.getInstance()
            .setCredentials(null, null);
        SessionManager.getInstance()
            .setToken(null);
        SessionManager.getInstance()
            .setSessionFlag(false);
        UserSession.getInstance()
            .setUser(null);
        UserSession.getInstance()
            .setUserPhoto(null);
        DeliveryManager.getInstance().reset();
        TransportTypeSession.getInstance().clear();

        EventBus.getDefault().post(new InfoMessage("LOGOUT"));

        redirectToLogin(errorType);
    }

    public void forceLogout() {
        Timber.i("forceLogout");
        // The error type travels to the login activity as EXTRA_ERROR_TYPE; plain logout passes
        // null instead.
        performLogout(ErrorType.FORCE_LOGOUT);
    }

    public String getPassword() {
        return CourierPreferences.getPassword();
    }

    public PushInfo createPushInfo() {
        PushInfo pi = new PushInfo();
        // A null registration id leaves the push id unset, while the push type is always 1.
        if (CourierPreferences.getGcmRegistrationId() != null) {
            pi.setPushId(CourierPreferences.getGcmRegistrationId());
        }
        pi.setPushType(1);
        return pi;
    }

    public Token getToken() {
        return CourierPreferences.getToken();
    }

    public String getUsername() {
        return CourierPreferences.getUsername();
    }

    public boolean hasToken() {
        return getToken() != null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Depends only on a stored token, not on the online flag that isSessionActive reads.
     */
    public boolean isLoggedIn() {
        return hasToken();
    }

    public boolean isSessionActive() {
        return CourierPreferences.isOnline();
    }

    public void logout() {
        Timber.i("logout");
        performLogout(null);
    }

    public void setSessionFlag(boolean value) {
        CourierPreferences.setOnline(value);
    }

    public void setToken(Token token) {
        CourierPreferences.setToken(token);
    }

    public void setCredentials(String username, String password) {
        CourierPreferences.setCredentials(username, password);
    }
}
