/*
 * Timer task that TimeOutHelper schedules. Each tick measures time since the helper's startTime
 * and, past timeoutMs, has the listener's activity show failure.
 */
package app.location;

import app.activity.callbacks.FirmwareUpdatingCallbackHolder;
import app.util.Logger;

import java.util.TimerTask;

public class TimeOutTask extends TimerTask
{
  public final TimeOutHelper owner;

  public TimeOutTask(TimeOutHelper helper)
  {
    this.owner = helper;
  }

  public void run() {
    long launch = System.currentTimeMillis();
    long delta = launch - this.owner.startTime;
    // Strictly greater, so a tick exactly at timeoutMs does not count yet.
    boolean timeout = delta > this.owner.timeoutMs;
    String.format("launch.run(%d - %d = %d) = %s", new Object[] { Long.valueOf(launch), Long.valueOf(this.owner.startTime), Long.valueOf(delta), Boolean.valueOf(timeout) });
    if (timeout)
      try {
          // Assumes the listener is a FirmwareUpdatingCallbackHolder; a failed cast lands in the
          // catch below.
          FirmwareUpdatingCallbackHolder holder = (FirmwareUpdatingCallbackHolder) this.owner.listener;
          holder.activity.showFailure();
      }
      catch (Exception e) {
          Logger.logError(e, Logger.builder("launch.run.Exception = "),
                  "TimeOutHelper");
          // Stops further ticks after an error.
          this.owner.cancelTimer();
      }
  }
}
