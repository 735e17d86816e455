/*
 * Fetches the call-center alert messages on the service's worker thread, and only in a logged-in
 * session, because the base class drops intents otherwise. start() sends an intent carrying the
 * fetch action, handleIntent() ignores every other action, and fetchAlertMessages() runs the task
 * synchronously. On success the returned list is handed to AlertMessageStore and then an
 * InfoMessage is posted on the default EventBus. On failure only a TaggedItem with the error type
 * is posted, so subscribers listen for both event kinds under one tag.
 */
package pt.ctt.d2.courier.intentservices;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.List;

import pt.ctt.d2.courier.tasks.CallCenterAlertsTask;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.intentservices.base.AuthenticatedIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.AlertMessageStore;

public class CallCenterAlertMessagesIntentService extends AuthenticatedIntentService {

    /**
     * The same string is the intent action and the tag on every posted event, so subscribers match
     * results by it.
     */
    private static final String ACTION_FETCH_ALERT_MESSAGES = "CALL_CENTER_ALERT_MESSAGES";

    public CallCenterAlertMessagesIntentService() {
        super("CallCenterAlertMessagesIntentService");
    }

    private void fetchAlertMessages() {
        final ApiTask<List<CallCenterAlertMessage>> alertMessageTask = new CallCenterAlertsTask(this);

        final List<CallCenterAlertMessage> alertMessages = alertMessageTask.execute();
        if (alertMessageTask.hasError()) {
            reportError(alertMessageTask.getError());
        } else {
            AlertMessageStore.getInstance().setAlertMessages(alertMessages);
            EventBus.getDefault().post(new InfoMessage(ACTION_FETCH_ALERT_MESSAGES));
        }
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, CallCenterAlertMessagesIntentService.class);
        intent.setAction(ACTION_FETCH_ALERT_MESSAGES);
        context.startService(intent);
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_FETCH_ALERT_MESSAGES, errorType));
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null || !ACTION_FETCH_ALERT_MESSAGES.equals(intent.getAction())) {
            return;
        }

        fetchAlertMessages();
    }
}
