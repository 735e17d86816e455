/*
 * Keeps the courier app's session and working state in key-value preferences through the static
 * Prefs helper, so the values outlive the running process. Objects such as the token, user, photo,
 * active deliveries and transport types go through the shared GsonProvider instance: they are
 * turned into JSON strings on write, and the matching getters parse them back and return null when
 * the key is absent. Flags, intervals, ids, the contact number and credentials are stored directly
 * under fixed keys. Per-delivery data uses keys built from the delivery, waypoint and item ids.
 * Many accessors are static synchronized, so those calls run one at a time on the class lock.
 */
package pt.ctt.d2.courier.preferences;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.utils.HtmlTextUtils;
import timber.log.Timber;

public class CourierPreferences {

    /**
     * Takes the context but does no work; the accessors below go straight to Prefs.
     */
    public static void init(Context applicationContext) {
    }

    /**
     * Gson writes a null token as the text null, which getToken parses back to null, so clearing
     * by passing null round-trips.
     */
    public synchronized static void setToken(Token token) {
        String stringToken = GsonProvider.getGson().toJson(token);
        Prefs.putString("X-courier-token", stringToken);
    }

    public synchronized static Token getToken() {
        String data = Prefs.getString("X-courier-token",null);
        if (data != null) {
            // Unlike the other object getters, a JsonParseException from unparsable stored text is
            // not caught here and reaches the caller.
            return GsonProvider.getGson().fromJson(data, Token.class);
        }
        return null;
    }

    public synchronized static void setUserInfo(User userInfo) {
        String data = GsonProvider.getGson().toJson(userInfo);
        Prefs.putString("X-courier-user-info", data);
    }

    public synchronized static User getUserInfo() {
        String data = Prefs.getString("X-courier-user-info",null);
        if (data != null) {
            // Unparsable JSON is logged and then treated like a missing value, so the caller gets
            // null instead of an exception.
            try {
                return GsonProvider.getGson().fromJson(data, User.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getUserInfo: json parsing error");
            }
        }
        return null;
    }

    public synchronized static void setUserPhoto(Signature photo) {
        String data = GsonProvider.getGson().toJson(photo);
        Prefs.putString("X-courier-user-photo", data);
    }

    public synchronized static Signature getUserPhoto() {
        String data = Prefs.getString("X-courier-user-photo",null);
        if (data != null) {
            // Same handling as getUserInfo: a parse failure is logged and yields null.
            try {
                return GsonProvider.getGson().fromJson(data, Signature.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getUserPhoto: json parsing error");
            }
        }
        return null;
    }

    public synchronized static void setActiveDeliveries(ActiveDeliveries activeDeliveries) {
        String data = GsonProvider.getGson().toJson(activeDeliveries);
        Prefs.putString("X-courier-active-deliveries", data);
    }

    public synchronized static ActiveDeliveries getActiveDeliveries() {
        String data = Prefs.getString("X-courier-active-deliveries",null);
        if (data != null) {
            // A parse failure is logged and yields null, the same result as after
            // clearActiveDeliveries.
            try {
                return GsonProvider.getGson().fromJson(data, ActiveDeliveries.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getUserInfo: json parsing error");
            }
        }
        return null;
    }

    public static String getCallCenterContact() {
        return Prefs.getString("X-courier-call-center-contact", null);
    }

    public static void setCallCenterContact(String number) {
        Prefs.putString("X-courier-call-center-contact", number);
    }

    /**
     * Removing the key makes getActiveDeliveries return null, exactly as if nothing had ever been
     * stored.
     */
    public synchronized static void clearActiveDeliveries() {
        Prefs.remove("X-courier-active-deliveries");
    }

    public static void setPositionUpdateIntervalAvailable(int intervalSeconds) {
        Prefs.putInt("X-courier-position-update-interval-available", intervalSeconds);
    }

    public static int getPositionUpdateIntervalAvailable() {
        // The default is 0 when nothing was saved, so a stored 0 cannot be told apart from an
        // unset interval.
        return Prefs.getInt("X-courier-position-update-interval-available", 0);
    }

    public static void setPositionUpdateIntervalWorking(int intervalSeconds) {
        Prefs.putInt("X-courier-position-update-interval-working", intervalSeconds);
    }

    public static int getPositionUpdateIntervalWorking() {
        return Prefs.getInt("X-courier-position-update-interval-working", 0);
    }

    /**
     * Both values are written under the class lock, and getUsername and getPassword take the same
     * lock, so neither getter runs while this method is halfway through.
     */
    public synchronized static void setCredentials(String username, String password) {
        Prefs.putString("X-courier-username", username);
        Prefs.putString("X-courier-password", password);
    }

    public synchronized static String getUsername() {
        return Prefs.getString("X-courier-username",null);
    }

    public synchronized static String getPassword() {
        return Prefs.getString("X-courier-password",null);
    }

    public synchronized static void setOnline(boolean isOnline) {
        Prefs.putBoolean("X-courier-online", isOnline);
    }

    public synchronized static boolean isOnline() {
        // Reads false when the flag was never written.
        return Prefs.getBoolean("X-courier-online", false);
    }

    public synchronized static void setDirectionsViewVisibility(boolean directionsViewVisibility) {
        Prefs.putBoolean("X-courier-directions-view-visibility", directionsViewVisibility);
    }

    public synchronized static boolean isDirectionsViewVisible() {
        return Prefs.getBoolean("X-courier-directions-view-visibility", false);
    }

    /**
     * An int preference cannot hold null, so a null id removes the key instead.
     */
    public synchronized static void setSelectedDeliveryId(Integer deliveryId) {
        if (deliveryId != null)
            Prefs.putInt("X-courier-selected-delivery-id", deliveryId);
        else
            Prefs.remove("X-courier-selected-delivery-id");
    }

    public synchronized static Integer getSelectedDeliveryId() {
        // -1 is the default for a missing key, and any negative stored value also maps to null:
        // storing -5 reads back as null, while 0 reads back as 0.
        int id = Prefs.getInt("X-courier-selected-delivery-id", -1);
        return id >= 0 ? id : null;
    }

    public synchronized static void setSelectedWaypointId(Integer waypointId) {
        if (waypointId != null)
            Prefs.putInt("X-courier-selected-waypoint-id", waypointId);
        else
            Prefs.remove("X-courier-selected-waypoint-id");

    }

    public synchronized static Integer getSelectedWaypointId() {
        // Same rule as the delivery id: a missing key or a negative value gives null.
        int id = Prefs.getInt("X-courier-selected-waypoint-id", -1);
        return id >= 0 ? id : null;
    }

    public synchronized static void setRequestingLocationUpdates(boolean reqLocUpdates) {
        Prefs.putBoolean("X-requesting-location-updates", reqLocUpdates);
    }

    public synchronized static boolean isRequestingLocationUpdates() {
        return Prefs.getBoolean("X-requesting-location-updates", false);
    }

    public synchronized static List<RejectionMotive> getRejectionMotives() {
        String data = Prefs.getString("X-rejection-motives-configuration",null);
        // Parsing is attempted only when HtmlTextUtils.isEmpty reports the stored text as
        // non-empty; otherwise null is returned.
        if (!HtmlTextUtils.isEmpty(data)) {
            try {
                // The anonymous TypeToken subclass carries the generic List<RejectionMotive> type,
                // so Gson builds RejectionMotive elements rather than generic maps.
                return GsonProvider.getGson().fromJson(data, new TypeToken<List<RejectionMotive>>() {}.getType());
            } catch (Exception e) {
                // Any exception during parsing is printed and swallowed, and the method falls
                // through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized static void setRejectionMotives(List<RejectionMotive> rejectionMotives) {
        String data = null;
        // A null list stores null under the key. A non-null list is written only when its JSON
        // passes the isEmpty check; otherwise, or on an exception, the previous value stays.
        if (rejectionMotives == null)
            Prefs.putString("X-rejection-motives-configuration", null);
        else {
            try {
                data = GsonProvider.getGson().toJson(rejectionMotives, new TypeToken<List<RejectionMotive>>() {}.getType());
                if (!HtmlTextUtils.isEmpty(data))
                    Prefs.putString("X-rejection-motives-configuration", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static Map<Integer, String> getVerifiedTransportAuths(int deliveryId) {
        // There is one key per delivery: delivery 42 uses X-delivery-verified-transport-auths-42.
        // Locale.US keeps the number in plain digits whatever the device locale.
        String key = String.format(Locale.US, "X-delivery-verified-transport-auths-%d", deliveryId);
        String data = Prefs.getString(key,null);
        if (!HtmlTextUtils.isEmpty(data)) {
            try {
                // JSON object keys are strings, and the TypeToken tells Gson to turn them back
                // into Integer keys.
                return GsonProvider.getGson().fromJson(data, new TypeToken<Map<Integer, String>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized static void setVerifiedTransportAuths(int deliveryId, Map<Integer, String> idsMap) {
        String key = String.format(Locale.US, "X-delivery-verified-transport-auths-%d", deliveryId);
        String data = null;
        // Follows the same null, empty and exception rules as setRejectionMotives, but scoped to
        // this delivery's key.
        if (idsMap == null)
            Prefs.putString(key, null);
        else {
            try {
                data = GsonProvider.getGson().toJson(idsMap, new TypeToken<Map<Integer, String>>() {}.getType());
                if (!HtmlTextUtils.isEmpty(data))
                    Prefs.putString(key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static void setFirstTimeAcceptDelivery(boolean firstTimeAcceptDelivery) {
        Prefs.putBoolean("X-courier-first-time-accept-delivery", firstTimeAcceptDelivery);
    }

    public static void setDeliveryTransportAuthPhoto(int deliveryId, int waypointId, int deliveryTransportAuthId, String photo) {
        // Each photo string is addressed by three ids: delivery 1, waypoint 2 and auth 3 give
        // X-delivery-transport-auth-photo-1-2-3. These photo accessors are not synchronized.
        String key = String.format(Locale.US, "X-delivery-transport-auth-photo-%d-%d-%d", deliveryId, waypointId, deliveryTransportAuthId);
        Prefs.putString(key, photo);
    }

    public static String getDeliveryTransportAuthPhoto(int deliveryId, int waypointId, int deliveryTransportAuthId) {
        String key = String.format(Locale.US, "X-delivery-transport-auth-photo-%d-%d-%d", deliveryId, waypointId, deliveryTransportAuthId);
        return Prefs.getString(key, null);
    }

    public static void setDeliveryObjectPhoto(int deliveryId, int waypointId, int deliveryObjectId, String photo) {
        // The different prefix keeps object photos apart from transport-auth photos that share the
        // same three ids.
        String key = String.format(Locale.US, "X-delivery-object-photo-%d-%d-%d", deliveryId, waypointId, deliveryObjectId);
        Prefs.putString(key, photo);
    }

    public static String getDeliveryObjectPhoto(int deliveryId, int waypointId, int deliveryObjectId) {
        String key = String.format(Locale.US, "X-delivery-object-photo-%d-%d-%d", deliveryId, waypointId, deliveryObjectId);
        return Prefs.getString(key, null);
    }

    public synchronized static void setCurrentUserTransportType(UserTransportType currentUserTransportType) {
        String stringUserTransportType = GsonProvider.getGson().toJson(currentUserTransportType);
        Prefs.putString("X-courier-current-user-transport-type", stringUserTransportType);
    }

    /**
     * TransportTypeSession reads this as its last fallback when neither memory nor its list gives
     * a current entry; a parse failure is logged and yields null.
     */
    public synchronized static UserTransportType getCurrentUserTransportType() {
        String data = Prefs.getString("X-courier-current-user-transport-type",null);
        if (data != null) {
            try {
                return GsonProvider.getGson().fromJson(data, UserTransportType.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getCurrentTransportType: json parsing error");
            }
        }
        return null;
    }

    /**
     * TransportTypeSession writes this each time it matches a TransportType to the current user
     * transport type.
     */
    public synchronized static void setCurrentTransportType(TransportType currentTransportType) {
        String stringTransportType = GsonProvider.getGson().toJson(currentTransportType);
        Prefs.putString("X-courier-current-transport-type", stringTransportType);
    }

    /**
     * Called by TransportTypeSession.clear together with clearCurrentUserTransportType.
     */
    public synchronized static void clearCurrentTransportType() {
        Prefs.remove("X-courier-current-transport-type");
    }

    public synchronized static void clearCurrentUserTransportType() {
        Prefs.remove("X-courier-current-user-transport-type");
    }

    public synchronized static void setGcmRegistrationId(String registrationId) {
        Prefs.putString("X-courier-gcm-registration-id", registrationId);
    }

    public synchronized static String getGcmRegistrationId() {
        return Prefs.getString("X-courier-gcm-registration-id", null);
    }

}
