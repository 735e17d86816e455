package pt.ctt.d2.courier.error;

/** Type of an error shown to the user */
public enum ErrorType {
    /**
     * A constant shows its own message only if ErrorMessages.getMessage has a case for it.
     */
    NO_CONNECTION, SERVER_ERROR, CLIENT_ERROR, GCM_ERROR, FORCE_LOGOUT, UNKNOWN_ERROR, EXPIRED, ALREADY_ASSIGEND_TO_OTHERS, NO_LOCATION_PERMISSION
}
