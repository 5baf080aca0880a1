package app.sync;

import com.hp.controller.MainService;

/**
 * Shared callback that ignores its result and only reads {@link MainService#DEFAULT_ZERO}.
 */
public final class ServiceFlagListener implements SyncAllConfigService.ResultCallback {

    /**
     * The listener holds no state, so one shared instance serves every caller.
     */
    public static final ServiceFlagListener instance =
            new ServiceFlagListener();

    @Override
    public final void onResult(boolean b) {
            // The boolean result is ignored; only a static field is read into a local.
            int flag = MainService.DEFAULT_ZERO;
    }
}
