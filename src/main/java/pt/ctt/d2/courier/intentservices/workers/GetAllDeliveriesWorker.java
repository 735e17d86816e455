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

        // List 2 becomes the pending deliveries; lists 3, 4 and 5 become the assigned ones.
        final ApiTask<List<DeliveryWithSummary>> pendingListTask = new DeliveryListTask(getApplicationContext(), 2);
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

        final ApiTask<List<DeliveryWithSummary>> assignedLoadedTask = new DeliveryListTask(getApplicationContext(), 3);
        List<DeliveryWithSummary> assignedSigned = assignedLoadedTask.execute();
        if (assignedLoadedTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (assignedLoadedTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(assignedLoadedTask.getError());
                return;
            }
        }

        if (assignedSigned == null) {
            // no entries returned, or the error was ignored
            assignedSigned = new ArrayList<>();
        }

        final ApiTask<List<DeliveryWithSummary>> type4LoadedTask = new DeliveryListTask(getApplicationContext(), 4);
        List<DeliveryWithSummary> type4Signed = type4LoadedTask.execute();
        if (type4LoadedTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (type4LoadedTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(type4LoadedTask.getError());
                return;
            }
        }

        if (type4Signed == null) {
            // no entries returned, or the error was ignored
            type4Signed = new ArrayList<>();
        }

        final ApiTask<List<DeliveryWithSummary>> type5LoadedTask = new DeliveryListTask(getApplicationContext(), 5);

        List<DeliveryWithSummary> type5Signed = type5LoadedTask.execute();
        if (type5LoadedTask.hasError()) {
            // the error is ignored when deliveries are already assigned to other couriers
            if (type5LoadedTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
                postError(type5LoadedTask.getError());
                return;
            }
        }

        if (type5Signed == null) {
            // no entries returned, or the error was ignored
            type5Signed = new ArrayList<>();
        }

        // The assigned list is ordered as list 4, then 3, then 5.
        final List<DeliveryWithSummary> allAssignedDeliveries = new ArrayList<>();
        allAssignedDeliveries.addAll(type4Signed);
        allAssignedDeliveries.addAll(assignedSigned);
        allAssignedDeliveries.addAll(type5Signed);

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
