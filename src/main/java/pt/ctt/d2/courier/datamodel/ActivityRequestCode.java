/*
 * Names three activity request kinds: reason selection, checkout signature and client rating.
 */
package pt.ctt.d2.courier.datamodel;

public enum ActivityRequestCode {
    REASON_SELECTION_ACTIVITY,
    CHECKOUT_SIGNATURE_ACTIVITY,
    CLIENT_RATING_ACTIVITY
}
