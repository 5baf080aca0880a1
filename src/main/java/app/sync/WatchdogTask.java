/*
 * When run, calls stopBleRequest to unregister the service's connectListener for request 1.
 */
package app.sync;

import com.hp.controller.MainService;

public final class WatchdogTask implements Runnable {
    public final MainService service;

    @Override
    public final void run() {
        service.stopBleRequest((byte) 1, service.connectListener);
    }

    public WatchdogTask(MainService service) {
        this.service = service;
    }
}
