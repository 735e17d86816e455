/*
 * Caches the courier's list of user transport types, the entry marked current, and the
 * TransportType constant whose id matches it, and copies the current choices into
 * CourierPreferences. Callers set the list, then findCurrentUserTransportType picks the current
 * entry and persists it. getCurrentUserTransportType resolves lazily from memory, then the list,
 * then the stored value. clear wipes both the fields and the stored keys.
 */
package pt.ctt.d2.courier.preferences;

import java.util.List;

import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.datamodel.UserTransportType;

/**
 * Singleton que permite ir guardando em cache as transport types do utlizador ao longo do tempo.
 */
public class TransportTypeSession {

    private static class InstanceHolder {
        private static final TransportTypeSession INSTANCE = new TransportTypeSession();
    }

    public static TransportTypeSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private List<UserTransportType> userTransportTypes;
    private UserTransportType currentUserTransportType;
    private TransportType currentTransportType;

    private TransportTypeSession() {}
    
    private void applyTransportType(UserTransportType userTransportType){
        // Scans every TransportType constant for the matching id and caches and persists the
        // match; with no match, the previous currentTransportType is left unchanged.
        for (TransportType l_transportType : TransportType.values()) {
            if(l_transportType.getId() == userTransportType.getTransportTypeId()){
                currentTransportType = l_transportType;
                CourierPreferences.setCurrentTransportType(currentTransportType);
                break;
            }
        }
    }

    /**
     * Stays null until applyTransportType has matched a constant, which happens only via
     * getCurrentUserTransportType or findCurrentUserTransportType.
     */
    public TransportType getCurrentTransportType() {
        return currentTransportType;
    }

    /*
        Quando nao existe valor em memoria, procura na lista e, em ultimo caso, no valor guardado.
     */
    public UserTransportType getCurrentUserTransportType() {
        UserTransportType l_currentUserTransportType = currentUserTransportType;
        if (l_currentUserTransportType == null) {
            if (userTransportTypes != null) {
                for (UserTransportType l_userTransportType : userTransportTypes) {
                    if (l_userTransportType.isCurrent()) {
                        l_currentUserTransportType = l_userTransportType;
                        break;
                    }
                }
                if (l_currentUserTransportType == null) {
                    //last resort to retrieve current transport type...
                    l_currentUserTransportType = CourierPreferences.getCurrentUserTransportType();
                }
            } else {
                //last resort to retrieve current transport type...
                l_currentUserTransportType = CourierPreferences.getCurrentUserTransportType();
            }
        }
        // The resolved value, null included, is cached. A non-null result also reruns
        // applyTransportType, so every call rewrites the stored TransportType.
        currentUserTransportType = l_currentUserTransportType;

        if (l_currentUserTransportType != null) {
            applyTransportType(l_currentUserTransportType);
        }
        return l_currentUserTransportType;
    }

    /**
     * After this, getCurrentUserTransportType returns null until a list or a stored value is
     * provided again.
     */
    public void clear() {
        CourierPreferences.clearCurrentUserTransportType();
        CourierPreferences.clearCurrentTransportType();

        this.userTransportTypes = null;
        this.currentUserTransportType = null;
        this.currentTransportType = null;
    }

    public void setUserTransportTypes(List<UserTransportType> userTransportTypes) {
        this.userTransportTypes = userTransportTypes;
    }

    public void findCurrentUserTransportType() {
        // setUserTransportTypes must have been given a non-null list first, or this loop throws
        // NullPointerException; if no entry is current, nothing changes.
        for (UserTransportType l_userTransportType : userTransportTypes) {
            if (l_userTransportType.isCurrent()) {
                currentUserTransportType = l_userTransportType;
                CourierPreferences.setCurrentUserTransportType(currentUserTransportType);

                applyTransportType(currentUserTransportType);

                break;
            }
        }

    }
}
