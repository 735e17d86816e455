/*
 * Builds display strings for an address from a list of keyed components, looking each key up and
 * joining only the non-empty parts. formatFullAddress joins the street part (route, then number
 * and extra info) with the postal part (postal code and locality). The waypoint variants take the
 * list from a waypoint and accept a null waypoint.
 */
package pt.ctt.d2.courier.preferences;

import java.util.List;

import pt.ctt.d2.courier.datamodel.AddressComponent;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class AddressFormatter {

    /**
     * Returns the value of the first component whose key matches, or null when the key or the list
     * is null or nothing matches.
     */
    private static String findComponentValue(String component, List<AddressComponent> components) {
        if (component != null && components != null) {
            for (AddressComponent addressComponent : components) {
                if (component.equals(addressComponent.getComponent())) {
                    return addressComponent.getValue();
                }
            }
        }
        return null;
    }

    public static String formatFullAddress(List<AddressComponent> addressComponentList) {
        String street = formatStreet(addressComponentList);
        String postalLocality = formatPostalLocality(addressComponentList);
        // For example, a street part "Rua A, 5" and a postal part "1000 Lisboa" give "Rua A, 5,
        // 1000 Lisboa". If both parts are missing the result is "", not null.
        return joinNonEmpty(street, postalLocality, ", ");
    }

    public static String formatWaypointAddress(Waypoint waypoint) {
        List<AddressComponent> addressComponentList;
        if (waypoint != null) {
            addressComponentList = waypoint.getAddress();
        } else {
            addressComponentList = null;
        }
        return formatFullAddress(addressComponentList);
    }

    public static String formatPostalLocality(List<AddressComponent> addressComponentList) {
        String postalCode = findComponentValue("postal_code", addressComponentList);
        String locality = findComponentValue("locality", addressComponentList);
        return joinNonEmpty(postalCode, locality, " ");
    }

    public static String formatStreet(List<AddressComponent> addressComponentList) {
        String route = findComponentValue("route", addressComponentList);
        String streetNumber = findComponentValue("street_number", addressComponentList);
        String extraInfo = findComponentValue("extra_info", addressComponentList);
        // Number and extra info are joined first, so without a route the result is still "5, B";
        // with route "Rua A" it becomes "Rua A, 5, B".
        String routeNumber = joinNonEmpty(streetNumber, extraInfo, ", ");
        return joinNonEmpty(route, routeNumber, ", ");
    }

    public static String getRoute(List<AddressComponent> addressComponentList) {
        String route = findComponentValue("route", addressComponentList);
        // A missing route becomes "" so callers never get null.
        return route == null ? "" : route;
    }

    public static String getWaypointRoute(Waypoint waypoint) {
        List<AddressComponent> addressComponentList;
        if (waypoint != null) {
            addressComponentList = waypoint.getAddress();
        } else {
            addressComponentList = null;
        }
        return getRoute(addressComponentList);
    }

    /**
     * The separator is added only when both sides are non-empty by HtmlTextUtils.isEmpty, so the
     * result never starts or ends with it. If both sides are empty the result is "".
     */
    private static String joinNonEmpty(String first, String second, String separator) {
        boolean isEmptyFirst = HtmlTextUtils.isEmpty(first);
        boolean isEmptySecond = HtmlTextUtils.isEmpty(second);
        if (isEmptyFirst && isEmptySecond) {
            return "";
        } else if (isEmptyFirst) {
            return second;
        } else if (isEmptySecond) {
            return first;
        } else {
            return first + separator + second;
        }
    }
}
