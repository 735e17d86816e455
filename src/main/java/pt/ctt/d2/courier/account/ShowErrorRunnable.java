/*
 * Runnable posted to the UI thread by VehicleSwitchTask that shows the fetch task's error through
 * the vehicle fragment's dialog.
 */
package pt.ctt.d2.courier.account;

import pt.ctt.d2.courier.user.UserFetchTask;

class ShowErrorRunnable implements Runnable {
    final VehicleSwitchTask task;
    final UserFetchTask userTask;

    ShowErrorRunnable(VehicleSwitchTask task, UserFetchTask userTask) {
        this.task = task;
        this.userTask = userTask;
    }

    @Override
    public void run() {
        task.fragment.buildDialog(userTask.getError());
    }
}
