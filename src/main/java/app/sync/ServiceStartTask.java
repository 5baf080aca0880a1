package app.sync;

import com.hp.controller.MainService;

/** Triggers a reconnect on the main service. */

public final class ServiceStartTask
  implements Runnable
{
  public final MainService service;
  
  @Override
  public final void run() {
    // Every run calls reconnect with true. There is no condition.
    this.service.reconnect(true);
  }
  
  public ServiceStartTask(MainService paramMainService) {
    this.service = paramMainService;
  }
}
