package pt.ctt.d2.courier.preferences;

import android.os.Handler;

/**
 * Polls the probe every 100 ms until it succeeds or timeoutMs passes. It always sends exactly one
 * message, even when interrupted.
 */
class InternetCheckThread extends Thread {

  final DeviceInfo deviceInfo;
  final int timeoutMs;
  final Handler handler;
  volatile boolean reachable = false;

  InternetCheckThread(DeviceInfo deviceInfo, int timeoutMs, Handler handler) {
    this.deviceInfo = deviceInfo;
    this.timeoutMs = timeoutMs;
    this.handler = handler;
  }

  @Override
  public void run() {
    // start the thread to probe the internet
    new InternetProbeThread(this).start();
    // lets wait until the probe succeeds or the timeout elapses
    int currentWaitMs = 0;
    try {
      // With timeoutMs 2000 there are at most 20 polls. The probe thread keeps running after the
      // wait ends.
      while (!reachable && currentWaitMs < timeoutMs) {
        Thread.sleep(100);
        if (!reachable) {
          currentWaitMs += 100;
        }
      }
    }
    catch (InterruptedException e) {
      // fall through, reachable var can be checked
    }
    finally {
      if (reachable) {
        handler.sendEmptyMessage(1);
      }
      else {
        handler.sendEmptyMessage(0);
      }
    }
  }
}
