/*
 * Names the two kinds of location update, in service or normal.
 */
package pt.ctt.d2.courier.datamodel;

public enum LocationUpdateType {
    LOCATION_UPDATE_IN_SERVICE,
    LOCATION_UPDATE_NORMAL
}
