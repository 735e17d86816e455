/*
 * Runs DeviceInfo's blocking reachability lookup and writes the result into its owner's volatile
 * reachable flag.
 */
package pt.ctt.d2.courier.preferences;

class InternetProbeThread extends Thread {
    final InternetCheckThread owner;

    InternetProbeThread(InternetCheckThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reachable = owner.deviceInfo.isInternetReachable();
    }
}
