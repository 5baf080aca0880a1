package app.sync;

import com.hp.controller.MainService;

/** Starts the connection request, schedules the watchdog and updates the status. */

public final class ServiceRetryTask
  implements Runnable
{
  public final MainService service;
  
  @Override
  public final void run() {
    MainService self = this.service;
    // The request starts before the watchdog is armed. The watchdog fires 5000 ms later unless it
    // is removed.
    self.startBleRequest((byte)1, self.connectListener);
    self.mainHandler.postDelayed(self.watchdogTask, 5000L);
    self.readSystemStatus();
  }
  
  public ServiceRetryTask(MainService paramMainService) {
    this.service = paramMainService;
  }
}
