package pt.ctt.d2.courier.preferences;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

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

    public static void init(Context applicationContext) {
    }

    public synchronized static void setToken(Token token) {
        String stringToken = GsonProvider.getGson().toJson(token);
        d.d.a.a.a.i("X-courier-token", stringToken);
    }

    public synchronized static Token getToken() {
        String data = d.d.a.a.a.e("X-courier-token",null);
        if (data != null) {
            return GsonProvider.getGson().fromJson(data, Token.class);
        }
        return null;
    }

    public synchronized static void setUserInfo(User userInfo) {
        String data = GsonProvider.getGson().toJson(userInfo);
        d.d.a.a.a.i("X-courier-user-info", data);
    }

    public synchronized static User getUserInfo() {
        String data = d.d.a.a.a.e("X-courier-user-info",null);
        if (data != null) {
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
        d.d.a.a.a.i("X-courier-user-photo", data);
    }

    public synchronized static Signature getUserPhoto() {
        String data = d.d.a.a.a.e("X-courier-user-photo",null);
        if (data != null) {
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
        d.d.a.a.a.i("X-courier-active-deliveries", data);
    }

    public synchronized static ActiveDeliveries getActiveDeliveries() {
        String data = d.d.a.a.a.e("X-courier-active-deliveries",null);
        if (data != null) {
            try {
                return GsonProvider.getGson().fromJson(data, ActiveDeliveries.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getUserInfo: json parsing error");
            }
        }
        return null;
    }

    public static String getCallCenterContact() {
        return d.d.a.a.a.e("X-courier-call-center-contact", null);
    }

    public synchronized static void clearActiveDeliveries() {
        d.d.a.a.a.j("X-courier-active-deliveries");
    }

    public static void setPositionUpdateIntervalAvailable(int intervalSeconds) {
        d.d.a.a.a.h("X-courier-position-update-interval-available", intervalSeconds);
    }

    public static int getPositionUpdateIntervalAvailable() {
        return d.d.a.a.a.c("X-courier-position-update-interval-available", 0);
    }

    public static void setPositionUpdateIntervalWorking(int intervalSeconds) {
        d.d.a.a.a.h("X-courier-position-update-interval-working", intervalSeconds);
    }

    public static int getPositionUpdateIntervalWorking() {
        return d.d.a.a.a.c("X-courier-position-update-interval-working", 0);
    }

    public synchronized static void setCredentials(String username, String password) {
        d.d.a.a.a.i("X-courier-username", username);
        d.d.a.a.a.i("X-courier-password", password);
    }

    public synchronized static String getUsername() {
        return d.d.a.a.a.e("X-courier-username",null);
    }

    public synchronized static String getPassword() {
        return d.d.a.a.a.e("X-courier-password",null);
    }

    public synchronized static void setOnline(boolean isOnline) {
        d.d.a.a.a.g("X-courier-online", isOnline);
    }

    public synchronized static boolean isOnline() {
        return d.d.a.a.a.b("X-courier-online", false);
    }

    public synchronized static void setDirectionsViewVisibility(boolean directionsViewVisibility) {
        d.d.a.a.a.g("X-courier-directions-view-visibility", directionsViewVisibility);
    }

    public synchronized static boolean isDirectionsViewVisible() {
        return d.d.a.a.a.b("X-courier-directions-view-visibility", false);
    }

    public synchronized static void setSelectedDeliveryId(Integer deliveryId) {
        if (deliveryId != null)
            d.d.a.a.a.h("X-courier-selected-delivery-id", deliveryId);
        else
            d.d.a.a.a.j("X-courier-selected-delivery-id");
    }

    public synchronized static Integer getSelectedDeliveryId() {
        int id = d.d.a.a.a.c("X-courier-selected-delivery-id", -1);
        return id >= 0 ? id : null;
    }

    public synchronized static void setSelectedWaypointId(Integer waypointId) {
        if (waypointId != null)
            d.d.a.a.a.h("X-courier-selected-waypoint-id", waypointId);
        else
            d.d.a.a.a.j("X-courier-selected-waypoint-id");

    }

    public synchronized static Integer getSelectedWaypointId() {
        int id = d.d.a.a.a.c("X-courier-selected-waypoint-id", -1);
        return id >= 0 ? id : null;
    }

    public synchronized static void setRequestingLocationUpdates(boolean reqLocUpdates) {
        d.d.a.a.a.g("X-requesting-location-updates", reqLocUpdates);
    }

    public synchronized static boolean isRequestingLocationUpdates() {
        return d.d.a.a.a.b("X-requesting-location-updates", false);
    }

    public synchronized static List<RejectionMotive> getRejectionMotives() {
        String data = d.d.a.a.a.e("X-rejection-motives-configuration",null);
        if (!HtmlTextUtils.isEmpty(data)) {
            try {
                return GsonProvider.getGson().fromJson(data, new TypeToken<List<RejectionMotive>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized static void setRejectionMotives(List<RejectionMotive> rejectionMotives) {
        String data = null;
        if (rejectionMotives == null)
            d.d.a.a.a.i("X-rejection-motives-configuration", null);
        else {
            try {
                data = GsonProvider.getGson().toJson(rejectionMotives, new TypeToken<List<RejectionMotive>>() {}.getType());
                if (!HtmlTextUtils.isEmpty(data))
                    d.d.a.a.a.i("X-rejection-motives-configuration", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static Map<Integer, String> getVerifiedTransportAuths(int deliveryId) {
        String key = String.format(Locale.US, "X-delivery-verified-transport-auths-%d", deliveryId);
        String tmp = d.d.a.a.a.e(key,null);
        if (!HtmlTextUtils.isEmpty(tmp)) {
            try {
                return GsonProvider.getGson().fromJson(tmp, new TypeToken<Map<Integer, String>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized static void setVerifiedTransportAuths(int deliveryId, Map<Integer, String> idsMap) {
        String key = String.format(Locale.US, "X-delivery-verified-transport-auths-%d", deliveryId);
        String data = null;
        if (idsMap == null)
            d.d.a.a.a.i(key, null);
        else {
            try {
                data = GsonProvider.getGson().toJson(idsMap, new TypeToken<Map<Integer, String>>() {}.getType());
                if (!HtmlTextUtils.isEmpty(data))
                    d.d.a.a.a.i(key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static void setFirstTimeAcceptDelivery(boolean firstTimeAcceptDelivery) {
        d.d.a.a.a.g("X-courier-first-time-accept-delivery", firstTimeAcceptDelivery);
    }

    public static void setDeliveryTransportAuthPhoto(int deliveryId, int waypointId, int deliveryTransportAuthId, String photo) {
        String key = String.format(Locale.US, "X-delivery-transport-auth-photo-%d-%d-%d", deliveryId, waypointId, deliveryTransportAuthId);
        d.d.a.a.a.i(key, photo);
    }

    public static String getDeliveryTransportAuthPhoto(int deliveryId, int waypointId, int deliveryTransportAuthId) {
        String key = String.format(Locale.US, "X-delivery-transport-auth-photo-%d-%d-%d", deliveryId, waypointId, deliveryTransportAuthId);
        return d.d.a.a.a.e(key, null);
    }

    public static void setDeliveryObjectPhoto(int deliveryId, int waypointId, int deliveryObjectId, String photo) {
        String key = String.format(Locale.US, "X-delivery-object-photo-%d-%d-%d", deliveryId, waypointId, deliveryObjectId);
        d.d.a.a.a.i(key, photo);
    }

    public static String getDeliveryObjectPhoto(int deliveryId, int waypointId, int deliveryObjectId) {
        String key = String.format(Locale.US, "X-delivery-object-photo-%d-%d-%d", deliveryId, waypointId, deliveryObjectId);
        return d.d.a.a.a.e(key, null);
    }

    public synchronized static void setCurrentUserTransportType(UserTransportType currentUserTransportType) {
        String stringUserTransportType = GsonProvider.getGson().toJson(currentUserTransportType);
        d.d.a.a.a.i("X-courier-current-user-transport-type", stringUserTransportType);
    }

    public synchronized static UserTransportType getCurrentUserTransportType() {
        String data = d.d.a.a.a.e("X-courier-current-user-transport-type",null);
        if (data != null) {
            try {
                return GsonProvider.getGson().fromJson(data, UserTransportType.class);
            } catch (JsonParseException e) {
                Timber.e(e, "getCurrentTransportType: json parsing error");
            }
        }
        return null;
    }

    public synchronized static void setCurrentTransportType(TransportType currentTransportType) {
        String stringTransportType = GsonProvider.getGson().toJson(currentTransportType);
        d.d.a.a.a.i("X-courier-current-transport-type", stringTransportType);
    }

    public synchronized static void clearCurrentTransportType() {
        d.d.a.a.a.j("X-courier-current-transport-type");
    }

    public synchronized static void clearCurrentUserTransportType() {
        d.d.a.a.a.j("X-courier-current-user-transport-type");
    }

    public synchronized static void setGcmRegistrationId(String registrationId) {
        d.d.a.a.a.i("X-courier-gcm-registration-id", registrationId);
    }

    public synchronized static String getGcmRegistrationId() {
        return d.d.a.a.a.e("X-courier-gcm-registration-id", null);
    }

}
