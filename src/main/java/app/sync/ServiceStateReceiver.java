/*
 * Starts profile sync on the service for every state callback; the boolean is ignored, so true and
 * false act the same.
 */
package app.sync;

import com.hp.controller.MainService;

public final class ServiceStateReceiver implements ServiceStateListener {

    public final MainService service;

    public ServiceStateReceiver(MainService service) {
        super();
        this.service = service;
        return;
    }

    @Override
    public void onStateChanged(boolean isChanged) {
            MainService svc = this.service;
            svc.startProfileSync();
            return;
    }
}
