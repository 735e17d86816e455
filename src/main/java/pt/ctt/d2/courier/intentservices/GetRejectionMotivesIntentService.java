/*
 * Fetches the rejection motives, keeps only the active ones and stores them in CourierPreferences.
 * start() sends an intent with the single accepted action. onHandleIntent() drops null intents and
 * any other action before fetchRejectionMotives() runs the task on the worker thread. Success
 * posts an InfoMessage and failure a TaggedItem, both tagged with the action string, and there is
 * no login check because the class extends IntentService directly.
 */
package pt.ctt.d2.courier.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import pt.ctt.d2.courier.tasks2.RejectionMotivesTask;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;

public class GetRejectionMotivesIntentService extends IntentService {

    private static final String ACTION_GET_REJECTION_MOTIVES = "GET_REJECTION_MOTIVES";

    public GetRejectionMotivesIntentService() {
        super(GetRejectionMotivesIntentService.class.getSimpleName());
    }

    private void fetchRejectionMotives() {
        final ApiTask<List<RejectionMotive>> rejectionMotiveListApiTask = new RejectionMotivesTask(this);

        List<RejectionMotive> rejectionMotives = rejectionMotiveListApiTask.execute();

        if (rejectionMotiveListApiTask.hasError()) {
            reportError(rejectionMotiveListApiTask.getError());
        } else {
            // When the task returns null without an error, the stored motives are not replaced,
            // yet the InfoMessage is still posted.
            if (rejectionMotives != null) {
                // remove missing and inactive motives
                final Iterator<RejectionMotive> iterator = rejectionMotives.iterator();
                // Removes through the iterator, because removing from the list inside a for-each
                // loop would throw ConcurrentModificationException; e.g. [A active, null, B
                // inactive] leaves [A].
                while (iterator.hasNext()) {
                    final RejectionMotive motive = iterator.next();
                    if (motive == null || !motive.isActive()) {
                        iterator.remove();
                    }
                }

                CourierPreferences.setRejectionMotives(rejectionMotives);
            }

            EventBus.getDefault().post(new InfoMessage(ACTION_GET_REJECTION_MOTIVES));
        }
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, GetRejectionMotivesIntentService.class);
        intent.setAction(ACTION_GET_REJECTION_MOTIVES);
        context.startService(intent);
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_GET_REJECTION_MOTIVES, errorType));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_GET_REJECTION_MOTIVES.equals(intent.getAction())) {
            return;
        }
        fetchRejectionMotives();
    }
}
