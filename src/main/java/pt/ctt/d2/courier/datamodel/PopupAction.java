/*
 * Names the confirmation popups for waypoint steps and delivery actions, one constant per popup.
 */
package pt.ctt.d2.courier.datamodel;

public enum PopupAction {
    CONFIRM_WAYPOINT_CHECK_IN,
    CONFIRM_WAYPOINT_CAN_PICKUP,
    CONFIRM_WAYPOINT_CAN_DROP,
    CONFIRM_WAYPOINT_CHECK_OUT,
    CONFIRM_DELIVERY_ACTION,
    CONFIRM_DELIVERY_OTP_ACTION,
}
