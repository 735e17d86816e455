/*
 * Defines a do-nothing WorkManager worker: WorkManager builds it through its constructor that
 * takes Context and WorkerParameters, and each run finishes at once.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The worker does no work and always returns ListenableWorker.Result.success().
 */
public class BaseWorker extends Worker {

    public BaseWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return ListenableWorker.Result.success();
    }
}
