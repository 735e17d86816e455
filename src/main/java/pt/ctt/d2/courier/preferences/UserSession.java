/*
 * Gives the rest of the app the authenticated user's profile and photo by delegating to
 * CourierPreferences. It holds no fields of its own, so each get parses the stored JSON again and
 * each set overwrites it. fetchUserInfo starts a refresh using the user id found in the current
 * session token.
 */
package pt.ctt.d2.courier.preferences;

import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;

/**
 * Singleton que permite guardar em cache o objeto User do utilizador autenticado.
 */
public class UserSession {

    private static class InstanceHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UserSession() {
    }

    public User getUser() {
        return CourierPreferences.getUserInfo();
    }

    public Signature getUserPhoto() {
        return CourierPreferences.getUserPhoto();
    }

    public void fetchUserInfo() {
        Token token = SessionManager.getInstance().getToken();
        if (token != null) {
            int userId = token.getUserId();
            // A missing token or a user id of 0 is treated as no signed-in user, and no refresh is
            // requested.
            if (userId != 0) {
                UserInfoIntentService.refreshUserInfo(userId);
            }
        }
    }

    public void setUser(User user) {
        CourierPreferences.setUserInfo(user);
    }

    public void setUserPhoto(Signature userPhoto) {
        CourierPreferences.setUserPhoto(userPhoto);
    }

}
