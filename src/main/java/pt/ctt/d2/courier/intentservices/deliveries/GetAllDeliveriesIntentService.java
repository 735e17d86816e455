/*
 * Holds the static refresh(), which enqueues a refresh through GetAllDeliveriesWorker. The
 * service's own onHandleIntent() is empty, so starting the service directly has no effect.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.app.IntentService;
import android.content.Intent;

import pt.ctt.d2.courier.intentservices.workers.GetAllDeliveriesWorker;

public class GetAllDeliveriesIntentService extends IntentService {

    public GetAllDeliveriesIntentService() {
        super("GetAllDeliveriesIntentService");
    }

    public static void refresh() {
        GetAllDeliveriesWorker.enqueueRefresh();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // intentionally blank
    }
}
