/*
 * One polling step for ReadBatteryInfoHelper: it either reads battery info and schedules the next
 * step, or retries after chargingInterval.
 */
package app.sync;

import com.hp.controller.MainService;

/**
 * Reads the battery info when connected and not paused; otherwise polls again later.
 */
public final class StatusCheckRunnable implements Runnable {
    public final ReadBatteryInfoHelper owner;

    public StatusCheckRunnable(ReadBatteryInfoHelper owner) {
        this.owner = owner;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        ReadBatteryInfoHelper helper = owner;
        MainService service = helper.mainService;
        // A null service ends polling, since nothing is reposted. Pause is checked before
        // connection, so a paused service is retried even while connected.
        if (service != null) {
            if (service.isPaused) {
                helper.postPoll(helper.chargingInterval);
            } else if (service.isBleConnected()) {
                helper.mainService.readBatteryInfo();
                helper.scheduleNext(false);
            } else {
                helper.postPoll(helper.chargingInterval);
            }
        }
    }

}
