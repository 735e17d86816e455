/*
 * Process-wide singleton holding the current list of call center alert messages. The setter
 * replaces the reference, and the getter returns that same list, which is null until first set.
 */
package pt.ctt.d2.courier.preferences;

import java.util.List;

import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;

public class AlertMessageStore {
    /**
     * Stored as given by assignment, so every caller shares the same list object.
     */
    private List<CallCenterAlertMessage> alertMessages;

    private AlertMessageStore() {
    }

    /** Holder */
    private static class SingletonHolder {
        public static final AlertMessageStore INSTANCE = new AlertMessageStore();
    }

    /**
     * Get singleton instance.
     * @return singleton instance
     */
    public static AlertMessageStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<CallCenterAlertMessage> getAlertMessages() {
        return alertMessages;
    }

    public void setAlertMessages(List<CallCenterAlertMessage> alertMessages) {
        this.alertMessages = alertMessages;
    }
}
