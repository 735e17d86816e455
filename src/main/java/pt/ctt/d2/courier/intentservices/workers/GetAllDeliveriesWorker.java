package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.DeliveryStatus;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.d.delivery.DeliveryListTask;

/**
 * Loads delivery lists 2, 3, 4 and 5 in turn, stores them in DeliveryManager, then posts a
 * "REFRESH_DELIVERIES" event.
 */
public class GetAllDeliveriesWorker extends Worker {

    public GetAllDeliveriesWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Synchronized on the class so concurrent callers run the two WorkManager.getInstance() calls as one step. The
     * stored value must equal the key read in doWork.
     */
    public static void enqueueRefresh() {
        synchronized (GetAllDeliveriesWorker.class) {
            WorkManager.getInstance().cancelAllWorkByTag(GetAllDeliveriesWorker.class.getSimpleName());

            // Prepare data
            Data.Builder builder = new Data.Builder();
            builder.putString("REFRESH_DELIVERIES", "REFRESH_DELIVERIES");
            Data data = builder.build();

            // GetAllDeliveriesWorker should always run
            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(GetAllDeliveriesWorker.class)
                            .setInputData(data)
                            .addTag(GetAllDeliveriesWorker.class.getSimpleName())
                            .build();

            // Insert the new task in the queue
            WorkManager.getInstance().enqueue(request);
        }
    }

    /**
     * The calls run one after another. The first error other than ALREADY_ASSIGEND_TO_OTHERS posts
     * a TaggedItem and returns, so DeliveryManager keeps its previous deliveries.
     */
    private void loadDeliveries() {

        // PAID deliveries become the pending ones; ACCEPTED, IN_PROGRESS and SIGNATURE_NEEDED ones
        // become the assigned ones.
        final ApiTask<List<DeliveryWithSummary>> pendingListTask = new DeliveryListTask(getApplicationContext(), DeliveryStatus.PAID.getId());
        List<DeliveryWithSummary> pendingDeliveries = pendingListTask.execute();
        if (pendingListTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (pendingListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(pendingListTask.getError());
                return;
            }
        }

        if (pendingDeliveries == null) {
            // no entries returned, or the error was ignored
            pendingDeliveries = new ArrayList<>();
        }

        final ApiTask<List<DeliveryWithSummary>> acceptedListTask = new DeliveryListTask(getApplicationContext(), DeliveryStatus.ACCEPTED.getId());
        List<DeliveryWithSummary> acceptedDeliveries = acceptedListTask.execute();
        if (acceptedListTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (acceptedListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(acceptedListTask.getError());
                return;
            }
        }

        if (acceptedDeliveries == null) {
            // no entries returned, or the error was ignored
            acceptedDeliveries = new ArrayList<>();
        }

        final ApiTask<List<DeliveryWithSummary>> inProgressListTask = new DeliveryListTask(getApplicationContext(), DeliveryStatus.IN_PROGRESS.getId());
        List<DeliveryWithSummary> inProgressDeliveries = inProgressListTask.execute();
        if (inProgressListTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (inProgressListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(inProgressListTask.getError());
                return;
            }
        }

        if (inProgressDeliveries == null) {
            // no entries returned, or the error was ignored
            inProgressDeliveries = new ArrayList<>();
        }

        final ApiTask<List<DeliveryWithSummary>> signatureNeededListTask = new DeliveryListTask(getApplicationContext(), DeliveryStatus.SIGNATURE_NEEDED.getId());

        List<DeliveryWithSummary> signatureNeededDeliveries = signatureNeededListTask.execute();
        if (signatureNeededListTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (signatureNeededListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(signatureNeededListTask.getError());
                return;
            }
        }

        if (signatureNeededDeliveries == null) {
            // no entries returned, or the error was ignored
            signatureNeededDeliveries = new ArrayList<>();
        }

        // The assigned list is ordered IN_PROGRESS, then ACCEPTED, then SIGNATURE_NEEDED.
        final List<DeliveryWithSummary> allAssignedDeliveries = new ArrayList<>();
        allAssignedDeliveries.addAll(inProgressDeliveries);
        allAssignedDeliveries.addAll(acceptedDeliveries);
        allAssignedDeliveries.addAll(signatureNeededDeliveries);

        final ActiveDeliveries deliveries = new ActiveDeliveries();
        deliveries.setAssignedDeliveries(allAssignedDeliveries);
        deliveries.setPendingDeliveries(pendingDeliveries);

        // Stored before the event is posted, so subscribers reading DeliveryManager see the new
        // lists.
        DeliveryManager.getInstance().setActiveDeliveries(deliveries);

        // post the event announcing the loaded deliveries
        EventBus.getDefault().post(new InfoMessage("REFRESH_DELIVERIES"));
    }

    /**
     * Errors use the same tag as success, so subscribers match both by "REFRESH_DELIVERIES".
     */
    private void postError(final ErrorType error) {
        final TaggedItem response = new TaggedItem("REFRESH_DELIVERIES", error);
        EventBus.getDefault().post(response);
    }

    @Override
    public ListenableWorker.Result doWork() {
        final String action = getInputData().getString("REFRESH_DELIVERIES");
        // Only the exact "REFRESH_DELIVERIES" value triggers a load. The result is
        // ListenableWorker.Result.success() even when loadDeliveries posted an error.
        if ("REFRESH_DELIVERIES".equals(action)) {
            // Load all deliveries
            loadDeliveries();
        } else {
            return ListenableWorker.Result.failure();
        }

        return ListenableWorker.Result.success();
    }
}
