/*
 * Removes the filter identified by the category's code and then applies the filter changes,
 * passing 0 as the first argument to both calls so the removal takes effect.
 */
package app.sync;

import app.model.filter.EventCategory;
import com.hp.controller.MainService;

public final class ControllerCommandTask implements Runnable {

  public final MainService mainService;
  public final EventCategory setting;

  public ControllerCommandTask(MainService mainService, EventCategory setting) {
    this.mainService = mainService;
    this.setting = setting;
  }

  @Override
  public final void run() {
    final MainService mainService = this.mainService;
    mainService.removeFilter(0, setting.code);
    mainService.applyFilterChanges(0);
  }
}
